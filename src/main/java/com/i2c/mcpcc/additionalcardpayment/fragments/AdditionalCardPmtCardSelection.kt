/*
 * Lets the user set up payments for the supplementary cards of one primary card: it loads that
 * card's payment setup from the server, shows one editable row per supplementary card, and
 * collects each saved row as a payment request. On start, initView picks the primary card and
 * builds the screen, setListeners wires the two buttons, and fetchMakePaymentData fills the
 * selector caches, builds the row adapter and may chain a terms request. The adapter reports back
 * through the callback overrides: saved rows go into serverList and cancelled rows are removed
 * after a confirm dialog. Continue publishes the collected data to the module container, and the
 * bank selector can open an add-bank flow whose result is appended to the bank list.
 */
package com.i2c.mcpcc.additionalcardpayment.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.additionalcardpayment.adapters.CardSelectionAdapter
import com.i2c.mcpcc.additionalcardpayment.request.MakePaymentRequestInfo
import com.i2c.mcpcc.banking.plaid.config.PlaidFeature
import com.i2c.mcpcc.cardpayment.callbacks.CardSelectionCallback
import com.i2c.mcpcc.cardpayment.services.PaymentService
import com.i2c.mcpcc.creditpayment.model.AchAccountsList
import com.i2c.mcpcc.creditpayment.model.MakePaymentResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.manage_bank_account.fragments.PlaidParent
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TermsConditionResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.EventMessage
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SelectorInputWidget

class AdditionalCardPmtCardSelection : MCPBaseFragment(), CardSelectionCallback {

    companion object {

        /**
         * Widget ids compared case-insensitively against selectorInputWidget.widgetId or widgetId
         * to tell the payment amount selector from the bank selector.
         */
        private const val PAYMENT_OPT_TAG = "pmtAmountSelector"
        private const val BANK_SELECTOR_TAG = "payFromSelector"
        /**
         * Tags arriving in DialogCallback.onButtonClick; the all-items pair is read only by the
         * callback in deleteListDialog and the single-item pair only by deleteItemDialogClick, so
         * each value is checked against its own dialog.
         */
        private const val CONFIRM_BTN_TAG_DELETE_ALL_ITEMS = "5"
        private const val CANCEL_BTN_TAG_DELETE_ALL_ITEMS = "6"
        private const val CONFIRM_BTN_TAG_DELETE_SINGLE_ITEM = "4"
        private const val CANCEL_BTN_TAG_DELETE_SINGLE_ITEM = "5"
        private const val BANK_LIST = "bankList"
        private const val CANCEL_PAYMENT_DIALOG = "MakePaymentConfirmDialog"
        private const val PAYMENT_AMOUNT_OPTS = "paymentAmountOpts"
        /**
         * Key put into the widget data cache with the card holder name and masked number just
         * before the single-row delete dialog opens.
         */
        private const val CARD_NAME_PLACEHOLDER = "\$CARD_NAME\$"
        private const val DELETE_SUPP_CARD_ITEM_VC_ID = "DeleteSuppCardItem"
        private const val TNC_LOC_SC = "SC"
        const val MAKE_PAYMENT_TASK_ID = "m_CrMakePayment"
        const val ADDITIONAL_CARD_REVIEW_LIST = "additionalCardReviewList"
        const val SHOW_TERMS_CONDITION_BULK_PAYMENT = "shwTrmCndtionsBulkPmt"
        const val SELECTED_CARD = "selectedCard"
        const val PRIMARY_CARD_REF_NUM = "primaryCardRefNo"
        const val TERMS_AND_CONDITION_INFO = "termsAndConditionInfo"
        private const val SRC_SUPP_PAYMENT = "SuppInfoDesc"
    }

