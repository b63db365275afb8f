/*
 * Shows a dynamic contact form in one of two variants: a secure one when a user session exists and
 * a public one otherwise, as chosen by getVCID. After the activity is created, it seeds the widget
 * cache with the branding phone and the profile name and email. It then finds the form widgets by
 * tag, sets up the captcha for the public variant only, applies the email regex, and shows or
 * hides a call-by-phone button. Subjects are fetched when a card loads, unless the selector cache
 * already holds them, and the mapped pairs are cached under the subject key. Sending posts the
 * form parameters to the secure or public endpoint, then either opens the success screen or
 * handles the error by resetting the captcha or showing a failure dialog.
 */
package com.i2c.mcpcc.contactus.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.i2c.mcpcc.api.contactus.ContactUsService
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.contactus.response.ContactUsSubject
import com.i2c.mcpcc.contactus.response.MiscListOfDataResponse
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.listener.CaptchaWidgetCallback
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.CaptchaWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import retrofit2.Call

class ContactUs : DynamicFormFragment(), CaptchaWidgetCallback {
    private var mCaptchaWidget: BaseWidgetView? = null

    private var mSendBtn: BaseWidgetView? = null
    private var mCancelBtn: BaseWidgetView? = null
    private var mContactUsBtn: BaseWidgetView? = null
    private var mContainer: BaseWidgetView? = null
    private var mScrollView: ScrollView? = null
    private var mContactUsSubjectList: List<ContactUsSubject>? = null

    override fun getViewResId(): Int {
        return R.layout.fragment_contact_us_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // vc_id is assigned before super.onCreate, so the variant name is already set when the
        // base class's onCreate runs.
        vc_id = getVCID()

        super.onCreate(savedInstanceState)
    }

    /**
     * Returns "SecureContactUs" with a session, otherwise the class's simple name; initializeViews
     * compares against that simple name to decide whether the captcha is wired.
     */
    override fun getVCID(): String {
        return if (ServiceLocator.getCacheManager().userSession != null) {
            "SecureContactUs"

        } else ContactUs::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept in contentView so initializeViews can later find the scroll
        // view, phone button and container inside it.
        contentView = inflater.inflate(getViewResId(), container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The order matters: widget data is cached, the layout is set, and widgets are looked up
        // before setListeners runs, because setListeners reads mSendBtn and mCancelBtn, which
        // initializeViews assigns.
        cacheContactData()

        setManualDataFL(R.id.llMain)
        initializeViews()

        setListeners()

        //Call Fragment's Dynamic Form APIs
        initMandatoryWidgets()

    }

    /**
     * isLoading is true only while the subject request is in flight; onCaptchaLoaded reads it so
     * the captcha callback does not hide the progress dialog that belongs to that request.
     */
    private var isLoading = false
    private fun getContactUsSubject() {
        val cacheManager = AppManager.getCacheManager()

        val subjectList = cacheManager?.selectorDataSets?.get(mSubjectSelectorMapKey)

        // A non-empty list already cached under the subject key ends the method with no request;
        // an empty list, a missing entry or a non-list value falls through to a fetch.
        if (subjectList is List<*>) {
            //Selector Data list already available, no Need to fetch
            if(!subjectList.isNullOrEmpty()){
                return
            }
        }

        val contactUsService = AppManager.getServiceManager().getService(
            ContactUsService::class.java
        )
        var request: Call<ServerResponse<MiscListOfDataResponse>>? = null

        // The endpoint follows the session: secure subjects when a user session exists, public
        // subjects otherwise.
        if(ServiceLocator.getCacheManager().userSession != null) {
             request = contactUsService.getSecureContactUsSubjects()
        }
        else{
             request = contactUsService.getContactUsSubjects()
        }
        showProgressDialog()
        isLoading = true
        request?.enqueue(object :
            RetrofitCallback<ServerResponse<MiscListOfDataResponse>>(activity) {

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                isLoading = false
            }

            override fun onSuccess(serverResponse: ServerResponse<MiscListOfDataResponse>?) {

                hideProgressDialog()
                isLoading = false
                // Each ContactUsSubject is copied into a KeyValuePair carrying key, value and
                // showOtherOption, so three subjects become three pairs. Only a non-empty result
                // is cached, so an empty list leaves the cache unset and the next card load
                // fetches again.
                if (serverResponse?.responsePayload?.contactUsSubjectList != null) {
                    val subjectList = ArrayList<KeyValuePair>()
                    mContactUsSubjectList = serverResponse.responsePayload?.contactUsSubjectList
                    if(!mContactUsSubjectList.isNullOrEmpty()) {
                        for (item in mContactUsSubjectList!!) {

                            val keyValuePair = KeyValuePair()
                            keyValuePair.setKey(item.key)
                            keyValuePair.setValue(item.value)
                            keyValuePair.setShowOtherOption(item.showOtherOption)

                            subjectList.add(keyValuePair)
                        }
                        AppManager.getCacheManager().addSelectorDataSets(
                            mSubjectSelectorMapKey,
                            subjectList
                        )
                    }
                }
            }
        })

    }

