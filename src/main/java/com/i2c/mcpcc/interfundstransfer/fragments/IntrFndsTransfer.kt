/*
 * Runs the inter-funds transfer screen, where the user picks a source card, a beneficiary, an
 * optional transfer currency and purpose, and enters an amount and comments before verifying the
 * transfer. After the view is created, initialize resolves the widgets, setupListener wires the
 * buttons and setSelectedBeneficiary restores a saved beneficiary. Each card load or selection
 * goes through onCardChanged, which fetches the card's transfer settings; that request then chains
 * into fetchBeneficiaries. Selector callbacks keep currentCard, selectedBeneficiary and the chosen
 * currency in step with the lists registered in the cache manager. A successful verify publishes
 * summary values and shared objects for the next step and then advances the module.
 */
package com.i2c.mcpcc.interfundstransfer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import com.i2c.mcpcc.beneficiaries.service.BeneficiaryService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.ift.service.IftService
import com.i2c.mcpcc.iftmanagebnf.datamodels.BeneficiaryRecepiantDao
import com.i2c.mcpcc.iftmanagebnf.datamodels.PurposeOfPayment
import com.i2c.mcpcc.interfundstransfer.response.IntrFundsTransferData
import com.i2c.mcpcc.interfundstransfer.response.VerifyIFT
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.vcwidget.CardVCUtil.CardVCUtilConfiguration
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import java.text.DateFormat
import java.util.Date

/**
 * Holds nullable references to the screen's widgets, which initialize fills in, plus the transfer
 * state that the selector and card callbacks update.
 */
class IntrFndsTransfer : MCPBaseFragment() {

    /**
     * Assigned only in initialize, and onCardChanged reads it, so a card callback that arrives
     * before initialize would throw UninitializedPropertyAccessException.
     */
    private lateinit var cardPickerView: LinearLayout

    /**
     * Shared with CardVCUtil when the card view is first loaded; onCardChanged keeps its cardData
     * pointed at the current card.
     */
    private var cardVCUtilConfig: CardVCUtilConfiguration? = null

    private var btnCont: ButtonWidget? = null

    private var btnReset: ButtonWidget? = null

    private var btnCancel: ButtonWidget? = null

    private var purposeSelector: SelectorInputWidget? = null

    private var currencySelector: SelectorInputWidget? = null

    private var beneficiarySelector: SelectorInputWidget? = null

    private var paymentAmount: DefaultInputWidget? = null

    private var comments: DefaultInputWidget? = null

    /**
     * Comes from the transfer settings response. Only "N", ignoring case, disables exchange: the
     * currency selector is hidden and the card's own currency is used. Null or any other value
     * leaves the selector visible.
     */
    private var allowCurrencyExchange: String? = null

    /**
     * Taken from the session in initialize when one is selected, then replaced on every card load
     * or selection through onCardChanged.
     */
    var currentCard: CardDao? = null

    /**
     * Set only when the beneficiary selector returns a BeneficiaryRecepiantDao as custom data; it
     * feeds the currency list, the alternate currency widget data and the confirmation summary.
     */
    var selectedBeneficiary: BeneficiaryRecepiantDao? = null

    /**
     * The code and symbol are set from either the card or the beneficiary, and are written to
     * widget data when a currency is chosen.
     */
    private var selectedCurrencyCode: String? = null
    private var selectedCurrencySymbol: String? = null

