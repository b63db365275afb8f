/*
 * Confirms a send-money transfer and submits it. Each time the page becomes visible,
 * setMenuVisibility fills the fee and account placeholders from the selected card and the shared
 * transfer fee, then builds the transfer-details and account-summary forms. The continue button
 * runs sendMoney, which builds a request map from module data and the static selections kept on
 * SendMoney, then posts it through SendMoneyApi. On success the card list is refreshed, and
 * onRefreshSuccess moves the flow forward. Cancel and back return to SendMoney or to the previous
 * page. The lateinit layouts are assigned in initialize, so setMenuVisibility relies on
 * onActivityCreated having run first.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.sendmoney.response.SendMoneySuccessResponse
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.services.sendmoney.SendMoneyApi
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import java.util.concurrent.ConcurrentHashMap

class SendMoneyConfirmation : MCPBaseFragment() {
    private var contBtn: ButtonWidget? = null
    private var cancelBtn: ButtonWidget? = null
    private lateinit var transferDetailsDynamicLyt: LinearLayout
    private lateinit var accSummaryDynamicLyt: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so it is already set while the base class's onCreate
        // runs.
        vc_id = SendMoneyConfirmation::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        this.contentView = inflater.inflate(R.layout.fragment_send_money_confirmation, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initialize() {
        transferDetailsDynamicLyt = contentView.findViewById(R.id.transferDetailsView)
        accSummaryDynamicLyt = contentView.findViewById(R.id.accountSummaryView)
        // Each button sits inside a BaseWidgetView wrapper. The safe casts leave the field null if
        // either cast fails, and setupClickListeners then skips that button.
        contBtn = (contentView.findViewById<View>(R.id.contBtn) as? BaseWidgetView)?.getWidgetView() as? ButtonWidget
        cancelBtn = (contentView.findViewById<View>(R.id.cancelBtn) as? BaseWidgetView)?.getWidgetView() as? ButtonWidget
    }

    private fun sendMoney() {
        // ConcurrentHashMap throws on null values, so every put below is guarded by a let or a
        // non-empty check. A missing value just leaves its key out of the request.
        val sendMoneyRequestMap: ConcurrentHashMap<String, String?> = ConcurrentHashMap()
        moduleContainerCallback.getData("cardReferenceNo")?.let { sendMoneyRequestMap["cardReferenceNo"] = it }
        moduleContainerCallback.getData("sendReceiveMoney.amount")?.let { sendMoneyRequestMap["sendReceiveMoney.amount"] = it }
        // Comments are sent only when non-empty; both null and "" are skipped.
        if (TextUtils.isEmpty(moduleContainerCallback.getData(COMMENTS_KEY)).not())
            sendMoneyRequestMap[COMMENTS_KEY] = moduleContainerCallback.getData(COMMENTS_KEY)

        // The option comes from SendMoney's shared static state, not from this fragment's module
        // data.
        val type: String =  SendMoney.selectedSendMoneyOption
        sendMoneyRequestMap["sendReceiveMoney.sendMoneyOption"] = type
        // The destination card reference is added only when a recipient is selected and its
        // reference number is non-empty.
        if (TextUtils.isEmpty(SendMoney.selectedRecipient?.cardReferenceNo).not())
            sendMoneyRequestMap[TO_CARD_REFERENCE_NUMBER_KEY] = SendMoney.selectedRecipient?.cardReferenceNo

        // "F" sends to a social media contact, otherwise to a mobile number or an e-mail address
        if (!"F".equals(type, true)){
            // Matching ignores case, so "m" also selects mobileNo. Any other value except "F", for
            // example "E", falls through to emailAddress.
            val key = if ("M".equals(type, true)) "sendReceiveMoney.mobileNo" else "sendReceiveMoney.emailAddress"
            moduleContainerCallback.getData("sendMoneyContact")?.let { sendMoneyRequestMap[key] = it }
        } else {
            // With no social contact selected, the user id and names are omitted, but the site
            // name and app name below are still sent.
            if (SendMoney.selectedSocialMediaContact != null) {
                SendMoney.selectedSocialMediaContact?.userId?.let { sendMoneyRequestMap["sendReceiveMoney.sclMdiaUserId"] = it }
                if (TextUtils.isEmpty(SendMoney.selectedSocialMediaContact?.firstName).not())
                    sendMoneyRequestMap[FIRST_NAME_KEY] = SendMoney.selectedSocialMediaContact?.firstName
                if (TextUtils.isEmpty(SendMoney.selectedSocialMediaContact?.middleName).not())
                    sendMoneyRequestMap[MIDDLE_NAME_KEY] = SendMoney.selectedSocialMediaContact?.middleName
                if (TextUtils.isEmpty(SendMoney.selectedSocialMediaContact?.lastName).not())
                    sendMoneyRequestMap[LAST_NAME_KEY] = SendMoney.selectedSocialMediaContact?.lastName
            }
            sendMoneyRequestMap["sendReceiveMoney.sclMdiaSiteName"] = "FACEBOOK"
            // The app name comes from a stored message text and is left out if the lookup returns
            // null.
            RoomDataBaseUtil.getMessageText("11423")?.let { sendMoneyRequestMap["sendReceiveMoney.sclMdiaAppName"] = it }
        }

        val call = AppManager.getServiceManager().getService(SendMoneyApi::class.java).sendMoney(sendMoneyRequestMap)
        // The dialog is hidden here only on error. On success it stays up while refreshCardList
        // runs.
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<SendMoneySuccessResponse>>(activity) {
            override fun onSuccess(responseObject: ServerResponse<SendMoneySuccessResponse>) {
                // Success does not advance the flow directly. onRefreshSuccess calls goNext once
                // the refreshed card list arrives.
                refreshCardList()
            }

            override fun onError(responseCode: ResponseCodes) {
                // Base error handling runs first, then the dialog is hidden so the continue button
                // can be pressed again.
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    override fun onRefreshSuccess(response: ServerResponse<RefreshCardListResponse>) {
        super.onRefreshSuccess(response)
        // Advances only after the base class has handled the refreshed card list.
        moduleContainerCallback.goNext()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Runs on every visit, so the placeholders always reflect the currently selected card and
        // fee.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, SendMoneyConfirmation::class.java.simpleName)
            (contentView.findViewById<View>(R.id.cardBg) as ScrollView).scrollTo(0, 0)

            // If no card is shared, null symbol, code and masked number are passed on to the
            // formatter and placeholders.
            val cardDao = moduleContainerCallback.getSharedObjData("selectedCard") as CardDao?
            baseModuleCallBack.addWidgetSharedData(FEE_PLACEHOLDER, Methods.formatFee(cardDao?.currencySymbol, baseModuleCallBack.getWidgetSharedData("transferFee"), cardDao?.currencyCode))
            baseModuleCallBack.addWidgetSharedData(ACCOUNT_PLACEHOLDER, cardDao?.maskedCardNo)

            /*Dynamic Forms*/
            initializeFLVerifyScreen(transferDetailsDynamicLyt, true, 1)
            // The transfer-details form above uses the default properties, while this summary form
            // uses those loaded for DYNAMIC_FORM_AMOUNT_SUMMARY_VC.
            setDynamicView(accSummaryDynamicLyt)
        }
    }

    private fun setDynamicView(view: LinearLayout) {
        val vcProperties = RoomDataBaseUtil.getVcPropertiesMapAwait(DYNAMIC_FORM_AMOUNT_SUMMARY_VC)
        initializeFLVerifyScreen(view, true, 1, vcProperties)
    }

    private fun setupClickListeners() {
        contBtn?.setOnClickListener(View.OnClickListener { sendMoney() })
        cancelBtn?.setOnClickListener(View.OnClickListener {
            // Module data is cleared only if some exists. Shared widget data is always cleared.
            if (moduleContainerCallback.getData() != null) {
                moduleContainerCallback.clearData()
            }
            baseModuleCallBack.clearSharedData()
            // Leaves a clearData flag in the shared objects before jumping back to the SendMoney
            // page.
            moduleContainerCallback.addSharedDataObj("clearData", true)
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        })
    }

    override fun onLeftButtonClicked(): Boolean {
        // When oneContactFound is true, back jumps straight to SendMoney and reports the press as
        // handled. When it is null or false, it sets the back-press flag and returns the base
        // result.
        if (moduleContainerCallback.getSharedObjData("oneContactFound") != null
            && moduleContainerCallback.getSharedObjData("oneContactFound") as Boolean
        ) {
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        } else {
            moduleContainerCallback.addSharedDataObj(CONFIRMATION_BACK_PRESS, true)
            return super.onLeftButtonClicked()
        }
        return true
    }

    companion object {
        /**
         * The \$ escapes Kotlin string templates, so the key is the literal text $Account$; the
         * same applies to the fee key.
         */
        private const val ACCOUNT_PLACEHOLDER = "\$Account\$"
        private const val COMMENTS_KEY = "sendReceiveMoney.comments"
        private const val DYNAMIC_FORM_AMOUNT_SUMMARY_VC = "SendMoneyAccountSummary"
        private const val FEE_PLACEHOLDER = "\$Fee\$"
        private const val FIRST_NAME_KEY = "sendReceiveMoney.recFirstName"
        private const val MIDDLE_NAME_KEY = "sendReceiveMoney.recMiddleName"
        private const val LAST_NAME_KEY = "sendReceiveMoney.recLastName"
        private const val TO_CARD_REFERENCE_NUMBER_KEY = "sendReceiveMoney.toCardReferenceNo"
        /**
         * Public, unlike the other keys, so code outside this class can use the same flag name.
         */
        const val CONFIRMATION_BACK_PRESS = "confirmationBackPress"
    }
}
