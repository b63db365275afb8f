/*
 * Runs a forced password change screen. It sets isForceChange before the parent ChangePassword
 * setup runs and inflates its own layout. setupListeners wires the save and cancel buttons and the
 * response observer. Save checks validity, strength and matching, then asks vmChangePassword to
 * send the values, and the reply returns through updatedForcePasswordResponse into
 * manageLiveDataResponse. On success in the login setup flow, a dialog appears whose dismissal
 * either logs out or moves the setup flow on. A failed or missing reply clears the entered values.
 */
package com.i2c.mcpcc.changepassword.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.changepassword.model.ForceChangePasswordResponse
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods

class ForceChangePwd : ChangePassword() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are assigned before super.onCreate, so they already hold these values while
        // the parent's onCreate runs.
        vc_id = ForceChangePwd::class.java.simpleName
        isForceChange = true
        super.onCreate(savedInstanceState)
    }
    private val mBtnSaveClickListener: IWidgetTouchListener= IWidgetTouchListener {
        // Each check runs only if the previous one passed, so at most one error message comes from
        // this listener.
        if(newPassword!!.validate())
        {
            if(confirmPassword!!.validate())
            {
                // The strength score must be exactly 100: a score of 80, for example, puts message
                // 10064 on the new password field and sends nothing.
                if(passwordWidgetStrength!!.validate(newPassword!!.text)==100)
                {
                    // A mismatch puts message 10123 on the confirm field rather than the new one.
                    if(newPassword!!.text==confirmPassword!!.text)
                    {
                        initiateUpdatePasswordRequest()
                    }
                    else
                    {
                        confirmPassword!!.showError(BaseMethods.getMessages(activity,"10123"))
                    }
                }
                else
                {
                    newPassword!!.showError(BaseMethods.getMessages(activity,"10064"))
                }
            }

        }
    }
    private val mBtnCancelClickListener: IWidgetTouchListener= IWidgetTouchListener {
        // During login setup, cancelling logs the user out instead of returning to a previous
        // screen.
        if (Methods.isLoginSetupFlow())
            Methods.logout(activity)
        else
            requireActivity().supportFragmentManager.popBackStack()

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // contentView is later cast to ViewGroup when the fields are cleared after a failed reply.
        this.contentView = inflater!!.inflate(
            R.layout.fragment_force_chngpwd,
            container,
            false
        )
        return contentView
    }

    private fun initiateUpdatePasswordRequest() {
        // The values are trimmed here and trimmed again in the repository, which gives the same
        // result.
        vmChangePassword?.initiateForceChangePasswordRequest(newPassword!!.text.toString().trim(),confirmPassword!!.text.toString().trim())
    }


    private fun manageLiveDataResponse(cpResp: ServerResponse<ForceChangePasswordResponse>?) {
        hideProgressDialog()
        // A null reply is what the repository posts on a network error, so errors and non-success
        // codes both reach the clearing branch.
        if (cpResp != null && ResponseCodes.SUCCESS.code == cpResp.responseCode) {
            val cpResponseModel = cpResp.responsePayload
            // A missing payload or flag counts as "N", so only "y" or "Y" leads to a logout after
            // the dialog.
            val isLoginRequired = cpResponseModel?.loginRequired ?: "N"
            var loginRequired = false
            if (!BaseMethods.isNullOrEmptyString(isLoginRequired) && isLoginRequired.equals(
                    "y",
                    ignoreCase = true
                )
            )
                loginRequired = true
            //clear password expiry if user have
            CacheManager.getInstance().setPwdExpireDays(null)
            // Outside the login setup flow, a successful reply only hides the progress dialog and
            // clears the expiry days.
            if (Methods.isLoginSetupFlow()) {
                val enforcePwdSuccessDialog =
                    EnforcePwdSuccessDialog(requireActivity())
                enforcePwdSuccessDialog.setCancelable(false)
                enforcePwdSuccessDialog.show()
                val finalLoginRequired = loginRequired
                enforcePwdSuccessDialog.setOnDismissListener { dialog ->
                    if (finalLoginRequired) {
                        Methods.logout(activity)
                    } else {
                        // The flow is checked again when the dialog is dismissed, not only when it
                        // was shown.
                        if (Methods.isLoginSetupFlow()) {
                            val loginSetupFlags = ServiceLocator.getInstance().getLoginSetupFlags()
                            // The updated flags are stored back before continuing, so the next
                            // step of the flow sees this step as done.
                            loginSetupFlags.markTopFlagDone()
                            ServiceLocator.getInstance().setLoginSetupFlags(loginSetupFlags)
                            MCPMethods.continueLoginSetupFlow(activity, this)
                        }
                    }
                }
            }
        } else
            clearParametersValues(contentView as ViewGroup)
    }

    private fun addObserverOnUpdatePassword() {
        // If vmChangePassword or its repository is not set up, no observer is attached and replies
        // never reach this screen.
        vmChangePassword?.updatedForcePasswordResponse?.observe(viewLifecycleOwner) { response ->
            manageLiveDataResponse(
                response
            )
        }
    }
    override fun setupListeners() {
        btnChangePwd!!.setTouchListener(mBtnSaveClickListener)
        btnCancel!!.setTouchListener(mBtnCancelClickListener)
        addObserverOnUpdatePassword()
    }

    /**
     * In the login setup flow, the left button logs out and reports the click as handled;
     * otherwise the parent decides.
     */
    override fun onLeftButtonClicked(): Boolean {
        if (Methods.isLoginSetupFlow()) {
            Methods.logout(activity)
            return true
        }
        return super.onLeftButtonClicked()

    }
}