    /**
     * Reuses the beneficiary list stored under the shared key when one is there, and otherwise
     * fetches it from BeneficiaryService. Both paths hide the progress dialog that
     * fetchIftTransferData opened. A null or empty list leaves the previously registered selector
     * data unchanged.
     */
    private fun fetchBeneficiaries() {
        if (moduleContainerCallback.getSharedObjData("iftBeneificiariesList") != null) {
            val recepiantsList =
                moduleContainerCallback.getSharedObjData("iftBeneificiariesList") as List<BeneficiaryRecepiantDao>
            makeKeyValuePairForBeneficiary(recepiantsList)
            hideProgressDialog()
        } else {
            // This branch does not write the fetched list back to shared data, so later calls come
            // here again until something else fills that key.
            AppManager.getServiceManager().getService(BeneficiaryService::class.java).fetchBeneficiaries().enqueue(object :
                RetrofitCallback<ServerResponse<com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse>>(
                    activity
                ) {
                override fun onSuccess(serverResponse: ServerResponse<com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse>?) {
                    hideProgressDialog()
                    val fetchResponse: com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse? =
                        serverResponse?.responsePayload
                    fetchResponse?.let {
                        val recepiantsList = it.recepiantsList
                        if (recepiantsList != null && recepiantsList.isNotEmpty()) {
                            makeKeyValuePairForBeneficiary(recepiantsList)
                        }
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }
            })
        }
    }

    /**
     * Requests the transfer settings for the current card's reference number, so currentCard must
     * be set first. The progress dialog shown here is closed in fetchBeneficiaries, which runs
     * after both success and error.
     */
    private fun fetchIftTransferData() {
        val call = AppManager.getServiceManager().getService(IftService::class.java)
            .getIftTransferData(currentCard?.cardReferenceNo)
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<IntrFundsTransferData>>(activity) {
            override fun onSuccess(serverResponse: ServerResponse<IntrFundsTransferData>?) {
                val resData = serverResponse?.responsePayload
                if (resData != null) {

                    // The limit applies only when the string is non-empty and parses to a positive
                    // number. For example, "500.00" gives 500.0 and the limit is applied. "0"
                    // gives 0.0 and "abc" gives null, which becomes 0.0, so in both cases the hint
                    // is hidden.
                    if (BaseMethods.isNullOrEmptyString(resData.maxTransferLimitFraudParam).not() && (resData.maxTransferLimitFraudParam
                            ?.toDoubleOrNull() ?: 0.0) > 0
                    ) {
                        // The field is only overwritten in this branch, so a card without a
                        // positive limit keeps the previous card's value in it.
                        this@IntrFndsTransfer.maxTransferLimitFraudParam =
                            resData.maxTransferLimitFraudParam
                        // The same limit is published under two placeholder keys, so widget texts
                        // using either placeholder can show it.
                        baseModuleCallBack.addWidgetSharedData(
                            MAX_TRANSFER_LIMIT_PLACEHOLDER,
                            maxTransferLimitFraudParam
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            "\$MaxValue$",
                            maxTransferLimitFraudParam
                        )
                        if (paymentAmount != null) {
                            // A MAX_VALUE the amount widget already configures takes precedence;
                            // the server limit is only filled in when none is set.
                            if (!paymentAmount!!.isPropertyConfigured(PropertyId.MAX_VALUE.propertyId)) {
                                paymentAmount?.putPropertyValue(
                                    PropertyId.MAX_VALUE.propertyId,
                                    maxTransferLimitFraudParam
                                )
                            }
                        }
                        // applyProperties runs after the property change so the new maximum takes
                        // effect before the bottom hint is shown and refreshed.
                        paymentAmount?.applyProperties()
                        paymentAmount?.setBottomHintVisibility(true)
                        paymentAmount?.setBottomHintMessage()
                    } else {
                        paymentAmount?.setBottomHintVisibility(false)
                    }

                    allowCurrencyExchange = resData.allowCurrencyExchange
                    if ("N".equals(allowCurrencyExchange, true)) {
                        currencySelector?.setVisibility(View.GONE)
                        // With exchange disabled the transfer currency is fixed to the card's
                        // currency; the continue handler also forces this value into the request.
                        selectedCurrencyCode = currentCard?.currencyCode
                        selectedCurrencySymbol = currentCard?.currencySymbol
                    } else {
                        currencySelector?.setVisibility(View.VISIBLE)
                    }

                    // Visibility and the mandatory flag move together. Any value other than "N",
                    // including null, makes comments visible and required.
                    if ("N".equals(resData.showComments, true)) {
                        comments?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "0")
                        comments?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
                    } else {
                        comments?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "1")
                        comments?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "1")
                    }
                    comments?.applyProperties()
                }
                // Runs even when the payload is null, so the beneficiary list still loads and the
                // progress dialog still gets closed.
                fetchBeneficiaries()
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                // Without settings no limit is known, so the amount hint is hidden, and the
                // beneficiary list is still loaded.
                fetchBeneficiaries()
                // Handle maxValue on error
                paymentAmount?.setBottomHintVisibility(false)
            }
        })
    }

    /**
     * Rebuilds the currency choices: the beneficiary's currency first, then the card's currency
     * unless the same code, ignoring case, is already present. For example, beneficiary "EUR" and
     * card "USD" give [EUR, USD]. Beneficiary "USD" and card "usd" hit the early return inside the
     * loop, which also skips the addSelectorDataSets call at the end.
     */
    private fun handleCurrencySelector() {
        // The first call creates the list
        if (null == currencyList) {
            currencyList = ArrayList()
        }
        // The one list instance is cleared and refilled on every card or beneficiary change, so
        // entries never pile up across calls.
        currencyList?.clear()

        //Handle both beneficiary and current card currency in selector
        if (selectedBeneficiary != null && !BaseMethods.isNullOrEmptyString(
                selectedBeneficiary?.currencyCode
            )
        ) {
            if (null != currencyList) currencyList!!.add(
                KeyValuePair(
                    selectedBeneficiary?.currencyCode,
                    selectedBeneficiary?.currencyCode
                )
            )
        }

        if (!BaseMethods.isNullOrEmptyString(currentCard?.currencyCode)) {
            if (null != currencyList && currencyList!!.isNotEmpty()) {
                for (pair in currencyList!!) {
                    if (pair.key.equals(currentCard!!.currencyCode, true)) return
                }
            }
            if (null != currencyList) currencyList!!.add(
                KeyValuePair(
                    currentCard?.currencyCode,
                    currentCard?.currencyCode
                )
            )
        }
        // Registered under CURRENCY_LIST, the data set key that the currency selector's choices
        // are stored under.
        AppManager.getCacheManager().addSelectorDataSets(CURRENCY_LIST, currencyList)
    }

    /**
     * Created lazily on the first handleCurrencySelector call and reused afterwards.
     */
    private var currencyList: MutableList<KeyValuePair>? = null
    /**
     * Holds the last positive transfer limit received. It is read when filling the amount widget's
     * MAX_VALUE.
     */
    private var maxTransferLimitFraudParam: String? = null

    /**
     * Needs contentView from onCreateView. It picks up the session card, loads the card view and
     * resolves the form widgets that setupListener and the selector callback depend on.
     */
    private fun initialize() {
        cardPickerView = contentView.findViewById(R.id.cardBg)

        // When the session has no selected card, currentCard keeps whatever value it already had.
        if(AppSession.getInstance().getSelectedCard()!=null){
            currentCard = AppSession.getInstance().getSelectedCard()
        }

        cardVCUtilConfig = CardVCUtilConfiguration()
        cardVCUtilConfig?.cardContainerView = cardPickerView
        cardVCUtilConfig?.baseFragment = this
        cardVCUtilConfig?.cardData = currentCard
        cardVCUtilConfig?.showPickerArrowInInfoView = true

        cardVCUtilConfig?.scrollView = contentView.findViewById(com.i2c.mobile.R.id.mainScrollView)
        CardVCUtil.loadCardView(cardVCUtilConfig)

        // Tapping the card area opens the picker, and the chosen card comes back through
        // onCardSelected.
        cardPickerView.setOnClickListener {
            openCardPicker(
                currentCard,
                null,
                "showAllCards",
                ""
            )
        }

        // Each view must be a BaseWidgetView holding the expected widget type. If the safe cast
        // gives null, the outer cast to a non-null type throws, so the layout must contain all of
        // these ids.
        btnCont = ((contentView.findViewById<View>(R.id.btnCont) as? BaseWidgetView)?.widgetView as ButtonWidget)
        btnReset =
            ((contentView.findViewById<View>(R.id.btnReset) as? BaseWidgetView)?.widgetView as ButtonWidget)
        btnCancel = (
                (contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView)?.widgetView as ButtonWidget)
        purposeSelector =
            ((contentView.findViewById<View>(R.id.purposeSelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget)
        beneficiarySelector =
            ((contentView.findViewById<View>(R.id.beneficiarySelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget)
        currencySelector =
            ((contentView.findViewById<View>(R.id.currencySelector) as? BaseWidgetView)?.widgetView as SelectorInputWidget)
        paymentAmount =
            ((contentView.findViewById<View>(R.id.amountInput) as? BaseWidgetView)?.widgetView as DefaultInputWidget)
        comments =
            ((contentView.findViewById<View>(R.id.commentsWdgt) as? BaseWidgetView)?.widgetView as DefaultInputWidget)
    }

    /**
     * Builds the beneficiary choices, keyed by recipientSrNo, with the label
     * title:maskedNumber:currency. For example, title "Savings", masked "****1234" and currency
     * "EUR" give "Savings:••••1234:EUR". Records without recipientSrNo are skipped, and a missing
     * part drops its colon.
     */
    private fun makeKeyValuePairForBeneficiary(recipientDaoList: List<BeneficiaryRecepiantDao>?) {
        // Returns before touching the cache, so an empty input keeps the earlier beneficiary list.
        if (recipientDaoList == null || recipientDaoList.isEmpty()) return
        val beneficiaryList: MutableList<KeyValuePair> = ArrayList()
        for (recipientDao in recipientDaoList) {
            if (!BaseMethods.isNullOrEmptyString(recipientDao.recipientSrNo)) {
                val name =
                    if (BaseMethods.isNullOrEmptyString(recipientDao.accountTitle)) "" else recipientDao.accountTitle

                val maskedAccountTitle: String = recipientDao.maskedAccountNo.orEmpty()

                val accountNo =
                    if (BaseMethods.isNullOrEmptyString(maskedAccountTitle)) "" else ":" + maskedAccountTitle.replace(
                        "\\*".toRegex(),
                        "\u2022"
                    )

                val currency =
                    if (!BaseMethods.isNullOrEmptyString(recipientDao.currencyCode)) ":" + recipientDao.currencyCode else ""

                beneficiaryList.add(
                    KeyValuePair(
                        recipientDao.recipientSrNo,
                        "$name$accountNo$currency",
                        recipientDao
                    )
                )
            }
        }
        AppManager.getCacheManager().addSelectorDataSets(BENEFICIARY_LIST, beneficiaryList)
    }

    /**
     * The initial card load and a picker selection both go through onCardChanged, so the two paths
     * refresh the screen in the same way.
     */
    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardChanged(card)
    }

    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        onCardChanged(cardDao)
    }

    /**
     * currentCard is assigned first because fetchIftTransferData reads its reference number. The
     * currency selection is then cleared and the list rebuilt, because the old choice may have
     * been the previous card's currency.
     */
    private fun onCardChanged(newCard: CardDao?) {
        currentCard = newCard

        //On card change fetch maxTransferLimit fraud parameter and allowCurrencyExchange fraud parameter
        fetchIftTransferData()

        cardVCUtilConfig?.cardData = currentCard

        CardVCUtil.updateCardView(
            cardPickerView,
            CardVCUtil.getCardViewData(currentCard)
        )

        if (currencySelector != null) currencySelector?.clearSelection()

        //Update currency list for currency selector on Card Change
        handleCurrencySelector()
    }

    /**
     * Restores a beneficiary stored under the shared key that onDataSelectorSelected writes. It
     * builds the same label format as makeKeyValuePairForBeneficiary and hands it to the
     * beneficiary selector. Any other stored type is ignored.
     */
    private fun setSelectedBeneficiary() {
        val obj = moduleContainerCallback.getSharedObjData("selectedIftBeneificiary")
        if (obj is BeneficiaryRecepiantDao) {
            val beneficiaryData: BeneficiaryRecepiantDao = obj
            val name = if (BaseMethods.isNullOrEmptyString(beneficiaryData.accountTitle)) {
                ""
            } else {
                beneficiaryData.accountTitle
            }

            val maskedAccountTitle: String = beneficiaryData.maskedAccountNo.orEmpty()
            val accountNo = if (BaseMethods.isNullOrEmptyString(maskedAccountTitle)) ""
            else ":" + maskedAccountTitle.replace("\\*".toRegex(), "\u2022")

            val currency =
                if (!BaseMethods.isNullOrEmptyString(beneficiaryData.currencyCode)) ":" + beneficiaryData.currencyCode else ""

            val selectedBeneficiary = KeyValuePair(
                beneficiaryData.recipientSrNo,
                "$name$accountNo$currency",
                beneficiaryData
            )
            // customData is set explicitly because onDataSelectorSelected only accepts a selection
            // whose customData is a BeneficiaryRecepiantDao.
            selectedBeneficiary.customData = beneficiaryData
            beneficiarySelector?.onDataSelected(selectedBeneficiary)
        }
    }

    private fun setupListener() {

        // Continue collects the form values, forces the card currency when exchange is disabled,
        // records the currency in module data and sends a verify request for the current card.
        btnCont?.setTouchListener {
            val values = parametersValues

            // CURRENCY_REQUEST_KEY is the request parameter name, so this overrides any selector
            // value with the card's currency code.
            if ("N".equals(allowCurrencyExchange, true)) {
                values[CURRENCY_REQUEST_KEY] = currentCard?.currencyCode
            }
            val currencyCode = values[CURRENCY_REQUEST_KEY]
            if (!BaseMethods.isNullOrEmptyString(currencyCode)) {
                moduleContainerCallback.addData(CURRENCY_REQUEST_KEY, currencyCode)
            }

            val call = AppManager.getServiceManager()
                .getService(IftService::class.java)
                .verifyIft(currentCard?.cardReferenceNo, values)
            showProgressDialog()
            call.enqueue(object :
                RetrofitCallback<ServerResponse<VerifyIFT>>(activity) {
                override fun onSuccess(serverResponse: ServerResponse<VerifyIFT>?) {
                    hideProgressDialog()
                    // A missing payload only hides the dialog; the user stays on this screen with
                    // the form intact.
                    if (serverResponse != null && serverResponse.responsePayload != null) {
                        val resData = serverResponse.responsePayload
                        // trimIndent strips the shared indentation and the blank first and last
                        // lines, which leaves two lines. For example, holder "A B", mask
                        // "****1234" and currency "USD" give "A B" on the first line and "••••1234
                        // USD" on the second.
                        baseModuleCallBack!!.addWidgetSharedData(
                            WidgetSource.CARD_ACCOUNT_FROM.value,
                            ("""
     ${currentCard?.cardHolderName}
     ${currentCard?.maskedCardNo?.replace("\\*".toRegex(), "\u2022")} ${
                                currentCard?.currencyCode
                            }
     """.trimIndent())
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            TO_BENEFICIARY_ACCOUNT,
                            ("""
     ${selectedBeneficiary?.accountTitle}
     ${selectedBeneficiary?.maskedAccountNo?.replace("\\*".toRegex(), "\u2022")} ${selectedBeneficiary?.currencyCode}
     """.trimIndent())
                        )
                        // Today's date, formatted with the default locale's date style.
                        baseModuleCallBack.addWidgetSharedData(
                            WidgetSource.TRANSFER_DATE.value,
                            DateFormat.getDateInstance().format(Date())
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            WidgetSource.C2B_TRANSFER_AMOUNT.value,
                            resData?.transferAmount
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            WidgetSource.TRANSFER_FEE.value,
                            resData?.fee
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            WidgetSource.EXCH_RATE.value,
                            resData?.exchangeRate
                        )
                        baseModuleCallBack.addWidgetSharedData(
                            WidgetSource.TOTAL_DEBIT_AMOUNT.value,
                            resData?.totalDebitAmount
                        )


                        // The card and beneficiary objects are stored as shared data before
                        // goNext, so the next step can read them.
                        moduleContainerCallback.addSharedDataObj(SELECTED_CARD, currentCard)
                        moduleContainerCallback.addSharedDataObj(TO_BENEFICIARY, selectedBeneficiary)
                        moduleContainerCallback.goNext()
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                }
            })
        }

        // Reset clears every input under contentView and hides the purpose selector until a
        // beneficiary with purposes is chosen again.
        btnReset?.setTouchListener {
            clearParametersValues(contentView as ViewGroup)
            purposeSelector?.setVisibility(View.GONE)
        }

        btnCancel?.setTouchListener { onBackPressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * initialize must run before setupListener and setSelectedBeneficiary, because both use the
     * widget references it resolves.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupListener()
        setSelectedBeneficiary()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        contentView = inflater.inflate(R.layout.fragment_intr_fnds_transfer, container, false)
        return contentView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set for whatever the base
        // class does there.
        vc_id = IntrFndsTransfer::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    /**
     * When the screen becomes visible, a "Y" under CLEAR_IFT_DATA wipes the module data and the
     * form. In either case the scroll view returns to the top.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            if ("Y" == moduleContainerCallback.getData(CLEAR_IFT_DATA)) {
                moduleContainerCallback.clearData()
                clearParametersValues(contentView as ViewGroup)
                purposeSelector?.setVisibility(View.GONE)
            }
            val view = contentView?.findViewById<View>(com.i2c.mobile.R.id.mainScrollView) as ScrollView?
            view?.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Handles selections from the beneficiary and currency selectors; selections from other
     * widgets only reach the superclass.
     */
    override fun onDataSelectorSelected(
        newSelectedValue: KeyValuePair?,
        selectorWidgetIdentifier: SelectorInputWidget?,
    ) {
        super.onDataSelectorSelected(newSelectedValue, selectorWidgetIdentifier)

        // The widget is the beneficiary selector or the currency selector.
        if (selectorWidgetIdentifier == beneficiarySelector) {
            val customData = newSelectedValue?.customData
            if (customData is BeneficiaryRecepiantDao) {
                selectedBeneficiary = customData
                // Save selected beneficiary in session context
                moduleContainerCallback.addSharedDataObj(
                    "selectedIftBeneificiary",
                    selectedBeneficiary
                )
                // The currency list is rebuilt with the new beneficiary's currency, and that
                // currency is published as alternate code and symbol widget data.
                handleCurrencySelector()
                baseModuleCallBack!!.addWidgetSharedData(
                    WidgetSource.altrnt_currency_symbol.value,
                    selectedBeneficiary?.currencySymbol
                )
                baseModuleCallBack!!.addWidgetSharedData(
                    WidgetSource.altrnt_currency_code.value,
                    selectedBeneficiary?.currencyCode
                )
                val purposeList: MutableList<PurposeOfPayment>? =
                    selectedBeneficiary?.purposeOfPaymentList

                // Purposes missing a code or description are skipped. A non-empty list whose
                // entries are all skipped still registers an empty data set and shows the
                // selector.
                if (purposeList == null || purposeList.isEmpty()) {
                    purposeSelector?.setVisibility(View.GONE)
                } else {
                    val purposePairList: MutableList<KeyValuePair> = ArrayList()
                    for (getPurposeOfPaymentList in purposeList) {
                        if (!BaseMethods.isNullOrEmptyString(getPurposeOfPaymentList.code) && !BaseMethods.isNullOrEmptyString(
                                getPurposeOfPaymentList.description
                            )
                        ) {
                            purposePairList.add(
                                KeyValuePair(
                                    getPurposeOfPaymentList.code,
                                    getPurposeOfPaymentList.description
                                )
                            )
                        }
                    }
                    AppManager.getCacheManager()
                        .addSelectorDataSets(PURPOSE_OF_PAYMENT_LIST, purposePairList)
                    purposeSelector?.setVisibility(View.VISIBLE)
                }
            }
            // Both selections are cleared after any beneficiary pick, even when its customData is
            // not a BeneficiaryRecepiantDao.
            purposeSelector?.clearSelection()
            currencySelector?.clearSelection()
        } else if (selectorWidgetIdentifier == currencySelector) {
            // The card currency is checked first, ignoring case, so when the card and the
            // beneficiary share a code the card's symbol wins. A key matching neither keeps the
            // previous code and symbol.
            if (newSelectedValue?.key.equals(currentCard?.currencyCode, true)) {
                selectedCurrencyCode = currentCard?.currencyCode
                selectedCurrencySymbol = currentCard?.currencySymbol
            } else if (newSelectedValue?.key.equals(selectedBeneficiary?.currencyCode, true)) {
                selectedCurrencyCode = selectedBeneficiary?.currencyCode
                selectedCurrencySymbol = selectedBeneficiary?.currencySymbol
            }
            // The amount widget is refocused and its properties reapplied before the chosen code
            // and symbol are stored under currency_code and currency_symbol.
            paymentAmount?.requestFocus()
            paymentAmount?.reApplyProperties()
            CacheManager.getInstance().addWidgetData("currency_code", selectedCurrencyCode)
            CacheManager.getInstance().addWidgetData("currency_symbol", selectedCurrencySymbol)
        }
    }

    /**
     * Keys for shared data, selector data sets and request parameters, which this screen and the
     * following step have to agree on.
     */
    companion object {
        const val SELECTED_CARD = "selectedCard"
        const val TO_BENEFICIARY = "toBeneficiary"
        private const val TO_BENEFICIARY_ACCOUNT = "toBeneficiaryAccount"
        private const val BENEFICIARY_LIST = "beneficiaryList"
        private const val PURPOSE_OF_PAYMENT_LIST = "purposeOfPaymentList"
        private const val CURRENCY_LIST = "currencyList"
        const val CURRENCY_REQUEST_KEY: String = "iftReqBean.iftTransferCurrencyCode"
        private const val TAG_THREE = "3"
        const val CLEAR_IFT_DATA: String = "clearParamValues"
        /**
         * The dollar signs are escaped so the value is the literal placeholder text, not a string
         * template.
         */
        private const val MAX_TRANSFER_LIMIT_PLACEHOLDER = "\$maxTransferLimitFraudParam$"
    }
}
