package com.i2c.mcpcc.services.activateUser

import com.i2c.mcpcc.activateUser.model.ActivateUserModel
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Activation of a user who has no password yet (before sign-in). */
interface ActivateUserService {

    /**
     * {userId, userCaptchaItems, encCaptchaVerId}: checks the user and the captcha; then
     * {userId, userPassword, userConfirmPassword[, externalCodeId, externalCode]}: sets the password.
     */
    @POST("api/activateUser")
    fun activateUser(@Body params: Map<String, String>): Call<ServerResponse<ActivateUserModel>>

    /** The checked user goes on to choose a password. */
    @POST("api/activateUserSuccess")
    fun activateUserSuccess(): Call<ServerResponse<ActivateUserModel>>
}