    private fun cacheContactData() {
        // The branding phone is stored under "contact" only when it is non-empty.
        var phoneNo = ServiceLocator.getCacheManager()?.preloginInfoResponse?.mblBrandingVO?.phone

        if (!phoneNo.isNullOrEmpty()) {
            CacheManager.getInstance().addWidgetData(
                "contact",
                ServiceLocator.getCacheManager()?.preloginInfoResponse?.mblBrandingVO?.phone
            )
        }

        //Adding First name, last name, and email prefilled value if user in session.
        if (ServiceLocator.getCacheManager().userSession != null && AppSession.getInstance().userProfile != null) {

            if (!AppSession.getInstance().userProfile.firstName.isNullOrEmpty())
                CacheManager.getInstance().addWidgetData(
                    SECURE_CONTACT_US_FIRST_NAME,
                    AppSession.getInstance().userProfile.firstName
                )

            if (!AppSession.getInstance().userProfile.lastName.isNullOrEmpty())
                CacheManager.getInstance().addWidgetData(
                    SECURE_CONTACT_US_LAST_NAME,
                    AppSession.getInstance().userProfile.lastName
                )


            if (!AppSession.getInstance().userProfile.email.isNullOrEmpty())
                CacheManager.getInstance().addWidgetData(SECURE_CONTACT_US_EMAIL, AppSession.getInstance().userProfile.email)
        }
    }

    private fun initializeViews() {


        // Form widgets are located inside the dynamic form by the tag constants in the companion
        // object.
        val emailWidget = dynamicFormLayout?.findViewWithTag<BaseWidgetView>(TAG_EMAIL)

        mCaptchaWidget = dynamicFormLayout.findViewWithTag<BaseWidgetView>(TAG_CAPTCHA)
        // The captcha listener is registered and details for "m_ContactUs" are loaded only in the
        // public variant, that is, when no session existed at the time getVCID was called.
        if (!getVCID().isNullOrEmpty() && getVCID() == ContactUs::class.java.simpleName) {
            (mCaptchaWidget?.widgetView as? CaptchaWidget)?.setCaptchaWidgetListener(this)
            (mCaptchaWidget?.widgetView as? CaptchaWidget)?.loadCaptchaDetails("m_ContactUs")
        }
        mSendBtn = dynamicFormLayout?.findViewWithTag<BaseWidgetView>(TAG_SEND_BUTTON)
        mCancelBtn = dynamicFormLayout?.findViewWithTag<BaseWidgetView>(TAG_CANCEL_BUTTON)

        if (emailWidget?.widgetView != null) {
            // When the prelogin info carries an email regex, it is written as the REGEX_ANDROID
            // property and the input re-applies its properties so the new pattern takes effect.
            if (!ServiceLocator.getCacheManager().preloginInfoResponse.emailRegex.isNullOrEmpty()) {
                emailWidget.widgetView.putPropertyValue(
                    PropertyId.REGEX_ANDROID.propertyId,
                    ServiceLocator.getCacheManager().preloginInfoResponse.emailRegex
                )
                (emailWidget.widgetView as DefaultInputWidget).reApplyProperties()
            }
        }


        mScrollView = contentView.findViewById(R.id.ContactUsContainer)

        mContactUsBtn = contentView.findViewById(R.id.btnContactUs)
        mContainer = contentView.findViewById(R.id.contentContainer)
        // Button visibility and the hidden-screen list are handled after contentView lookups,
        // since both depend on views found here.
        handleContactUsBtnVisibility()


        handleLastScreen()
    }

