/*
 * Lets a user activate an account by entering a user id and, when the captcha is shown, solving
 * it. Once the activity is created, the fragment binds its widgets from the inflated layout, sets
 * up the captcha and attaches the button listeners. Continue gathers the captcha selections and
 * calls callLoadActivateUserService. That method validates the id, posts it together with any
 * captcha values, and on success stores the id and chains a second success call before moving to
 * the next module step. Each time the fragment becomes visible, it reapplies the email regex when
 * one is present, reinitializes the captcha and clears the input.
 */
package com.i2c.mcpcc.activateUser.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.activateUser.model.ActivateUserModel
import com.i2c.mcpcc.services.activateUser.ActivateUserService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.GenericErrorDialog
import com.i2c.mobile.base.listener.CaptchaWidgetCallback
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.CaptchaWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import java.util.concurrent.ConcurrentHashMap

class ActivateUser : MCPBaseFragment(), CaptchaWidgetCallback {

    private var edtUserId: DefaultInputWidget? = null
    private var btnActivateUserContinue: ButtonWidget? = null
    private var btnActivateUserCancel: ButtonWidget? = null
    private var captchaWidget: CaptchaWidget? = null

    /**
     * Map keys, not values: callLoadActivateUserService puts the trimmed id, the selected captcha
     * ids and the encrypted captcha verification id into the request map under these names.
     */
    private val userId: String = "userId"
    private val captchaItems = "userCaptchaItems"
    private val encCaptchaVerId = "encCaptchaVerId"