    /**
     * Payment requests saved by the adapter, in save order; its emptiness decides whether Cancel
     * asks for confirmation and whether Continue stays enabled.
     */
    private val serverList: MutableList<MakePaymentRequestInfo?> = ArrayList()
    /**
     * True only when the make-payment response has showVerifiedBankAccounts equal to "Y" ignoring
     * case; then touching the bank selector shows an error dialog instead of starting the add-bank
     * flow.
     */
    private var isRemoveNewBankOpts: Boolean = false
    private var achAccountsList: MutableList<AchAccountsList>? = null
    private var secondaryCards: MutableList<CardDao>? = null
    private var showTermConditionsBulkPmt: String? = null
    private var termsAndCond: TermsConditionResponse? = null
    private lateinit var recyclerView: EndlessRecyclerView
    private var cardSelectionAdapter: CardSelectionAdapter? = null
    private var currentCard: CardDao? = null
    private var deleteItemDialog: GenericInfoDialog? = null
    /**
     * The row waiting for delete confirmation; set in deleteItemDialog and read when the confirm
     * button is pressed, so only one pending delete is held at a time.
     */
    private var deletedItem: MakePaymentRequestInfo? = null
    private var deletedViewHolder: CardSelectionAdapter.CardSelectionViewHolder? = null
    private var deletedPos: Int = 0
    private lateinit var addCardPmtContBtn: ButtonWidget
    private lateinit var cancelBtn: ButtonWidget
    private var bankSelector: SelectorInputWidget? = null
    private val deleteItemDialogClick = object : DialogCallback {
        override fun onButtonClick(tag: String, vcid: String) {
            if (CONFIRM_BTN_TAG_DELETE_SINGLE_ITEM == tag) {
                // remove takes out the first element equal to deletedItem; deleteFromAdapter then
                // drops the row at the stored position.
                if (serverList.size > 0) {
                    serverList.remove(deletedItem)
                    deleteFromAdapter()
                    if (serverList.isEmpty()) {
                        // Mirrors onSaveCallback, which enables Continue, so Continue is off
                        // exactly when nothing remains to pay.
                        addCardPmtContBtn.setEnable(false)
                    }
                }
                deleteItemDialog?.dismiss()
            } else if (CANCEL_BTN_TAG_DELETE_SINGLE_ITEM == tag) {
                deleteItemDialog?.dismiss()
            }
        }

        override fun onTextChange(tag: String) {
        }
    }

    /**
     * Uses the Plaid flow when that feature is enabled; its callback forwards add-bank events to
     * onMessageEvent and falls back to the manual flow when manual entry is requested.
     */
    private fun addNewBankAccount(isEmptyBankView: Boolean) {
        if (PlaidFeature.isEnabled()) {
            val plaidCallback = object : PlaidParent.PlaidCallbacks {
                override fun handleEvent(message: EventMessage) {
                    onMessageEvent(message)
                }

                override fun onManualAddRequested() {
                    addNewBankAccountManual(isEmptyBankView)
                }
            }
            val addBankFrag = PlaidParent(
                plaidCallback, AdditionalCardPmtCardSelection::class.java.simpleName
            )

            addFragmentOnTop(addBankFrag)
        } else {
            addNewBankAccountManual(isEmptyBankView)
        }
    }

    private fun addNewBankAccountManual(isEmptyBankView: Boolean){
        // The progress dialog is posted with a 100 ms delay on the main looper, and this method
        // never hides it.
        Handler(Looper.getMainLooper()).postDelayed({
            showProgressDialog()
        }, 100)

        // Only a ModuleContainer result for task "m_ACHList" is opened; any other result leaves
        // the screen unchanged.
        val fragment: BaseFragment? = BaseMethods.getFragmentForTaskId(
            context, "m_ACHList", false
        )

        if (fragment is ModuleContainer) {

            // isEmptyBankView is false when the user picked the "CustomButton" entry in the bank
            // selector; in that case the "MyBankAccounts" view controller is listed for removal in
            // the opened container.
            if (!isEmptyBankView) {
                val removeIds = ArrayList<String>()
                removeIds.add("MyBankAccounts")
                fragment.setToRemoveVcIdList(removeIds)
            }

            /**
             * Added to detect source fragment from where bank needs to be added
             */
            fragment.addData(
                "AddBank", AdditionalCardPmtCardSelection::class.java.simpleName
            )
            addFragmentOnTopWithFadeAnimation(fragment)
        }
    }

    private fun deleteFromAdapter() = cardSelectionAdapter?.deleteFromList(deletedViewHolder, deletedPos)

    private fun deleteItemDialog(
        supCardItem: MakePaymentRequestInfo?, pos: Int,
        viewHolder: CardSelectionAdapter.CardSelectionViewHolder?
    ) {
        // The dialog text can show which card is being removed because the placeholder is filled
        // before the dialog is built.
        CacheManager.getInstance().widgetData.put(
            CARD_NAME_PLACEHOLDER,
            "${supCardItem?.fullName} ${supCardItem?.maskedCardNo}"
        )
        deletedItem = supCardItem
        deletedPos = pos
        deletedViewHolder = viewHolder

        // The click callback is attached after the dialog is shown, and the dialog keeps this
        // fragment as its owner.
        deleteItemDialog = GenericInfoDialog(activity, DELETE_SUPP_CARD_ITEM_VC_ID, this)
        (activity as BaseActivity).showBlurredDialog(deleteItemDialog)
        deleteItemDialog?.setClickCallBack(deleteItemDialogClick)
    }

