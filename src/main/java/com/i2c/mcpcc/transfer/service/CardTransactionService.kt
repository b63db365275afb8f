/*
 * Retrofit form-POST declarations; each returns a Call that the caller must execute or enqueue,
 * with the answer wrapped in ServerResponse.
 */
package com.i2c.mcpcc.transfer.service

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.model.SendMoneyHistoryResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The money a card sent: its history, page by page, and taking back a transfer nobody claimed. */
interface CardTransactionService {

    /**
     * pageNo selects the page, and pagination is passed through as text.
     */
    @FormUrlEncoded
    @POST("api/getSendMoneyHistory")
    fun getSendMoneyHistory(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("pagination") pagination: String,
        @Field("pageNo") pageNo: Int
    ): Call<ServerResponse<SendMoneyHistoryResponse>>

    /**
     * The transfer is identified by its debit trace audit number; the answer is a plain BaseModel.
     */
    @FormUrlEncoded
    @POST("api/reclaimTransfer")
    fun reclaimTransfer(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("debitTraceAuditNo") debitTraceAuditNo: Long?
    ): Call<ServerResponse<BaseModel>>
}
