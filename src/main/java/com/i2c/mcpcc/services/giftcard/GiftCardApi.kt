package com.i2c.mcpcc.services.giftcard

import com.i2c.mcpcc.giftcard.models.GiftCardBalanceResponse
import com.i2c.mcpcc.giftcard.models.GiftCardVerificationResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Gift card look-up: how a card is verified, its balance, its activity pages. */
interface GiftCardApi {

    /** how the verification screen asks for the card (verFields, security fields or captcha, allowCardActivity) */
    @POST("api/getGiftCardDetails")
    fun getGiftCardDetails(): Call<ServerResponse<GiftCardVerificationResponse>>

    /** a verified card's details with one page of its activity (pageNo and the filters in params) */
    @FormUrlEncoded
    @POST("api/getGiftCardDetails")
    fun getGiftCardDetails(@FieldMap params: MutableMap<String, String>?): Call<ServerResponse<GiftCardBalanceResponse>>

    /** verifies the card (number or reference and the security fields or captcha) and answers its balance */
    @FormUrlEncoded
    @POST("api/getGiftCardBalance")
    fun getGiftCardBalance(@FieldMap params: MutableMap<String, String>): Call<ServerResponse<GiftCardBalanceResponse>>
}
