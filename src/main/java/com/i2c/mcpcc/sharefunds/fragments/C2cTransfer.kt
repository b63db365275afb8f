/*
 * Runs a card-to-card transfer form. The user picks a source card, a destination (either another
 * own card or an FnF account), an amount, a comment, a frequency and an optional future date.
 * onCardSelected and onFnFCardSelected store the two cards, check whether the pair may transfer,
 * and decide whether a currency selector and a live conversion are needed. A conversion result
 * fills the exchange-rate panel and starts a countdown; when it expires, the user returns to the
 * form and a fresh rate is requested. Continue asks the server for a quote, copies the chosen
 * values into the module's shared data and moves to the review screen. A transfer passed in under
 * "shareTransfer" prefills the form for editing.
 */
package com.i2c.mcpcc.sharefunds.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.i2c.mcpcc.activity.MCPSecureActivity
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.response.FnfAccountsResponse
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.sharefunds.response.ConvertCurrencyResponse
import com.i2c.mcpcc.transfer.api.C2cTransferService
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.utils.Methods.getAppProperty
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogManager.genericHtmlErrorDialog
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.CardInfo
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods.getCardLast4Digits
import com.i2c.mobile.base.util.BaseMethods.getFragmentForTaskId
import com.i2c.mobile.base.util.BaseMethods.getMessages
import com.i2c.mobile.base.util.BaseMethods.getSeparatedDigits
import com.i2c.mobile.base.util.BaseMethods.isNullOrEmptyString
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import com.i2c.mobile.base.widget.TimerWidget

/**
 * Cards, frequency and the edited transfer are kept in fields. Amount, comment, currency and date
 * are read from their widgets each time a request is built.
 */
class C2cTransfer : MCPBaseFragment() {
    /**
     * True when the destination is an FnF account whose isExternalCard is "Y". It forces USD as
     * the destination currency in labels, conversion and quote, and switches the quote type to
     * C2EXT_CRD_TRSFR. onFnFCardSelected sets it, and onCardSelected resets it when an own card
     * becomes the destination.
     */
    var isFnfCardSelected: Boolean = false
    private var selectedCardFrom: CardDao? = null
    private var selectedCardTo: CardDao? = null
    /**
     * Key and value of the chosen frequency, "O" or "OD". Set only when the frequency selector
     * reports a choice, then passed to the review screen.
     */
    private var selectedFrequecy: KeyValuePair? = null
    /**
     * Transfer being edited, taken from shared data "shareTransfer". When set, the quote step
     * shares it again under TAG_UPDATED_TRANSACTION. It is dropped when the form is reset through
     * the "clearForm" flag.
     */
    private var updatedTransaction: TransferEditDetailsModel? = null
    /**
     * Last conversion result. Its eXCH_RATE drives the amounts shown in the exchange-rate panel.
     */
    private var currencyExchResponse: ConvertCurrencyResponse? = null
    /**
     * Routes the next picked card. True makes it the destination; false makes it replace the
     * source. onClick lowers it before opening the source picker, and setSelectorWidgetListener
     * raises it before opening the destination picker.
     */
    private var toCardSelected = false
    /**
     * Set from the shared flag "partialC2CShareTransfer". When true, prefill makes the destination
     * and frequency read-only, and tapping the source card does nothing.
     */
    private var partiallyEditable = false
    private lateinit var llCardsView: LinearLayout
    private var btnContinue: ButtonWidget? = null
    private var toCardPicker: BaseWidgetView? = null
    private var currencySelector: BaseWidgetView? = null
    private var tvAmountFrom: BaseWidgetView? = null
    private var tvAmountTo: BaseWidgetView? = null
    private var edAmount: BaseWidgetView? = null
    private var edComment: BaseWidgetView? = null
    private var frequencySelector: BaseWidgetView? = null
    private var futureDateSelector: BaseWidgetView? = null
    /**
     * Countdown for how long the shown rate stays valid. It is null when the layout has no timer
     * widget, so every use of it is null-safe.
     */
    private var timerExchangeRate: TimerWidget? = null
    private lateinit var rlExchangeRate: RelativeLayout

    /**
     * Continue only requests a transfer quote; the move to review happens in that request's
     * success callback.
     */
    private val btnContinueClickListener = IWidgetTouchListener { requestExchangeRate() }

    /**
     * Cancel leaves the flow by clearing the back stack, this screen included.
     */
    private val btnCancelClickListener = IWidgetTouchListener { clearBackStackInclusive(null) }

    /**
     * The allowed-pair check runs only when both cards are chosen and the app setting
     * shouldCheckC2CAlwd is "Y" in any letter case. Otherwise no check is made.
     */
    private fun chkIsC2CAlwd() {
        if (selectedCardFrom != null && selectedCardTo != null && ServiceLocator.getMCPCacheManager().appSettings != null &&
            ServiceLocator.getMCPCacheManager().appSettings.shouldCheckC2CAlwd.equals("Y", true)
        ) {
            requestCheckC2CAlwd(selectedCardFrom?.cardReferenceNo, selectedCardTo?.cardReferenceNo)
        }
    }

    /**
     * Resets the inputs and hides the rate panel, which also stops the countdown. Callers that
     * keep the destination, such as the zero-timeout path and the clearForm reset, pass false. The
     * selectedCardTo field itself is never cleared here. The casts use !!, so initUI must have
     * bound these widgets first.
     */
    private fun clearFields(resetToCardSelected: Boolean) {
        if (resetToCardSelected) (toCardPicker?.widgetView as SelectorInputWidget?)!!.clearSelection()
        (currencySelector?.widgetView as SelectorInputWidget?)!!.clearSelection()
        (frequencySelector?.widgetView as SelectorInputWidget?)!!.clearSelection()
        (futureDateSelector?.widgetView as SelectorInputWidget?)!!.clearSelection()
        (edAmount?.widgetView as DefaultInputWidget?)!!.text = ""
        (edComment?.widgetView as DefaultInputWidget?)!!.text = ""
        showExchangeRateView(false)
    }

    /**
     * Builds the destination label as holder name, masked number and currency code joined by
     * spaces, e.g. HOLDER ****1234 EUR. With no masked number it becomes holder name, two spaces,
     * then the currency. For an external FnF destination, the card's currencyCode is first
     * overwritten with USD, so later comparisons see USD as well.
     */
    private fun displayToCardInfo() {
        if (isFnfCardSelected) {
            selectedCardTo?.currencyCode = "USD"
        }
        val toCardInfo =
            if (isNullOrEmptyString(selectedCardTo?.maskedCardNo)) {
                selectedCardTo?.cardHolderName + "  " + selectedCardTo?.currencyCode
            } else {
                selectedCardTo?.cardHolderName + " " + selectedCardTo?.maskedCardNo + " " +
                    selectedCardTo?.currencyCode
            }
        (toCardPicker?.widgetView as? SelectorInputWidget)?.setCustomDataSelected(toCardInfo)
    }

