package com.i2c.mcpcc.network.api;

import com.i2c.mcpcc.directdeposit.model.DirectDepositResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** A card's direct-deposit details, and its wire instructions as a PDF. */
public interface WireService {

    @FormUrlEncoded
    @POST("api/getDirectDepositInfo")
    Call<ServerResponse<DirectDepositResponse>> getDirectDepositInfo(@Field("cardReferenceNo") String cardReferenceNo);

    /** params: appReqBean.countryCode (USA, IN); the answer is the PDF, or a JSON error. */
    @FormUrlEncoded
    @POST("api/downloadWireInstructions")
    Call<ResponseBody> downloadWireInstructions(@Field("cardReferenceNo") String cardReferenceNo,
                                                @FieldMap Map<String, String> params);
}
