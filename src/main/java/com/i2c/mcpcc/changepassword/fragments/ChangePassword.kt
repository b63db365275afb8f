/*
 * Shows a change-password form, checks its three input fields against each other and against a
 * strength widget, then sends the request through ChangePasswordVM and reacts to the LiveData
 * result. onCreate gets the ViewModel and onCreateView inflates the layout. onActivityCreated then
 * binds the widgets, applies prelogin limits, initialises the ViewModel and attaches button
 * listeners, in that order. On success in the login-setup flow, a non-cancelable dialog is shown,
 * and closing it marks the top setup flag done and continues the flow; outside that flow the
 * module container moves on.
 */
package com.i2c.mcpcc.changepassword.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.changepassword.viewmodels.ChangePasswordVM
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.activities.AppControlsActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.PasswordWidget

/**
 * Widget fields stay null until initialize runs, and stay null if a view is missing or a cast
 * fails, so every use goes through safe calls.
 */
open class ChangePassword : MCPBaseFragment(), View.OnClickListener {

    protected var currentPassword: DefaultInputWidget? = null
    protected var newPassword: DefaultInputWidget? = null
    protected var confirmPassword: DefaultInputWidget? = null
    protected var btnChangePwd: ButtonWidget? = null
    protected var btnCancel: ButtonWidget? = null
    protected var passwordWidgetStrength: PasswordWidget? = null
    /**
     * Only read in onCreate: when true, vc_id is not set there, and setMenuVisibility later falls
     * back to "ChangePwd" if it is still null.
     */
    protected var isForceChange = false

    protected var vmChangePassword: ChangePasswordVM? = null


    private val mBtnSaveClickListener = IWidgetTouchListener {
        onSaveBtnClick()
    }

