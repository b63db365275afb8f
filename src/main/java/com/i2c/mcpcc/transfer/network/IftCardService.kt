/*
 * Declares one Retrofit form POST, api/submit, which sends only the card reference number and
 * returns the answer as an IFTResp.
 */
package com.i2c.mcpcc.transfer.network

import com.i2c.mcpcc.interfundstransfer.response.IFTResp
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IftCardService {

    /** makes the card's transfer checked last by verifyIft */
    @FormUrlEncoded
    @POST("api/submit")
    fun submit(@Field("cardReferenceNo") cardReferenceNo: String?): Call<ServerResponse<IFTResp?>?>
}
