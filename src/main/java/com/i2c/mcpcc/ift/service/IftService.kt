package com.i2c.mcpcc.ift.service

import com.i2c.mcpcc.interfundstransfer.response.IntrFundsTransferData
import com.i2c.mcpcc.interfundstransfer.response.VerifyIFT
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IftService {

    /** the card's transfer settings: its limit, whether another currency and comments are allowed */
    @FormUrlEncoded
    @POST("api/getIftTransferData")
    fun getIftTransferData(@Field("cardReferenceNo") cardReferenceNo: String?): Call<ServerResponse<IntrFundsTransferData>>

    /** checks the transfer (the form's "iftReqBean.*" values) and prices it; the server keeps it for the submit */
    @FormUrlEncoded
    @POST("api/verifyIft")
    fun verifyIft(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @FieldMap params: Map<String, String>
    ): Call<ServerResponse<VerifyIFT>>
}
