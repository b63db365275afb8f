package com.i2c.mcpcc.services.sendmoney

import com.i2c.mcpcc.sendmoney.response.HuntCustomerResponse
import com.i2c.mcpcc.sendmoney.response.SendMoneySuccessResponse
import com.i2c.mcpcc.sendmoney.response.SendReceiveMoneyOptionsResponse
import com.i2c.mcpcc.sendmoney.response.ServiceFeeResponse
import com.i2c.mcpcc.sendmoney.response.SocialMediaContactResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Send money: the ways to pick a recipient, the recipient lookup, the fee and the transfer itself. */
interface SendMoneyApi {

    /** {socialMediaRequest.accessToken, .socialMediaSiteName, .socialMediaAppName, .socialMediaUserId} -> the user's friends */
    @POST("api/socialMediaContacts")
    fun socialMediaContacts(@Body params: Map<String, String>): Call<ServerResponse<SocialMediaContactResponse>>

    /** the fee of a service (task id) for a card program */
    @FormUrlEncoded
    @POST("api/serviceFee")
    fun serviceFee(
        @Field("serviceCode") serviceCode: String?,
        @Field("cardProgramId") cardProgramId: String?
    ): Call<ServerResponse<ServiceFeeResponse>>

    /** the utility buttons of the recipient field (contacts, Facebook) */
    @POST("api/sendReceiveMoneyOptions")
    fun sendReceiveMoneyOptions(): Call<ServerResponse<SendReceiveMoneyOptionsResponse>>

    /** {sendReceiveMoney.emailAddress | .mobileNo | .sclMdia*, .sendMoneyOption} -> the matching customers; NRF when none */
    @POST("api/huntCustomer")
    fun huntCustomer(@Body params: Map<String, String?>): Call<ServerResponse<HuntCustomerResponse>>

    /** {cardReferenceNo, sendReceiveMoney.amount, .sendMoneyOption, recipient fields} -> debits amount and fee */
    @POST("api/sendMoney")
    fun sendMoney(@Body params: Map<String, String?>): Call<ServerResponse<SendMoneySuccessResponse>>
}
