/*
 * A search screen for friends-and-family members by email, name (first and last), phone number or
 * account number, one medium at a time. onCreateView inflates the layout into contentView, and
 * onActivityCreated then binds the widgets and attaches the listeners. Each time the screen
 * becomes visible, setMenuVisibility reads flags from moduleContainerCallback's shared data to
 * decide which selectors to show and which one starts selected. A selector click runs
 * setInputField, which shows only the matching input fields. Search validates the visible fields,
 * sends the selected medium's values to FnfService, and on a non-empty result shares the list and
 * jumps to FnFSearchResults.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.friendsandfamily.response.SearchedBuddiesResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.SelectorButtonWidget

/**
 * Screen state lives in the widget references below, and setInputField and fetchSearchedFnFList
 * read it back through widget visibility and selection.
 */
class FnFSearchOptions : MCPBaseFragment() {

    private var emailSelectorButton: SelectorButtonWidget? = null
    private var profileSelectorButton: SelectorButtonWidget? = null
    private var phoneNumberSelectorButton: SelectorButtonWidget? = null
    private var accountNumberSelectorButton: SelectorButtonWidget? = null
    private var btnFnfSearch: ButtonWidget? = null
    private var btnFnfCancel: ButtonWidget? = null
    private var etEmailInputField: DefaultInputWidget? = null
    private var etFirstNameInputField: DefaultInputWidget? = null
    private var etLastNameInputField: DefaultInputWidget? = null
    private var etAccountNumberInputField: DefaultInputWidget? = null
    private var etPhoneNumberInputField: DefaultInputWidget? = null
    /**
     * Holds the user list from the last search that returned at least one entry; an empty or
     * missing list leaves the previous value in place.
     */
    private var searchedBuddiesList: List<SearchFnFDao>? = null


    /**
     * Empties all five inputs whether or not they are visible; setMenuVisibility calls it only
     * when the shared "clear_fields_data" flag is "Y".
     */
    private fun clearFieldsValue() {
        this.etEmailInputField?.setText("")
        this.etFirstNameInputField?.setText("")
        this.etLastNameInputField?.setText("")
        this.etAccountNumberInputField?.setText("")
        this.etPhoneNumberInputField?.setText("")
    }

