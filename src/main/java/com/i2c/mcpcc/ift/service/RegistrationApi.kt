package com.i2c.mcpcc.ift.service

import com.i2c.mcpcc.intrfndsransfer.fragments.datamodels.RegistrationStatusResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.POST

/** The signed-in user's registration for inter-funds transfers. */
interface RegistrationApi {

    /** whether the user is registered, and the registration fee */
    @POST("api/checkUserRegistration")
    fun checkUserRegistration(): Call<ServerResponse<RegistrationStatusResponse>>

    @POST("api/userRegistration")
    fun userRegistration(): Call<ServerResponse<RegistrationStatusResponse>>
}
