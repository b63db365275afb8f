package com.i2c.mcpcc.network.service

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Pays several cards at once. */
interface BulkPaymentService {

    /** pays the primary card's supplementary cards (bulkPaymentReqInfo.makePaymentRequestInfos[i].* in the map) */
    @FormUrlEncoded
    @POST("api/makeBulkPayment")
    fun makeBulkPayment(
        @Field("cardReferenceNo") primaryCardReferenceNo: String?,
        @FieldMap payments: Map<String, String?>,
        @Field("shwTrmCndtionsBulkPmt") showTermsConditions: String?
    ): Call<ServerResponse<BaseModel>>
}