    /**
     * The container and the phone button get 21 as their first and third margins and 0 as their
     * second; the last margin is 25 for the container and 110 for the button. Each value is scaled
     * by heightAdjustment with the fragment's context.
     */
    private fun applyNewMargins() {
        mContainer?.widgetView?.applyMargins(
            BaseMethods.heightAdjustment("21", this.context),
            0,
            BaseMethods.heightAdjustment("21", this.context),
            BaseMethods.heightAdjustment("25", this.context)
        )
        mContactUsBtn?.widgetView?.applyMargins(
            BaseMethods.heightAdjustment("21", this.context),
            0,
            BaseMethods.heightAdjustment("21", this.context),
            BaseMethods.heightAdjustment("110", this.context)
        )


    }

    /**
     * Opens the public menu item for the phone task in a web view activity; if the lookup returns
     * null, the click does nothing.
     */
    private val btnContactUsClickListener = View.OnClickListener {
        Methods.getPublicMenuItem(CONTACT_US_BY_PHONE_TASK_ID)?.let { viewClass ->
            BaseMethods.getWebViewActivity(context, viewClass)
        }
    }

    /**
     * Reads a comma-separated preference, so "A,B" becomes the list [A, B]. That list is stored as
     * the session's hidden VC list and the same VCs are removed from the module. A missing or
     * empty preference skips both steps.
     */
    private fun handleLastScreen() {
        val lastScreenVCs =
            Methods.getPreferenceString(activity, "contact_us_hidden_vc_list")
        if (!lastScreenVCs.isNullOrEmpty()) {
            val newList = ArrayList<String>()
            newList.addAll(lastScreenVCs.split(","))
            AppSession.getInstance().setHiddenVcList(newList)

            moduleContainerCallback.removeVCFromModule(newList)
        }
    }

    private fun handleContactUsBtnVisibility() {
        // The phone button is shown, given a click listener and re-margined only when the public
        // menu contains the phone task; otherwise it is removed from layout.
        if (Methods.checkPublicMenuForTaskID(CONTACT_US_BY_PHONE_TASK_ID)) {
            mContactUsBtn?.setVisibility(View.VISIBLE)
            mContactUsBtn?.setOnClickListener(btnContactUsClickListener)
            applyNewMargins()
        } else {
            mContactUsBtn?.setVisibility(View.GONE)
        }
    }

    private fun setListeners() {
        (mSendBtn?.widgetView as? ButtonWidget)?.setTouchListener(mSendBtnTouchListener)
        (mCancelBtn?.widgetView as? ButtonWidget)?.setTouchListener(mCancelBtnTouchListener)
    }

    private val mSendBtnTouchListener = IWidgetTouchListener {
        sendContactUsData()
    }

