/*
 * Final screen of activation. Its continue button builds a LoginRequest and hands it to
 * signInUser, inherited from LoginParentFragment, and the outcome comes back through
 * onLoginSuccess or onLoginFail. A successful login, like the left navigation button, clears the
 * back stack including this screen; a failed one is not handled here.
 */
package com.i2c.mcpcc.activateUser.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.login.fragment.LoginParentFragment
import com.i2c.mcpcc.login.model.LoginRequest
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class ActivateUserSuccess : LoginParentFragment() {

    var btnContinueSub: ButtonWidget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, the same order ActivateUserSetNewPwd uses.
        vc_id = ActivateUserSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragments_activate_user_success, container, false)
        return contentView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    fun initViews(){
        val btnSucessActivateClick = contentView.findViewById<View>(R.id.btnSuccessActivateUser)
        // Left null if the host view is not a BaseWidgetView, in which case no touch listener is
        // attached.
        btnContinueSub = if (btnSucessActivateClick is BaseWidgetView) btnSucessActivateClick.widgetView as? ButtonWidget else null

        btnContinueSub?.touchListener = btnContinueClickListener
    }

    var btnContinueClickListener = IWidgetTouchListener { v -> loginUser() }

    private fun loginUser(){

        var loginRequest = LoginRequest()
        // The login type is passed as the sum 100 + 1, giving 101.
        loginRequest.setLoginType(100 + 1)
        signInUser(loginRequest)
    }

    override fun onLoginSuccess(loginRequest: LoginRequest?) {
        closeModule()
    }

    fun closeModule(){
        clearBackStackInclusive(null)
    }

    /**
     * Overridden with no body and no super call, so a failed sign-in triggers nothing from this
     * method.
     */
    override fun onLoginFail(responseCode: ResponseCodes?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onLeftButtonClicked(): Boolean {
        closeModule()
        // Returning true after closing reports the press as handled.
        return true
    }

}