    /**
     * func to initialize captcha widget and set Listener.
     */
    private fun captchaInit() {
        captchaWidget?.apply {
            // The captcha is shown and loaded only when prelogin info is cached; otherwise it is
            // hidden, and its IS_VISIBLE property is set to "0" so the property matches the
            // visibility.
            if (AppManager.getCacheManager().preloginInfoResponse != null) {
                setCaptchaWidgetListener(this@ActivateUser)
                visibility = View.VISIBLE
                putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "1")
                // This progress dialog is hidden in onCaptchaLoaded, once loadCaptchaDetails
                // reports back through the listener set above.
                this@ActivateUser.showProgressDialog()
                resetCaptcha()
                loadCaptchaDetails("m_ActivateUser")
            } else {
                visibility = View.GONE
                putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
            }
        }

    }


    /**
     * This method is used to initialize all the views
     */
    private fun initializeViews() {
        // Each lookup casts the found view to BaseWidgetView and then its widgetView to the
        // concrete widget type; if either cast fails, the field stays null and later ?. calls on
        // it do nothing.
        edtUserId = (contentView.findViewById<View>(R.id.edtUserId) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        btnActivateUserContinue = (contentView.findViewById<View>(R.id.btnActivateUserContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnActivateUserCancel = (contentView.findViewById<View>(R.id.btnActivateUserCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget
        captchaWidget = (contentView.findViewById<View>(R.id.captchaWidget) as? BaseWidgetView)?.widgetView as? CaptchaWidget
        // captchaInit must run after captchaWidget is assigned, or it would see null and skip.
        captchaInit()
    }


    /**
     *This func is used to load captcha
     */
    private fun loadCaptcha() {
        // Unlike captchaInit, this reloads without resetting and without showing a progress
        // dialog; it is called after a failed activation request.
        captchaWidget?.apply {
            setCaptchaWidgetListener(this@ActivateUser)
            loadCaptchaDetails("m_ActivateUser")
        }
    }

    /**
     *This func is used to set the listeners
     */
    private fun setListeners() {
        btnActivateUserContinue?.setTouchListener(mBtnActivateUserContinueTouchListener);
        btnActivateUserCancel?.setTouchListener(mBtnActivateUserCancelTouchListener)
    }

    /**
     * This listener is called when continue button is clicked
     */
    private val mBtnActivateUserContinueTouchListener = IWidgetTouchListener {
        // With the captcha visible, the request is sent only when both the selected ids and the
        // encrypted id are non-empty; otherwise the tap sends nothing.
        if (captchaWidget?.visibility == View.VISIBLE) {
            captchaWidget?.apply {
                // The refresh flag is set to "Y" before the checks below, so it is stored even
                // when no request follows.
                this@ActivateUser.baseModuleCallBack?.addWidgetSharedData("refreshCaptchaOnActivateUserId", "Y")
                val selectedCaptchaIds = selectedIds
                val encryptedCaptchaId = encCaptchaId
                if (selectedCaptchaIds.isNullOrEmpty().not() && encryptedCaptchaId.isNullOrEmpty().not()) {
                    callLoadActivateUserService(selectedCaptchaIds, encryptedCaptchaId)
                }
            }
        } else {
            // A hidden captcha means the request carries only the user id.
            callLoadActivateUserService(null, null)
        }
    }

    /**
     * This listener is called when cancel button is clicked
     */
    private val mBtnActivateUserCancelTouchListener = IWidgetTouchListener {
        captchaWidget?.apply {
            // When the captcha is visible, the shared refresh flag becomes "N" before the back
            // stack is cleared.
            if (captchaWidget?.visibility == View.VISIBLE) {
                this@ActivateUser.baseModuleCallBack?.addWidgetSharedData("refreshCaptchaOnActivateUserId", "N")

            }
        }
        // Runs whether or not the captcha is visible.
        clearBackStackInclusive(null)

    }

    /**
     * This function shows the error dialog
     */
    private fun showErrorDialog() {
        val errorDialog = GenericErrorDialog(activity, RoomDataBaseUtil.getMessageText("13183"))
        errorDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is always built, but it is shown only while the activity exists and is not
        // finishing.
        if (activity != null && !activity!!.isFinishing) {
            errorDialog.show()
        }
    }


    /**
     * This service is used to activate the user
     */
    fun callLoadActivateUserService(selectedCaptchaIds: String?, selectedCaptchaVerId: String?) {
        // Captcha entries are added only when non-empty, so the map holds the user id plus zero,
        // one or two captcha entries; the checks also keep nulls out, which ConcurrentHashMap
        // would reject.
        val activateUserData = ConcurrentHashMap<String, String>()
        if (!selectedCaptchaIds.isNullOrEmpty()) {
            activateUserData[captchaItems] = selectedCaptchaIds
        }
        if (!selectedCaptchaVerId.isNullOrEmpty()) {
            activateUserData[encCaptchaVerId] = selectedCaptchaVerId
        }
        edtUserId?.apply {
            // A failed validation returns before any progress dialog or network call.
            if (!validate()) return
            activateUserData[userId] = text?.trim { it <= ' ' }.toString()
            val activateUserServices = AppManager.getServiceManager().getService(ActivateUserService::class.java)
            val callActivateUser = activateUserServices.activateUser(activateUserData)
            this@ActivateUser.showProgressDialog()
            callActivateUser.enqueue(object : RetrofitCallback<ServerResponse<ActivateUserModel>>(this@ActivateUser.activity) {

                // On failure, the error dialog is shown, the progress dialog is hidden and the
                // captcha is reloaded so the user can choose again.
                override fun showFailureError(responseCode: ResponseCodes?) {
                    this@ActivateUser.showErrorDialog()
                    this@ActivateUser.hideProgressDialog()
                    this@ActivateUser.loadCaptcha()
                }

                override fun onSuccess(responseObject: ServerResponse<ActivateUserModel>) {
                    this@ActivateUser.hideProgressDialog()
                    // The trimmed field value is read again after success and stored as "email"
                    // and as "userId" (read by ActivateUserSetNewPwd and the sign-in).
                    this@ActivateUser.moduleContainerCallback?.addData("email", edtUserId!!.text.trim { it <= ' ' }.toString())
                    this@ActivateUser.moduleContainerCallback?.addData("userId", edtUserId!!.text.trim { it <= ' ' }.toString())
                    // goNext happens only after this second call also succeeds.
                    this@ActivateUser.callLoadActivateUserSuccessService()
                }

            })
        }
    }

    /**
     * This service is on Activation Success
     */
    fun callLoadActivateUserSuccessService() {

        val activateUserServices = AppManager.getServiceManager().getService(ActivateUserService::class.java)
        val callActivateUser = activateUserServices.activateUserSuccess()
        // The progress dialog is shown again because the first call's onSuccess has just hidden
        // it.
        showProgressDialog()
        callActivateUser.enqueue(object : RetrofitCallback<ServerResponse<ActivateUserModel>>(activity) {

            // Unlike the first call, a failure here does not reload the captcha.
            override fun showFailureError(responseCode: ResponseCodes?) {
                this@ActivateUser.showErrorDialog()
                this@ActivateUser.hideProgressDialog()
            }

            override fun onSuccess(responseObject: ServerResponse<ActivateUserModel>) {
                this@ActivateUser.hideProgressDialog()
                this@ActivateUser.moduleContainerCallback?.goNext()
            }

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views must be bound before setListeners, which reads the button fields.
        initializeViews()
        setListeners()
    }

    override fun onCaptchaLoaded(isLoaded: Boolean) {
        hideProgressDialog()
        // A cached value keyed by the screen name decides whether the captcha is hidden after
        // loading: "1" hides it, while "0", "abc" or an empty or missing value leave it as it is;
        // isLoaded is not read.
        val isVisible = CacheManager.getInstance().getEncryptData("m_ActivateUser")
        if (!isVisible.isNullOrEmpty() && TextUtils.isDigitsOnly(isVisible)) {
            if (isVisible.toInt() != 0) {
                captchaWidget?.apply {
                    visibility = View.GONE
                    putPropertyValue(PropertyId.IS_VISIBLE.propertyId, "0")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        vc_id = ActivateUser::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored in contentView, from which initializeViews looks up every widget.
        contentView = inflater.inflate(R.layout.fragments_activate_user, container, false)
        return contentView
    }

    /**
     * Behaves like Cancel but never sets the captcha refresh flag.
     */
    override fun onLeftButtonClicked(): Boolean {
        clearBackStackInclusive(null)
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // edtUserId is null until onActivityCreated has run, so the regex step is skipped if
        // visibility arrives first.
        if (menuVisible) {
            moduleContainerCallback?.updateParentNavigation(getActivity(), ActivateUser::class.java.simpleName)
            if (edtUserId != null && ServiceLocator.getInstance().getPreloginInfoResponse() != null) {
                val regex = ServiceLocator.getInstance().getPreloginInfoResponse().emailRegex
                if (!regex.isNullOrEmpty()) {
                    edtUserId?.apply {
                        putPropertyValue(PropertyId.REGEX_ANDROID.propertyId, ServiceLocator.getInstance().getPreloginInfoResponse().emailRegex)
                        reApplyProperties()
                    }
                }
            }
            // On every show, the captcha is reset and reloaded and any earlier input is cleared.
            captchaInit()
            edtUserId?.clear()
        }
    }

    /**
     * Only delegates to the base class; the widget fields keep their references after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
