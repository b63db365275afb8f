package com.i2c.mcpcc.cardpayment.services

import com.i2c.mcpcc.creditpayment.model.MakePaymentResponse
import com.i2c.mcpcc.model.TermsConditionResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Paying a credit card: what a payment may be made from and for, and its terms. */
interface PaymentService {

    /** the bank accounts to pay from, the amount options and whether the bulk payment has terms */
    @FormUrlEncoded
    @POST("api/makePayment")
    fun makePayment(
        @Field("isScheduled") isScheduled: String,
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("isAutoPay") isAutoPay: String
    ): Call<ServerResponse<MakePaymentResponse>>

    /** the terms and conditions shown at a location of the app (tncLocCode, e.g. "SC") */
    @FormUrlEncoded
    @POST("api/getTermsConditions")
    fun getTermsConditions(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("tncLocCode") tncLocCode: String
    ): Call<ServerResponse<TermsConditionResponse>>
}
