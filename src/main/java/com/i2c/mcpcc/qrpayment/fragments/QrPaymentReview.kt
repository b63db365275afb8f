/*
 * Review step of a QR merchant payment that shows the amounts and accounts, then submits the
 * payment. Each time the fragment becomes visible, fetchData reads fee, payment amount and tip
 * from the module container, publishes them and their sum as widget shared data, and loads the
 * merchant and card objects. setUI then builds the from and to account texts and fills the two
 * summary layouts. Confirm submits the transfer under a progress dialog, stores the payload under
 * merchantPaymentResponse and refreshes the card list, and onRefreshSuccess moves to the next
 * step. Cancel goes back with goPrev, and the left button jumps to QrPayment with a fromReview
 * flag.
 */
package com.i2c.mcpcc.qrpayment.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.qrpayment.model.C2CTransferPaymentModel
import com.i2c.mcpcc.qrpayment.model.StakeHolderInfo
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.services.qrpayment.QrPaymentService
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class QrPaymentReview : MCPBaseFragment(), DialogCallback {

    /**
     * Both layouts are assigned in initUI and read in setUI, so reading them before initUI has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var llTransDetailsQr: LinearLayout
    private lateinit var llAccountsSummaryQr: LinearLayout
    /**
     * Kept between visits: fetchData replaces it only when "cardObj" is present, and a present
     * value of another type sets it to null.
     */
    private var selectedCard: CardDao? = null
    private var merchantDetail: StakeHolderInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = QrPaymentReview::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_qr_payment_review, container, false)
        return contentView
    }

    private fun fetchData() {
        // Example: fee "1.5", paymentAmount "100" and tipAmount "10" give 1.5 + 100.0 + 10.0 =
        // 111.5, which is published as "111.5".
        var totalDebit = 0.0

        if (!moduleContainerCallback.getData("fee").isNullOrEmpty()) {
            val fee = moduleContainerCallback.getData("fee").toDouble()
            baseModuleCallBack.addWidgetSharedData(WidgetSource.QR_FEE.value, fee.toString())
            totalDebit += fee
        } else
            baseModuleCallBack.removeWidgetSharedData(WidgetSource.QR_FEE.value)

        // Unlike fee and tip, a missing payment amount leaves any existing PAYMENT_AMOUNT entry in
        // place.
        if (!moduleContainerCallback.getData("paymentAmount").isNullOrEmpty()) {

            val paymentAmount = moduleContainerCallback.getData("paymentAmount").toDouble()
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.PAYMENT_AMOUNT.value,
                paymentAmount.toString()
            )
            totalDebit += paymentAmount
        }
        if (!moduleContainerCallback.getData("tipAmount").isNullOrEmpty()) {

            val tip = moduleContainerCallback.getData("tipAmount").toDouble()
            baseModuleCallBack.addWidgetSharedData(WidgetSource.QR_TIP.value, tip.toString())
            totalDebit += tip

        } else
            baseModuleCallBack.removeWidgetSharedData(WidgetSource.QR_TIP.value)

        // The safe cast assigns null when the stored object is not a StakeHolderInfo, while an
        // absent key keeps the earlier merchant.
        if (moduleContainerCallback.getSharedObjData("merchantDetailResponse") != null) {
            merchantDetail =
                moduleContainerCallback.getSharedObjData("merchantDetailResponse") as? StakeHolderInfo
        }

        if (moduleContainerCallback.getSharedObjData("cardObj") != null) {
            selectedCard = moduleContainerCallback.getSharedObjData("cardObj") as? CardDao
        }

        // The total is always published; it is "0.0" when all three values are empty.
        baseModuleCallBack.addWidgetSharedData(
            WidgetSource.TOTAL_DEBIT_AMOUNT.value,
            totalDebit.toString()
        )
    }

    /**
     * Both listeners are built once as fields and ignore the view they receive.
     */
    private val mBtnConfirmClickListener =
        IWidgetTouchListener { view -> makeTransferMerchantPayment() }

    private val mBtnCancelClickListener =
        IWidgetTouchListener { view -> moduleContainerCallback.goPrev() }

    private fun initUI() {
        llTransDetailsQr = contentView.findViewById(R.id.llTransDetailsQr)
        llAccountsSummaryQr = contentView.findViewById(R.id.llAccountsSummaryQr)

        val btn_confirm =
            (contentView.findViewById(R.id.btnConfirmQR) as? BaseWidgetView)?.widgetView as? ButtonWidget

        val btn_cancel =
            (contentView.findViewById(R.id.btnCancelQR) as? BaseWidgetView)?.widgetView as? ButtonWidget

        btn_confirm?.setTouchListener(mBtnConfirmClickListener)
        btn_cancel?.setTouchListener(mBtnCancelClickListener)

    }

    /**
     * Submits the merchant payment and refreshes the card list when it succeeds
     */
    private fun makeTransferMerchantPayment() {
        val payRequestServices = AppManager.getServiceManager().getService(
            QrPaymentService::class.java
        )
        val makeTransferMerchantPayment = payRequestServices.transferMerchantPayment()
        // The progress dialog shown here is hidden in both onSuccess and onError.
        showProgressDialog()
        makeTransferMerchantPayment.enqueue(object :
            RetrofitCallback<ServerResponse<C2CTransferPaymentModel>>(activity) {
            override fun onSuccess(responseObject: ServerResponse<C2CTransferPaymentModel>?) {
                hideProgressDialog()
                // Only this branch moves the flow forward, so a success without a payload leaves
                // the screen as it is.
                if (responseObject?.responsePayload != null) {
                    // Stored under the companion constant key so later steps can read the payment
                    // result.
                    moduleContainerCallback.addSharedDataObj(
                        merchantPaymentResponse,
                        responseObject.responsePayload
                    )
                    refreshCardList()
                }
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                // This fragment is passed as the DialogCallback, so any button on that dialog
                // reaches onButtonClick and dismisses it.
                moduleContainerCallback.showDialogVC("QrTransactionUnsuccessful", this@QrPaymentReview)
            }
        })
    }

    private fun setUI() {

        // The template renders any null merchant field as the text "null".
        baseModuleCallBack.addWidgetSharedData(
            WidgetSource.CARD_ACCOUNT_TO.value,
            "${merchantDetail?.stakeHolderName} \n ${merchantDetail?.maskedCardNo} ${merchantDetail?.currencyCode}"
        )
        // A blank single space stands in when the card has no holder name, keeping the two-line
        // layout.
        val name =
            if (!selectedCard?.cardHolderName.isNullOrEmpty()) selectedCard?.cardHolderName else " "

        // The match ignores case and is false for a null card; purse cards show the card program
        // id where other cards show the currency code.
        if ("Y".equals(selectedCard?.isPurse, true)) {
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.CARD_ACCOUNT_FROM.value,
                "$name \n ${selectedCard?.maskedCardNo} ${selectedCard?.cardProgramId}"
            )
        } else {
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.CARD_ACCOUNT_FROM.value,
                "$name \n ${selectedCard?.maskedCardNo} ${selectedCard?.currencyCode}"
            )
        }
        initializeFLVerifyScreen(llTransDetailsQr, true, 1)

        // Already created summary - loading it
        val summaryMap = RoomDataBaseUtil.getVcPropertiesMapAwait("QrAccountSummary")
        // Populates summary with labels and values
        val summaryConfigsMap: Map<String, Map<String, String>> =
            summaryMap

        initializeFLVerifyScreen(
            llAccountsSummaryQr,
            true, 1,
            summaryConfigsMap
        )
    }

    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse>?) {
        // The base handling runs only for a non-null response, but the contact caching and goNext
        // below run in either case.
        if (ccCardsListServerResponse != null)
            super.onRefreshSuccess(ccCardsListServerResponse)

        // The branding phone is cached under "contact" only when it has text.
        if (!ServiceLocator.getInstance().preloginInfoResponse.mblBrandingVO.phone.isNullOrEmpty()) {
            CacheManager.getInstance().addWidgetData(
                "contact",
                ServiceLocator.getInstance().preloginInfoResponse.mblBrandingVO.phone
            )
        }
        moduleContainerCallback.goNext()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
            // fetchData must run first because setUI reads the merchant and card it loads; both
            // run on every visible transition, so the values are refreshed each time.
            fetchData()
            setUI()
        }
    }

    override fun onButtonClick(tag: String, dialogVCId: String) {
        dismissDialog()
    }

    override fun onLeftButtonClicked(): Boolean {
        // The flag is stored before the jump so QrPayment can find it when it opens.
        moduleContainerCallback.addSharedDataObj("fromReview", true)
        moduleContainerCallback.jumpTo(QrPayment::class.java.simpleName)
        return true
    }


    override fun onTextChange(tag: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shared-data key under which the payment payload is stored for later steps.
         */
        const val merchantPaymentResponse = "merchantPaymentResponse"

    }
}
