/*
 * Runs a bank-to-card transfer form built from a dynamic form layout, for both new transfers and
 * edits of an existing one. Loading is a chain: onCardLoad gets the verified bank accounts, either
 * cached or from the server, then loads the frequency and duration lists, then setEditData fills
 * the form or applies defaults. Choosing a frequency or duration shows or hides the dependent
 * fields, and any field that gets hidden is cleared. Continue checks the transfer date, rewrites
 * the form parameters in place and asks for the fee. It then writes every displayed value to
 * shared data and jumps to the review screen.
 */
package com.i2c.mcpcc.autoreload.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.autoreload.response.ReloadBankDAO
import com.i2c.mcpcc.block_reissue.model.CardDesignResponse
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.manage_bank_account.fragments.PlaidParent
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.DynamicFeeResponse
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.EventMessage
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import com.i2c.mcpcc.misc.service.MiscDataService
import com.i2c.mcpcc.cardtobank.service.CardToBankService
import com.i2c.mcpcc.locator.ServiceLocator
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This Screen will be used to update existing Transfer and add new Transfer. Will display all
 * verified Bank Accounts
 */
class BankToCardTransfer : DynamicFormFragment() {
    /**
     * Rebuilt by setDataBankFrom and extended by onMessageEvent, then published under the
     * "B2CList" selector data set. Keys are bank account serial numbers. It stays null until a
     * bank list loads, and while it is null onMessageEvent's add is skipped.
     */
    private var banksList: MutableList<KeyValuePair>? = null
    /**
     * Set in initView from ServiceLocator. Its reference number goes into the misc data request,
     * and it is the card the picker opens on when no card has been chosen.
     */
    private var defaultCard: CardDao? = null
    /**
     * This and the following widget holders are found by tag in initView. Each is null when its
     * tag is not in the layout, which is why every access goes through a safe call.
     */
    private var fromBankSelector: BaseWidgetView? = null
    private var toCardPicker: BaseWidgetView? = null
    private var transferAmount: BaseWidgetView? = null
    private var freqSelector: BaseWidgetView? = null
    private var transferDateSelector: BaseWidgetView? = null
    private var balanceThreshold: BaseWidgetView? = null
    private var durationSelector: BaseWidgetView? = null
    private var durationNumOfTransfer: BaseWidgetView? = null
    private var durationDate: BaseWidgetView? = null
    private var durationMaxAmount: BaseWidgetView? = null
    /**
     * The same widget as fromBankSelector, kept already cast. onMessageEvent uses it to reopen the
     * bank selector after a new account is added.
     */
    private var selectorBank: SelectorInputWidget? = null
    /**
     * The card that receives the funds. Card selection and edit prefill set it. Its reference
     * number is sent to the server and its currency symbol and code are cached for the review
     * screen.
     */
    private var selectedCardTo: CardDao? = null
    private var comments: BaseWidgetView? = null
    /**
     * Filled from the misc data response, with spaces removed from its keys. An empty response
     * list leaves the previous value in place.
     */
    private var frequencyList: List<KeyValuePair>? = null
    /**
     * Non-null means an existing transfer is being edited. It is read from the "loadFunds" shared
     * object in both fetchMiscData and setEditData.
     */
    private var updateTransferDao: TransferDAO? = null
    /**
     * These three strings are the parameter names of the misc data request map.
     */
    private val cardReferenceNumber = "cardReferenceNo"
    private val reqLists = "reqLists"
    private val frequencyType = "transferFrequency"
    /**
     * Filled from the misc data response and published as the "transferDuration" data set.
     * setEditDuration searches it.
     */
    private var transferDurationList: List<KeyValuePair>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the id is already set while the base class's onCreate
        // runs.
        vc_id = vcid
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in contentView because initView looks up the continue and cancel buttons in it.
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before initView, which looks up every form widget by tag in dynamicFormLayout.
        setManualDataFL(R.id.bankToCardFormViews)
        initView()
        initMandatoryWidgets()
    }

    override fun getViewResId(): Int {
        return R.layout.bank_to_card_transfer
    }

    override fun getVCID(): String {
        return BankToCardTransfer::class.java.simpleName
    }

    /**
     * Reads the current form values. Only when the transfer date passes, setParamsForServer
     * rewrites that map and fetchTransferFee then reads the card reference and converted date from
     * it, so the order of those two calls matters.
     */
    private val continueBtnClickListener = IWidgetTouchListener {
        val parametersValues = parametersValues
        if (validateTransferDate((transferDateSelector?.widgetView as? SelectorInputWidget)
                    ?.getSelectedValue())
        ) {
            setParamsForServer(parametersValues)
            fetchTransferFee(parametersValues)
        }
    }
    private val cancelBtnClickListener = IWidgetTouchListener {
        // If the "isOpenFromManageTransfer" flag is missing or not enabled, the whole back stack
        // is cleared. Otherwise only one back step is taken.
        val isFromManageTransfer = moduleContainerCallback.getData("isOpenFromManageTransfer")
        if (isFromManageTransfer.isNullOrEmpty() ||
            !Methods.isFlagEnabled(isFromManageTransfer)
        ) {
            clearBackStackInclusive(null)
        } else {
            activity.onBackPressed()
        }
    }

    /**
     * Sends the selected bank's serial number (the bank selector's selected key), the card
     * reference, the already converted transfer date and the menu task id. A success with no
     * payload only hides the progress dialog, so the user stays on the form.
     */
    private fun fetchTransferFee(params: Map<String, String>?) {
        val toTransferDate = params?.get("recurringTrnsfrReqBean.transferDate")
        val feeCall = AppManager.getServiceManager().getService(CardToBankService::class.java).getTransferFee(
            (fromBankSelector?.widgetView as? SelectorInputWidget)?.selectedKey,
            params?.get("recurringTrnsfrReqBean.cardReferenceNo"),
            toTransferDate,
            dashboardMenuItem.taskId
        )
        showProgressDialog()
        feeCall.enqueue(object : RetrofitCallback<ServerResponse<DynamicFeeResponse>>(activity) {
            override fun onSuccess(responseObject: ServerResponse<DynamicFeeResponse>?) {
                if (responseObject?.responsePayload != null) {
                    setDataForReviewScreen(responseObject.responsePayload)
                }
                hideProgressDialog()
            }

            override fun onError(responseCode: ResponseCodes?) {
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    /**
     * After the base class handles the selection, the card is stored and its description is
     * written into the to-card picker.
     */
    override fun onCardSelected(cardDao: CardDao) {
        super.onCardSelected(cardDao)
        setCardAccountToData(cardDao)
    }

    /**
     * Reading this property runs its getter, which loads the bank accounts and then the misc data.
     * The loading chain starts here, once a card is available.
     */
    override fun onCardLoad(card: CardDao) {
        super.onCardLoad(card)
        verifiedACHAccountsList
    }

    private fun setCardAccountToData(cardDao: CardDao?) {
        // Stored before displayToCardInfo because that method builds its text from this field.
        selectedCardTo = cardDao
        displayToCardInfo()
    }

    /**
     * Shared data is cleared first, so values written for an earlier review do not carry over.
     * This matters most for the fee entries, which are written only in some cases.
     */
    private fun setDataForReviewScreen(feeResponse: DynamicFeeResponse?) {
        baseModuleCallBack.clearSharedData()
        //adding to widget source so that we can display currency symbol/code.
        if (selectedCardTo != null) {
            CacheManager.getInstance().addWidgetData(WidgetSource.currency_symbol.value,
                    selectedCardTo?.currencySymbol)
            CacheManager.getInstance().addWidgetData(WidgetSource.currency_code.value,
                    selectedCardTo?.currencyCode)
        }
        moduleContainerCallback.addSharedDataObj(WidgetSource.B2C_CARD_ACCOUNT_TO.value,
                selectedCardTo)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_BANK_ACCOUNT_FROM.value,
                (fromBankSelector?.widgetView as? SelectorInputWidget)?.selectedValue)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_CARD_ACCOUNT_TO.value,
                (toCardPicker?.widgetView as? SelectorInputWidget)?.text)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TRANS_FREQ.value,
                (freqSelector?.widgetView as? SelectorInputWidget)?.selectedValue)
        // The label for the review screen's date row is one message text when the frequency key is
        // FREQ_ON_DATE_KEY and another for every other key.
        if (FREQ_ON_DATE_KEY == (freqSelector?.widgetView as? SelectorInputWidget)?.selectedKey) {
            baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TRANSFER_DATE_REVIEW.value,
                    RoomDataBaseUtil.getMessageText("10666"))
        } else {
            baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TRANSFER_DATE_REVIEW.value,
                    RoomDataBaseUtil.getMessageText("10603"))
        }
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TRANS_DATE.value,
                (transferDateSelector?.widgetView as? SelectorInputWidget)?.selectedValue)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_THRESHOLD_AMOUNT.value,
                (balanceThreshold?.widgetView as? DefaultInputWidget)?.text)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_DURATION.value,
                (durationSelector?.widgetView as? SelectorInputWidget)?.selectedValue)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TOTAL_TRANS.value,
                (durationNumOfTransfer?.widgetView as? DefaultInputWidget)?.text)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_DURATION_END_DATE.value,
                (durationDate?.widgetView as? SelectorInputWidget)?.selectedValue)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_MAX_AMOUNT.value,
                (durationMaxAmount?.widgetView as? DefaultInputWidget)?.text)
        // Stores the processing days entry before the amount. The key and the value both depend on
        // scheduleOption.
        setDaysOrBusinessOpts(feeResponse)
        baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_TRANS_AMOUNT.value,
                (transferAmount?.widgetView as? DefaultInputWidget)?.text)
        // Fee and debit entries are written only when the fee is a number above zero. Example: fee
        // "1.50" and amount "100" give debit "101.5". An empty, non-numeric or zero fee writes
        // neither entry.
        if (!feeResponse?.serviceFee.isNullOrEmpty() &&
            BaseMethods.isFloatNumber(feeResponse?.serviceFee) &&
            feeResponse!!.serviceFee!!.toFloat() > 0
        ) {
            baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_FEE.value,
                    feeResponse.serviceFee)
            baseModuleCallBack.addWidgetSharedData(WidgetSource.B2C_DEBIT_AMOUNT.value,
                    java.lang.Float.valueOf(feeResponse.serviceFee!!.toFloat()
                            + (transferAmount?.widgetView as? DefaultInputWidget)?.text!!.toFloat())
                            .toString())
        }
        // transferId lives in the companion object, so it outlives this fragment instance. It is
        // reset in setParamsForServer and set there only while a transfer is being edited.
        moduleContainerCallback.addWidgetSharedData("transferId", transferId)
        // The target fragment is found by the review class's simple name.
        moduleContainerCallback.jumpTo(ReviewBankToCardTransfer::class.java.simpleName)
    }

    private fun setDaysOrBusinessOpts(feeResponse: DynamicFeeResponse?) {
        // The "businessDays" and "days" keys from Methods are mapped to their WidgetSource keys.
        // Any other key is used unchanged.
        var sharedKey = Methods.getProcessDaysKey(scheduleOption)
        sharedKey = if ("businessDays" == sharedKey) WidgetSource.ACH_BUSINESS_DAYS.value else if ("days" == sharedKey) WidgetSource.ACH_PROCESS_DAYS.value else sharedKey
        baseModuleCallBack.addWidgetSharedData(sharedKey,
                Methods.getProcessDaysValue(feeResponse?.achProcessDays, feeResponse?.achBusinessDays,
                        scheduleOption))
    }

    /**
     * False only for the FREQ_ON_DATE_KEY and FREQ_ONE_TIME_KEY frequencies.
     * FREQ_TRANSFER_DUR_KEY, any other key, or no selection gives true.
     */
    private val scheduleOption: Boolean
        get() = !(FREQ_ON_DATE_KEY == (freqSelector?.widgetView as? SelectorInputWidget)
                ?.selectedKey || FREQ_ONE_TIME_KEY == (freqSelector?.widgetView as? SelectorInputWidget)
                ?.selectedKey)

    private val verifiedACHAccountsList: Unit
        get() {
            // When ServiceLocator already holds verified banks, the network call is skipped and
            // misc data loads right away.
            if (ServiceLocator.getInstance() != null && ServiceLocator.getInstance().verifiedBanks != null) {
                setDataBankFrom(ServiceLocator.getInstance().verifiedBanks)
                fetchMiscData()
                return
            }
            val transferFeeCall = AppManager.getServiceManager().getService(MiscDataService::class.java).verifiedBanks
            showProgressDialog()
            transferFeeCall.enqueue(
                    object : RetrofitCallback<ServerResponse<List<ReloadBankDAO>>>(activity) {
                        override fun onSuccess(responseObject: ServerResponse<List<ReloadBankDAO>>?) {
                            // An empty payload only hides the dialog. Misc data is not loaded, so
                            // the frequency lists stay unset and setEditData does not run.
                            if (responseObject?.responsePayload.isNullOrEmpty()) {
                                hideProgressDialog()
                            } else {
                                // The banks are saved through Methods, which lets a later visit
                                // take the cached branch above.
                                Methods.saveVerifiedBanks(responseObject?.responsePayload)
                                setDataBankFrom(responseObject?.responsePayload)
                                fetchMiscData()
                            }
                        }

                        // On failure, misc data still loads. banksList stays as it was, so edit
                        // prefill cannot preselect a bank.
                        override fun showFailureError(responseCode: ResponseCodes) {
                            fetchMiscData()
                        }
                    })
        }

    private fun setDataBankFrom(verifiedBanksList: List<ReloadBankDAO>?) {
        // A new list replaces the old one on every call. An empty or null input publishes an empty
        // list.
        banksList = ArrayList()
        if (!verifiedBanksList.isNullOrEmpty()) {
            for (dao in verifiedBanksList) {
                val keyValuePair = KeyValuePair()
                keyValuePair.key = dao.accountSerialNo
                // Each label is the nickname, a space, then the masked number, with missing parts
                // turned into "". Example: no nickname and masked number "****1234" give "
                // ****1234", with a leading space.
                keyValuePair.value =
                        ((if (dao.accountNickName.isNullOrEmpty()) "" else dao.accountNickName) + ' '
                                + if (dao.maskedAccountNo.isNullOrEmpty()) "" else dao.maskedAccountNo)
                banksList?.add(keyValuePair)
            }
        }
        AppManager.getCacheManager().addSelectorDataSets("B2CList", banksList)
    }

    /**
     * Only selector and plain input widgets are reset. Any other widget type keeps its value.
     */
    private fun clearFields(baseWidgetView: BaseWidgetView?) {
        if (baseWidgetView?.widgetView is SelectorInputWidget) {
            (baseWidgetView.widgetView as SelectorInputWidget).clearSelection()
        } else if (baseWidgetView?.widgetView is DefaultInputWidget) {
            (baseWidgetView.widgetView as DefaultInputWidget).setText("")
        }
    }

    /**
     * Converts the server date from "yyyy-MM-dd" to "MMM dd, yyyy" and selects it with the same
     * text as key and value. A null or empty date leaves the selector untouched.
     */
    private fun setEditTransferDateSelector(date: String?) {
        var convertedDate = date
        convertedDate = if (convertedDate.isNullOrEmpty()) {
            date
        } else {
            Methods.convertDate(convertedDate, "yyyy-MM-dd", "MMM dd, yyyy")
        }
        if (!convertedDate.isNullOrEmpty()) {
            (transferDateSelector?.widgetView as? SelectorInputWidget)?.onDataSelected(
                    KeyValuePair(convertedDate, convertedDate))
        }
    }

    private fun displayToCardInfo() {
        // The card holder name, masked number and currency code are joined with single spaces, and
        // empty parts are skipped. The result is shown as custom text in the picker.
        val cardDetails = StringBuilder()
        cardDetails.append(if (selectedCardTo?.cardHolderName.isNullOrEmpty()) "" else selectedCardTo?.cardHolderName + " ")
                .append(if (selectedCardTo?.maskedCardNo.isNullOrEmpty()) "" else selectedCardTo?.maskedCardNo + " ").append(if (selectedCardTo?.currencyCode.isNullOrEmpty()) "" else selectedCardTo?.currencyCode)
        (toCardPicker?.widgetView as? SelectorInputWidget)?.setCustomDataSelected(
                cardDetails.toString())
    }

    private fun initView() {
        (contentView.findViewById<View>(R.id.bankToCardContinueBtn) as? BaseWidgetView)?.let {
            (it.widgetView as? ButtonWidget)
                    ?.setTouchListener(continueBtnClickListener)
        }
        (contentView.findViewById<View>(R.id.bankToCardCancelBtn) as? BaseWidgetView)?.let {
            (it.widgetView as? ButtonWidget)
                    ?.setTouchListener(cancelBtnClickListener)
        }
        // The tags are the companion constants. findViewWithTag returns null for a tag that is
        // absent, and that null is kept.
        fromBankSelector = dynamicFormLayout.findViewWithTag(Bank_Account_From_TAG)
        selectorBank = fromBankSelector?.widgetView as? SelectorInputWidget
        toCardPicker = dynamicFormLayout.findViewWithTag(CARD_ACCOUNT_TO_TAG)
        transferAmount = dynamicFormLayout.findViewWithTag(TRANSFER_AMOUNT_TAG)
        freqSelector = dynamicFormLayout.findViewWithTag(FREQ_SELECTOR_TAG)
        transferDateSelector = dynamicFormLayout.findViewWithTag(TRANSFER_DATE_TAG)
        balanceThreshold = dynamicFormLayout.findViewWithTag(BALANCE_THRESHOLD_TAG)
        durationSelector = dynamicFormLayout.findViewWithTag(DURATION_TAG)
        durationNumOfTransfer = dynamicFormLayout.findViewWithTag(DURATION_NUM_OF_TRANSFER_TAG)
        durationDate = dynamicFormLayout.findViewWithTag(DURATION_TRANSFER_DATE_TAG)
        durationMaxAmount = dynamicFormLayout.findViewWithTag(DURATION_AMOUNT_TAG)
        comments = dynamicFormLayout.findViewWithTag(COMMENTS_TAG)
        // The dependent fields start hidden and empty. They are shown only once a frequency or
        // duration is chosen.
        hideDependentFields()
        (toCardPicker?.widgetView as? SelectorInputWidget)?.setViewControllerListener(true)
        // defaultCard changes only when ServiceLocator holds a card, so otherwise it keeps its
        // earlier value.
        if (ServiceLocator.getInstance() != null && ServiceLocator.getInstance().defaultCard != null) {
            defaultCard = ServiceLocator.getInstance().defaultCard
        }
    }

    /**
     * Selects the first frequency whose key equals freqKey exactly. The list keys have had their
     * spaces removed, but freqKey has not. Without a match, nothing is selected.
     */
    private fun setEditFreq(freqKey: String?) {
        if (!freqKey.isNullOrEmpty() && !frequencyList.isNullOrEmpty()) {
            for (keyValuePair in frequencyList!!) {
                if (freqKey == keyValuePair.key) {
                    (freqSelector?.widgetView as? SelectorInputWidget)?.onDataSelected(keyValuePair)
                    break
                }
            }
        }
    }

    private fun fetchMiscData() {
        showProgressDialog()
        val serviceCall = AppManager.getServiceManager().getService(MiscDataService::class.java)
        // When editing, the edit frequency list is requested along with the current frequency
        // type. Otherwise the standard list is requested. A null defaultCard sends the text
        // "null", because Kotlin's toString on null gives that.
        val map: MutableMap<String, String> = LinkedHashMap()
        map[cardReferenceNumber] = defaultCard?.cardReferenceNo.toString()
        if (moduleContainerCallback.getSharedObjData("loadFunds") != null) {
            updateTransferDao = moduleContainerCallback.getSharedObjData("loadFunds") as TransferDAO
            map[reqLists] = "FrequenciesListEditB2C,TransferDurationList"
            map[frequencyType] = updateTransferDao?.frequencyType.toString()
        } else {
            map[reqLists] = "FrequenciesListB2C,TransferDurationList"
        }
        serviceCall.getMiscData(map).enqueue(
                object : RetrofitCallback<ServerResponse<CardDesignResponse>>(activity) {
                    override fun onSuccess(responseObject: ServerResponse<CardDesignResponse>?) {
                        // setEditData runs only after both lists are cached, because edit prefill
                        // searches them. A null payload skips prefill and defaults.
                        if (responseObject?.responsePayload != null) {
                            if (!responseObject.responsePayload?.frequenciesListB2C.isNullOrEmpty()) {
                                frequencyList = responseObject.responsePayload!!.frequenciesListB2C
                            }
                            if (!frequencyList.isNullOrEmpty()) {
                                // Keys are stripped before the list is cached, so the selector and
                                // the frequency constants see keys without spaces.
                                removeEmptySpaceInKeys(frequencyList)
                                AppManager.getCacheManager().addSelectorDataSets("transfer_frequency",
                                        frequencyList)
                            }
                            if (!responseObject.responsePayload?.transferDurationList.isNullOrEmpty()) {
                                transferDurationList = responseObject.responsePayload!!.transferDurationList
                            }
                            // Published even when null, in which case the duration selector gets
                            // no data set.
                            AppManager.getCacheManager().addSelectorDataSets("transferDuration",
                                    transferDurationList)
                            setEditData()
                        }
                        hideProgressDialog()
                    }

                    override fun onError(responseCode: ResponseCodes?) {
                        hideProgressDialog()
                        super.onError(responseCode)
                    }
                })
    }

    /**
     * Changes the KeyValuePair objects in place, so the cached list shares the stripped keys.
     * Example: a key "O D" becomes "OD".
     */
    private fun removeEmptySpaceInKeys(frequencyList: List<KeyValuePair>?) {
        if (!frequencyList.isNullOrEmpty()) {
            for (keyValuePair in frequencyList) {
                if (!keyValuePair.key.isNullOrEmpty()) {
                    keyValuePair.key = keyValuePair.key.replace(" ", "")
                }
            }
        }
    }

    private fun setEditAccountTo() {
        // The card is looked up by the transfer's fromReferenceId. If no card matches,
        // selectedCardTo becomes null and the picker keeps its previous text.
        val cardDao = Methods.getCardByReferenceNo(updateTransferDao?.fromReferenceId)
        selectedCardTo = cardDao
        if (cardDao != null) {
            // onCardSelected runs the base class handling and rewrites the picker text.
            onCardSelected(cardDao)
        }
    }

    private fun setEditBankFrom(editAccountSerialNum: String?) {
        // Requires banksList to be loaded. The first account whose serial number equals the given
        // one is selected.
        if (!editAccountSerialNum.isNullOrEmpty() && !banksList.isNullOrEmpty()) {
            for (keyValuePair in banksList!!) {
                if (editAccountSerialNum == keyValuePair.key) {
                    (fromBankSelector?.widgetView as? SelectorInputWidget)
                            ?.onDataSelected(keyValuePair)
                    break
                }
            }
        }
    }

    private fun setEditData() {
        // For a partial share transfer, the bank and frequency toggles are hidden. The bank,
        // frequency and card widgets are made read-only and redrawn so the change shows.
        if (moduleContainerCallback.getSharedObjData("partialB2CShareTransfer") != null) {
            val isPartialToBankShareTransfer = moduleContainerCallback.getSharedObjData(
                    "partialB2CShareTransfer") as Boolean
            if (isPartialToBankShareTransfer) {
                fromBankSelector?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.propertyId, "0")
                freqSelector?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.propertyId, "0")
                fromBankSelector?.updateWidgetProperties(PropertyId.IS_READ_ONLY.propertyId, "1")
                fromBankSelector?.redrawWidget()
                freqSelector?.updateWidgetProperties(PropertyId.IS_READ_ONLY.propertyId, "1")
                freqSelector?.redrawWidget()
                toCardPicker?.updateWidgetProperties(PropertyId.IS_READ_ONLY.propertyId, "1")
                toCardPicker?.redrawWidget()
            }
        }
        // A preselected account serial number is applied, then removed from the shared data so it
        // takes effect only once. The right menu button is hidden.
        if (moduleContainerCallback.getSharedObjData(
                        "accountSerialNumber") != null) {
            setEditBankFrom(moduleContainerCallback.getSharedObjData(
                    "accountSerialNumber") as? String)
            moduleContainerCallback.removeData("accountSerialNumber")
            controller().hideRightMenuBtn()
        }
        if (moduleContainerCallback.getSharedObjData("loadFunds") != null) {
            updateTransferDao =
                    moduleContainerCallback.getSharedObjData("loadFunds") as? TransferDAO
            if (updateTransferDao != null) {
                // Every field is filled before the rules below run. A field the rules then hide is
                // cleared again, for example the date of a transfer whose frequency is
                // FREQ_ONE_TIME_KEY.
                setEditBankFrom(updateTransferDao?.bankAccountSerialNo)
                setEditAccountTo()
                (transferAmount?.widgetView as? DefaultInputWidget)?.setText(
                        updateTransferDao?.amount)
                setEditFreq(updateTransferDao?.frequencyType)
                setEditTransferDateSelector(updateTransferDao?.transferDate)
                (balanceThreshold?.widgetView as? DefaultInputWidget)?.setText(
                        updateTransferDao?.thresholdAmount)
                setEditDuration(updateTransferDao?.transferDuration)
                (durationNumOfTransfer?.widgetView as? DefaultInputWidget)?.setText(
                        updateTransferDao?.transferCount)
                setEndDateSelector(updateTransferDao?.endDate)
                (durationMaxAmount?.widgetView as? DefaultInputWidget)?.setText(
                        updateTransferDao?.maxAmount)
                (comments?.widgetView as? DefaultInputWidget)?.setText(updateTransferDao?.comments)
                setRulesForFreqSelector()
                setRulesForDurationSelector()
            }
        } else {
            (fromBankSelector?.widgetView as? SelectorInputWidget)?.setDefaultValue()
            // For a new transfer, the bank selector takes its default value and the card fields
            // are set up.
            setCardsFields()
        }
    }

    private fun setEditDuration(durationType: String?) {
        // Selects the first duration whose key equals durationType. A null or empty type, or a
        // list that has not loaded, leaves the selector untouched.
        if (!durationType.isNullOrEmpty() && !transferDurationList.isNullOrEmpty()) {
            for (keyValuePair in transferDurationList!!) {
                if (durationType == keyValuePair.key) {
                    (durationSelector?.widgetView as? SelectorInputWidget)
                            ?.onDataSelected(keyValuePair)
                    break
                }
            }
        }
    }

    /**
     * Works the same way as setEditTransferDateSelector, but for the end date field used by the
     * date duration.
     */
    private fun setEndDateSelector(endDate: String?) {
        var convertedEndDate = endDate
        convertedEndDate = if (convertedEndDate.isNullOrEmpty()) {
            endDate
        } else {
            Methods.convertDate(convertedEndDate, "yyyy-MM-dd", "MMM dd, yyyy")
        }
        if (!convertedEndDate.isNullOrEmpty()) {
            (durationDate?.widgetView as? SelectorInputWidget)
                    ?.onDataSelected(KeyValuePair(convertedEndDate, convertedEndDate))
        }
    }

    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        super.onDataSelectorSelected(selectorWidgetIdentifier)
        // After the base class handles a selection, the visibility rules for that selector are
        // applied again.
        if (FREQ_SELECTOR_TAG == selectorWidgetIdentifier) {
            setRulesForFreqSelector()
        } else if (DURATION_TAG == selectorWidgetIdentifier) {
            setRulesForDurationSelector()
        }
    }

    override fun onDataSelectorSelected(newSelectedValue: KeyValuePair?, selectorWidgetIdentifier: SelectorInputWidget?) {
        // Only the bank selector's "CustomButton" entry starts adding a bank. It does so only when
        // the "m_ACHList" task fragment is a ModuleContainer.
        if (selectorWidgetIdentifier?.widgetId.equals(Bank_Account_From_TAG, true)
                && "CustomButton".equals(newSelectedValue?.key, true)) {
            if (BaseMethods.getFragmentForTaskId(context, "m_ACHList",
                            false) is ModuleContainer) {
                addNewBankAccount()
            }
        }
    }

    private fun addNewBankAccount() {
        // Handle ACH plaid case
        if (!AppManager.getCacheManager().isCallAchPlaidApi.isNullOrEmpty() && "Y".equals(
                        AppManager.getCacheManager().isCallAchPlaidApi,
                        ignoreCase = true
                )) {
            addFragmentOnTop(PlaidParent(object : PlaidParent.PlaidCallbacks {
                override fun onManualAddRequested() {
                    addNewBankAccountManual()
                }

                override fun handleEvent(eventMessage: EventMessage) {
                    onMessageEvent(eventMessage)
                }
            }, BankToCardTransfer::class.java.simpleName))
        } else {
            addNewBankAccountManual()
        }
    }

    private fun addNewBankAccountManual() {
        // The progress dialog is posted to the main looper with a delay of 100 milliseconds.
        Handler(Looper.getMainLooper()).postDelayed({ showProgressDialog() }, 100)
        val moduleContainer =
                BaseMethods.getFragmentForTaskId(context, "m_ACHList", false)
        if (moduleContainer is ModuleContainer) {
            // Before the bank list module is shown on top, the "MyBankAccounts" screen is marked
            // for removal and this class's name is stored under "AddBank".
            val toRemoveList = ArrayList<String>()
            toRemoveList.add("MyBankAccounts")
            moduleContainer.setToRemoveVcIdList(toRemoveList)
            moduleContainer.addData("AddBank",
                    BankToCardTransfer::class.java.simpleName)
            moduleContainer.setFragmentCallback(object : BaseFragment.FragmentCallback {
                override fun onSuccess(vararg data: Any?) {
                    // The first callback argument is cast to an EventMessage and handled like a
                    // Plaid event.
                    onMessageEvent(data[0] as EventMessage?)
                }

                override fun onFailure() {}
            })
            addFragmentOnTopWithFadeAnimation(moduleContainer)
        }
    }

    private fun onMessageEvent(eventMessage: EventMessage?) {
        // Only add-bank events are handled. The new account's label is the bank name, a space and
        // the last four digits. It is added to the list only when both the serial number and the
        // label are non-empty.
        if (eventMessage?.isFromAddBankAccount == true) {
            selectorBank?.setViewControllerListener(false)
            val keyValuePair = KeyValuePair()
            keyValuePair.key = if (eventMessage.achSrNo.isNullOrEmpty()) "" else eventMessage.achSrNo
            keyValuePair.value =
                    (if (eventMessage.bankName.isNullOrEmpty()) "" else eventMessage.bankName + " ") + if (eventMessage.bankLast4No.isNullOrEmpty()) "" else eventMessage.bankLast4No
            if (!keyValuePair.value.isNullOrEmpty() && !keyValuePair.key.isNullOrEmpty()) {
                banksList?.add(keyValuePair)
                AppManager.getCacheManager().addSelectorDataSets("B2CList", banksList)
            }
            // The bank selector is touched again, so the list reopens with the new account in it.
            selectorBank?.handleTouch(selectorBank?.getWidgetProperties(), this)
        }
    }

    override fun setSelectorWidgetListener(widgetId: String) {
        // The picker opens on the chosen card, or on defaultCard when no card has been chosen.
        openCardPicker(if (selectedCardTo != null) selectedCardTo else defaultCard, null,
                "showAllCards",
                "")
    }

    private fun setRulesForFreqSelector() {
        // No frequency hides the date, threshold and duration fields. FREQ_ONE_TIME_KEY hides all
        // three. FREQ_ON_DATE_KEY shows only the date. FREQ_TRANSFER_DUR_KEY shows the threshold
        // and duration. Any other key, including a null one, shows the date and duration.
        if ("" == (freqSelector?.widgetView as? SelectorInputWidget)?.selectedKey) {
            setWidgetVisibility(transferDateSelector, false)
            setWidgetVisibility(balanceThreshold, false)
            setWidgetVisibility(durationSelector, false)
        } else {
            setWidgetVisibility(transferDateSelector,
                    FREQ_ONE_TIME_KEY != (freqSelector?.widgetView as? SelectorInputWidget)
                            ?.selectedKey)
            if (FREQ_TRANSFER_DUR_KEY == (freqSelector?.widgetView as? SelectorInputWidget)?.selectedKey) {
                setWidgetVisibility(balanceThreshold, true)
                setWidgetVisibility(transferDateSelector, false)
            } else {
                setWidgetVisibility(balanceThreshold, false)
            }
            setWidgetVisibility(durationSelector,
                    !((FREQ_ON_DATE_KEY == (freqSelector?.widgetView as? SelectorInputWidget)
                            ?.selectedKey || (FREQ_ONE_TIME_KEY == (freqSelector?.widgetView as? SelectorInputWidget)
                            ?.selectedKey))))
        }
    }

    private fun setRulesForDurationSelector() {
        // Exactly one of the three duration fields is shown for the count, date or amount key. Any
        // other key, or no selection, hides all three.
        when ((durationSelector?.widgetView as? SelectorInputWidget)?.selectedKey) {
            DURATION_AMOUNT_KEY -> {
                setWidgetVisibility(durationNumOfTransfer, false)
                setWidgetVisibility(durationDate, false)
                setWidgetVisibility(durationMaxAmount, true)
            }
            DURATION_DATE_KEY -> {
                setWidgetVisibility(durationNumOfTransfer, false)
                setWidgetVisibility(durationDate, true)
                setWidgetVisibility(durationMaxAmount, false)
            }
            DURATION_COUNT_KEY -> {
                setWidgetVisibility(durationNumOfTransfer, true)
                setWidgetVisibility(durationDate, false)
                setWidgetVisibility(durationMaxAmount, false)
            }
            else -> {
                setWidgetVisibility(durationNumOfTransfer, false)
                setWidgetVisibility(durationDate, false)
                setWidgetVisibility(durationMaxAmount, false)
            }
        }
    }

    /**
     * An absent card sends an empty reference. Dates are converted from "MMM d, yyyy" to
     * "MM/dd/yyyy" before sending. When editing, a recurring id takes precedence over a plain
     * transfer id, and only one of them is put in the map.
     */
    private fun setParamsForServer(params: MutableMap<String, String>?) {
        // A card with a null reference number also sends an empty string.
        val cardReferenceNo = if (selectedCardTo != null) selectedCardTo!!.cardReferenceNo ?: "" else ""
        params?.put("recurringTrnsfrReqBean.cardReferenceNo", cardReferenceNo)
        val transferDate = params?.get("recurringTrnsfrReqBean.transferDate")
        if (!transferDate.isNullOrEmpty()) {
            params?.put("recurringTrnsfrReqBean.transferDate", Methods.convertDate(transferDate,
                    "MMM d, yyyy", "MM/dd/yyyy"))
        }
        val endDate = params?.get("recurringTrnsfrReqBean.endDate")
        if (!endDate.isNullOrEmpty()) {
            params?.put("recurringTrnsfrReqBean.endDate", Methods.convertDate(endDate,
                    "MMM d, yyyy", "MM/dd/yyyy"))
        }
        // Reset on every submit, so a new transfer does not carry an id left over from an earlier
        // edit.
        transferId = null
        if (updateTransferDao != null) {
            if (!updateTransferDao?.recurringTransId.isNullOrEmpty()) {
                params?.put("recurringTrnsfrReqBean.recurringTransId",
                        updateTransferDao!!.recurringTransId)
                transferId = updateTransferDao?.recurringTransId
            } else if (!updateTransferDao?.transferId.isNullOrEmpty()) {
                params?.put("recurringTrnsfrReqBean.transferId", updateTransferDao!!.transferId)
                transferId = updateTransferDao?.transferId
            }
        }
        // The rewritten map is handed to the module container.
        moduleContainerCallback.addData(params)
    }

    private fun setWidgetVisibility(widgetView: BaseWidgetView?, isWidgetVisible: Boolean) {
        // The IS_VISIBLE property and the view visibility are both set. Hiding also clears the
        // widget, so a field shown again later starts empty.
        if (isWidgetVisible) {
            widgetView?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "1")
            widgetView?.setVisibility(View.VISIBLE)
        } else {
            widgetView?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            widgetView?.setVisibility(View.GONE)
            clearFields(widgetView)
        }
    }

    private fun validateTransferDate(transferDate: String?): Boolean {
        // A hidden date selector always passes, because one-time and transfer-duration frequencies
        // have no transfer date.
        if (transferDateSelector?.visibility != View.VISIBLE) {
            return true
        }
        var date: Date?
        try {
            // The date is parsed with the app's default language. An unparsable value is replaced
            // by the current time, which the check below then rejects.
            date = SimpleDateFormat("MMM d, yyyy",
                    Locale(CacheManager.getInstance().appDefaultLanguage)).parse(
                    transferDate)
        } catch (e: ParseException) {
            date = Date()
        }
        // A date passes only if it is strictly after the current instant. Today's date parses to
        // midnight and fails, so the earliest date accepted is tomorrow.
        if (date != null && !date.after(Date())) {
            (transferDateSelector?.widgetView as? SelectorInputWidget)
                    ?.showError(RoomDataBaseUtil.getMessageText("2968"))
            return false
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun hideDependentFields() {
        // Called from initView, so all six dependent fields start hidden and cleared.
        setWidgetVisibility(transferDateSelector, false)
        setWidgetVisibility(balanceThreshold, false)
        setWidgetVisibility(durationSelector, false)
        setWidgetVisibility(durationNumOfTransfer, false)
        setWidgetVisibility(durationDate, false)
        setWidgetVisibility(durationMaxAmount, false)
    }

    companion object {
        /**
         * These tags are matched with findViewWithTag in initView. Selector identifiers are
         * compared against the same strings in both onDataSelectorSelected overrides.
         */
        private const val Bank_Account_From_TAG = "2"
        private const val CARD_ACCOUNT_TO_TAG = "3"
        private const val TRANSFER_AMOUNT_TAG = "4"
        private const val FREQ_SELECTOR_TAG = "5"
        private const val TRANSFER_DATE_TAG = "6"
        private const val BALANCE_THRESHOLD_TAG = "7"
        private const val DURATION_TAG = "8"
        private const val DURATION_NUM_OF_TRANSFER_TAG = "9"
        private const val DURATION_TRANSFER_DATE_TAG = "10"
        private const val DURATION_AMOUNT_TAG = "11"
        private const val COMMENTS_TAG = "12"
        /**
         * These are the duration selector keys that setRulesForDurationSelector switches on.
         */
        private const val DURATION_COUNT_KEY = "C"
        private const val DURATION_DATE_KEY = "D"
        private const val DURATION_AMOUNT_KEY = "A"
        /**
         * These frequency keys drive the visibility rules, scheduleOption and the label of the
         * review screen's date row.
         */
        private const val FREQ_ONE_TIME_KEY = "O"
        private const val FREQ_ON_DATE_KEY = "OD"
        private const val FREQ_TRANSFER_DUR_KEY = "DT"
        private var transferId: String? = null
    }
}
