/*
 * Builds the sign-in screen from its layout and wires the sign-in button and eight pre-login
 * links. A tap on sign-in validates both fields and sends a LoginRequest with login type 100
 * through signInUser. On success the screen records a preference for the splash screen, and both
 * outcomes clear the password field while the user id stays as typed.
 */
package com.i2c.mcpcc.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.login.fragment.LoginParentFragment
import com.i2c.mcpcc.login.model.LoginRequest
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget

/**
 * The sign-in screen: user id and password, each checked by its own widget's rules, then signed
 * in through LoginParentFragment. A refusal leaves the user here with the server's message.
 */
class Login : LoginParentFragment() {

    /**
     * Both fields are null until onActivityCreated finds the widgets; signIn reads them through
     * safe calls, so a missing widget counts as failed validation and nothing is sent.
     */
    private var userIdInput: DefaultInputWidget? = null
    private var passwordInput: DefaultInputWidget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The id is set before super.onCreate so it is already in place when the base class's
        // onCreate runs.
        vc_id = Login::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in the base class field, because onActivityCreated looks every widget up in this
        // view.
        contentView = inflater.inflate(R.layout.fragment_login, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each BaseWidgetView wraps the real widget; the cast throws ClassCastException if the
        // layout puts another widget type behind the id.
        userIdInput = (contentView.findViewById<View>(R.id.etUserId) as BaseWidgetView).widgetView as DefaultInputWidget
        passwordInput = (contentView.findViewById<View>(R.id.etPassword) as BaseWidgetView).widgetView as DefaultInputWidget
        val btnSignIn = (contentView.findViewById<View>(R.id.btnSignIn) as BaseWidgetView).widgetView as ButtonWidget
        btnSignIn.setTouchListener(signInClickListener)
        // The modules open before sign-in, each behind its link.
        mapOf(R.id.btnActivateUser to "m_ActivateUser", R.id.btnPublicContactUs to "m_ContactUs",
            R.id.btnPublicPhoneNumbers to "m_ContactUsPhoneNumber", R.id.btnPublicPostalAddress to "m_ContactUsPostalAddress",
            R.id.btnAboutUs to "m_AboutUs", R.id.btnGiftCard to "m_GiftCardDetail", R.id.btnCardEnrollment to "m_CardEnrollment",
            R.id.btnForgotPwd to "m_ForgotPwd").forEach { (id, taskId) ->
            ((contentView.findViewById<View>(id) as BaseWidgetView).widgetView as ButtonWidget).setTouchListener {
                addFragmentOnTop(BaseMethods.getFragmentForTaskId(activity, taskId, false))
            }
        }
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener exists before
     * onActivityCreated sets it on the button.
     */
    private val signInClickListener = IWidgetTouchListener { signIn() }

    private fun signIn() {
        // Both fields show their own message, so both are validated before returning.
        val userIdValid = userIdInput?.validate() ?: false
        val passwordValid = passwordInput?.validate() ?: false
        // Example: an empty user id and a valid password give false and true, so the request is
        // not sent, but both fields have already shown their checks.
        if (!userIdValid || !passwordValid) return

        val loginRequest = LoginRequest()
        loginRequest.userId = userIdInput?.text
        loginRequest.password = passwordInput?.text
        // 100 is the type this screen sends; LoginRequest's own note gives 101 for a sign-in right
        // after activation.
        loginRequest.loginType = 100
        // signInUser fills in the device id when none is set, and answers through onLoginSuccess
        // or onLoginFail.
        signInUser(loginRequest)
    }

    override fun onLoginSuccess(loginRequest: LoginRequest?) {
        // Read by the splash screen on the next start (with hide_prelgn_aftr_sucsful_lgn).
        Methods.writePreference(activity, "skipLoginIntroScreen", "Y")
        // The password is cleared on success as well as on failure, so the field holds no password
        // once the answer is handled.
        passwordInput?.clear()
    }

    override fun onLoginFail(responseCode: ResponseCodes?) {
        passwordInput?.clear()
    }
}
