package com.i2c.mcpcc.services.qrpayment

import com.i2c.mcpcc.qrpayment.model.C2CTransferPaymentModel
import com.i2c.mcpcc.qrpayment.model.QrFeeModel
import com.i2c.mcpcc.qrpayment.model.QrMerchantDetailModel
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** A QR merchant payment: the merchant of a scanned code, the fee of the payment, the payment. */
interface QrPaymentService {

    @FormUrlEncoded
    @POST("api/getMerchantDetail")
    fun getMerchantDetail(@Field("qrCode") qrCode: String?): Call<ServerResponse<QrMerchantDetailModel>>

    /** the fee of paying amount (and tip) from the card to the merchant last scanned; the server keeps the payment */
    @FormUrlEncoded
    @POST("api/getQrFee")
    fun getQrFee(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("amount") amount: String?,
        @Field("tipAmount") tipAmount: String?
    ): Call<ServerResponse<QrFeeModel>>

    /** pays the payment the last fee was given for */
    @POST("api/transferMerchantPayment")
    fun transferMerchantPayment(): Call<ServerResponse<C2CTransferPaymentModel>>
}
