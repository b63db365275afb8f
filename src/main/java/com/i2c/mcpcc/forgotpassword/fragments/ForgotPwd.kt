package com.i2c.mcpcc.forgotpassword.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.api.ApiService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogManager
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget

/**
 * Forgot password: the user id and the email address on file, and the new password twice. The
 * server checks the details and sets the password; a refusal goes on to ForgotPwdFailure with the
 * server's message, a reset says so and returns to the sign-in screen.
 */
class ForgotPwd : MCPBaseFragment() {

    /** request key -> its input */
    private val inputIds = mapOf("userId" to R.id.etForgotPwdUserId, "email" to R.id.etForgotPwdEmail,
        "userPassword" to R.id.etForgotPwdPassword, "userConfirmPassword" to R.id.etForgotPwdConfirmPassword)

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = ForgotPwd::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_forgot_pwd, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ((contentView.findViewById<View>(R.id.btnForgotPwdReset) as BaseWidgetView).widgetView as ButtonWidget)
            .setTouchListener { resetPassword() }
    }

    private fun input(id: Int) = (contentView.findViewById<View>(id) as BaseWidgetView).widgetView as DefaultInputWidget

    private fun resetPassword() {
        // Each field shows its own message, so all are validated before returning.
        if (inputIds.values.map { input(it).validate() }.contains(false)) return
        val request = inputIds.mapValues { input(it.value).text }
        showProgressDialog()
        AppManager.getServiceManager().getService(ApiService::class.java).forgotPassword(request)
            .enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {
                override fun onSuccess(response: ServerResponse<String>?) {
                    hideProgressDialog()
                    DialogManager.showDialog(activity, RoomDataBaseUtil.getMessageText("29015")) { clearBackStackInclusive(null) }
                }

                override fun showFailureError(responseCode: ResponseCodes?) {
                    hideProgressDialog()
                    // Read by ForgotPwdFailure when it shows.
                    moduleContainerCallback.addData("errorMessage", responseCode?.description)
                    moduleContainerCallback.goNext()
                }
            })
    }
}
