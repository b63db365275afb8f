package com.i2c.mcpcc.termsconditions.api;

import com.i2c.mcpcc.model.TermsConditionResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The card holder's answer to terms and conditions. */
public interface TermsConditionService {

    /** {cardReferenceNo, termsAndConditionReqObj.userOptIn, .tncLocationCode, .tncInstId}: records the opt-in. */
    @POST("api/submitTermsAndConditions")
    Call<ServerResponse<TermsConditionResponse>> submitTermsAndConditions(@Body Map<String, String> request);
}