    private val mBtnCancelClickListener = IWidgetTouchListener {
        // Same rule as onLeftButtonClicked: cancelling during login setup logs out instead of
        // going back.
        if (Methods.isLoginSetupFlow()) {
            Methods.logout(activity)
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    /**
     * A null emission clears the form's values. A non-success response code falls through with no
     * action here beyond the hidden progress dialog.
     */
    private fun manageLiveDataResponse(response: ServerResponse<BaseModel>?) {
        if (response == null) {
            clearParametersValues(contentView as? ViewGroup)
            return
        }
        if (ResponseCodes.SUCCESS.code == response.responseCode) {
            CacheManager.getInstance().pwdExpireDays = null
            if (Methods.isLoginSetupFlow()) {
                val enforcePwdSuccessDialog = EnforcePwdSuccessDialog(requireContext())
                enforcePwdSuccessDialog.setCancelable(false)
                enforcePwdSuccessDialog.show()
                // Runs when the dialog is dismissed, which EnforcePwdSuccessDialog does from its
                // continue button.
                enforcePwdSuccessDialog.setOnDismissListener { di ->
                    if (Methods.isLoginSetupFlow()) {
                        // The flags object is read, its top flag marked done, and then written
                        // back to the locator before the flow continues.
                        val loginSetupFlags = ServiceLocator.getInstance().loginSetupFlags
                        loginSetupFlags.markTopFlagDone()
                        ServiceLocator.getInstance().loginSetupFlags = loginSetupFlags
                        MCPMethods.continueLoginSetupFlow(requireActivity(),this)
                    }
                }
            } else {
                moduleContainerCallback?.goNext()
            }
        }
    }


    protected fun initialize() {
        // The current-password view is optional in the layout and is checked first; the other five
        // lookups are dereferenced directly.
        var view = contentView.findViewById<View>(R.id.currentPassword)
        if (view != null) {
            currentPassword = contentView.findViewById<BaseWidgetView>(R.id.currentPassword)?.widgetView as? DefaultInputWidget
        }
        newPassword =
            contentView.findViewById<BaseWidgetView>(R.id.newPassword).widgetView as? DefaultInputWidget
        confirmPassword =
            contentView.findViewById<BaseWidgetView>(R.id.confirmPassword).widgetView as? DefaultInputWidget
        btnChangePwd =
            contentView.findViewById<BaseWidgetView>(R.id.changePwdSaveBtn).widgetView as? ButtonWidget
        btnCancel =
            contentView.findViewById<BaseWidgetView>(R.id.changePwdCancelBtn).widgetView as? ButtonWidget

        passwordWidgetStrength =
            contentView.findViewById<BaseWidgetView>(R.id.newPasswordStrength).widgetView as? PasswordWidget

        // Limits are applied only when prelogin info exists and each value is non-empty; otherwise
        // the widgets keep their layout properties.
        val preloginInfoResponse = ServiceLocator.getInstance().preloginInfoResponse
        preloginInfoResponse?.let {
            if (!BaseMethods.isNullOrEmptyString(it.newPasswordAlwdChars)) {
                currentPassword?.putPropertyValue(
                    PropertyId.ALLOWED_CHARACTER_SET.propertyId,
                    it.newPasswordAlwdChars
                )
                newPassword?.putPropertyValue(
                    PropertyId.ALLOWED_CHARACTER_SET.propertyId,
                    it.newPasswordAlwdChars
                )
                confirmPassword?.putPropertyValue(
                    PropertyId.ALLOWED_CHARACTER_SET.propertyId,
                    it.newPasswordAlwdChars
                )
            }
            if (!BaseMethods.isNullOrEmptyString(it.chUserPwdLength)) {
                currentPassword?.putPropertyValue(
                    PropertyId.MAX_LENGTH.propertyId,
                    it.chUserPwdLength
                )
                newPassword?.putPropertyValue(PropertyId.MAX_LENGTH.propertyId, it.chUserPwdLength)
                confirmPassword?.putPropertyValue(
                    PropertyId.MAX_LENGTH.propertyId,
                    it.chUserPwdLength
                )
            }
            // Only the current-password widget is asked to reapply its properties here.
            currentPassword?.reApplyProperties()
        }

        /**
         * Setting password strength widget to new password field widget
         */
        newPassword?.setPasswordWidget(passwordWidgetStrength)
    }

    /**
     * Widgets must be found before listeners attach. The ViewModel is initialised before the
     * listeners, which may observe it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        vmChangePassword?.init(requireContext())
        setupListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ViewModel is created before super.onCreate and is scoped to this fragment;
        // NewInstanceFactory builds it through a no-argument constructor.
        if (!isForceChange) vc_id = getString(R.string.ChangePassword)
        vmChangePassword = ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        )[ChangePasswordVM::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView =
            inflater.inflate(R.layout.change_password_v2, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        if (Methods.isLoginSetupFlow()) {
            Methods.logout(activity)
            return true
        }
        return super.onLeftButtonClicked()
    }

    override fun onResume() {
        super.onResume()
        if (Methods.isLoginSetupFlow()) {
            // While in login setup, the bottom menu is hidden after a 100 ms delay on the main
            // looper.
            Handler(Looper.getMainLooper()).postDelayed({
                (activity as AppControlsActivity?)!!.hideBottomMenu()
            }, 100)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // Gives navigation a default id when onCreate left vc_id unset.
            if (vc_id == null) vc_id = "ChangePwd"
            if (Methods.isLoginSetupFlow()) {
                Handler().postDelayed({
                    (activity as AppControlsActivity?)!!.hideBottomMenu()
                }, 100)
                // Parent navigation is updated only in the login-setup flow.
                moduleContainerCallback.updateParentNavigation(activity, vc_id)
            }
        }
    }

    protected open fun setupListeners() {
        btnChangePwd?.setTouchListener(mBtnSaveClickListener)
        btnCancel?.setTouchListener(mBtnCancelClickListener)
    }

    private fun onSaveBtnClick() {
        // The checks run in a fixed order: field validation, strength, confirmation match, then
        // difference from the current password. Because && short-circuits, a failing current field
        // leaves the other two unvalidated, so their errors do not show.
        if (currentPassword?.validate() == true && newPassword?.validate() == true && confirmPassword?.validate() == true) {
            // Only a strength result of exactly 100 passes; any other value, including null when
            // the widget is absent, shows message 10064 on the new-password field.
            if (passwordWidgetStrength?.validate(newPassword?.text) == 100) {
                // The match is case-sensitive, as passwords are.
                if (newPassword?.text.equals(confirmPassword?.text)) {
                    currentPassword?.let {
                        if (validatePassword(it.text, newPassword?.text))
                            updatePassword()
                    }
                } else {
                    confirmPassword?.showError(
                        BaseMethods.getMessages(
                            activity,
                            "10123"
                        )
                    )
                }
            } else {
                newPassword?.showError(BaseMethods.getMessages(activity, "10064"))
            }
        }
    }

    private fun updatePassword() {
        //Show dialog
        showProgressDialog()

        vmChangePassword?.apply {
            // The current password is sent as typed, while the new and confirm values are trimmed.
            // The match check above used the untrimmed text, so "abc " and "abc " match and "abc"
            // is sent.
            initiateChangePasswordRequest(
                currentPassword?.text,
                newPassword?.text?.trim(),
                confirmPassword?.text?.trim()
            )
        }
        // One observer, added on the first save, follows the view lifecycle. The progress dialog
        // is hidden on every emission, including null.
        vmChangePassword?.updatePasswordResponse?.takeUnless { it.hasObservers() }?.observe(
            viewLifecycleOwner,
            { serverResponse: ServerResponse<BaseModel>? ->
                hideProgressDialog()
                // The ViewModel keeps its data, so a new view after rotation gets a fresh observer
                // on its own first save.
                manageLiveDataResponse(serverResponse)
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The comparison ignores case, so current "Secret1" with new "secret1" is rejected with
     * message 12304 even though the two differ in case.
     */
    private fun validatePassword(currentPwd: String, newPwd: String?): Boolean {
        var validPassword = true
        if (currentPwd.equals(newPwd, ignoreCase = true)) {
            newPassword?.showError(BaseMethods.getMessages(activity, "12304"))
            validPassword = false
        }
        return validPassword
    }
}
