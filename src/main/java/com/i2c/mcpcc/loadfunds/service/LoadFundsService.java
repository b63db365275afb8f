package com.i2c.mcpcc.loadfunds.service;

import com.i2c.mcpcc.cardtobankfacelift.response.DefaultFinantialResponse;
import com.i2c.mcpcc.loadfundsmulticurrency.dao.PurseLoadFundsResponse;
import com.i2c.mcpcc.model.LoadBalanceParamDAO;
import com.i2c.mcpcc.model.TermsConditionResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Loading funds onto a card: its settings, the amount limits, the terms and the load, signed in or public (card enrolment). */
public interface LoadFundsService {

    @FormUrlEncoded
    @POST("api/getLoadFundsData")
    Call<ServerResponse<PurseLoadFundsResponse>> getLoadFundsData(@Field("cardReferenceNo") String cardReferenceNo);

    @POST("api/getPublicLoadFundsData")
    Call<ServerResponse<PurseLoadFundsResponse>> getPublicLoadFundsData();

    @FormUrlEncoded
    @POST("api/getTransferAmountLimit")
    Call<ServerResponse<LoadBalanceParamDAO>> getTransferAmountLimit(@Field("cardReferenceNo") String cardReferenceNo);

    /** the terms and conditions of a location (tncLocCode, e.g. "CL") for the card */
    @FormUrlEncoded
    @POST("api/getLoadFundsTermsAndConditions")
    Call<ServerResponse<TermsConditionResponse>> getTermsAndConditions(@Field("cardReferenceNo") String cardReferenceNo,
                                                                      @Field("tncLocCode") String tncLocCode);

    @FormUrlEncoded
    @POST("api/getPublicTermsAndConditions")
    Call<ServerResponse<TermsConditionResponse>> getPublicTermsAndConditions(@Field("tncLocCode") String tncLocCode);

    /** loads the amount onto the card (cardReferenceNo, amount, paymentType; a credit card's creditCardNo, expiryDate, cvv) */
    @FormUrlEncoded
    @POST("api/loadFunds")
    Call<ServerResponse<DefaultFinantialResponse>> loadFunds(@FieldMap Map<String, String> params);
}
