/*
 * Drives a card-to-bank transfer entry screen: the user picks a card, a bank account, a frequency,
 * a date, an amount and a purpose, and the screen then opens the review screen. Picking a card
 * starts the chain. checkAllowFullBalTransfer reads the full-balance flag and purpose list, then
 * handleData either loads bank accounts and frequencies from the server or restores selections for
 * an existing transfer. When alwC2BFullBalTransfer is "Y", the amount is not typed in: it is
 * computed as the available balance minus a fee fetched for the chosen account. The Continue
 * button stores the form values in the module container, gets or reuses the fee, and jumps to
 * ReviewCardToBankTransfer once the date passes validation.
 */
package com.i2c.mcpcc.cardtobankfacelift.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.autoreload.response.ReloadBankDAO
import com.i2c.mcpcc.cardtobank.helper.CardToBankWidgetHelper
import com.i2c.mcpcc.cardtobank.service.CardToBankService
import com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean
import com.i2c.mcpcc.cardtobankfacelift.response.MiscListOfDataResponse
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.DynamicFeeResponse
import com.i2c.mcpcc.model.FetchC2BDataResponse
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.EventMessage
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.AbstractInputWidget
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds its state in mutable fields shared by the network callbacks and selector callbacks, so the
 * order in which responses arrive decides what the widgets show. Edit mode (updateFlow) and locked
 * mode (partiallyEditable) are switched on from setMenuVisibility when a TransferDAO is shared
 * under "bankTransferDao".
 */
class CardToBankTransfer : DynamicFormFragment() {

    private lateinit var llCardsView: LinearLayout
    /**
     * Set by onCardSelected, including to null. populateDataForReviewScreen does nothing while it
     * is null, and the full-balance calculation reads its balance and currency from it.
     */
    private var cardDao: CardDao? = null
    private var purposeOfPaymentList: List<KeyValuePair>? = null
    var frequecyListBeanList: List<FrequecyListBean>? = null
    /**
     * Filled from the bank-account list response. onMessageEvent appends newly added accounts to
     * it, which only works when the response list is mutable.
     */
    var bankList: MutableList<ReloadBankDAO>? = null
    private var selectorBank: SelectorInputWidget? = null
    private var bankAccountWdgt: BaseWidgetView? = null
    private var transferfrequencyWdgt: BaseWidgetView? = null
    /**
     * Becomes true after an account arrives through onMessageEvent, which stops setMenuVisibility
     * from reopening the bank selector automatically.
     */
    var didAddBank = false
    /**
     * Passed to updateTransferDateView to decide the date field. It is read from the frequency
     * selector, or forced to "OD" when an existing transfer is edited.
     */
    private var transferFreqSelectedDataKey: String? = null
    private var schTransferDateWdgt: BaseWidgetView? = null
    private var commentFieldWdgt: AbstractInputWidget? = null
    private var amountFieldWgt: AbstractInputWidget? = null
    private var purposeOfPayment: BaseWidgetView? = null
    private var llEditC2B: LinearLayout? = null
    var btnContinue: ButtonWidget? = null
    /**
     * Once true, handleData restores the saved bank and frequency instead of reloading the account
     * list, and onActivityCreated calls setUI.
     */
    private var updateFlow = false
    private var transferObj: TransferDAO? = null
    /**
     * When true, the card picker is disabled and setUI makes the bank and frequency selectors
     * read-only.
     */
    private var partiallyEditable = false
    /**
     * "Y" switches on full-balance mode, and every check ignores case. It starts as "N" and is
     * replaced by the value from the C2B data response.
     */
    private var alwC2BFullBalTransfer: String? = "N"
    /**
     * Only a successful C2B data call sets this, so onCardSelected repeats that call until one
     * succeeds.
     */
    private var fetchC2BDataActionCalled = false
    /**
     * Stored only in full-balance mode, so the Continue button can reuse the fee fetched when the
     * account was chosen.
     */
    private var serviceFeeResponse: DynamicFeeResponse? = null
    private val c2BDataSelectorKey = "ToBankAccounts"
    private val transferFrequenciesKey = "transferFrequencies"
    private val purposeOfPaymentSource = "purposePaymentSource"
    private val c2BFreqListModuleCode = "mblC2BTrnsf"
    private val frequencyListReqName = "FrequenciesList"

    private val achEditTransferFrequency = "Scheduled Transfer"

    /**
     * These tags are the ones the dynamic form layout assigns to its widgets. They are used both
     * for findViewWithTag and for matching widgetId in the selector callbacks.
     */
    private val tagToBankAccountField = "2"
    private val tagTransferFrequencyField = "4"
    private val tagTransferDateField = "5"
    private val tagCommentField = "6"
    private val tagAmountField = "3"
    private val tagPurposeSelector = "9"


