package com.i2c.mcpcc.cardtobank.service;

import com.i2c.mcpcc.autoreload.response.ReloadBankDAO;
import com.i2c.mcpcc.cardtobankfacelift.response.DefaultFinantialResponse;
import com.i2c.mcpcc.cardtobankfacelift.response.MiscListOfDataResponse;
import com.i2c.mcpcc.model.DynamicFeeResponse;
import com.i2c.mcpcc.model.FetchC2BDataResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Transfers between the user's cards and bank accounts: the banks, the fee, and the transfers. */
public interface CardToBankService {

    /** the card-to-bank settings: purposes of payment, whether a purpose is asked, full-balance transfers */
    @POST("api/fetchC2BData")
    Call<ServerResponse<FetchC2BDataResponse>> fetchC2BData();

    /** the bank accounts a card may transfer to */
    @POST("api/getCardToBankList")
    Call<ServerResponse<List<ReloadBankDAO>>> getCardToBankList();

    /** the transfer frequencies of a module ("FrequenciesList") */
    @FormUrlEncoded
    @POST("api/getFrequencyList")
    Call<ServerResponse<MiscListOfDataResponse>> getFrequencyList(@Field("moduleCode") String moduleCode,
                                                                  @Field("reqLists") String reqLists);

    /** the fee of a transfer between the bank account and the card, on a date (MM/dd/yyyy; none: now) */
    @FormUrlEncoded
    @POST("api/getTransferFee")
    Call<ServerResponse<DynamicFeeResponse>> getTransferFee(@Field("bankAccountSerialNo") String bankAccountSerialNo,
                                                            @Field("cardReferenceNo") String cardReferenceNo,
                                                            @Field("transferDate") String transferDate,
                                                            @Field("taskId") String taskId);

    /** as above; with the card's balance the whole balance less the fee is transferred */
    @FormUrlEncoded
    @POST("api/getTransferFee")
    Call<ServerResponse<DynamicFeeResponse>> getTransferFee(@Field("bankAccountSerialNo") String bankAccountSerialNo,
                                                            @Field("cardReferenceNo") String cardReferenceNo,
                                                            @Field("transferDate") String transferDate,
                                                            @Field("taskId") String taskId,
                                                            @Field("availableBalance") String availableBalance);

    /** {cardReferenceNo, bankAccountSerialNo, amount, frequencyType, [transferDate], [comments], [popCode]} */
    @POST("api/makeC2BTransfer")
    Call<ServerResponse<DefaultFinantialResponse>> makeC2BTransfer(@Body Map<String, String> params);

    /** the same, with the transferId of the scheduled transfer changed */
    @POST("api/editC2BTransfer")
    Call<ServerResponse<DefaultFinantialResponse>> editC2BTransfer(@Body Map<String, String> params);

    /** {recurringTrnsfrReqBean.*: the bank-to-card transfer, with recurringTransId or transferId when it is changed} */
    @POST("api/makeB2CTransfer")
    Call<ServerResponse<DefaultFinantialResponse>> makeB2CTransfer(@Body Map<String, String> params);
}
