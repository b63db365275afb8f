package com.i2c.mcpcc.networking.api;

import com.i2c.mcpcc.mycard.response.BenefitDetailResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The benefits paid onto a card. */
public interface BenefitService {

    /** the card's benefit recipient details (benefit, agency, deposits) */
    @FormUrlEncoded
    @POST("api/getRecipientDetails")
    Call<ServerResponse<BenefitDetailResponse>> getRecipientDetails(@Field("cardReferenceNo") String cardReferenceNo);
}
