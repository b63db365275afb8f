/*
 * Two POST calls end sessions: one takes no arguments, and the other names a single session by its
 * login serial number.
 */
package com.i2c.mcpcc.services.session

import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Ending the signed-in user's other sessions. */
interface ConcurrentSessionService {

    @POST("api/killAllSessions")
    fun killAllSessions(): Call<ServerResponse<Any>>

    @FormUrlEncoded
    @POST("api/killSession")
    fun killSession(@Field("loginSerialNo") loginSerialNo: String): Call<ServerResponse<Any>>
}
