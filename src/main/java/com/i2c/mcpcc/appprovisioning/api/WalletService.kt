package com.i2c.mcpcc.appprovisioning.api

import com.i2c.mcpcc.appprovisioning.model.Payload
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface WalletService {

    /** {cardReferenceNo, authToken}: the data that enrols the card in the phone (NFC) wallet. */
    @POST("api/getEnrollmentPayload")
    fun getEnrollmentPayload(@Body params: Map<String, String>): Call<ServerResponse<Payload>>
}
