/*
 * Review step of a bank-to-card transfer: on each showing it refreshes the summary in
 * b2cReviewDetails, and Continue posts the module's whole data map as the transfer request. A
 * successful reply stores the transfer id and an approval note in shared data, then jumps to
 * BankToCardTransferSuccess. Back jumps to BankToCardTransfer, and Cancel clears the back stack.
 */
package com.i2c.mcpcc.autoreload.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.cardtobank.service.CardToBankService
import com.i2c.mcpcc.cardtobankfacelift.response.DefaultFinantialResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * Review of a bank-to-card transfer: the details BankToCardTransfer shared, then the transfer is
 * made (or the edited one changed) on the server with the form's data.
 */
class ReviewBankToCardTransfer : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = ReviewBankToCardTransfer::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.review_bank_to_card_transfer, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        button(R.id.b2cReviewContinueBtn)?.setTouchListener(IWidgetTouchListener { makeTransfer() })
        button(R.id.b2cReviewBackBtn)?.setTouchListener(IWidgetTouchListener { onLeftButtonClicked() })
        button(R.id.b2cReviewCancelBtn)?.setTouchListener(IWidgetTouchListener { clearBackStackInclusive(null) })
    }

    /**
     * The as? casts give null when the view is not a widget holding a button, and the ?. calls in
     * onActivityCreated then skip that listener.
     */
    private fun button(id: Int) = (contentView.findViewById<View>(id) as? BaseWidgetView)?.widgetView as? ButtonWidget

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // contentView is null until onCreateView runs, and setMenuVisibility may come earlier.
        if (menuVisible && contentView != null) {
            initializeFLVerifyScreen(contentView.findViewById<LinearLayout>(R.id.b2cReviewDetails), true, 1)
        }
    }

    private fun makeTransfer() {
        // With no module data, nothing is sent and no progress dialog is shown.
        val data = moduleContainerCallback?.getData() ?: return
        showProgressDialog()
        AppManager.getServiceManager().getService(CardToBankService::class.java).makeB2CTransfer(data)
            .enqueue(object : RetrofitCallback<ServerResponse<DefaultFinantialResponse>>(activity) {
                override fun onError(responseCode: ResponseCodes?) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(responseObj: ServerResponse<DefaultFinantialResponse>?) {
                    hideProgressDialog()
                    // A reply with no payload only hides the dialog and leaves the user on this
                    // screen.
                    val payload = responseObj?.responsePayload ?: return
                    moduleContainerCallback?.addWidgetSharedData("transferId", payload.transferId)
                    // The note goes into module-level shared data: isApprovalPending "Y" or "y"
                    // gives the text of message 12645, and any other value, null included, gives
                    // an empty string.
                    baseModuleCallBack?.addWidgetSharedData(
                        "SuccessB2C_transferDesc",
                        if ("Y".equals(payload.isApprovalPending, ignoreCase = true)) RoomDataBaseUtil.getMessageText("12645") else ""
                    )
                    moduleContainerCallback?.jumpTo(BankToCardTransferSuccess::class.java.simpleName)
                }
            })
    }

    override fun onLeftButtonClicked(): Boolean {
        // jumpTo returns to the form as it was shown before; true tells the caller the back press
        // is handled.
        moduleContainerCallback?.jumpTo(BankToCardTransfer::class.java.simpleName)
        return true
    }
}
