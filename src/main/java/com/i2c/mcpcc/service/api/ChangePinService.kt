package com.i2c.mcpcc.service.api

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** A card's PIN: checking the current one and setting a new one (the form's values and the card reference). */
interface ChangePinService {

    @POST("api/verifyCurrentPin")
    fun verifyCurrentPin(@Body params: Map<String, String?>): Call<ServerResponse<BaseModel>>

    /** oldPin is left out after a forgotten PIN was verified. */
    @POST("api/changePin")
    fun changePin(@Body params: Map<String, String?>): Call<ServerResponse<BaseModel>>
}
