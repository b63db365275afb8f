/*
 * Sends normal and forced password change calls through ChangePasswordService and publishes each
 * outcome to its own LiveData. Results use postValue, so they can be set from the callback thread.
 * An error posts null, which observers treat as failure. A success posts the server response,
 * including its response code, and stores the trimmed new password in AppSession. If the service
 * returns no call, nothing is sent and nothing is posted.
 */
package com.i2c.mcpcc.changepassword.repository

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.lifecycle.MutableLiveData
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.changepassword.model.ForceChangePasswordResponse
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.api.service.ChangePasswordService
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse

class ChangePasswordRepo(private val ctx: Context) : BaseObservable() {
    /**
     * Holds null after an error, otherwise the full server response from the normal change
     * request.
     */
    val cpResponse: MutableLiveData<ServerResponse<BaseModel>> = MutableLiveData()
    val cpForceResponse: MutableLiveData<ServerResponse<ForceChangePasswordResponse>> = MutableLiveData()


    /**
     * The current password is sent as given, while the new and confirm values are trimmed.
     */
    fun updatePassword(currentPassword: String?, newPassword: String?, confirmPassword: String?) {
        val call =
            AppManager.getServiceManager().getService(ChangePasswordService::class.java)
                .changePassword(currentPassword, newPassword?.trim(), confirmPassword?.trim())
        if (call != null) {
            call.enqueue(object : RetrofitCallback<ServerResponse<BaseModel>>(ctx) {
                override fun onError(errorCode: ResponseCodes) {
                    // Base error handling runs before null is posted to observers.
                    super.onError(errorCode)
                    cpResponse.postValue(null)
                }

                override fun onSuccess(serverData: ServerResponse<BaseModel>) {
                    cpResponse.postValue(serverData)
                    // keep the new password in the session
                    AppSession.setPassword(newPassword?.trim())
                }
            })
        }
    }

    fun forceChangePassword(newPassword: String, confirmPassword: String) {
        val call =
            AppManager.getServiceManager().getService(ChangePasswordService::class.java)
                .forceChangePassword(newPassword.trim(), confirmPassword.trim())
        if (call != null) {
            call.enqueue(object :
                RetrofitCallback<ServerResponse<ForceChangePasswordResponse>>(ctx) {
                override fun onError(errorCode: ResponseCodes) {
                    super.onError(errorCode)
                    cpForceResponse.postValue(null)
                }

                override fun onSuccess(serverData: ServerResponse<ForceChangePasswordResponse>) {
                    // The response code is not checked here; the fragment checks it when it reads
                    // this value.
                    cpForceResponse.postValue(serverData)
                    AppSession.setPassword(newPassword.trim())
                }
            })
        }
    }


}
