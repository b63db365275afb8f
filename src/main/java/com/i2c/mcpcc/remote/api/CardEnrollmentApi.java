package com.i2c.mcpcc.remote.api;

import com.i2c.mcpcc.cardenrollment.model.CardEnrSuccessResp;
import com.i2c.mcpcc.manage_bank_account.response.ConfirmationMsgModel;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The card enrolment's calls (before sign-in; the enrolment is the caller's session). */
public interface CardEnrollmentApi {

    /** {cardEnrollment.mblDepositAmount, requestBean.screenId}: the security deposit of the enrolment. */
    @POST("api/submitDepositInfo")
    Call<ServerResponse<String>> submitDepositInfo(@Body Map<String, String> params);

    /** The fees of paying the deposit from a bank account. */
    @POST("api/getServiceFee")
    Call<ServerResponse<ConfirmationMsgModel>> getServiceFee();

    /** Pays the deposit and those fees from the bank account linked to the enrolment; answers the card made. */
    @POST("api/payCardEnrDepositFromBank")
    Call<ServerResponse<CardEnrSuccessResp>> payDepositFromBank();
}