    /**
     * Validation and the request both depend on the state setInputField left behind: visibility
     * decides which fields are validated, and selector selection decides which values are sent.
     */
    private fun fetchSearchedFnFList(pageNo: String) {
        val service = AppManager.getServiceManager().getService(FnfService::class.java)

        // Only visible fields are checked, in the order first name, last name, email, phone,
        // account, and the method stops silently at the first failure. A null widget has a null
        // visibility, so it never equals VISIBLE and is skipped.
        if (this.etFirstNameInputField?.visibility == View.VISIBLE &&
            this.etFirstNameInputField?.validate() != true
        ) {
            return
        } else if (this.etLastNameInputField?.visibility == View.VISIBLE &&
            this.etLastNameInputField?.validate() != true
        ) {
            return
        } else if (this.etEmailInputField?.visibility == View.VISIBLE &&
            this.etEmailInputField?.validate() != true
        ) {
            return
        } else if (this.etPhoneNumberInputField?.visibility == View.VISIBLE &&
            this.etPhoneNumberInputField?.validate() != true
        ) {
            return
        } else if (this.etAccountNumberInputField?.visibility == View.VISIBLE &&
            this.etAccountNumberInputField?.validate() != true
        ) {
            return
        } else {
            // A value goes to the request only when its selector is selected; every other medium
            // is sent as null. The trim lambda strips leading and trailing characters at or below
            // a space, so " Ann \t" is sent as "Ann".
            val call = service.searchBuddies(
                if (profileSelectorButton?.isSelected == true && this.etFirstNameInputField != null
                    && etFirstNameInputField?.text != null
                ) etFirstNameInputField?.text.toString().trim { it <= ' ' } else null,
                if (profileSelectorButton?.isSelected == true && this.etLastNameInputField != null
                    && etLastNameInputField?.text != null
                ) etLastNameInputField?.text.toString().trim { it <= ' ' } else null,
                if (emailSelectorButton?.isSelected == true && this.etEmailInputField != null
                    && etEmailInputField?.text != null
                ) etEmailInputField?.text.toString().trim { it <= ' ' } else null,
                if (phoneNumberSelectorButton?.isSelected == true && this.etPhoneNumberInputField != null
                    && etPhoneNumberInputField?.text != null
                ) etPhoneNumberInputField?.text.toString().trim { it <= ' ' } else null,
                if (accountNumberSelectorButton?.isSelected == true && this.etAccountNumberInputField != null
                    && etAccountNumberInputField?.text != null
                ) etAccountNumberInputField?.text.toString().trim { it <= ' ' } else null,
                pageNo
            )
            // These stored values ignore the selectors and depend only on non-empty text, so text
            // left in a hidden field is still recorded; the first name "  Ann " is stored as
            // "Ann", and an empty field stores null.
            this.moduleContainerCallback.addData(
                SELECTED_MEDIUM_FIRST_NAME,
                if (!this.etFirstNameInputField?.text.isNullOrEmpty()
                    && this.etFirstNameInputField != null
                    && etFirstNameInputField?.text != null
                ) etFirstNameInputField?.text.toString().trim { it <= ' ' } else null
            )
            this.moduleContainerCallback.addData(
                SELECTED_MEDIUM_LAST_NAME,
                if (!this.etLastNameInputField?.text.isNullOrEmpty()
                    && this.etLastNameInputField != null
                    && etLastNameInputField?.text != null
                ) etLastNameInputField?.text.toString().trim { it <= ' ' } else null
            )
            this.moduleContainerCallback.addData(
                SELECTED_MEDIUM_EMAIL,
                if (!this.etEmailInputField?.text.isNullOrEmpty()
                    && this.etEmailInputField != null
                    && etEmailInputField?.text != null
                ) etEmailInputField?.text.toString().trim { it <= ' ' } else null
            )
            this.moduleContainerCallback.addData(
                SELECTED_MEDIUM_PHONE_NUMBER,
                if (!this.etPhoneNumberInputField?.text.isNullOrEmpty()
                    && this.etPhoneNumberInputField != null
                    && etPhoneNumberInputField?.text != null
                ) etPhoneNumberInputField?.text.toString().trim { it <= ' ' } else null
            )
            // Unlike the four entries above, this one has no emptiness check, so an empty account
            // field stores an empty string rather than null.
            this.moduleContainerCallback.addData(
                SELECTED_MEDIUM_ACCOUNT_NUMBER,
                if (this.etAccountNumberInputField != null
                    && etAccountNumberInputField?.text != null
                ) etAccountNumberInputField?.text.toString().trim { it <= ' ' } else null
            )

            // The dialog opens only after validation has passed and the data is stored, so the
            // early returns above never leave it showing.
            showProgressDialog()
            call.enqueue(object :
                RetrofitCallback<ServerResponse<SearchedBuddiesResponse>>(this.activity) {
                // Hides the dialog before handing the code to the base callback's error handling.
                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(responseCode)
                }

                override fun onSuccess(result: ServerResponse<SearchedBuddiesResponse>?) {
                    hideProgressDialog()
                    val searchedBuddiesResponse: SearchedBuddiesResponse? = result?.responsePayload
                    // An empty or missing user list hides the dialog and does nothing else, so the
                    // user stays on this screen with the inputs unchanged.
                    if (searchedBuddiesResponse?.userList.isNullOrEmpty()) {
                        return
                    }

                    this@FnFSearchOptions.searchedBuddiesList =
                        searchedBuddiesResponse?.userList
                    // The list is shared under "searchResults" before the jump, so the results
                    // screen can read it when it opens.
                    moduleContainerCallback.addSharedDataObj(
                        "searchResults",
                        this@FnFSearchOptions.searchedBuddiesList
                    )
                    moduleContainerCallback.jumpTo(FnFSearchResults::class.java.simpleName)
                }
            })
        }
    }

    /**
     * Each view id points to a BaseWidgetView wrapper whose widgetView is the real widget. The as?
     * casts give null when an id is missing or the type differs, and later ?. calls then skip that
     * widget. contentView must already be inflated, so this runs from onActivityCreated.
     */
    private fun initializeViews() {
        emailSelectorButton =
            (contentView.findViewById<View>(R.id.emailSelectorButton) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget
        profileSelectorButton =
            (contentView.findViewById<View>(R.id.profileSelectorButton) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget
        accountNumberSelectorButton =
            (contentView.findViewById<View>(R.id.cardSelectorButton) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget
        phoneNumberSelectorButton =
            (contentView.findViewById<View>(R.id.mobileNumberSelectorButton) as? BaseWidgetView)?.widgetView as? SelectorButtonWidget
        btnFnfSearch =
            (contentView.findViewById<View>(R.id.btnFnFSearch) as? BaseWidgetView)?.widgetView as? ButtonWidget
        // The search button starts disabled and receives no enabling call in this class.
        btnFnfSearch?.setEnable(false)
        btnFnfCancel =
            (contentView.findViewById<View>(R.id.btnFnFcancel) as? BaseWidgetView)?.widgetView as? ButtonWidget
        etEmailInputField =
            (contentView.findViewById<View>(R.id.etFnfEmailAddress) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        etFirstNameInputField =
            (contentView.findViewById<View>(R.id.etFnfFirstName) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        etLastNameInputField =
            (contentView.findViewById<View>(R.id.etFnfLastName) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        etAccountNumberInputField =
            (contentView.findViewById<View>(R.id.etFnfCardNumber) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        etPhoneNumberInputField =
            (contentView.findViewById<View>(R.id.etFnfPhoneNumber) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
    }

    /**
     * Listener objects are passed here, so the listener properties must already be built; property
     * initializers run at construction, before onActivityCreated calls this.
     */
    private fun setListeners() {
        btnFnfSearch?.setTouchListener(this.mBtnFnFSearchTouchListener)
        btnFnfCancel?.setTouchListener(this.mBtnFnFCancelTouchListener)
        // setInputField also re-initialises the mandatory widgets, which rechecks the search
        // button's mandatory fields for the selector picked.
        emailSelectorButton?.setOnClickListener {
            setInputField(true, false, false, false)
            initMandatoryWidgets()
            buttonWgtCheckMandatoryFields()
        }
        profileSelectorButton?.setOnClickListener {
            setInputField(false, true, false, false)
        }
        accountNumberSelectorButton?.setOnClickListener {
            setInputField(false, false, true, false)
        }
        phoneNumberSelectorButton?.setOnClickListener {
            setInputField(false, false, false, true)
        }
    }

    /**
     * Every search starts from the first page.
     */
    private val mBtnFnFSearchTouchListener = IWidgetTouchListener {
        fetchSearchedFnFList(PAGE_NO_1)
    }

    /**
     * Cancel returns to the member list without clearing inputs; clearing happens only through the
     * shared flag in setMenuVisibility.
     */
    private val mBtnFnFCancelTouchListener = IWidgetTouchListener {
        moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeViews()
        setListeners()
    }

    /**
     * A profile selection shows both name fields. A null or false argument hides its field, but
     * only a non-null argument changes the selector's selected state, so null leaves the current
     * selection as it is. initMandatoryWidgets runs last, after every field's visibility has been
     * updated.
     */
    fun setInputField(isEmail: Boolean?, isProfile: Boolean?, isAccountNumber: Boolean?, isPhoneNumber: Boolean?) {
        etEmailInputField?.visibility = if (isEmail == true) View.VISIBLE else View.GONE
        etFirstNameInputField?.visibility = if (isProfile == true) View.VISIBLE else View.GONE
        etLastNameInputField?.visibility = if (isProfile == true) View.VISIBLE else View.GONE
        etAccountNumberInputField?.visibility = if (isAccountNumber == true) View.VISIBLE else View.GONE
        etPhoneNumberInputField?.visibility = if (isPhoneNumber == true) View.VISIBLE else View.GONE
        if (isEmail != null) {
            emailSelectorButton?.isSelected = (isEmail)
        }
        if (isPhoneNumber != null) {
            phoneNumberSelectorButton?.isSelected = (isPhoneNumber)
        }
        if (isAccountNumber != null) {
            accountNumberSelectorButton?.isSelected = (isAccountNumber)
        }
        if (isProfile != null) {
            profileSelectorButton?.isSelected = (isProfile)
        }
        initMandatoryWidgets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate so it is already in place when the base class's
        // onCreate runs.
        vc_id = FnFSearchOptions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept in contentView because initializeViews looks up the widgets there
        // later.
        contentView = inflater.inflate(R.layout.fragment_fnf_search_options, container, false)
        return contentView
    }

    override fun setMenuVisibility(isVisibleToUser: Boolean) {
        super.setMenuVisibility(isVisibleToUser)
        // The first setInputField call hides every input and deselects all four selectors before
        // the shared flags choose the starting medium.
        if (isVisibleToUser) {
            var option = ""
            setInputField(false, false, false, false)
            if (moduleContainerCallback.getWidgetSharedData("clear_fields_data") != null) {
                if ("Y".equals(
                        moduleContainerCallback.getWidgetSharedData("clear_fields_data"),
                        ignoreCase = true
                    )
                ) {
                    clearFieldsValue()
                }
            }
            // Setting the flag to "N" right after it is read means one "Y" request clears the
            // fields only once.
            moduleContainerCallback.addWidgetSharedData(
                "clear_fields_data",
                "N"
            )
            moduleContainerCallback.updateParentNavigation(getActivity(), javaClass.simpleName)
            controller().hideRightMenuBtn()
            controller().hideLeftMenuBtn()

            // The checks run in the order phone, account, name, email, and each match overwrites
            // option, so the last enabled medium becomes the default. With both "p" and "e" set,
            // option ends as "e" and email starts selected. This method only ever makes selectors
            // visible; it never hides them.
            if (PHONE_NO.equals(
                    moduleContainerCallback.getWidgetSharedData(
                        "phoneSearchOption"
                    ),
                    ignoreCase = true
                )
            ) {
                phoneNumberSelectorButton?.visibility = View.VISIBLE
                option = PHONE_NO
            }
            if (ACCOUNT_NO.equals(
                    moduleContainerCallback.getWidgetSharedData(
                        "accountNoSearchOption"
                    ),
                    ignoreCase = true
                )
            ) {
                accountNumberSelectorButton?.visibility = View.VISIBLE
                option = ACCOUNT_NO
            }
            if (NAME.equals(
                    moduleContainerCallback.getWidgetSharedData(
                        "nameSearchOption"
                    ),
                    ignoreCase = true
                )
            ) {
                profileSelectorButton?.visibility = View.VISIBLE
                option = NAME
            }
            if (EMAIL.equals(
                    moduleContainerCallback.getWidgetSharedData(
                        "emailSearchOption"
                    ),
                    ignoreCase = true
                )
            ) {
                emailSelectorButton?.visibility = View.VISIBLE
                option = EMAIL
            }
            // At most one argument is true. If no flag matched, option stays empty, all four
            // arguments are false, and every input stays hidden.
            setInputField(
                EMAIL.equals(option, ignoreCase = true),
                NAME.equals(option, ignoreCase = true),
                ACCOUNT_NO.equals(option, ignoreCase = true),
                PHONE_NO.equals(option, ignoreCase = true)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * A missing or wrongly typed "fnfConfig" object gives null, which fails the "Y" comparison and
     * leads to FnFList. Returning true reports that the click was handled.
     */
    override fun onLeftButtonClicked(): Boolean {
        if ("Y".equals(
                (this.moduleContainerCallback.getSharedObjData("fnfConfig") as? MiscBuddyParamBean)?.showAddExternalFnF,
                ignoreCase = true
            )
        ) {
            moduleContainerCallback.jumpTo(AddIntExtMember::class.java.simpleName)
        } else {
            moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        }
        return true
    }

    companion object {
        const val SELECTED_OPTION = "selectedOption"
        const val SELECTED_MEDIUM_FIRST_NAME = "selectedMediumFirstName"
        const val SELECTED_MEDIUM_LAST_NAME = "selectedMediumLastName"
        const val SELECTED_MEDIUM_EMAIL = "selectedMediumEmail"
        const val SELECTED_MEDIUM_PHONE_NUMBER = "selectedMediumPhoneNumber"
        const val SELECTED_MEDIUM_ACCOUNT_NUMBER = "selectedMediumAccountNumber"
        const val SELECTED_BUDDY_SEARCHED = "selectedBuddySearched"
        /**
         * The page number is sent as a string to the service.
         */
        const val PAGE_NO_1 = "1"
        /**
         * These single-letter codes are compared, ignoring case, against the shared search-option
         * flags in setMenuVisibility.
         */
        const val PHONE_NO = "p"
        const val ACCOUNT_NO = "c"
        const val NAME = "n"
        const val EMAIL = "e"
    }
}
