/*
 * Shows a form for adding an external friends-and-family member, then checks and submits it to the
 * server. Each time the fragment becomes visible, it reads the shared config, rebuilds the dynamic
 * form and binds its widgets by view tag. Card-number typing drives two things: card-type
 * detection and a card-logo lookup by regex. The Continue button first sends the form values to
 * verifyFnf. Only when that succeeds does it send them, with the nickname added, to addFnf, which
 * saves the returned member list in the app session and opens the success screen. fnfConfig is the
 * shared state that decides which fields, terms and card regexes are used, so it must be loaded
 * before setUI runs.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.FnfAccountsResponse
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.registercard.response.TermsAndConditionsResponse
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.enums.CardTypeWithLogo
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.CardNumberUtil
import com.i2c.mobile.base.validation.InputWidgetValidator
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.HTMLWidget
import com.i2c.mobile.base.widget.SelectorInputWidget
import com.i2c.mcpcc.locator.ServiceLocator
import java.util.concurrent.ConcurrentHashMap

class AddExternalMember : DynamicFormFragment() {


    /**
     * Card-number input found by identifierStringCreditCardNumber; the text watcher, regex check
     * and logo display all go through it.
     */
    private var crediCardInputField: DefaultInputWidget? = null
    private var stateSelector: SelectorInputWidget? = null
    private var countrySelector: SelectorInputWidget? = null
    private var termsConditionWidget: HTMLWidget? = null
    private var nickNameField: DefaultInputWidget? = null
    /**
     * Config read from shared data in setMenuVisibility; a null value means no terms, no card
     * regexes and hidden address fields.
     */
    private var fnfConfig: MiscBuddyParamBean? = null
    /**
     * Address widgets found on the current screen. setAddressFields rebuilds it, and
     * showHideFields shows or hides it as one group.
     */
    private var addressFieldsList: MutableList<BaseWidgetView>? = mutableListOf()
    /**
     * View tags of dynamic form widgets, used with findViewWithTag and compared with selector
     * identifiers in onDataSelectorSelected.
     */
    private val identifierStringCreditCardNumber = "2"
    private val identifierStringAddress1 = "9"
    private val identifierStringAddress2 = "10"
    private val identifierStringCity = "11"
    private val identifierStringState = "12"
    private val identifierStringCountry = "13"
    private val identifierStringZipCode = "14"
    private val identifierStringExpiry = "3"
    private val identifierStringCvv = "4"
    /**
     * Names under which selector data sets are registered in the cache manager, for the country
     * and state selectors.
     */
    private val countriesSrc = "countries"
    private val countryStatesSrc = "states"
    /**
     * Text length at which card-type detection runs instead of the regex check; "4111" triggers
     * detection, and the next keystroke goes back to the regex path.
     */
    private val typeCheckLimit = 4

    /**
     * This function is used to display image corresponding to bin.
     */
    private fun handleSavedButtonState(imgId: Int?) {
        // The multi-state widget is made visible whatever imgId is. A null imgId leaves the logo
        // as it is, 0 clears and hides it, and any other value is loaded as a drawable resource.
        val multiStatesWidget = crediCardInputField?.getMultiStatesWidget()
        multiStatesWidget?.visibility = View.VISIBLE
        if (imgId != null) {
            if (imgId == 0) {
                crediCardInputField?.ivRightBottomImg?.setImageDrawable(null)
                crediCardInputField?.ivRightBottomImg?.visibility = View.GONE
            } else {
                crediCardInputField?.ivRightBottomImg?.setImageDrawable(
                    resources.getDrawable(
                        imgId
                    )
                )
                crediCardInputField?.ivRightBottomImg?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * This function is used to provide click operation on terms and conditions.
     */
    private fun htmlWidgetListener() {
        // Terms bytes come from the config; when they are absent the map stays empty and the
        // widget gets no "a-PDF" entry.
        val fileBytes = fnfConfig?.termsAndConditions
        val hashMap = ConcurrentHashMap<String, ByteArray>()
        if (fileBytes != null) {
            hashMap["a-PDF"] = fileBytes
        }
        // The callback runs when the terms HTML is clicked. Its list holds the link key at index 0
        // and the title at index 1, both as KeyValuePair.
        termsConditionWidget?.initData(hashMap) { bytesMap ->

            val item = DashboardMenuItem()
            // The menu item targets the file viewer task so that BaseMethods can return a
            // ModuleContainer to host it; any other result type becomes null and the click does
            // nothing.
            item.setWebViewTaskId("m_FileViewer")
            val webViewActivity =
                BaseMethods.getWebViewActivity(activity, item) as? ModuleContainer
            if (webViewActivity != null) {
                val key = (bytesMap?.get(0) as KeyValuePair?)?.value
                val title = (bytesMap!![1] as KeyValuePair).value
                // When the key is a URL it is only set as the item's menu URL; the fragment is
                // pushed on top only in the non-URL branch below.
                if (Methods.isUrl(key)) {
                    item.menuUrl = key
                } else {
                    // A key such as "a-PDF" passes both this check and the next one. The PDF bytes
                    // are then attached to the viewer, and the viewer is opened with the title.
                    if (key != null && key.contains("PDF") && hashMap.containsKey(key)) {
                        val response = TermsAndConditionsResponse()
                        if (fileBytes != null) {
                            response.setFileBytesDataMbl(fileBytes)
                            response.setFileName("termsConditions.fileName")
                            // The download flag and the file name and bytes are shared so the
                            // viewer can offer the file for saving; the response object carries
                            // the same bytes for display.
                            webViewActivity.addData("SHOW_DOWNLOAD", "Y")
                            moduleContainerCallback.addSharedDataObj(
                                "serverFileName", "termsConditions.fileName"
                            )
                            moduleContainerCallback.addSharedDataObj(
                                "fileData", fileBytes
                            )
                        }
                        webViewActivity.addSharedDataObj("PDF", response)
                    }
                    if (key != null && (key.contains("HTML") || key.contains("URL") || key.contains(
                            "PDF"
                        ))
                    ) {
                        webViewActivity.addData("TITLE", title)

                        addFragmentOnTop(webViewActivity)


                    }
                }
            }
        }
    }

    /**
     * The form is rebuilt every time the fragment becomes visible, so values entered earlier are
     * discarded. The config is fetched first because initUI reads it.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            fnfConfig = moduleContainerCallback.getSharedObjData("fnfConfig") as MiscBuddyParamBean?
            setUI()
        }
    }

    /**
     * The order matters: old views are removed, widgets are generated into llAddDetail, and only
     * then can initUI find them by tag.
     */
    private fun setUI() {
        dynamicFormLayout?.removeAllViews()
        setDynamicField(contentView.findViewById(R.id.llAddDetail))
        initMandatoryWidgets()
        initUI()
    }

    /**
     * Initialize the screen components
     */
    private fun initUI() {

        // The terms container must exist and have a first child; otherwise an exception is thrown
        // and the screen is not set up.
        val termsTextView = dynamicFormLayout?.findViewWithTag<ViewGroup>("16")
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup")

        termsConditionWidget =
            (contentView.findViewWithTag<View>("17") as? BaseWidgetView)?.getWidgetView() as? HTMLWidget

        val btnContinue =
            (dynamicFormLayout?.findViewWithTag<View>("18") as BaseWidgetView?)?.widgetView as? ButtonWidget
        val btnCancel =
            (dynamicFormLayout?.findViewWithTag<View>("19") as BaseWidgetView?)?.widgetView as? ButtonWidget
        stateSelector =
            (dynamicFormLayout?.findViewWithTag<View>(identifierStringState) as BaseWidgetView?)?.widgetView as? SelectorInputWidget
        countrySelector =
            (dynamicFormLayout?.findViewWithTag<View>(identifierStringCountry) as BaseWidgetView?)?.widgetView as? SelectorInputWidget


        nickNameField =
            (dynamicFormLayout?.findViewWithTag<View>("8") as BaseWidgetView?)?.widgetView as? DefaultInputWidget

        val termsTextViewWidget = (termsTextView.getChildAt(0)
            ?: throw NullPointerException("null cannot be cast to non-null type com.i2c.mobile.base.widget.BaseWidgetView")) as BaseWidgetView
        // The container and its widget are shown or hidden together, following the config's terms
        // flag.
        if (Methods.isFlagEnabled(fnfConfig?.showTermsAndConditions)) {
            termsTextView.visibility = View.VISIBLE
            showHideDynamicWidget(termsTextViewWidget, true)
        } else {
            termsTextView.visibility = View.GONE
            showHideDynamicWidget(termsTextViewWidget, false)
        }

        crediCardInputField =
            (contentView?.findViewWithTag<View>(identifierStringCreditCardNumber) as BaseWidgetView?)?.getWidgetView() as? DefaultInputWidget
        // The cached COUNTRIES data set is registered under countriesSrc so the country selector
        // can read its options.
        AppManager.getCacheManager().addSelectorDataSets(
            countriesSrc, AppManager.getCacheManager().getSelectorDataSet("COUNTRIES")
        )

        crediCardInputField?.setRightBottomImage()
        crediCardInputField?.showNeutralState()

        crediCardInputField?.edInputField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Empty Method
                BaseMethods.debugLogI("INFO", "Empty Method")
            }

            // Each keystroke clears any earlier error. At exactly typeCheckLimit characters, the
            // card type is shared ("A" for AMEX, "X" otherwise) and card formatting is applied; at
            // any other length the regex check updates the logo.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                crediCardInputField?.hideError()
                crediCardInputField?.multiStatesWidget?.visibility = View.VISIBLE
                val detectEnable = crediCardInputField?.getText()?.length == typeCheckLimit
                if (detectEnable) {
                    val cardType =
                        CardNumberUtil.findCardType(crediCardInputField?.getText()).name
                    if ("AMEX".equals(cardType, ignoreCase = true)) {
                        moduleContainerCallback.addWidgetSharedData("card_type", "A")
                    } else {
                        moduleContainerCallback.addWidgetSharedData("card_type", "X")
                    }
                    // The parent fragment is set before setCardFormat is called.
                    crediCardInputField?.setParentFragment(this@AddExternalMember)
                    crediCardInputField?.setCardFormat()
                } else {
                    validateAgainstRegex()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                //Empty Method
                BaseMethods.debugLogI("INFO", "Empty Method")
            }
        })
        // Address fields must be collected before showHideFields runs, since that method only acts
        // on this list.
        setAddressFields()
        // Calling onDataSelected with null on the country selector right after the form is built.
        countrySelector?.onDataSelected(null)


        // Visibility of the address fields is decided by the config's verification option.
        showHideFields(fnfConfig?.externalFnFVrfOpt)

        htmlWidgetListener()
        // Touch listeners are attached last, after the widgets and config they use are in place.
        btnContinue?.setTouchListener(mBtnContinueClickListener)
        btnCancel?.setTouchListener(mBtnCancelClickListener)
    }

    /**
     * Identifies all fields on screen related to address
     */
    private fun setAddressFields() {
        // Clearing first stops repeated setUI calls from piling up duplicate entries. A tag
        // missing from the screen is simply skipped.
        addressFieldsList?.clear()
        if (contentView.findViewWithTag<View>(identifierStringAddress1) != null) addressFieldsList?.add(
            contentView.findViewWithTag(
                identifierStringAddress1
            )
        )
        if (contentView.findViewWithTag<View>(identifierStringAddress2) != null) addressFieldsList?.add(
            contentView.findViewWithTag(
                identifierStringAddress2
            )
        )
        if (contentView.findViewWithTag<View>(identifierStringCity) != null) addressFieldsList?.add(
            contentView.findViewWithTag(
                identifierStringCity
            )
        )
        if (contentView.findViewWithTag<View>(identifierStringZipCode) != null) addressFieldsList?.add(
            contentView.findViewWithTag(
                identifierStringZipCode
            )
        )
        if (contentView.findViewWithTag<View>(identifierStringCountry) != null) addressFieldsList?.add(
            contentView.findViewWithTag(
                identifierStringCountry
            )
        )
        if (contentView.findViewWithTag<View>(identifierStringState) != null) addressFieldsList?.add(
            contentView.findViewWithTag(identifierStringState)
        )
    }


    /**
     * Only "A" shows the address group; any other value, including null, hides it. The expiry and
     * CVV widgets are hidden in every case.
     */
    private fun showHideFields(fnfOpts: String?) {
        if (fnfOpts == "A") {
            addressFieldsList?.let {
                for (i in it.indices) {
                    showHideDynamicWidget(it[i], true)
                }
            }

            showHideDynamicWidget(contentView.findViewWithTag(identifierStringExpiry), false)
            showHideDynamicWidget(contentView.findViewWithTag(identifierStringCvv), false)
        } else {

            addressFieldsList?.let {
                for (i in it.indices) {
                    showHideDynamicWidget(it[i], false)
                }
            }

            showHideDynamicWidget(contentView.findViewWithTag(identifierStringExpiry), false)
            showHideDynamicWidget(contentView.findViewWithTag(identifierStringCvv), false)
        }

        showHideDynamicWidget(contentView.findViewWithTag(identifierStringExpiry), false)
        showHideDynamicWidget(contentView.findViewWithTag(identifierStringCvv), false)
    }

    /**
     * Only a change on the country selector reloads states; other selectors get just the base
     * handling.
     */
    override fun onDataSelectorSelected(selectorWidgetIdentifier: String?) {
        super.onDataSelectorSelected(selectorWidgetIdentifier)
        if (identifierStringCountry == selectorWidgetIdentifier) {
            setStatesOfCountry(countrySelector?.selectedKey)
        }
    }

    /**
     * This function is responsible for setting states
     *
     * @param countryCode
     */
    private fun setStatesOfCountry(countryCode: String?) {
        // When the map is null or empty nothing changes. A country code not in the map passes null
        // to setStates, which disables the state selector.
        val countryStateMap = CacheManager.getInstance()?.getCountryStateMap()
        if (!countryStateMap.isNullOrEmpty()) {
            setStates(countryStateMap[countryCode])
        }
    }

    /**
     * This function is responsible for setting states.
     *
     * @param countryStates
     */
    fun setStates(countryStates: List<KeyValuePair?>?) {
        // The state data set is replaced only when a list is given, so a null list leaves the
        // previous states registered.
        countryStates?.let {
            AppManager.getCacheManager().addSelectorDataSets(countryStatesSrc, it)
        }
        if (stateSelector == null) return

        // With states available, the selector is cleared and made selectable. Otherwise it is
        // cleared, locked, and filled with the shared "mblState" value for free-text display.
        if (countryStates != null && countryStates.isNotEmpty()) {
            stateSelector?.clearSelection()
            stateSelector?.onDataSelected(null)
            stateSelector?.changeSelectableState(true)
        } else {
            stateSelector?.clearSelection()
            stateSelector?.changeSelectableState(false)
            stateSelector?.setText(moduleContainerCallback.getData("mblState"))
        }
    }

    /**
     * This function is responsible for getting the cc number and then stripping off spaces and selecting last character form it.
     * It gets corresponding regex against last character
     *
     */
    private fun validateAgainstRegex() {
        // Spaces added by card formatting are stripped before matching. Example: "4111 1" becomes
        // "41111", so the last character '1' is used as the map key.
        val text = (crediCardInputField?.text)?.replace(" ", "")
        // With no config or no digits, the logo is cleared and nothing is matched.
        if (fnfConfig == null || text?.isEmpty() == true) {
            handleSavedButtonState(0)
            return
        }
        val selectedCharacter = text?.last()
        val cardsRegexList = fnfConfig?.dynamicCreditCardStrtNoRegexMap
        crediCardInputField?.showSpecialState()
        // Regexes for that character are tried in order. The first match sets the logo and
        // returns; each failed regex clears the logo, so no match leaves it hidden.
        if (cardsRegexList != null && cardsRegexList.isNotEmpty()) {
            val responseValue = cardsRegexList[selectedCharacter.toString()]
            if (responseValue != null && responseValue.isNotEmpty()) {
                for (value in responseValue) {
                    val matched = InputWidgetValidator.isValidRegex(value.creditCardNoRegex, text)
                    if (matched) {
                        var id = CardTypeWithLogo.getEnum(value.creditCardType)
                        // For type "V", the visa debit drawable replaces the id given by
                        // CardTypeWithLogo.
                        if ("V".equals(value.creditCardType, ignoreCase = true)) {
                            id = R.drawable.ic_visa_debit
                        }
                        BaseMethods.debugLogE("AMEX_CARD", value.creditCardType)
                        if ("AMEX".equals(value.creditCardType, ignoreCase = true)) {
                            BaseMethods.debugLogE("AMEX_CARD", "found")
                        }
                        handleSavedButtonState(id)
                        return
                    } else {
                        handleSavedButtonState(0)
                    }
                }
            } else {
                handleSavedButtonState(0)
            }
        }
    }

    /**
     * Same container id that setUI passes to setDynamicField.
     */
    override fun getViewResId(): Int {
        return R.id.llAddDetail
    }

    /**
     * Collects the form parameters, drops empty ones, marks the request as External, sets terms
     * acceptance from the config flag, and starts verification.
     */
    private val mBtnContinueClickListener: IWidgetTouchListener =
        IWidgetTouchListener { view ->
            var fnfParams = getParametersValues()

            /* Remove param having null value */
            for ((key, value) in fnfParams.toMap()) {
                // Looping over a snapshot made by toMap lets entries be removed from the live map
                // during the loop. For example, {"a":"x","b":""} becomes {"a":"x"}.
                if (value == null || value.isEmpty()) {
                    fnfParams.remove(key)
                }
            }

            fnfParams["appReqBean.fnfType"] = "External"
            // Acceptance is sent as "Y" whenever the terms section is enabled in the config and
            // "N" otherwise; it does not read any widget state.
            if (Methods.isFlagEnabled(fnfConfig?.showTermsAndConditions)) {
                fnfParams["appReqBean.isTermsAccepted"] = "Y"
            } else {
                fnfParams["appReqBean.isTermsAccepted"] = "N"
            }
            verifyFnF(fnfParams)
        }

    private fun verifyFnF(params: MutableMap<String, String?>) {
        val serviceCall = AppManager.getServiceManager().getService(FnfService::class.java)
            .verifyFnf(params)
        // The progress dialog opened here stays up through both calls. It is hidden by this
        // onError or by either addFnF callback.
        showProgressDialog()
        serviceCall.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
            override fun onError(responseCode: ResponseCodes?) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(serverResponse: ServerResponse<String>?) {
                // Only a non-null verification response moves on to addFnF, passing the same
                // parameter map.
                if (serverResponse != null) {
                    addFnF(params)
                }
            }
        })
    }

    fun addFnF(params: MutableMap<String, String?>?) {
        // The nickname is added only at this step, so verifyFnf does not get it from here.
        params?.put(
            "appReqBean.fnfNick",
            nickNameField?.text?.toString()
        )

        val serviceCall = AppManager.getServiceManager().getService(FnfService::class.java)
            .addFnf(params)
        serviceCall.enqueue(object : RetrofitCallback<ServerResponse<FnfAccountsResponse>>(
            activity
        ) {
            override fun onSuccess(serverResponse: ServerResponse<FnfAccountsResponse>?) {

                hideProgressDialog()
                // The returned member list replaces the session's buddies before the search below,
                // which reads the session list through the payload's indices.
                if (serverResponse?.getResponsePayload() != null) {
                    val mSession = ServiceLocator.getAppSession()
                    mSession.buddies = serverResponse.getResponsePayload()?.fnfAccounts
                    baseModuleCallBack.addWidgetSharedData(
                        "\$MemberName\$",
                        nickNameField?.text
                    )

                    var selectedBuddy: BuddyDao? = null
                    if (serverResponse.getResponsePayload()
                            ?.fnfAccounts != null && serverResponse.getResponsePayload()
                            ?.fnfAccounts!!.isNotEmpty()
                    ) {
                        for (i in serverResponse.getResponsePayload()?.fnfAccounts!!.indices) {
                            // The first member whose nickname matches the entered one, ignoring
                            // case, is chosen. If none matches, selectedBuddy stays null and is
                            // still shared.
                            if (ServiceLocator.getAppSession().buddies[i].buddyNick.equals(
                                    nickNameField?.text,
                                    ignoreCase = true
                                )
                            ) {
                                selectedBuddy =
                                    ServiceLocator.getAppSession().buddies[i]
                                break
                            }
                        }
                    }
                    moduleContainerCallback.addSharedDataObj(
                        "selectedBuddy",
                        selectedBuddy
                    )
                    // The fromExternal flag and selectedBuddy are shared before jumping, so the
                    // success screen can read them.
                    moduleContainerCallback.addSharedDataObj("fromExternal", true)

                    moduleContainerCallback.jumpTo(
                        AddfnFSuccess::class.java.simpleName
                    )
                }
            }

            override fun onError(responseCode: ResponseCodes?) {
                super.onError(responseCode)
                hideProgressDialog()
            }
        })
    }

    /**
     * Cancel goes back to the member-type screen without calling any service.
     */
    private val mBtnCancelClickListener =
        IWidgetTouchListener { view ->
            moduleContainerCallback.jumpTo(
                AddIntExtMember::class.java.simpleName
            )
        }

    override fun getVCID(): String {
        // vc_id is set on every call as well as in onCreate, so it always holds this class's
        // simple name.
        vc_id = AddExternalMember::class.java.simpleName
        return vc_id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The identifier is set before super.onCreate, so it is already in place when the base
        // class's creation runs.
        vc_id = AddExternalMember::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The layout is not attached to the container. contentView is kept because later tag
        // lookups search it.
        contentView =
            inflater.inflate(R.layout.fragment_add_ext_fnf_detail, container, false)
        return contentView
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
