package com.i2c.mcpcc.network.services

import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The details of a card-to-card transfer, to repeat or edit it. */
interface TransferEditDetailsService {

    /** {transferId, [transferType], [isExternalCard]} */
    @POST("api/fetchTransferEditDetails")
    fun fetchTransferEditDetails(@Body params: Map<String, String?>): Call<ServerResponse<TransferEditDetailsModel>>
}