    /**
     * Confirm clears every saved request and jumps back to the make-payment module; cancel only
     * closes the dialog.
     */
    private fun deleteListDialog() {

        val infoDialog = GenericInfoDialog(activity,
            CANCEL_PAYMENT_DIALOG, this
        )
        (activity as BaseActivity).showBlurredDialog(infoDialog)
        infoDialog.setClickCallBack(object : DialogCallback {
            override fun onButtonClick(tag: String, dialogVCId: String) {
                if (CONFIRM_BTN_TAG_DELETE_ALL_ITEMS == tag) {
                    serverList.clear()
                    infoDialog.dismiss()
                    jumpToBackStackModule(MAKE_PAYMENT_TASK_ID)

                } else if (CANCEL_BTN_TAG_DELETE_ALL_ITEMS == tag) {
                    infoDialog.dismiss()
                }
            }

            override fun onTextChange(tag: String) = Unit
        })
    }

    private fun fetchMakePaymentData() {


        val paymentService = AppManager.getServiceManager()
            .getService(PaymentService::class.java)
        // The card reference comes from currentCard, so initView must have run first.
        val call = paymentService.makePayment("N", currentCard?.cardReferenceNo, "N")
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<MakePaymentResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<MakePaymentResponse>?) {
                // With no payload the progress dialog is hidden here; otherwise it stays up until
                // the adapter is built and is hidden below or by the terms request.
                if (serverResponse?.responsePayload == null) hideProgressDialog()
                if (serverResponse != null) {
                    val responsePayload = serverResponse.responsePayload
                    if (responsePayload != null) {
                        // For example "y" gives true, while null, "" or "N" give false.
                        isRemoveNewBankOpts =
                            !BaseMethods.isNullOrEmptyString(responsePayload.showVerifiedBankAccounts) &&
                                    "Y".equals(responsePayload.showVerifiedBankAccounts, true)
                        achAccountsList = responsePayload.achAccountsList
                        showTermConditionsBulkPmt = responsePayload.showTrmCndtionsBulkPmt
                        initBankSelectorList(achAccountsList)

                        // Only options whose key and value are both non-empty are kept, e.g.
                        // [(k1,v1),(k2,"")] yields only k1; a null options list gives an empty
                        // set.
                        val paymentOptionsList = ArrayList<KeyValuePair>()
                        responsePayload.paymentAmountOptionsList?.forEach {
                            if (it != null) {
                                if (!BaseMethods.isNullOrEmptyString(it.amountKey)
                                    && !BaseMethods.isNullOrEmptyString(it.amountValue)
                                )
                                    paymentOptionsList.add(
                                        KeyValuePair(
                                            it.amountKey,
                                            it.amountValue
                                        )
                                    )
                            }
                        }
                        // Stored in the selector data sets under PAYMENT_AMOUNT_OPTS, replacing
                        // the set from any earlier fetch.
                        AppManager.getCacheManager().addSelectorDataSets(
                            PAYMENT_AMOUNT_OPTS,
                            paymentOptionsList
                        )

                        // A new adapter is built on every fetch, so a card change in
                        // onCardSelected replaces all earlier rows; the fragment is passed in two
                        // parameter slots.
                        cardSelectionAdapter = CardSelectionAdapter(
                            activity, secondaryCards,
                            achAccountsList, isRemoveNewBankOpts,
                            this@AdditionalCardPmtCardSelection,
                            this@AdditionalCardPmtCardSelection
                        )
                        recyclerView.setAdapter(cardSelectionAdapter)

                        // When the flag is "Y" the terms request takes over hiding the progress
                        // dialog.
                        if ("Y".equals(showTermConditionsBulkPmt, true)) {
                            getTermsAndConditionsData()
                        } else {
                            hideProgressDialog()
                        }
                    }
                }
            }

        })
    }

    private fun getTermsAndConditionsData() {
        // Nothing is requested when currentCard is null.
        currentCard?.let {
            val paymentService = AppManager.getServiceManager()
                .getService(PaymentService::class.java)
            val call = paymentService.getTermsConditions(it.cardReferenceNo, TNC_LOC_SC)
            call.enqueue(object : RetrofitCallback<ServerResponse<TermsConditionResponse>>(activity) {
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(serverResponse: ServerResponse<TermsConditionResponse>?) {
                    hideProgressDialog()
                    if (serverResponse != null) {
                        val responsePayload = serverResponse.responsePayload
                        // termsAndCond is set only when the server says terms must be shown;
                        // otherwise it keeps the null set in initView.
                        if (responsePayload != null
                            && "Y".equals(responsePayload.showTermsAndConditions, true)
                        ) {
                            termsAndCond = serverResponse.responsePayload
                        }
                    }
                }
            })
        }
    }

    private fun initBankSelectorList(achAccountsList: MutableList<AchAccountsList>?) {
        // Rebuilds the BANK_LIST selector data from the current accounts, so it must run again
        // after any account is added.
        AppManager.getCacheManager().addSelectorDataSets(BANK_LIST, makeKeyValuePair(achAccountsList))
    }

    private fun initView() {

        // Both buttons come from BaseWidgetView wrappers; Continue starts disabled until a row is
        // saved.
        addCardPmtContBtn = contentView.findViewById<BaseWidgetView>(R.id.addCardPmtContBtn).widgetView as ButtonWidget
        cancelBtn = contentView.findViewById<BaseWidgetView>(R.id.addCardPmtCancelBtn).widgetView as ButtonWidget
        addCardPmtContBtn.setEnable(false)
        val scrollView = contentView.findViewById<NestedScrollView>(R.id.addCardPmtScrollView)
        val linearLayout = contentView.findViewById<LinearLayout>(R.id.cardBg)
        // Reset on every init so a card switch never carries terms fetched for the previous card.
        termsAndCond = null
        recyclerView = contentView.findViewById(R.id.rvAddCards)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        currentCard = if(moduleContainerCallback.getSharedObjData(
                SELECTED_CARD
            ) !=null ) moduleContainerCallback.getSharedObjData(
                SELECTED_CARD
            ) as CardDao else AppSession.getInstance().currentCard
        /**
         * get the currentCard from module container using SELECTED_CARD TAG
         * It is used for adding another card
         * -> if not found try to get the card from app session
         */
        secondaryCards = ArrayList()
        // secondaryCards holds clones of the supplementary cards, not the card's own objects; a
        // card whose clone throws is logged and left out of the list.
        if (!currentCard?.supplementeryCardsList.isNullOrEmpty()) {
            currentCard?.supplementeryCardsList?.forEach {
                try {
                    secondaryCards?.add(it.clone())
                } catch (e: CloneNotSupportedException) {
                    BaseMethods.debugLogE("CloneNotSupportedException", Log.getStackTraceString(e))
                }
            }
        }

        // Draws the primary card's info and balance view into the cardBg layout.
        CardVCUtil.loadCardView(
            currentCard, linearLayout, R.layout.card_info_balance_view, this,
            "CardInfoBalanceView"
        )
        // Stored under SRC_SUPP_PAYMENT as HTML: three bold message headings, each followed by a
        // body message and separated by line breaks.
        CacheManager.getInstance().addWidgetData(
            SRC_SUPP_PAYMENT, "<b>" + BaseMethods.getMessages(
                activity, "10221"
            ) + "</b><br><br>" +
                    BaseMethods.getMessages(activity, "11483") + "<br><br><b>" +
                    BaseMethods.getMessages(activity, "10215") + "</b><br><br>" +
                    BaseMethods.getMessages(activity, "11490") + "<br><br><b>" +
                    BaseMethods.getMessages(activity, "11165") + "</b><br><br>" +
                    BaseMethods.getMessages(activity, "11491")
        )
    }

    /**
     * Keys are ACH serial numbers; each '*' in the account number becomes a bullet, e.g. bank
     * "Bank" with "***1234" shows "Bank •••1234".
     */
    private fun makeKeyValuePair(achAccountsList: MutableList<AchAccountsList>?): MutableList<KeyValuePair> {
        val keyValueList = ArrayList<KeyValuePair>()
        achAccountsList?.forEach {
            val pair = KeyValuePair()
            pair.setKey(it.achSrNo)
            pair.setValue("${it.bankName} ${it.bankAccountNo.replace(Regex("\\*"), "\u2022")}")
            keyValueList.add(pair)
        }
        return keyValueList
    }

    /**
     * Only add-bank events are handled: the new account is built from the serial, last four digits
     * and bank name, the BANK_LIST cache is rebuilt, and the remembered selector is touched again
     * to reopen it with the new entry.
     */
    private fun onMessageEvent(message: EventMessage) {
        if (message.isFromAddBankAccount) {
            bankSelector?.setViewControllerListener(false)

            achAccountsList?.add(AchAccountsList(message.achSrNo, message.bankLast4No, message.bankName))

            initBankSelectorList(achAccountsList)
            bankSelector?.handleTouch(bankSelector?.getWidgetProperties(), this)
        }
    }

    private fun setListeners() {

        // Publishes the saved requests, the terms (which may be null), the primary card reference
        // and the terms flag under public keys, then moves the container to its next step.
        addCardPmtContBtn.setTouchListener({
            moduleContainerCallback.addSharedDataObj(
                ADDITIONAL_CARD_REVIEW_LIST,
                serverList
            )
            moduleContainerCallback.addSharedDataObj(
                TERMS_AND_CONDITION_INFO,
                termsAndCond
            )
            moduleContainerCallback.addSharedDataObj(
                PRIMARY_CARD_REF_NUM,
                currentCard?.cardReferenceNo
            )
            moduleContainerCallback.addSharedDataObj(SHOW_TERMS_CONDITION_BULK_PAYMENT, showTermConditionsBulkPmt)
            moduleContainerCallback.goNext()
        })

        // With nothing saved Cancel leaves at once; otherwise deleteListDialog asks before
        // discarding the saved requests.
        cancelBtn.setTouchListener({
            if (serverList.isEmpty())
                jumpToBackStackModule(MAKE_PAYMENT_TASK_ID)
            else
                deleteListDialog()
        })
    }

    /**
     * The dialog cannot be dismissed by back or outside touch and is shown only while the activity
     * exists and is not finishing.
     */
    private fun showErrorDialog() {
        val errDialog = GenericErrorDialog(
            activity,
            BaseMethods.getMessages(activity, "11668")
        )
        errDialog.setCancelable(false)
        val window = errDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (activity != null && !activity?.isFinishing!!) {
            errDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Order matters: initView sets the buttons, currentCard, secondaryCards and recyclerView,
     * which setListeners and fetchMakePaymentData both use.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setListeners()
        fetchMakePaymentData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate so the base fragment sees this screen's id.
        vc_id = AdditionalCardPmtCardSelection::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_add_crd_pmt, container, false)
        return contentView
    }

    /**
     * The adapter asks to remove a row; removal waits for confirmation in the single-item dialog.
     */
    override fun onCancelCallback(
        makePaymentRequestInfo: MakePaymentRequestInfo?, position: Int,
        viewHolder: CardSelectionAdapter.CardSelectionViewHolder
    ) {
        deleteItemDialog(makePaymentRequestInfo, position, viewHolder)

    }

    /**
     * Each save appends, so saving the same row twice adds two requests.
     */
    override fun onSaveCallback(makePaymentRequestInfo: MakePaymentRequestInfo?) {
        serverList.add(makePaymentRequestInfo)
        addCardPmtContBtn.setEnable(true)
    }

    override fun onCardLoad(card: CardDao?) {
    }

    /** The card picked in the card picker is the one whose supplementary cards are paid: the screen starts again for it. */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        // The card is stored under SELECTED_CARD before initView, which reads that key first;
        // saved requests are cleared because they belong to the previous card.
        moduleContainerCallback.addSharedDataObj(SELECTED_CARD, cardDao)
        serverList.clear()
        initView()
        fetchMakePaymentData()
    }

    /**
     * The selector is remembered so onMessageEvent can reopen it after a bank is added; touching
     * the bank selector shows the error dialog when new banks are not allowed, otherwise it starts
     * the add-bank flow with isEmptyBankView true.
     */
    override fun setSelectorWidgetListener(selector: SelectorInputWidget, widgetId: String) {
        super.setSelectorWidgetListener(widgetId)
        bankSelector = selector
        if (BANK_SELECTOR_TAG.equals(widgetId, true)) {
            if (isRemoveNewBankOpts)
                showErrorDialog()
            else
                addNewBankAccount(true)
        }
    }

    override fun smoothScrollToPosition(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }


    override fun onDataSelectorSelected(
        selectedData: KeyValuePair?,
        selectorInputWidget: SelectorInputWidget?
    ) {
        super.onDataSelectorSelected(selectedData, selectorInputWidget)
        // Payment amount choices are forwarded to the adapter; in the bank selector only the
        // "CustomButton" entry starts the add-bank flow, with isEmptyBankView false.
        if (PAYMENT_OPT_TAG.equals(selectorInputWidget?.widgetId, true)) {
            cardSelectionAdapter?.onDataSelected(selectedData)
        } else if (BANK_SELECTOR_TAG.equals(selectorInputWidget?.widgetId, true)) {
            if ("CustomButton".equals(selectedData?.key, true)) {
                bankSelector = selectorInputWidget
                addNewBankAccount(false)
            }
        }
    }

    override fun onDataSelectorSelected(newSelectedValue: KeyValuePair?, selectorWidgetIdentifier: String?) {
        super.onDataSelectorSelected(newSelectedValue, selectorWidgetIdentifier)
    }


}
