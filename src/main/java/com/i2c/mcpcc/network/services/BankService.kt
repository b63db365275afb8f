package com.i2c.mcpcc.network.services

import com.i2c.mcpcc.manage_bank_account.response.PlaidAccountResponse
import com.i2c.mcpcc.manage_bank_account.response.PlaidViewResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/** Bank linking through Plaid; the action names the signed-in or the public service. */
interface BankService {

    /** a Plaid link token for the app of that package */
    @FormUrlEncoded
    @POST("api/{action}")
    fun getLinkToken(@Path("action") action: String, @Field("packageName") packageName: String): Call<ServerResponse<PlaidViewResponse>>

    /** links the accounts of a Plaid public token ({cardEnrllment.publicToken, cardEnrllment.cardProgramId}) */
    @FormUrlEncoded
    @POST("api/{action}")
    fun getAchAccounts(@Path("action") action: String, @FieldMap params: Map<String, String?>): Call<ServerResponse<List<PlaidAccountResponse>>>
}
