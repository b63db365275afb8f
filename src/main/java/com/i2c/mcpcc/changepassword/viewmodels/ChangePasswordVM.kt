/*
 * A thin ViewModel that owns a ChangePasswordRepo and passes requests to it, exposing the
 * repository's LiveData as its response properties. init must be called first: until then,
 * requests are silently dropped and both response getters return null.
 */
package com.i2c.mcpcc.changepassword.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.changepassword.model.ForceChangePasswordResponse
import com.i2c.mcpcc.changepassword.repository.ChangePasswordRepo
import com.i2c.mobile.base.networking.response.ServerResponse

class ChangePasswordVM : ViewModel() {
    private var ctx: Context? = null
    private var changePasswordRepo: ChangePasswordRepo?=null

    /**
     * The getter reads the repository on each access, so it reflects whichever repository init
     * last created.
     */
    val updatePasswordResponse: MutableLiveData<ServerResponse<BaseModel>>?
        get() {
            return changePasswordRepo?.cpResponse
        }

    fun init(ctx: Context) {
        this.ctx = ctx
        // Calling init again replaces the repository, and observers attached to the old LiveData
        // get no further replies.
        this.changePasswordRepo = ChangePasswordRepo(ctx)

    }

    fun initiateChangePasswordRequest(
        currentPassword: String?,
        newPassword: String?,
        confirmPassword: String?
    ) {
        changePasswordRepo?.updatePassword(currentPassword, newPassword, confirmPassword)
    }

    fun initiateForceChangePasswordRequest(
        newPassword: String,
        confirmPassword: String
    ) {
        changePasswordRepo?.forceChangePassword(newPassword, confirmPassword)
    }


    val updatedForcePasswordResponse: MutableLiveData<ServerResponse<ForceChangePasswordResponse>>?
        get() {
            return changePasswordRepo?.cpForceResponse
        }
}