    /**
     * Downloads the FnF account list and caches it only when it has at least one entry; a failure
     * just hides the progress dialog. With fromSearchFnf true, the account whose cardReffrenceNo
     * matches referenecNo (ignoring case) becomes the destination through onFnFCardSelected. The
     * picker-arrow step then runs again.
     */
    private fun fetchFnFList(
        referenecNo: String?,
        fromSearchFnf: Boolean,
    ) {
        val serviceCall =
            AppManager.getServiceManager().getService(FnfService::class.java).fetchFnfAccounts()
        showProgressDialog()
        serviceCall.enqueue(
            object : RetrofitCallback<ServerResponse<FnfAccountsResponse>?>(activity) {
                override fun showFailureError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                }

                override fun onSuccess(serverResponse: ServerResponse<FnfAccountsResponse>?) {
                    hideProgressDialog()
                    if (serverResponse?.responsePayload?.fnfAccounts != null &&
                        serverResponse.responsePayload?.fnfAccounts!!.isNotEmpty()
                    ) {
                        ServiceLocator.getMCPCacheManager().buddies = serverResponse.responsePayload?.fnfAccounts
                        if (fromSearchFnf) {
                            val al = ServiceLocator.getMCPCacheManager().buddies
                            if (!isNullOrEmptyString(referenecNo) && al != null &&
                                al.isNotEmpty()
                            ) {
                                // The loop ends at the first pass where selectedCardTo is
                                // non-null. Its reference number, and its holder name if missing,
                                // are filled from the BuddyDao fields before it goes to
                                // onFnFCardSelected.
                                for (fnFAcct in al) {
                                    if (referenecNo.equals(fnFAcct.cardReffrenceNo, ignoreCase = true)) {
                                        selectedCardTo = fnFAcct
                                    }
                                    if (selectedCardTo != null) {
                                        selectedCardTo!!.cardReferenceNo = (selectedCardTo as BuddyDao).cardReffrenceNo
                                        if (selectedCardTo!!.cardHolderName == null) {
                                            selectedCardTo!!.cardHolderName =
                                                (selectedCardTo as BuddyDao).buddyNick
                                        }
                                        onFnFCardSelected(selectedCardTo as BuddyDao)
                                        break
                                    }
                                }
                            }
                            // This runs only after a non-empty list was cached, so the buddies
                            // check inside finds a list and does not start another download.
                            removeCardPickerArrwForSingleCrd()
                        }
                    }
                }
            },
        )
    }

    // A currency choice is offered only when the cards' currencies differ; external FnF cards are always in USD.
    private fun handleCurrencySelector() {
        // Example: a EUR source with an own USD destination shows the selector and asks for a
        // conversion. A USD source with an external FnF destination hides both the selector and
        // the rate panel. && binds tighter than ||, so the two sides are the own-card case and the
        // FnF case.
        if (selectedCardFrom != null && selectedCardTo != null) {
            if (!isFnfCardSelected && selectedCardFrom?.currencyCode != selectedCardTo?.currencyCode ||
                isFnfCardSelected && "USD" != selectedCardFrom?.currencyCode
            ) {
                this.showOrHideCurrencySelector(true)
                setCurrencyPicker()
                requestCurrencyConversion()
            } else {
                this.showOrHideCurrencySelector(false)
                showExchangeRateView(false)
            }
        }
    }

    /**
     * Fills the two amount labels from the typed amount and the last rate, then shows the panel.
     * An empty amount counts as 1, so the panel then shows the unit rate. When either card or the
     * rate is missing, the labels are set empty but the panel is still shown. The amount text is
     * parsed with toFloat.
     */
    private fun handleExchangeRateView() {
        var amtFromCard = 1f
        if (!isNullOrEmptyString((edAmount?.widgetView as? DefaultInputWidget)?.text)) {
            amtFromCard = (edAmount?.widgetView as? DefaultInputWidget)?.text!!.toFloat()
        }
        var amountLableFrom = ""
        var amountLableTo = ""
        if (selectedCardFrom != null && selectedCardTo != null &&
            !isNullOrEmptyString(currencyExchResponse?.eXCH_RATE)
        ) {
            val currencyCode =
                if (isNullOrEmptyString((currencySelector?.widgetView as? SelectorInputWidget)?.selectedKey)) {
                    selectedCardFrom?.currencyCode
                } else {
                    (currencySelector?.widgetView as? SelectorInputWidget)?.selectedValue
                }
            // Example: amount 10 at rate 0.9 gives 9.0. With a EUR source, a USD destination and
            // EUR selected, the labels read "10.0 EUR" and "9.0 USD"; a whole Float such as 10
            // prints as 10.0.
            val amountInCard = amtFromCard * currencyExchResponse?.eXCH_RATE!!.toFloat()
            // When the selector's value matches the source card's currency code, the amount is
            // labelled in the source currency and the converted figure in the destination
            // currency. Otherwise the two currencies swap sides, and an FnF destination is
            // labelled USD.
            if (currencyCode.equals(selectedCardFrom?.currencyCode, true)) {
                amountLableFrom = "$amtFromCard ${selectedCardFrom?.currencyCode}"
                amountLableTo = "${amountInCard.toFloat()} ${selectedCardTo?.currencyCode}"
            } else {
                amountLableFrom =
                    if (isFnfCardSelected) {
                        "$amtFromCard USD"
                    } else {
                        "$amtFromCard ${selectedCardTo?.currencyCode}"
                    }
                amountLableTo = "${amountInCard.toFloat()} ${selectedCardFrom?.currencyCode}"
            }
        }
        (tvAmountFrom?.widgetView as? LabelWidget)?.setText(amountLableFrom)
        (tvAmountTo?.widgetView as? LabelWidget)?.setText(amountLableTo)
        this.showExchangeRateView(true)
    }

    /**
     * Registers the two frequency options, keys "O" and "OD" with labels from message ids, as data
     * set "transfer_frequency". Only "OD" reveals the date field, and prefill selects by these
     * same keys.
     */
    private fun handleFrequencySelector() {
        val frequencyMap: MutableList<KeyValuePair> = ArrayList()
        frequencyMap.add(KeyValuePair("O", getMessages(getActivity(), "10769")))
        frequencyMap.add(KeyValuePair("OD", getMessages(getActivity(), "10770")))
        AppManager.getCacheManager().addSelectorDataSets("transfer_frequency", frequencyMap)
    }

    /**
     * Binds widgets from contentView, so it must run after onCreateView. The timer and Continue
     * button are unwrapped to their inner widgets; the other fields keep the outer BaseWidgetView
     * and are cast at each use. The cancel button cast uses !!, so the layout must contain that
     * button.
     */
    private fun initUI() {
        llCardsView = contentView.findViewById(R.id.llCardsView)
        toCardPicker = contentView.findViewById(R.id.toCardPicker)
        currencySelector = contentView.findViewById(R.id.currencySelector)
        edAmount = contentView.findViewById(R.id.edAmount)
        edComment = contentView.findViewById(R.id.edComment)
        frequencySelector = contentView.findViewById(R.id.frequencySelector)
        futureDateSelector = contentView.findViewById(R.id.futureDateSelector)
        rlExchangeRate = contentView.findViewById(R.id.rlExchangeRate)
        timerExchangeRate = (contentView.findViewById<View>(R.id.timerExchangeRate) as? BaseWidgetView)?.widgetView as? TimerWidget
        tvAmountFrom = contentView.findViewById(R.id.tvAmountFrom)
        tvAmountTo = contentView.findViewById(R.id.tvAmountTo)
        btnContinue = (contentView.findViewById<View>(R.id.btnContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        val btnCancel = contentView.findViewById<BaseWidgetView>(com.i2c.mobile.R.id.btnCancel)
        // Tapping the source card area goes to onClick, which opens the source picker.
        llCardsView.setOnClickListener(this)
        (toCardPicker?.widgetView as? SelectorInputWidget)?.setViewControllerListener(
            true,
        )
        btnContinue?.setTouchListener(btnContinueClickListener)
        (
            btnCancel.widgetView as ButtonWidget?
        )!!.setTouchListener(btnCancelClickListener)
        // When the quote countdown ends, the user is brought back to this form and a new rate is
        // requested.
        timerExchangeRate?.setCountDownTimerCallback(
            object : TimerWidget.CountDownTimerCallback {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // If the transfer module is on the back stack and this form is current, it
                    // jumps here and refreshes the rate. The return stops the review-screen branch
                    // from running as well.
                    if (activity is MCPSecureActivity) {
                        if ((activity as MCPSecureActivity?)!!.doesModuleExistInBackStack(
                                "m_ShareTransfer",
                            ) &&
                            moduleContainerCallback.currentFragment is C2cTransfer
                        ) {
                            moduleContainerCallback.jumpTo(this@C2cTransfer.javaClass.simpleName)
                            handleCurrencySelector()
                            return
                        }
                    }

                    // From the review screen, an expired quote sends the user back to this form to
                    // get a new rate.
                    if (moduleContainerCallback.currentFragment is C2cTransferReview) {
                        moduleContainerCallback.jumpTo(this@C2cTransfer.javaClass.simpleName)
                        handleCurrencySelector()
                    }
                }
            },
        )
    }

    /**
     * Looks for a cached result for this exact pair, matching references while ignoring case. Any
     * cached entry returns true, allowed or not, so the caller skips the server call. An entry
     * marked "N" with a message also shows that message and blanks the destination label;
     * selectedCardTo itself is left unchanged.
     */
    private fun isExist(fromCardReference: String?, toCardReference: String?): Boolean {
        val alwdCardPrgWithStatusList = AppManager.getCacheManager().alwdCardPrgWithStatus
        if (alwdCardPrgWithStatusList != null && !alwdCardPrgWithStatusList.isEmpty()) {
            for (cardInfo in alwdCardPrgWithStatusList) {
                if (cardInfo.fromCardReference != null && cardInfo.toCardRefference != null &&
                    cardInfo.fromCardReference.equals(fromCardReference, true) &&
                    cardInfo.toCardRefference.equals(
                        toCardReference,
                        true,
                    )
                ) {
                    if (!isNullOrEmptyString(cardInfo.htmlErrorMsg) &&
                        !isNullOrEmptyString(cardInfo.isC2CAlwd) &&
                        "N".equals(cardInfo.isC2CAlwd, true)
                    ) {
                        genericHtmlErrorDialog(
                            context,
                            null,
                            cardInfo.htmlErrorMsg,
                        )
                        (toCardPicker?.widgetView as? SelectorInputWidget)?.setCustomDataSelected(
                            "",
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Prefills the form from a transfer shared under "shareTransfer"; without one, it calls
     * setCardsFields. The source is applied while toCardSelected is still false, then the flag is
     * raised so the destination takes the destination path. A destination not found among own
     * cards is looked up in the FnF list.
     */
    private fun populateC2CData() {
        if (moduleContainerCallback.getSharedObjData("shareTransfer") != null &&
            moduleContainerCallback.getSharedObjData("shareTransfer") is TransferEditDetailsModel
        ) {
            updatedTransaction =
                moduleContainerCallback.getSharedObjData("shareTransfer") as TransferEditDetailsModel
            if (updatedTransaction != null) {
                // In partial edit, the destination and frequency lose their toggle and become
                // read-only; each redraw applies the changed properties.
                if (partiallyEditable) {
                    toCardPicker?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.propertyId, "0")
                    frequencySelector?.updateWidgetProperties(PropertyId.SHOW_TOGGLE.propertyId, "0")
                    frequencySelector?.updateWidgetProperties(PropertyId.IS_READ_ONLY.propertyId, "1")
                    frequencySelector?.redrawWidget()
                    toCardPicker?.updateWidgetProperties(PropertyId.IS_READ_ONLY.propertyId, "1")
                    toCardPicker?.redrawWidget()
                }
                selectedCardFrom =
                    Methods.getCardByReferenceNo(
                        updatedTransaction?.fromCardReferenceNo,
                    )
                selectedCardTo = Methods.getCardByReferenceNo(updatedTransaction?.toCardReferenceNo)
                if (selectedCardTo == null) {
                    // With an empty FnF cache this only starts a download, so selectedCardTo stays
                    // null here. The download's callback then applies any match itself.
                    searchFnFList(updatedTransaction?.toCardReferenceNo)
                    if (selectedCardTo != null) {
                        selectedCardTo!!.cardReferenceNo =
                            (
                                selectedCardTo as BuddyDao
                            ).cardReffrenceNo
                        if (selectedCardTo!!.cardHolderName == null) {
                            selectedCardTo!!.cardHolderName =
                                (selectedCardTo as BuddyDao).buddyNick
                        }
                    }
                }
                if (selectedCardFrom != null) onCardSelected(selectedCardFrom)
                toCardSelected = true
                // A BuddyDao destination goes through the FnF path, which also sets
                // isFnfCardSelected; any other card goes through the own-card path.
                if (selectedCardTo is BuddyDao) onFnFCardSelected(selectedCardTo as BuddyDao) else if (selectedCardTo != null) onCardSelected(selectedCardTo)
                // Scheduled transfers select "OD", which reveals the date field; all others select
                // "O".
                if (updatedTransaction != null && updatedTransaction!!.isScheduled) {
                    (frequencySelector?.widgetView as SelectorInputWidget?)!!.onDataSelected(
                        KeyValuePair(
                            "OD",
                            getMessages(getActivity(), "10770"),
                        ),
                    )
                } else {
                    (frequencySelector?.widgetView as SelectorInputWidget?)!!.onDataSelected(
                        KeyValuePair("O", getMessages(getActivity(), "10769")),
                    )
                }
                // The server date in yyyy-MM-dd'T'HH:mm:ss form is shown as MMM dd, yyyy, using
                // the same text as both key and value. An empty result leaves the date unselected.
                val transferDate = Methods.convertDate(updatedTransaction?.transferDate, "yyyy-MM-dd'T'HH:mm:ss", "MMM dd, yyyy")
                if (!isNullOrEmptyString(transferDate)) {
                    (futureDateSelector?.widgetView as SelectorInputWidget?)!!.onDataSelected(
                        KeyValuePair(transferDate, transferDate),
                    )
                }
                (edAmount?.widgetView as DefaultInputWidget?)!!.setText(updatedTransaction?.amount.toString())
                (edComment?.widgetView as DefaultInputWidget?)!!.setText(
                    if (isNullOrEmptyString(updatedTransaction?.comments)) {
                        ""
                    } else {
                        updatedTransaction?.comments
                    },
                )
            }
        } else {
            toCardSelected = true
            setCardsFields()
        }
        // When the FnF picker was used and a buddy was shared, that buddy becomes the destination.
        // The cast assumes the shared object is a BuddyDao.
        if (moduleContainerCallback.getData("show_fnf_card_picker_vc") != null &&
            "Y".equals(moduleContainerCallback.getData("show_fnf_card_picker_vc"), true) &&
            moduleContainerCallback.getSharedObjData("selectedBuddy") !=
            null
        ) {
            onFnFCardSelected(
                moduleContainerCallback.getSharedObjData(
                    "selectedBuddy",
                ) as BuddyDao,
            )
        }
        // The app property must equal "Y" exactly here, unlike the case-insensitive checks
        // elsewhere in this class.
        if ("Y" == getAppProperty("hide_picker_arrw_4_single_crd")) {
            removeCardPickerArrwForSingleCrd()
        }
    }

    /**
     * When the cache holds no FnF list at all, a download starts with fromSearchFnf true; a cached
     * list, even an empty one, starts nothing.
     */
    private fun removeCardPickerArrwForSingleCrd() {
        var availableCardsSize = 0
        val availableCards = ServiceLocator.getMCPCacheManager().cardList
        if (availableCards != null && !availableCards.isEmpty()) {
            availableCardsSize = ServiceLocator.getMCPCacheManager().cardList.size
        }
        var fnfCardListSize = 0
        val fnfList = ServiceLocator.getMCPCacheManager().buddies
        if (fnfList == null) {
            fetchFnFList(null, true)
        } else {
            fnfCardListSize = ServiceLocator.getMCPCacheManager().buddies.size
        }
    }

    /**
     * Asks the server whether money may move between the two cards, unless isExist already holds a
     * result for the pair. Both outcomes are added to alwdCardPrgWithStatus so later checks for
     * the pair skip the call. A failure is cached as a refusal only when it carries both a code
     * and a description.
     */
    private fun requestCheckC2CAlwd(
        fromCardReferenceNo: String?,
        toCardReferenceNo: String?,
    ) {
        if (isExist(
                fromCardReferenceNo,
                toCardReferenceNo,
            )
        ) {
        } else {
            val serviceCall =
                AppManager.getServiceManager().getService(C2cTransferService::class.java).checkC2CAllowed(
                    fromCardReferenceNo,
                    toCardReferenceNo,
                )
            showProgressDialog()
            serviceCall.enqueue(
                object : RetrofitCallback<ServerResponse<Any?>?>(activity) {
                    override fun showFailureError(responseCode: ResponseCodes) {
                        hideProgressDialog()
                        if (!isNullOrEmptyString(responseCode.code) &&
                            !isNullOrEmptyString(
                                responseCode.description,
                            )
                        ) {
                            // The refusal is stored with the server description, so isExist can
                            // show the same message next time without a request.
                            val cardInfo = CardInfo()
                            cardInfo.fromCardReference = fromCardReferenceNo
                            cardInfo.toCardRefference = toCardReferenceNo
                            cardInfo.isC2CAlwd = "N"
                            cardInfo.htmlErrorMsg = responseCode.description
                            AppManager.getCacheManager().alwdCardPrgWithStatus.add(cardInfo)
                            genericHtmlErrorDialog(
                                this@C2cTransfer.context,
                                null,
                                responseCode.description,
                            )
                            (toCardPicker?.widgetView as? SelectorInputWidget)?.setCustomDataSelected(
                                "",
                            )
                        }
                    }

                    // Any non-null response counts as allowed and is cached as "Y" together with
                    // the server description.
                    override fun onSuccess(responseObject: ServerResponse<Any?>?) {
                        hideProgressDialog()
                        if (responseObject != null) {
                            val cardInfo = CardInfo()
                            cardInfo.fromCardReference = fromCardReferenceNo
                            cardInfo.toCardRefference = toCardReferenceNo
                            cardInfo.isC2CAlwd = "Y"
                            cardInfo.htmlErrorMsg = responseObject.responseDescription
                            AppManager.getCacheManager().alwdCardPrgWithStatus.add(cardInfo)
                        }
                    }
                },
            )
        }
    }

    /**
     * Asks the server to convert between the two cards' currencies. A selected currency's code
     * replaces the source currency. An empty amount is sent as "1", so a rate can be shown before
     * the user types an amount.
     */
    private fun requestCurrencyConversion() {
        // srcCurrencyCode may be replaced by the selector's code or by USD. The source card's own
        // currency code is still always sent in its own argument.
        val destCurrencyCode: String?
        var fnfCardRefNo: String? = null
        var srcCurrencyCode = selectedCardFrom?.currencyCode
        if (!isNullOrEmptyString((currencySelector?.widgetView as? SelectorInputWidget)?.selectedKey)) {
            srcCurrencyCode = (currencySelector?.widgetView as? SelectorInputWidget)?.selectedValue
        }

        var transferAmount: String? = "1"
        if (!isNullOrEmptyString((edAmount?.widgetView as? DefaultInputWidget)?.text)) {
            transferAmount = (edAmount?.widgetView as? DefaultInputWidget)?.text
        }
        when {
            // For an external FnF destination, both the destination currency and srcCurrencyCode
            // become USD, overriding any selector choice, and the FnF reference is sent.
            isFnfCardSelected -> {
                destCurrencyCode = "USD"
                fnfCardRefNo = selectedCardTo?.cardReferenceNo
                srcCurrencyCode = "USD"
            }
            else -> {
                destCurrencyCode = selectedCardTo?.currencyCode
            }
        }
        val serviceCall =
            AppManager.getServiceManager().getService(C2cTransferService::class.java).convertCurrency(
                selectedCardFrom?.cardReferenceNo,
                selectedCardFrom?.currencyCode,
                destCurrencyCode,
                srcCurrencyCode,
                transferAmount,
                fnfCardRefNo,
            )
        showProgressDialog()
        serviceCall.enqueue(
            object : RetrofitCallback<ServerResponse<ConvertCurrencyResponse?>?>(activity) {
                // On error the progress dialog is hidden and the amount field loses focus; the
                // panel keeps its previous contents.
                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                    edAmount!!.widgetView.clearFocus()
                }

                // A payload refreshes the labels and restarts the countdown from its full length;
                // a null payload changes nothing.
                override fun onSuccess(responseObject: ServerResponse<ConvertCurrencyResponse?>?) {
                    hideProgressDialog()
                    if (responseObject?.responsePayload != null) {
                        currencyExchResponse = responseObject.responsePayload
                        handleExchangeRateView()
                        startExchangeRateTimer()
                        edAmount!!.widgetView.clearFocus()
                    }
                }
            },
        )
    }

    /**
     * Requests a transfer quote only when a source card is set and an amount was typed; otherwise
     * Continue does nothing. On success the chosen values are shared for the review screen and the
     * flow jumps there.
     */
    private fun requestExchangeRate() {
        if (selectedCardFrom != null &&
            !(edAmount?.widgetView as? DefaultInputWidget)?.text.isNullOrEmpty()
        ) {
            val trnsfrAmount = (edAmount?.widgetView as DefaultInputWidget?)!!.text
            // Example: EUR to EUR gives C2C_FUNDS_TRSFR, and EUR to USD gives C2C_FUNDS_TRSFR_M.
            // An external FnF destination replaces either with C2EXT_CRD_TRSFR.
            var fullTransferType =
                "C2C_FUNDS_TRSFR" +
                    if (selectedCardFrom?.currencyCode == selectedCardTo?.currencyCode) {
                        ""
                    } else {
                        "_M"
                    }
            // Sent as read, even when the selector is hidden and holds no value.
            val selectedCurrencyCode =
                (
                    currencySelector?.widgetView as? SelectorInputWidget
                )?.selectedValue
            val trsfrToCardCurrencyCode: String?
            var fnfCardRefNo: String? = null
            if (isFnfCardSelected) {
                trsfrToCardCurrencyCode = "USD"
                fnfCardRefNo = selectedCardTo?.cardReferenceNo
                fullTransferType = "C2EXT_CRD_TRSFR"
            } else {
                trsfrToCardCurrencyCode = selectedCardTo?.currencyCode
            }
            showProgressDialog()
            val serviceCall =
                AppManager.getServiceManager().getService(C2cTransferService::class.java).getTransferQuote(
                    fullTransferType,
                    selectedCardFrom?.cardReferenceNo,
                    fnfCardRefNo,
                    selectedCardFrom?.currencyCode,
                    trsfrToCardCurrencyCode,
                    selectedCurrencyCode,
                    trnsfrAmount,
                )
            serviceCall.enqueue(
                object : RetrofitCallback<ServerResponse<HashMap<String?, String?>?>?>(activity) {
                    override fun onError(responseCode: ResponseCodes) {
                        super.onError(responseCode)
                        hideProgressDialog()
                    }

                    override fun onSuccess(responseObject: ServerResponse<HashMap<String?, String?>?>?) {
                        hideProgressDialog()
                        if (responseObject?.responsePayload != null) {
                            // Only an edit writes the original transfer here; a new transfer
                            // leaves that shared key as it was.
                            if (updatedTransaction != null) {
                                moduleContainerCallback.addSharedDataObj(
                                    TAG_UPDATED_TRANSACTION,
                                    updatedTransaction,
                                )
                            }
                            val payload = responseObject.responsePayload
                            val fee = payload?.get("FEE")
                            val exchangeRate = payload?.get("EXCH_RATE")
                            moduleContainerCallback.addSharedDataObj(
                                TAG_FROM_SELECTED_CARD,
                                selectedCardFrom,
                            )
                            moduleContainerCallback.addSharedDataObj(
                                TAG_TO_SELECTED_CARD,
                                selectedCardTo,
                            )
                            moduleContainerCallback.addSharedDataObj(
                                TAG_SELECTED_FREQUENCY,
                                selectedFrequecy,
                            )
                            moduleContainerCallback.addSharedDataObj(
                                TAG_COMMENT,
                                (
                                    edComment?.widgetView as? DefaultInputWidget
                                )?.text,
                            )
                            // The shared currency code falls back to the source card's code when
                            // the selector has no key.
                            moduleContainerCallback.addSharedDataObj(
                                TAG_SELECTED_CURRENCY_CODE,
                                if (((currencySelector?.widgetView as? SelectorInputWidget)?.selectedKey).isNullOrEmpty()) {
                                    selectedCardFrom?.currencyCode
                                } else {
                                    (
                                        currencySelector?.widgetView as? SelectorInputWidget
                                    )?.selectedValue
                                },
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.CARD_ACCOUNT_FROM.value,
                                selectedCardFrom?.cardHolderName + selectedCardFrom?.maskedCardNo + " " + selectedCardFrom?.currencyCode,
                            )
                            // The key with the "TB" suffix gets a sentence built from message ids,
                            // the holder name, the last four digits and the currency code spaced
                            // out by getSeparatedDigits.
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.CARD_ACCOUNT_FROM.value + "TB",
                                getMessages(
                                    this@C2cTransfer.context,
                                    "13078",
                                ) + " " + selectedCardFrom?.cardHolderName + ", " + getMessages(
                                    this@C2cTransfer.context,
                                    "13080",
                                ) + getCardLast4Digits(selectedCardFrom?.maskedCardNo) + ", " + getMessages(
                                    this@C2cTransfer.context,
                                    "10219",
                                ) + getSeparatedDigits(selectedCardFrom?.currencyCode),
                            )
                            // An external FnF destination is labelled USD in the shared display
                            // text.
                            if (isFnfCardSelected) {
                                baseModuleCallBack
                                    .addWidgetSharedData(
                                        WidgetSource.CARD_ACCOUNT_TO.value,
                                        selectedCardTo?.cardHolderName + selectedCardTo?.maskedCardNo + " USD",
                                    )
                            } else {
                                baseModuleCallBack
                                    .addWidgetSharedData(
                                        WidgetSource.CARD_ACCOUNT_TO.value,
                                        selectedCardTo?.cardHolderName + selectedCardTo?.maskedCardNo + " " + selectedCardTo?.currencyCode,
                                    )
                            }
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.CARD_ACCOUNT_TO.value + "TB",
                                getMessages(
                                    this@C2cTransfer.context,
                                    "13078",
                                ) + " " + selectedCardTo?.cardHolderName + ", " + getMessages(
                                    this@C2cTransfer.context,
                                    "13080",
                                ) + getCardLast4Digits(selectedCardTo?.maskedCardNo) + ", " + getMessages(
                                    this@C2cTransfer.context,
                                    "10219",
                                ) + getSeparatedDigits(selectedCardTo?.currencyCode),
                            )
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.TRANSFER_FREQUNECY.value,
                                selectedFrequecy?.value,
                            )
                            // The date is shared only while the date field is visible, which
                            // showOrHideTransferDateField allows only for "OD". Otherwise the
                            // display entry is set to null, while the TAG_SELECTED_DATE entry
                            // keeps whatever it held.
                            if (futureDateSelector != null && futureDateSelector!!.visibility == View.VISIBLE) {
                                baseModuleCallBack
                                    .addWidgetSharedData(
                                        WidgetSource.TRANSFER_DATE.value,
                                        (
                                            futureDateSelector?.widgetView as? SelectorInputWidget
                                        )?.selectedValue,
                                    )
                                moduleContainerCallback.addData(
                                    TAG_SELECTED_DATE,
                                    (
                                        futureDateSelector?.widgetView as? SelectorInputWidget
                                    )?.selectedKey,
                                )
                            } else {
                                baseModuleCallBack.addWidgetSharedData(
                                    WidgetSource.TRANSFER_DATE.value,
                                    null,
                                )
                            }
                            // The quoted AMOUNT is parsed as a Double when the payload has it.
                            val amount: Double? =
                                if (payload != null && payload[AMOUNT] !=
                                    null
                                ) {
                                    payload[AMOUNT]!!.toDouble()
                                } else {
                                    null
                                }
                            baseModuleCallBack.addWidgetSharedData(WidgetSource.DEBIT_AMOUNT.value, amount.toString())
                            // Total debit is amount plus fee when both exist: e.g. 100 and fee
                            // "2.5" give 102.5. With no fee the total equals the amount, and no
                            // fee entry is written.
                            var totalDebitAmount: Double? = amount
                            if (!fee.isNullOrEmpty()) {
                                baseModuleCallBack.addWidgetSharedData(WidgetSource.TRANSFER_FEE.value, fee)
                                if (amount != null) {
                                    totalDebitAmount = amount + fee.toDouble()
                                }
                            }
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.TOTAL_DEBIT_AMOUNT.value,
                                totalDebitAmount.toString(),
                            )
                            // The rate is shared only when currencies differ. That means an own
                            // destination whose code differs from the source's (ignoring case), or
                            // an external FnF destination whose USD differs from the source
                            // currency.
                            if (selectedCardTo?.currencyCode != null &&
                                !selectedCardTo?.currencyCode.equals(
                                    selectedCardFrom?.currencyCode,
                                    true,
                                ) ||
                                isFnfCardSelected &&
                                !trsfrToCardCurrencyCode.equals(selectedCardFrom?.currencyCode, true)
                            ) {
                                baseModuleCallBack.addWidgetSharedData(WidgetSource.EXCH_RATE.value, exchangeRate)
                            }
                            baseModuleCallBack.addWidgetSharedData(
                                WidgetSource.TOTAL_TRANSFER_AMOUNT.value,
                                if (payload != null) payload[TRNF_AMOUNT] else null,
                            )
                            // The transfer type chosen above is shared as the transaction code
                            // before the jump to review.
                            moduleContainerCallback.addData(TAG_TRANSACTION_CODE, fullTransferType)
                            moduleContainerCallback.jumpTo("C2cTransferReview")
                        }
                    }
                },
            )
        }
    }

    /**
     * Sets the destination to the cached FnF account whose cardReffrenceNo matches refNo, ignoring
     * case; with several matches the last one wins. An empty cache starts a download instead, and
     * its callback applies any match.
     */
    private fun searchFnFList(refNo: String?) {
        if (ServiceLocator.getMCPCacheManager() != null && ServiceLocator.getMCPCacheManager().buddies != null &&
            ServiceLocator.getMCPCacheManager().buddies.size > 0
        ) {
            val al = ServiceLocator.getMCPCacheManager().buddies
            if (al != null && !al.isEmpty()) {
                for (fnFAcct in al) {
                    if (refNo.equals(fnFAcct.cardReffrenceNo, true)) {
                        selectedCardTo = fnFAcct
                    }
                }
            }
        } else {
            fetchFnFList(refNo, true)
        }
    }

    /**
     * Fills "select_currency" with two entries, source first and destination second. Each key is
     * the currency symbol, or a placeholder when the card has none, and each value is the currency
     * code. The placeholder strings must equal DEFAULT_CURRENCY_SYMBOL_FROM and
     * DEFAULT_CURRENCY_SYMBOL_TO, which onDataSelectorSelected compares against. With nothing
     * selected yet, the source entry is selected.
     */
    private fun setCurrencyPicker() {
        val currencyMap: MutableList<KeyValuePair> = ArrayList()
        if (isNullOrEmptyString(selectedCardFrom?.currencySymbol)) {
            currencyMap.add(
                KeyValuePair(
                    "dfltCurrencySymbolFrom",
                    selectedCardFrom?.currencyCode,
                ),
            )
        } else {
            currencyMap.add(
                KeyValuePair(
                    selectedCardFrom?.currencySymbol,
                    selectedCardFrom?.currencyCode,
                ),
            )
        }
        if (isNullOrEmptyString(selectedCardTo?.currencySymbol)) {
            currencyMap.add(
                KeyValuePair(
                    "dfltCurrencySymbolTo",
                    selectedCardTo?.currencyCode,
                ),
            )
        } else {
            currencyMap.add(
                KeyValuePair(
                    selectedCardTo?.currencySymbol,
                    selectedCardTo?.currencyCode,
                ),
            )
        }
        AppManager.getCacheManager().addSelectorDataSets("select_currency", currencyMap)
        if (isNullOrEmptyString((currencySelector?.widgetView as? SelectorInputWidget)?.selectedKey)) {
            (currencySelector?.widgetView as? SelectorInputWidget)?.onDataSelected(
                currencyMap[0],
            )
        }
    }

    /**
     * Hiding the panel also stops the countdown; showing it does not start one, as
     * startExchangeRateTimer does that.
     */
    private fun showExchangeRateView(show: Boolean) {
        rlExchangeRate.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) timerExchangeRate?.stopCountDown()
    }

    /**
     * Keeps the outer view, the inner widget and the widget's visible and mandatory properties in
     * step, so a hidden selector is never left marked mandatory.
     */
    private fun showOrHideCurrencySelector(showCurrencyPicker: Boolean) {
        if (showCurrencyPicker) {
            currencySelector?.widgetView?.visibility = View.VISIBLE
            currencySelector?.visibility = View.VISIBLE
            currencySelector?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "1")
            currencySelector?.widgetView?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "1")
        } else {
            currencySelector?.widgetView?.visibility = View.GONE
            currencySelector?.visibility = View.GONE
            currencySelector?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            currencySelector?.widgetView?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "0")
        }
    }

    /**
     * Shows the date field and makes it mandatory only for frequency "OD" in any case. Continue is
     * re-checked afterwards, so the check sees the updated mandatory flag.
     */
    private fun showOrHideTransferDateField() {
        val freqSelectedKey =
            (
                frequencySelector?.widgetView as? SelectorInputWidget
            )?.selectedKey
        if (!isNullOrEmptyString(freqSelectedKey) && "OD".equals(freqSelectedKey, true)) {
            futureDateSelector?.visibility = View.VISIBLE
            futureDateSelector?.widgetView?.visibility = View.VISIBLE
            futureDateSelector?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "1")
            futureDateSelector?.widgetView?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "1")
        } else {
            futureDateSelector?.visibility = View.GONE
            futureDateSelector?.widgetView?.visibility = View.GONE
            futureDateSelector?.widgetView?.putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            futureDateSelector?.widgetView?.putPropertyValue(PropertyId.IS_MANDATORY.propertyId, "0")
        }
        btnContinue?.setEnable(buttonWgtCheckMandatoryFields())
    }

    /**
     * The setting is read as minutes: e.g. 5 gives 5 * 60 * 1000 = 300000 ms. A value of 0 or less
     * clears the inputs, keeping the destination, and hides the panel instead of timing. A running
     * countdown is stopped before the new time is set.
     */
    private fun startExchangeRateTimer() {
        val time = ServiceLocator.getMCPCacheManager().appSettings.quoteTimeoutInMins
        val seconds = time.toInt().toLong()
        if (seconds <= 0) {
            clearFields(false)
            return
        }
        val timeInMilliseconds = seconds * 60 * 1000
        timerExchangeRate?.stopCountDown()
        timerExchangeRate?.setTime(timeInMilliseconds)
        timerExchangeRate?.startCountDown()
    }

    /**
     * Opens the FnF management screen on top when the dashboard has that menu item; otherwise
     * nothing happens.
     */
    private fun startManageFNF() {
        val fnfMenuItem = Methods.getDashboardMenuItem("m_ManageFnF")
        if (fnfMenuItem != null) {
            val fragment = getFragmentForTaskId(activity, fnfMenuItem)
            fragment.dashboardMenuItem = fnfMenuItem
            addFragmentOnTopWithFadeAnimation(fragment)
        }
    }

    /**
     * Binds widgets, registers mandatory widgets and frequency options, takes the session's
     * selected card as the source and draws its card view. initUI must come first because every
     * later step touches the bound widgets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
        initMandatoryWidgets()
        handleFrequencySelector()
        selectedCardFrom =
            AppSession.getInstance().selectedCard
        CardVCUtil.drawWidget(
            llCardsView,
            R.layout.vc_widget_card_picker, CardVCUtil.getCardViewData(selectedCardFrom),
            this@C2cTransfer,
            "CardPickerView",
        )
    }

    /**
     * A card load applies the card as source or destination according to toCardSelected, then
     * prefills the form. It downloads FnF accounts when none are cached.
     */
    override fun onCardLoad(cardDao: CardDao?) {
        super.onCardLoad(cardDao)
        onCardSelected(cardDao)
        populateC2CData()
        if (cardDao != null) {
            val al = ServiceLocator.getMCPCacheManager()?.buddies
            if (al == null || al.isEmpty()) {
                fetchFnFList(cardDao.cardReferenceNo, false)
            }
        }
    }

    /**
     * Applies a picked card as destination or source according to toCardSelected, then re-runs the
     * pair check and currency handling; a null card only re-runs those two. Picking the current
     * source again as destination, with the same reference and currency, clears the form including
     * the destination and stops there.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        if (cardDao == null) {
            chkIsC2CAlwd()
            handleCurrencySelector()
            return
        }
        if (toCardSelected) {
            if (selectedCardFrom?.cardReferenceNo.equals(
                    cardDao.cardReferenceNo,
                    true,
                ) &&
                !isNullOrEmptyString(selectedCardFrom?.currencyCode) &&
                selectedCardFrom?.currencyCode.equals(
                    cardDao.currencyCode,
                    true,
                )
            ) {
                clearFields(
                    true,
                )
                return
            } else {
                isFnfCardSelected = false
                selectedCardTo = cardDao
                displayToCardInfo()
            }
        } else {
            // For a new source, its symbol and code are shared, the card view is redrawn, and a
            // destination equal to the new source is cleared. The amount field's properties are
            // then applied again.
            super.onCardSelected(cardDao)
            selectedCardFrom = cardDao
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.currency_symbol.value,
                selectedCardFrom?.currencySymbol,
            )
            if (!isNullOrEmptyString(selectedCardFrom?.currencyCode)) {
                baseModuleCallBack.addWidgetSharedData(
                    WidgetSource.currency_code.value,
                    selectedCardFrom?.currencyCode,
                )
            }
            CardVCUtil.drawWidget(
                llCardsView,
                R.layout.vc_widget_card_picker,
                CardVCUtil.getCardViewData(selectedCardFrom),
                this@C2cTransfer,
                "CardPickerView",
            )
            if (selectedCardTo != null && selectedCardFrom?.cardReferenceNo.equals(
                    selectedCardTo?.cardReferenceNo,
                    true,
                )
            ) {
                clearFields(true)
            }
            if (edAmount != null) {
                (edAmount?.widgetView as? DefaultInputWidget)?.applyProperties()
            }
        }
        chkIsC2CAlwd()
        handleCurrencySelector()
    }

    /**
     * Tapping the source card opens the picker for a new source, except in partial edit.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.llCardsView && !partiallyEditable) {
            toCardSelected = false
            openCardPicker(selectedCardFrom, null, "showAllCardsWithoutAvailablePurses", "")
        }
    }

    /**
     * vc_id is assigned before super.onCreate, so it is already set while the base class creates
     * the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = C2cTransfer::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        contentView = inflater.inflate(R.layout.fragment_c2c_transfer, container, false)
        return contentView
    }

    /**
     * The currency selector and the frequency selector report here by their keys. Currency changes are
     * ignored until a destination exists.
     */
    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        // A currency change shares the chosen symbol and code with the widgets and cache, then
        // requests a new conversion and re-applies the amount field's properties. Placeholder keys
        // mean the card had no symbol, so an empty symbol is stored instead.
        if (TAG_CURRENCY_SELECTOR.equals(selectorWidgetIdentifier, true)) {
            if (selectedCardTo == null) {
                return
            }
            if (DEFAULT_CURRENCY_SYMBOL_FROM.equals(
                    (
                        currencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedKey,
                    true,
                ) ||
                DEFAULT_CURRENCY_SYMBOL_TO.equals(
                    (
                        currencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedKey,
                    true,
                )
            ) {
                baseModuleCallBack.addWidgetSharedData(WidgetSource.altrnt_currency_symbol.value, "")
                CacheManager.getInstance().addWidgetData("currency_symbol", "")
            } else {
                baseModuleCallBack.addWidgetSharedData(
                    WidgetSource.altrnt_currency_symbol.value,
                    (
                        currencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedKey,
                )
                CacheManager.getInstance().addWidgetData(
                    "currency_symbol",
                    (
                        currencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedKey,
                )
            }
            baseModuleCallBack.addWidgetSharedData(
                WidgetSource.altrnt_currency_code.value,
                (
                    currencySelector?.widgetView as? SelectorInputWidget
                )?.selectedValue,
            )
            CacheManager.getInstance().addWidgetData(
                "currency_code",
                (
                    currencySelector?.widgetView as? SelectorInputWidget
                )?.selectedValue,
            )
            requestCurrencyConversion()
            (edAmount?.widgetView as? DefaultInputWidget)?.reApplyProperties()
        } else if (TAG_FREQUENCY_SELECTOR.equals(selectorWidgetIdentifier, true) &&
            frequencySelector != null
        ) {
            // Stores the frequency choice, then shows or hides the date field to match it.
            selectedFrequecy =
                KeyValuePair(
                    (
                        frequencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedKey,
                    (
                        frequencySelector?.widgetView as? SelectorInputWidget
                    )?.selectedValue,
                )
            showOrHideTransferDateField()
        }
    }

    /**
     * A running countdown is stopped before the fragment is destroyed.
     */
    override fun onDestroy() {
        if (timerExchangeRate != null && timerExchangeRate!!.isTimerRunning) timerExchangeRate?.stopCountDown()
        super.onDestroy()
    }

    /**
     * Applies an FnF account as destination; choosing the source's own reference clears the form
     * including the destination. isExternalCard "Y" (any case) sets isFnfCardSelected.
     * cardReffrenceNo is copied into cardReferenceNo for the code paths that read that field, and
     * buddyNick fills a missing holder name. No allowed-pair check runs here.
     */
    override fun onFnFCardSelected(buddyDao: BuddyDao?) {
        if (selectedCardFrom != null && selectedCardFrom?.cardReferenceNo.equals(buddyDao?.cardReffrenceNo, true)) {
            clearFields(true)
            return
        }
        isFnfCardSelected = "Y".equals(buddyDao?.isExternalCard, ignoreCase = true)
        selectedCardTo = buddyDao
        buddyDao?.cardReferenceNo = buddyDao?.cardReffrenceNo
        if (selectedCardTo?.cardHolderName == null) {
            selectedCardTo?.cardHolderName = (selectedCardTo as BuddyDao?)?.buddyNick
        }
        displayToCardInfo()
        handleCurrencySelector()
    }

    /**
     * When the screen becomes visible, the "clearForm" flag resets the form and drops any edited
     * transfer, and "partialC2CShareTransfer" turns on partial edit. clearForm is then set back to
     * false, so the reset happens once per request. partiallyEditable is only ever raised here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                C2cTransfer::class.java.simpleName,
            )
            moduleContainerCallback.updateBackGroundImage(true)
            if (moduleContainerCallback.getSharedObjData("clearForm") != null &&
                moduleContainerCallback.getSharedObjData(
                    "clearForm",
                ) as Boolean
            ) {
                clearFields(false)
                moduleContainerCallback.addSharedDataObj("shareTransfer", null)
                updatedTransaction = null
            }
            if (moduleContainerCallback.getSharedObjData("partialC2CShareTransfer") != null &&
                moduleContainerCallback.getSharedObjData(
                    "partialC2CShareTransfer",
                ) as Boolean
            ) {
                partiallyEditable = true
            }
            moduleContainerCallback.addSharedDataObj(
                "clearForm",
                false,
            )
            val parentLayout = contentView?.findViewById<ScrollView>(R.id.svView)
            parentLayout?.scheduleLayoutAnimation()
        } else {
            moduleContainerCallback.updateBackGroundImage(false)
        }
    }

    /**
     * Before the destination picker opens, toCardSelected is raised so the pick becomes the
     * destination, and the FnF picker is marked as used. If hide_primary_inctv_crds_c2c is "Y" and
     * no FnF accounts are cached, the FnF management screen opens instead.
     */
    override fun setSelectorWidgetListener(widgetId: String) {
        toCardSelected = true
        moduleContainerCallback.addData(
            "show_fnf_card_picker_vc",
            "Y",
        )
        val hidePrimChk = getAppProperty("hide_primary_inctv_crds_c2c")
        val al = ServiceLocator.getMCPCacheManager().buddies
        if ("Y" == hidePrimChk && (al == null || al.isEmpty())) {
            startManageFNF()
        } else {
            openCardPicker(selectedCardTo, selectedCardFrom, "showAllCards", "")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys shared with the review screen and used by the selector callbacks.
     * DEFAULT_CURRENCY_SYMBOL_FROM and DEFAULT_CURRENCY_SYMBOL_TO must match the placeholder keys
     * written in setCurrencyPicker.
     */
    companion object {
        private const val TAG_CURRENCY_SELECTOR = "currencySelector"
        private const val TAG_FREQUENCY_SELECTOR = "frequencySelector"
        const val TAG_SELECTED_FREQUENCY: String = "selectedFrequency"
        const val TAG_FROM_SELECTED_CARD: String = "selectedCardFrom"
        const val TAG_TO_SELECTED_CARD: String = "selectedCardTo"
        const val TAG_COMMENT: String = "comment"
        const val TAG_SELECTED_CURRENCY_CODE: String = "selected_currency_code"
        const val TAG_UPDATED_TRANSACTION: String = "updated_transaction"
        const val TAG_SELECTED_DATE: String = "selected_date"
        const val TAG_TRANSACTION_CODE: String = "transaction_code"
        const val DEFAULT_CURRENCY_SYMBOL_FROM: String = "dfltCurrencySymbolFrom"
        const val DEFAULT_CURRENCY_SYMBOL_TO: String = "dfltCurrencySymbolTo"

        /**
         * Payload keys read from the quote response when building the review data.
         */
        const val AMOUNT = "AMOUNT"
        const val TRNF_AMOUNT = "TRNF_AMOUNT"
    }
}
