package com.i2c.mcpcc.transfer.api

import com.i2c.mcpcc.sharefunds.response.C2CResponse
import com.i2c.mcpcc.sharefunds.response.ConvertCurrencyResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Card-to-card and friends-and-family share transfers: the checks, the rate and quote, the transfer itself. */
interface C2cTransferService {

    /** whether funds may move between the two cards; an error answer carries the refusal to show */
    @FormUrlEncoded
    @POST("api/checkC2CAllowed")
    fun checkC2CAllowed(
        @Field("fromCardReferenceNo") fromCardReferenceNo: String?,
        @Field("toCardReferenceNo") toCardReferenceNo: String?
    ): Call<ServerResponse<Any?>?>

    /** the exchange rate from the currency the amount is entered in (selectedCurrency) to the other one */
    @FormUrlEncoded
    @POST("api/convertCurrency")
    fun convertCurrency(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("fromCurrencyCode") fromCurrencyCode: String?,
        @Field("toCurrencyCode") toCurrencyCode: String?,
        @Field("selectedCurrency") selectedCurrency: String?,
        @Field("amount") amount: String?,
        @Field("fnfCardReferenceNo") fnfCardReferenceNo: String?
    ): Call<ServerResponse<ConvertCurrencyResponse?>?>

    /** the quote of a transfer: FEE, EXCH_RATE, AMOUNT (debited, without the fee) and TRNF_AMOUNT (credited) */
    @FormUrlEncoded
    @POST("api/getTransferQuote")
    fun getTransferQuote(
        @Field("transactionCode") transactionCode: String?,
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("fnfCardReferenceNo") fnfCardReferenceNo: String?,
        @Field("fromCurrencyCode") fromCurrencyCode: String?,
        @Field("toCurrencyCode") toCurrencyCode: String?,
        @Field("selectedCurrency") selectedCurrency: String?,
        @Field("amount") amount: String?
    ): Call<ServerResponse<HashMap<String?, String?>?>?>

    /** makes the quoted transfer (now for frequency "O", on odRepetition "MM/dd/yyyy" for "OD") */
    @FormUrlEncoded
    @POST("api/transferFunds")
    fun transferFunds(
        @Field("transactionCode") transactionCode: String?,
        @Field("fromCardReferenceNo") fromCardReferenceNo: String?,
        @Field("toCardReferenceNo") toCardReferenceNo: String?,
        @Field("parentCardReferenceNo") parentCardReferenceNo: String?,
        @Field("amount") amount: String?,
        @Field("frequency") frequency: String?,
        @Field("odRepetition") odRepetition: String?,
        @Field("currencyCode") currencyCode: String?,
        @Field("comments") comments: String?
    ): Call<ServerResponse<C2CResponse?>?>

    /** changes a scheduled transfer to the quoted one */
    @FormUrlEncoded
    @POST("api/updateTransfer")
    fun updateTransfer(
        @Field("transferId") transferId: String?,
        @Field("transactionCode") transactionCode: String?,
        @Field("fromCardReferenceNo") fromCardReferenceNo: String?,
        @Field("toCardReferenceNo") toCardReferenceNo: String?,
        @Field("parentCardReferenceNo") parentCardReferenceNo: String?,
        @Field("amount") amount: String?,
        @Field("frequency") frequency: String?,
        @Field("odRepetition") odRepetition: String?,
        @Field("currencyCode") currencyCode: String?,
        @Field("comments") comments: String?
    ): Call<ServerResponse<C2CResponse?>?>
}