    private fun sendContactUsData() {

        val contactUsService = AppManager.getServiceManager().getService(
            ContactUsService::class.java
        )

        val params = getParametersValues()
        // An empty parameter set returns before any request is made or any progress dialog is
        // shown.
        if (params.isEmpty())
            return

        var request: Call<ServerResponse<String>>? = null

        // As with subjects, a session selects the secure send endpoint; without one, the public
        // endpoint is used.
        if (ServiceLocator.getCacheManager().userSession != null) {
            request = contactUsService.sendSecureContactUs(params)
        } else {
            request = contactUsService.sendContactUs(params)
        }

        showProgressDialog()
        request.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
            override fun onSuccess(stringServerResponse: ServerResponse<String>?) {

                hideProgressDialog()
                // Popping the back stack can throw IllegalStateException; catching it lets the
                // success screen still be added on top.
                try {
                    this@ContactUs.getActivity()?.supportFragmentManager?.popBackStack()
                } catch (e: IllegalStateException) {
                    e.localizedMessage
                }

                addFragmentOnTop("m_ContactUsSuccess")
            }

            override fun showFailureError(responseCode: ResponseCodes) {

                hideProgressDialog()
                // An IVV response shows the base error, then resets the captcha for "m_ContactUs",
                // re-registers this fragment as its listener and reloads it so the user can retry.
                if (ResponseCodes.IVV.code.equals(responseCode.code, true)) {
                    super.showFailureError(responseCode)
                    val captcha = mCaptchaWidget?.widgetView as? CaptchaWidget
                    captcha?.let {
                        Methods.resetCaptcha(it, "m_ContactUs")
                        it.setCaptchaWidgetListener(this@ContactUs)
                        it.loadCaptchaDetails()
                    }
                } else {
                    // For VFD, message text is cached under "contactInfo" before the failure
                    // dialog opens; any other code opens the same dialog without that text.
                    if (ResponseCodes.VFD.code.equals(responseCode.code, ignoreCase = true)) {
                        CacheManager.getInstance().addWidgetData(
                            SOURCE_CONTACT_FAILURE,
                            RoomDataBaseUtil.getMessageText("12540")
                        )
                    }
                    ContactUsFailure(this@ContactUs.activity).apply {
                        // The failure dialog cannot be dismissed by cancel; it closes only through
                        // its own button handling.
                        setCancelable(false)
                        this.show()
                    }
                }
            }


        })
    }

    private val mCancelBtnTouchListener = IWidgetTouchListener {
        onBackPressed()
    }

    override fun onCaptchaLoaded(isLoaded: Boolean) {
        if (!isLoading)
            // The progress dialog is hidden here only when no subject request is running.
            hideProgressDialog()
        // A missing encrypted value for "m_ContactUs" counts as 0 and leaves the captcha shown;
        // any non-zero number, such as "1", hides the view and sets IS_VISIBLE to "0".
        val captchaVisibility = CacheManager.getInstance().getEncryptData("m_ContactUs")
        val captchaVisibilityValue =
            if (captchaVisibility != null) captchaVisibility.toInt() else 0

        if (captchaVisibilityValue != 0) {
            //Hide captcha Widget

            mCaptchaWidget?.widgetView?.visibility = View.GONE
            mCaptchaWidget?.widgetView?.putPropertyValue(
                PropertyId.IS_VISIBLE.propertyId,
                "0"
            )
        }
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // Each time the fragment becomes visible, parent navigation is updated with the current
        // VCID and the form scrolls back to the top.
        if (visible) {
            moduleContainerCallback.updateParentNavigation(getActivity(), getVCID())
            mScrollView?.scrollTo(0, 0)
        }
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)

        // Subjects are requested on card load rather than when the view is created, so the cache
        // check in getContactUsSubject decides whether a network call happens.
        getContactUsSubject()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * These tags identify the email, captcha, send and cancel widgets within the dynamic form.
         */
        private const val TAG_EMAIL: String = "5"
        private const val TAG_CAPTCHA: String = "9"
        private const val TAG_SEND_BUTTON: String = "10"
        private const val TAG_CANCEL_BUTTON: String = "11"
        private const val CONTACT_US_BY_PHONE_TASK_ID = "m_ContactUsByPhone"
        /**
         * Public keys under which profile values are cached for prefilling the secure form.
         */
        const val SECURE_CONTACT_US_FIRST_NAME = "secureContact.firstName"
        const val SECURE_CONTACT_US_LAST_NAME = "secureContact.lastName"
        const val SECURE_CONTACT_US_EMAIL = "secureContact.email"

        private const val SOURCE_CONTACT_FAILURE = "contactInfo"
        /**
         * Selector cache key that is checked before the subject fetch and written after it.
         */
        private const val mSubjectSelectorMapKey = "ContactUsSubject"
    }

}