    private val purposeOfPaymentKeyValueList: MutableList<KeyValuePair> = ArrayList()
    private var continueBtnEnabled = true
    /**
     * The formatted balance minus fee, set by handleC2BFullBalTransfer and sent as the transfer
     * amount in full-balance mode.
     */
    private var transferableAmount = ""
    private val cardToBankUtil: CardToBankWidgetHelper by lazy {
        CardToBankWidgetHelper()
    }

    /**
     * Copies the form's parameter map, adds the card reference and comment when present, and hands
     * it to the module container. Later steps read amount, transferDate and bankAccountSerialNo
     * back from the container.
     */
    private val c2bContinueBtnTouchListener: IWidgetTouchListener =
        IWidgetTouchListener { widget ->

            val hashMapData: MutableMap<String, String> = parametersValues
            if (!cardDao?.cardReferenceNo.isNullOrEmpty()) {
                hashMapData["cardReferenceNo"] = cardDao!!.cardReferenceNo!!
            }

            if (!commentFieldWdgt?.text.isNullOrEmpty()) {
                hashMapData["comments"] = commentFieldWdgt!!.text
            }

            moduleContainerCallback?.addData(hashMapData)

            // In full-balance mode the fee was already fetched when the account was chosen, so the
            // stored response is reused. Otherwise the fee is fetched now with a null serial,
            // which falls back to the stored bankAccountSerialNo.
            if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                populateDataForReviewScreen(serviceFeeResponse)
            } else {
                fetchC2BServiceFee(null)
            }

        }

    /**
     * Goes back one screen when opened from manage-transfer, and otherwise closes the whole module
     * by clearing the back stack.
     */
    private val c2bCancelBtnTouchListener: IWidgetTouchListener =
        IWidgetTouchListener { widget ->
            if (!moduleContainerCallback?.getData("isOpenFromManageTransfer")
                    .isNullOrEmpty() && Methods.isFlagEnabled(
                    moduleContainerCallback?.getData("isOpenFromManageTransfer")
                )
            ) {
                activity.onBackPressed()
            } else {
                closeModule()
            }
        }

    /**
     * Requests the withdraw fee for one bank account and card. In full-balance mode the result is
     * stored and used to compute the amount; otherwise it goes straight to the review step.
     */
    private fun fetchC2BServiceFee(accountSerialNo: String?) {
        val cardToBank: CardToBankService =
            AppManager.getServiceManager().getService(CardToBankService::class.java)
        var date = moduleContainerCallback?.getData("transferDate")
        if (!date.isNullOrEmpty()) {
            // The date is kept in display format "MMM d, yyyy", while the fee request takes
            // "MM/dd/yyyy".
            date = Methods.convertDate(
                date,
                "MMM d, yyyy",
                "MM/dd/yyyy"
            )
        }
        var availableBalance: String? = null

        // Only full-balance mode sends the available balance (an empty string if the card has
        // none); otherwise null is sent.
        if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
            availableBalance = cardDao?.availableBalance ?: ""
        }

        // A null or empty argument means use the account serial saved by the Continue button.
        var bankSrNo = accountSerialNo
        if (bankSrNo.isNullOrEmpty()) {
            bankSrNo = moduleContainerCallback?.getData("bankAccountSerialNo")
        }
        val call = cardToBank.getTransferFee(
            bankSrNo,
            cardDao?.cardReferenceNo ?: "",
            date,
            "m_WithdrawFunds",
            availableBalance
        )
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<DynamicFeeResponse>>(activity) {

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(respObj: ServerResponse<DynamicFeeResponse>?) {
                hideProgressDialog()
                val serverC2BResponse = respObj?.responsePayload
                // A null payload only hides the dialog, so the user stays on this screen with
                // nothing else happening.
                if (serverC2BResponse != null) {
                    if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                        serviceFeeResponse = serverC2BResponse
                        handleC2BFullBalTransfer()
                    } else {
                        populateDataForReviewScreen(serverC2BResponse)
                    }
                }
            }
        });

    }

    /**
     * Loads the full-balance flag, the purpose-of-payment options and payment-code settings, then
     * goes on to handleData on success, even when the payload is null.
     */
    private fun checkAllowFullBalTransfer() {
        val call =
            AppManager.getServiceManager().getService(CardToBankService::class.java)
                .fetchC2BData()

        call.enqueue(object : RetrofitCallback<ServerResponse<FetchC2BDataResponse>>(activity) {

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(respObj: ServerResponse<FetchC2BDataResponse>?) {
                val c2BDataResponse = respObj?.responsePayload
                if (c2BDataResponse != null) {
                    purposeOfPaymentList = c2BDataResponse.paymentOfPurposeList
                    alwC2BFullBalTransfer = c2BDataResponse.getAllowC2BFullTransfer()
                    // In full-balance mode the amount field gets a different label and loses input
                    // focus, because its value is filled in by code.
                    if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                        amountFieldWgt?.putPropertyValue(
                            PropertyId.LBL_MSG_ID.getPropertyId(),
                            RoomDataBaseUtil.getMessageText("11661")
                        )
                        (amountFieldWgt as? DefaultInputWidget)?.setLabelMsgId()
                        (amountFieldWgt as? DefaultInputWidget)?.setInputFocus(false)
                    }
                    cardToBankUtil.updatePaymentCodeView(
                        c2BDataResponse?.paymentCodeOpts,
                        purposeOfPayment,
                        moduleContainerCallback,
                        purposeOfPaymentList,
                        purposeOfPaymentKeyValueList,
                        purposeOfPaymentSource
                    )
                }
                // On onError this line is never reached, so the flag stays false and the next card
                // selection calls this method again.
                fetchC2BDataActionCalled = true
                handleData()
            }
        });
    }

    /**
     * Fetches the user's bank accounts, then fills the selector and chains the frequency list
     * request. The progress dialog stays up until that second request finishes.
     */
    private fun fetchCardToBankList() {
        val call =
            AppManager.getServiceManager().getService(CardToBankService::class.java)
                .getCardToBankList()

        call.enqueue(object : RetrofitCallback<ServerResponse<List<ReloadBankDAO>>>(activity) {

            // Removing the cached selector set on failure keeps the account selector from showing
            // accounts from an earlier load.
            override fun showFailureError(responseCode: ResponseCodes) {
                hideProgressDialog()
                AppManager.getCacheManager().removeSelectorDataSet(c2BDataSelectorKey)
            }

            override fun onSuccess(cardToBankServiceResp: ServerResponse<List<ReloadBankDAO>>?) {
                val reloadBankDAO: List<ReloadBankDAO>? = cardToBankServiceResp?.responsePayload
                if (reloadBankDAO != null) {
                    bankList = reloadBankDAO as? MutableList<ReloadBankDAO>
                    // For a new transfer in full-balance mode, the fee is fetched at once for the
                    // first account, so the amount is ready before the user picks one.
                    if (!updateFlow) {
                        if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                            if (!bankList.isNullOrEmpty()) {
                                fetchC2BServiceFee(bankList?.get(0)?.accountSerialNo)
                            }
                        }
                    }
                    handleBankSelector()
                    fetchTransferFrequency()
                } else {
                    hideProgressDialog()
                }
            }
        })
    }

    /**
     * Builds selector pairs from bankList, caches them under c2BDataSelectorKey, and then picks
     * which account is selected.
     */
    private fun handleBankSelector() {
        val keyValuePairs: MutableList<KeyValuePair> = ArrayList()
        if (!bankList.isNullOrEmpty()) {
            for (reloadBankDAO in bankList!!) {
                // Accounts missing a serial, nickname or masked number are skipped. A nickname
                // "Savings" with masked number "****1234" shows as "Savings ****1234", and the
                // serial is the key.
                if (!reloadBankDAO?.accountSerialNo.isNullOrEmpty() && !reloadBankDAO?.accountNickName.isNullOrEmpty() && !reloadBankDAO?.maskedAccountNo.isNullOrEmpty()) {
                    val keyValuePair = KeyValuePair()
                    keyValuePair.key = reloadBankDAO?.accountSerialNo
                    keyValuePair.value = reloadBankDAO?.accountNickName + ' ' + reloadBankDAO?.maskedAccountNo
                    keyValuePairs.add(keyValuePair)
                }
            }
            AppManager.getCacheManager()?.addSelectorDataSets(c2BDataSelectorKey, keyValuePairs)
            // A serial handed over by another screen is preselected once and then removed from
            // shared data, so later reloads do not force it again.
            if (moduleContainerCallback?.getSharedObjData("accountSerialNumber") != null) {
                cardToBankUtil?.selectMatchingPair(
                    AppManager.getCacheManager().getSelectorDataSet(c2BDataSelectorKey),
                    moduleContainerCallback?.getSharedObjData("accountSerialNumber") as? String,
                    bankAccountWdgt
                )
                moduleContainerCallback?.removeSharedDataObj("accountSerialNumber")
                controller().hideRightMenuBtn()
            }
            // Edit mode selects the transfer's saved account. Otherwise an earlier selection is
            // matched against the reloaded set so it stays selected.
            if (updateFlow && (moduleContainerCallback?.getSharedObjData("bankTransferDao") as? TransferDAO)?.bankAccountSerialNo != null) {
                cardToBankUtil?.selectMatchingPair(
                    AppManager.getCacheManager().getSelectorDataSet(c2BDataSelectorKey),
                    (moduleContainerCallback?.getSharedObjData("bankTransferDao") as? TransferDAO)?.bankAccountSerialNo,
                    bankAccountWdgt
                )
            } else {
                if (!(bankAccountWdgt?.widgetView as? SelectorInputWidget)?.selectedKey.isNullOrEmpty()) {
                    cardToBankUtil?.selectMatchingPair(
                        AppManager.getCacheManager()?.getSelectorDataSet(c2BDataSelectorKey),
                        (bankAccountWdgt?.widgetView as? SelectorInputWidget)?.selectedKey,
                        bankAccountWdgt
                    )
                }
            }
            // New transfers let the selector apply its own default value.
            if (!updateFlow) {
                val selectorInputWidget: SelectorInputWidget? =
                    bankAccountWdgt?.widgetView as? SelectorInputWidget
                selectorInputWidget?.setDefaultValue()
            }
        }
    }

    /**
     * Computes the amount for full-balance mode and shares it with the amount widget. It does
     * nothing unless both the balance and the fee are non-empty.
     */
    private fun handleC2BFullBalTransfer() {

        if (!cardDao?.availableBalance.isNullOrEmpty() && !serviceFeeResponse?.serviceFee.isNullOrEmpty()) {

            // For example, a balance "100.00" and a fee "2.50" give m = 97.5.
            val m: Double = cardDao?.availableBalance!!.toDouble() - serviceFeeResponse?.serviceFee!!.toDouble()

            if (amountFieldWgt != null) {
                // If the balance string is longer than the field's configured maximum length, the
                // limit is raised. For example, "12345.67" (8 characters) against a maximum of 6
                // sets it to 8, so the value is not cut off.
                if (amountFieldWgt!!.isPropertyConfigured(PropertyId.MAX_LENGTH.getPropertyId())) {
                    if (cardDao?.availableBalance!!.length > amountFieldWgt?.getPropertyValue(PropertyId.MAX_LENGTH.getPropertyId())!!.toInt()) {
                        amountFieldWgt?.putPropertyValue(
                            PropertyId.MAX_LENGTH.getPropertyId(),
                            cardDao?.availableBalance!!.length.toString()
                        )
                        amountFieldWgt?.reApplyProperties()
                    }
                }
            }

            // With "#.##" and a minimum fraction set from the currency precision, 97.5 at
            // precision 2 formats as "97.50". The decimal separator is always shown.
            val formatter = DecimalFormat("#.##")
            formatter.isDecimalSeparatorAlwaysShown = true
            formatter.minimumFractionDigits =
                BaseMethods.getCurrencyPrecision(cardDao?.currencyCode).toInt()
            transferableAmount = formatter.format(m)

            // When the remainder is below the fee (for example a balance of 3.00 and a fee of 2.50
            // give 0.50), the amount is shared as "0", Continue is disabled and a message is
            // shown.
            if (m < serviceFeeResponse?.serviceFee!!.toDouble()) {

                baseModuleCallBack?.addWidgetSharedData(
                    WidgetSource.C2B_AMOUNT.value,
                    "0"
                )

                (amountFieldWgt as? DefaultInputWidget)?.loadSourceAndMaskProperty()

                continueBtnEnabled = false
                btnContinue?.setEnable(false)

                showErrorDialogueBox(RoomDataBaseUtil.getMessageText("11669"))
            } else {

                baseModuleCallBack?.addWidgetSharedData(
                    WidgetSource.C2B_AMOUNT.value,
                    transferableAmount
                )

                (amountFieldWgt as? DefaultInputWidget)?.loadSourceAndMaskProperty()
            }

        }

    }

    /**
     * Chooses between restoring an edited transfer and loading fresh data. Restoring needs the
     * account selector set to be cached already; otherwise fetchCardToBankList runs, which also
     * loads frequencies.
     */
    private fun handleData() {
        val datalist =
            AppManager.getCacheManager()?.getSelectorDataSet(c2BDataSelectorKey)
        if (moduleContainerCallback?.getSharedObjData("accountSerialNumber") != null && !datalist.isNullOrEmpty()) {
            cardToBankUtil?.selectMatchingPair(
                AppManager.getCacheManager()?.getSelectorDataSet(c2BDataSelectorKey),
                moduleContainerCallback?.getSharedObjData("accountSerialNumber") as? String,
                bankAccountWdgt
            )
            moduleContainerCallback?.removeSharedDataObj("accountSerialNumber")
            controller().hideRightMenuBtn()
        }
        // Edit mode with cached accounts reselects the saved account. It reuses cached frequencies
        // only when the transfer is fully editable, and otherwise requests them again.
        if (updateFlow && !datalist.isNullOrEmpty()) {
            cardToBankUtil?.selectMatchingPair(
                datalist,
                (moduleContainerCallback?.getSharedObjData("bankTransferDao") as? TransferDAO)?.bankAccountSerialNo,
                bankAccountWdgt
            )
            val selectorDataSet =
                AppManager.getCacheManager()?.getSelectorDataSet(transferFrequenciesKey)
            if (selectorDataSet != null && !partiallyEditable && transferObj != null) {
                cardToBankUtil?.selectFirstMatch(selectorDataSet, transferObj!!.frequencyType,transferfrequencyWdgt)
                hideProgressDialog()
            } else {
                fetchTransferFrequency()
            }

        } else {
            fetchCardToBankList()
        }
        // Runs on every path, so the date field and Continue state match the current frequency
        // even before the network calls return.
        showOrHideTransferDateField()
    }

    /**
     * Finds the form widgets by their tags, so it must run after the dynamic form layout exists.
     * It also wires the buttons and draws the session's selected card.
     */
    private fun initializeView() {

        llCardsView = contentView.findViewById(R.id.cardView)
        llCardsView.setOnClickListener(this)

        transferfrequencyWdgt =
            dynamicFormLayout.findViewWithTag(tagTransferFrequencyField)

        bankAccountWdgt = dynamicFormLayout.findViewWithTag(tagToBankAccountField)
        selectorBank = bankAccountWdgt?.widgetView as? SelectorInputWidget

        schTransferDateWdgt = dynamicFormLayout.findViewWithTag(tagTransferDateField)
        commentFieldWdgt = (dynamicFormLayout.findViewWithTag<View>(tagCommentField) as? BaseWidgetView)?.widgetView as? AbstractInputWidget

        amountFieldWgt = (dynamicFormLayout.findViewWithTag<View>(tagAmountField) as? BaseWidgetView)?.widgetView as? AbstractInputWidget

        purposeOfPayment = dynamicFormLayout.findViewWithTag(tagPurposeSelector)

        btnContinue = (contentView.findViewById<View>(R.id.c2bContBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        val btnCancel: ButtonWidget? = (contentView.findViewById<View>(R.id.c2bCnclBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget

        llEditC2B = contentView.findViewById(R.id.llMain)

        btnContinue?.setTouchListener(c2bContinueBtnTouchListener)
        btnCancel?.setTouchListener(c2bCancelBtnTouchListener)

        val cardVCUtilConfiguration: CardVCUtil.CardVCUtilConfiguration =
            CardVCUtil.CardVCUtilConfiguration()
        cardVCUtilConfiguration.cardData = AppSession.getInstance().getSelectedCard()
        cardVCUtilConfiguration.cardContainerView = llCardsView
        cardVCUtilConfiguration.cardVcId = "CardPickerView"
        cardVCUtilConfiguration.baseFragment = this
        CardVCUtil.loadCardView(cardVCUtilConfiguration)

        startAnimation()
    }

    private fun populateDataForReviewScreen(feeResp: DynamicFeeResponse?) {
        val payload = cardDao ?: return

        cardToBankUtil.updateFeeSharedData(
            feeResp,
            alwC2BFullBalTransfer,
            serviceFeeResponse,
            baseModuleCallBack,
            moduleContainerCallback,
            payload
        )
        baseModuleCallBack?.addWidgetSharedData(
            Methods.getProcessDaysKey(false),
            Methods.getProcessDaysValue(feeResp?.achProcessDays, feeResp?.achBusinessDays, false)
        )

        cardToBankUtil.addCardSharedData(
            baseModuleCallBack,
            moduleContainerCallback,
            payload,
            bankAccountWdgt
        )

        val transferFreqWgt = transferfrequencyWdgt?.widgetView as? SelectorInputWidget
        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.C2B_TRANSFER_FREQUENCY.value,
            transferFreqWgt?.selectedValue
        )

        if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
            baseModuleCallBack?.addWidgetSharedData(
                WidgetSource.C2B_TRANSFER_AMOUNT.value,
                transferableAmount
            )
        } else {
            baseModuleCallBack?.addWidgetSharedData(
                WidgetSource.C2B_TRANSFER_AMOUNT.value,
                moduleContainerCallback?.getData("amount")
            )
        }

        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.C2B_TRANSFER_DATE.value,
            moduleContainerCallback?.getData("transferDate")
        )
        var dateResult = true
        if (!moduleContainerCallback?.getData("transferDate").isNullOrEmpty()) {
            dateResult = validateTransferDate(
                baseModuleCallBack?.getWidgetSharedData(
                    WidgetSource.C2B_TRANSFER_DATE.value
                )
            )
        }
        if (dateResult) {
            moduleContainerCallback?.jumpTo(ReviewCardToBankTransfer::class.java.simpleName)
        }
    }

    /**
     * The views are set up before the mandatory widgets are initialised. setUI runs here only if
     * edit mode was already detected by setMenuVisibility.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llMain)
        initializeView()
        initMandatoryWidgets()
        if (updateFlow) {
            setUI()
        }
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardSelected(card)
    }

    override fun onCardSelected(card: CardDao?) {
        super.onCardSelected(card)

        // cardDao is assigned before the null check, so a null card clears the previous selection.
        cardDao = card
        if (card == null) return
        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.currency_symbol.value,
            card.currencySymbol
        )
        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.currency_code.value,
            card.currencyCode
        )

        // The card may arrive before initializeView has set llCardsView. initializeView then draws
        // the selected card itself.
        if (::llCardsView.isInitialized) {
            llCardsView.removeAllViews()
            val cardVCUtilConfiguration = CardVCUtil.CardVCUtilConfiguration()
            cardVCUtilConfiguration.cardData = card
            cardVCUtilConfiguration.cardContainerView = llCardsView
            cardVCUtilConfiguration.cardVcId = "CardPickerView"
            cardVCUtilConfiguration.baseFragment = this
            CardVCUtil.loadCardView(cardVCUtilConfiguration)
        }
        // The progress dialog shown here is hidden by whichever request in the chain finishes last
        // or fails.
        showProgressDialog()
        if (!fetchC2BDataActionCalled) {
            checkAllowFullBalTransfer()
        } else {
            handleData()
        }
    }

    override fun getViewResId(): Int {
        return R.layout.card_to_bank_first_fragemnt
    }

    /**
     * The card picker opens only when the transfer is fully editable.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cardView -> {
                if (!partiallyEditable) {
                    openCardPicker(cardDao, null, "showAllCards","")
                }
            }
        }
    }

    override fun getVCID(): String {
        return CardToBankTransfer::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate.
        vc_id = vcid
        super.onCreate(savedInstanceState)
    }

    /**
     * Opens the add-bank flow when the account selector reports the "CustomButton" key, but only
     * if the "m_ACHList" task resolves to a ModuleContainer.
     */
    override fun onDataSelectorSelected(newSelectedValue: KeyValuePair?, selectorWidgetIdentifier: SelectorInputWidget?) {
        if(newSelectedValue == null){
            return
        }
        if (selectorWidgetIdentifier != null) {
            if (selectorWidgetIdentifier.widgetId.equals(
                    tagToBankAccountField,
                    ignoreCase = true
                ) && "CustomButton".equals(
                    newSelectedValue.key,
                    ignoreCase = true
                ) && BaseMethods.getFragmentForTaskId(
                    context,
                    "m_ACHList",
                    false
                ) is ModuleContainer) {
                cardToBankUtil.openAddBankList(this,context)
            }
        }
    }

    /**
     * Reacts after a selector value changes, using the widget tag to tell the date, frequency and
     * bank selectors apart.
     */
    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        if (selectorWidgetIdentifier != null) {
            when (selectorWidgetIdentifier) {
                tagTransferDateField -> {
                    val transferDateSelcetWdgt =
                        schTransferDateWdgt?.widgetView as? SelectorInputWidget
                    transferDateSelcetWdgt?.hideError()

                    // In full-balance mode, if a low balance disabled Continue, the disabled state
                    // is applied again after the date changes.
                    if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                        if (!continueBtnEnabled) {
                            btnContinue?.setEnable(continueBtnEnabled)
                        }
                    }
                }

                tagTransferFrequencyField -> {
                    transferFreqSelectedDataKey =
                        (transferfrequencyWdgt?.widgetView as? SelectorInputWidget)?.selectedKey

                    if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true)) {
                        if (!continueBtnEnabled) {
                            btnContinue?.setEnable(
                                continueBtnEnabled
                            )
                        }
                    }

                    // The new frequency key decides the date field's state, and the Continue
                    // button state is then recalculated.
                    showOrHideTransferDateField()
                }

                tagToBankAccountField -> {
                    val selectedValue = (bankAccountWdgt?.widgetView as? SelectorInputWidget)?.selectedValue

                    // In full-balance mode, choosing an account fetches that account's fee, which
                    // recomputes the amount.
                    if ("Y".equals(alwC2BFullBalTransfer, ignoreCase = true) && selectedValue != null) {
                        fetchC2BServiceFee((bankAccountWdgt?.widgetView as? SelectorInputWidget)?.selectedKey)
                    }
                }
            }
        }
    }

    /**
     * Receives the add-bank result on the main thread and adds the new account to the selector.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage?) {
        if (event != null && event.isFromAddBankAccount()) {
            selectorBank?.setViewControllerListener(false)
            val reloadBankDAO = ReloadBankDAO()
            reloadBankDAO.accountSerialNo = event.achSrNo
            reloadBankDAO.maskedAccountNo = event.bankLast4No
            reloadBankDAO.accountNickName = event.bankName
            // The account is appended and the selector rebuilt only when a nickname and masked
            // number are both present.
            if (!reloadBankDAO.accountNickName.isNullOrEmpty() && !reloadBankDAO.maskedAccountNo.isNullOrEmpty()) {
                bankList?.add(reloadBankDAO)
                didAddBank = true
                initBankSelector(bankList)
            }
            // Reopens the bank selector so the user can pick the account just added.
            selectorBank?.handleTouch(selectorBank?.getWidgetProperties(), this)
        }
    }

    /**
     * Rebuilds the cached account pairs and reloads the selector text. The selector's
     * view-controller listener is on only when there are no accounts.
     */
    private fun initBankSelector(achAccountsList: List<ReloadBankDAO>?) {
        AppManager.getCacheManager()
            ?.addSelectorDataSets(
                c2BDataSelectorKey,
                cardToBankUtil.buildBankAccountPairs(achAccountsList)
            )
        selectorBank?.loadSourceText()
        selectorBank?.setViewControllerListener(achAccountsList.isNullOrEmpty())
    }

    /**
     * Loads the frequency options for the C2B module and hides the progress dialog once they are
     * handled.
     */
    fun fetchTransferFrequency() {
        val call =
            AppManager.getServiceManager().getService(CardToBankService::class.java)
                .getFrequencyList(c2BFreqListModuleCode, frequencyListReqName)
        call.enqueue(object : RetrofitCallback<ServerResponse<MiscListOfDataResponse>>(activity) {

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(respObj: ServerResponse<MiscListOfDataResponse>?) {
                    val restResp = respObj?.responsePayload
                    if (restResp != null) {
                        val freqList = restResp.frequencyDataList
                        if (freqList != null) {
                            frequecyListBeanList = freqList
                            handleFreqList()
                        }
                    }
                    // Hidden even when the payload or list is null, so the dialog cannot stay up
                    // after a successful call.
                    hideProgressDialog()
                }
            })
    }

    /**
     * Caches non-empty trimmed frequency pairs under transferFrequenciesKey and chooses a default
     * selection.
     */
    private fun handleFreqList() {
        val keyValuePairs: MutableList<KeyValuePair> = ArrayList()
        if (!frequecyListBeanList.isNullOrEmpty()) {
            for (freqListBean in frequecyListBeanList!!) {
                if (!freqListBean.key.isNullOrEmpty() && !freqListBean.value.isNullOrEmpty()
                ) {
                    val keyValuePair = KeyValuePair()
                    // strips leading/trailing characters up to and including the space character
                    keyValuePair.key = freqListBean.key!!.trim { it <= ' ' }
                    keyValuePair.value = freqListBean.value!!.trim { it <= ' ' }
                    keyValuePairs.add(keyValuePair)
                }
            }
            AppManager.getCacheManager()
                ?.addSelectorDataSets(transferFrequenciesKey, keyValuePairs)
            // Edit mode selects the "OD" entry, matching the key forced in setMenuVisibility.
            if (updateFlow) { cardToBankUtil.selectFirstMatch(keyValuePairs, "OD",transferfrequencyWdgt)
            }
            // A single option is selected automatically; in edit mode this replaces the "OD"
            // selection.
            if (keyValuePairs.size == 1) {

                cardToBankUtil.selectFirstMatch(keyValuePairs, keyValuePairs[0].key,transferfrequencyWdgt)

            }
        }
    }

    /**
     * Clears the back stack inclusively, which closes the whole module rather than just this
     * screen.
     */
    fun closeModule() {
        clearBackStackInclusive(null)
    }

    /**
     * The header's left button uses the same rules as Cancel, plus a shared-data check that can
     * also choose back navigation. It always reports the click as handled.
     */
    override fun onLeftButtonClicked(): Boolean {
        if (!moduleContainerCallback?.getData("isOpenFromManageTransfer").isNullOrEmpty() && Methods.isFlagEnabled(moduleContainerCallback?.getData("isOpenFromManageTransfer"))
        ) {
            onBackPressed()
        } else {
            if ("true".equals(
                    moduleContainerCallback?.getWidgetSharedData(
                       "true"
                    ), ignoreCase = true
                )
            ) {
                onBackPressed()
            } else {
                closeModule()
            }
        }
        return true
    }

    /**
     * Runs every time the page becomes visible inside the module container, updating navigation,
     * switching edit mode on when a transfer is shared, and registering for events.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback?.updateParentNavigation(context, CardToBankTransfer::class.java.simpleName)
            moduleContainerCallback?.updateBackGroundImage(true)
            // A shared TransferDAO means an existing transfer is being edited, so the frequency is
            // shown as "Scheduled Transfer" with key "OD".
            if (moduleContainerCallback?.getSharedObjData("bankTransferDao") != null) {
                moduleContainerCallback?.addWidgetSharedData(
                    WidgetSource.C2B_TRANSFER_FREQUENCY.value,
                    achEditTransferFrequency
                )
                transferFreqSelectedDataKey = "OD"
                transferObj =
                    moduleContainerCallback?.getSharedObjData("bankTransferDao") as? TransferDAO
                // the module container creates the screen before it is visible: setUI runs here, once
                val prefill = transferObj != null && !updateFlow && contentView != null
                // updateFlow stays true once set; a later visit without a transfer object does not
                // reset it.
                if (transferObj != null) {
                    updateFlow = true
                }
                if (moduleContainerCallback?.getSharedObjData("partialC2BShareTransfer") != null) {
                    if (moduleContainerCallback?.getSharedObjData("partialC2BShareTransfer") as? Boolean == true) {
                        partiallyEditable = true
                    }
                }
                if (prefill) setUI()
                // For a fully editable transfer with no account added yet, the bank selector is
                // opened right away.
                if (!didAddBank && selectorBank != null && !partiallyEditable) {
                    selectorBank?.handleTouch(selectorBank?.getWidgetProperties(), this)
                }
            }
            startAnimation()

            // The registration check keeps repeated visibility changes from registering twice.
            // onDetach undoes it.
            if (!EventBus.getDefault()
                    .isRegistered(this@CardToBankTransfer)
            ) {
                EventBus.getDefault().register(this@CardToBankTransfer)
            }
        } else {
            moduleContainerCallback?.updateBackGroundImage(false)
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this@CardToBankTransfer)
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the form from transferObj: amount and comments through shared data, the date through
     * the date selector, then each input reloads its source. In locked mode, the card, bank and
     * frequency controls are also made read-only.
     */
    private fun setUI() {
        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.C2B_AMOUNT.value,
            transferObj?.amount
        )
        baseModuleCallBack?.addWidgetSharedData(
            WidgetSource.C2B_COMMENTS.value,
            transferObj?.comments
        )

        // Server dates come as "yyyy-MM-dd" and are shown as "MMM d, yyyy", the format later read
        // back by the fee request and validateTransferDate.
        val transferDate: String? =
            Methods.convertDate(transferObj?.transferDate, "yyyy-MM-dd", "MMM d, yyyy")
        if (!transferDate.isNullOrEmpty()) {
            val transferDateSelectWdgt =
                schTransferDateWdgt?.widgetView as? SelectorInputWidget
            transferDateSelectWdgt?.onDataSelected(KeyValuePair(transferDate, transferDate))
        }
        // Each input widget in the main layout reloads its value from the shared data set just
        // above.
        if (llEditC2B != null) {
            for (index in 0 until llEditC2B!!.getChildCount()) {
                val baseWidgetView: BaseWidgetView? = llEditC2B!!.getChildAt(index) as? BaseWidgetView
                ((baseWidgetView?.widgetView as? DefaultInputWidget))?.loadSourceAndMaskProperty()
            }
        }
        if (partiallyEditable) {
            cardToBankUtil.showCardDetails(moduleContainerCallback,
                llCardsView,
                this@CardToBankTransfer
            )
            // SHOW_TOGGLE "0" and IS_READ_ONLY "1" take effect only after redrawWidget.
            bankAccountWdgt?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "0")
            bankAccountWdgt?.updateWidgetProperties(PropertyId.IS_READ_ONLY.getPropertyId(), "1")
            bankAccountWdgt?.redrawWidget()
            transferfrequencyWdgt?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "0")
            transferfrequencyWdgt?.updateWidgetProperties(PropertyId.IS_READ_ONLY.getPropertyId(), "1")
            transferfrequencyWdgt?.redrawWidget()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, and it is not shown if
     * the activity is missing or finishing.
     */
    private fun showErrorDialogueBox(errorMessage: String) {
        val dialog = GenericErrorDialog(activity, errorMessage)
        dialog.setCancelable(false)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (activity != null && !activity!!.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Updates the date field for the current frequency key, then enables Continue only when every
     * mandatory field is filled.
     */
    private fun showOrHideTransferDateField() {
        cardToBankUtil.updateTransferDateView(
            schTransferDateWdgt,
            moduleContainerCallback,
            transferFreqSelectedDataKey
        )
        btnContinue?.setEnable(buttonWgtCheckMandatoryFields())
    }

    private fun startAnimation() {
        val scrollView = contentView?.findViewById<ScrollView>(R.id.svView)
        scrollView?.scheduleLayoutAnimation()
    }

    /**
     * Returns false, clears the date field and shows an error when the chosen date is today or
     * earlier. An unparseable date passes.
     */
    private fun validateTransferDate(transferDate: String?): Boolean {
        val date: Date? =
            Methods.parseDate(
                Methods.convertDate(
                    transferDate,
                    "MMM d, yyyy",
                    "MM/dd/yyyy"
                )
            )
        val currentDate = Date()
        // Today is checked separately because a date parsed without a time is midnight, which is
        // not before the current time.
        if (date != null && (DateUtils.isToday(date.time) || date.before(currentDate))) {
            val transferDateSelcetWdgt =
                schTransferDateWdgt?.widgetView as? SelectorInputWidget
            transferDateSelcetWdgt?.setText("")
            transferDateSelcetWdgt?.showError(RoomDataBaseUtil.getMessageText("2968"))
            // Mandatory widgets are initialised again after the date is cleared, so the form
            // treats the date as missing.
            initMandatoryWidgets()
            return false
        }
        return true
    }

}
