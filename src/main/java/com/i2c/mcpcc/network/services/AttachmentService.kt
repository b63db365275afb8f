package com.i2c.mcpcc.network.services

import com.i2c.mcpcc.cardtobankfacelift.response.MiscListOfDataResponse
import com.i2c.mcpcc.model.AttachmentResponseData
import com.i2c.mcpcc.model.RecTransDetailDao
import com.i2c.mcpcc.model.TransferHistoryResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Transfer history: the transfers of a card, their attachments, and cancelling scheduled ones. */
interface AttachmentService {

    /** {recurringTrnsfrReqBean.chequeImageBinaryFileId, .cardReferenceNo, .transferId} -> the cheque image */
    @POST("api/getAttachment")
    fun getAttachment(@Body params: Map<String, String>?): Call<ServerResponse<AttachmentResponseData>>

    /** {reqLists, moduleCode} -> the lists asked for (FrequenciesList: the history periods) */
    @POST("api/getMiscListOfData")
    fun getMiscListOfData(@Body params: Map<String, String>): Call<ServerResponse<MiscListOfDataResponse>>

    /** the card's posted transfers: {recurringTrnsfrReqBean.cardReferenceNo, .recordFrom, [.ownerAchType, .transferFrequency, .fromDate, .toDate, .transStatus]} */
    @POST("api/getTransferHistory")
    fun getTransferHistory(@Body params: Map<String, String>): Call<ServerResponse<TransferHistoryResponse>>

    /** the card's scheduled transfers; the same parameters as getTransferHistory */
    @POST("api/fetchTransferHistory")
    fun fetchTransferHistory(@Body params: Map<String, String>): Call<ServerResponse<TransferHistoryResponse>>

    @FormUrlEncoded
    @POST("api/fetchRecTransDetail")
    fun fetchRecTransDetail(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("recurringTransId") recurringTransId: String?
    ): Call<ServerResponse<RecTransDetailDao>>

    /** cancels a recurring bank-to-card transfer */
    @FormUrlEncoded
    @POST("api/cancelRecurringTransfer")
    fun cancelRecurringTransfer(
        @Field("recurringTransId") recurringTransId: String?,
        @Field("transferId") transferId: String?
    ): Call<ServerResponse<String>>

    /** cancels a card-to-bank transfer */
    @FormUrlEncoded
    @POST("api/cancelAchTransfer")
    fun cancelAchTransfer(
        @Field("transferId") transferId: String?,
        @Field("ownerAchType") ownerAchType: String?
    ): Call<ServerResponse<String>>

    /** cancels a card-to-card transfer */
    @FormUrlEncoded
    @POST("api/cancelSingleTransfer")
    fun cancelSingleTransfer(
        @Field("transferId") transferId: String?,
        @Field("isExternalCard") isExternalCard: String?
    ): Call<ServerResponse<String>>
}
