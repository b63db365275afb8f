package com.i2c.mcpcc.service.cardrestrictions;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.cardrestrictions.response.CardRestrictionsResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** A card's restrictions (alert channels and amount limits): read, save, copy from another card. */
public interface CardRestrictionsService {

    @FormUrlEncoded
    @POST("api/getCardRestrictions")
    Call<ServerResponse<CardRestrictionsResponse>> getCardRestrictions(@Field("cardReferenceNo") String cardReferenceNo);

    /** alertBean: restReqObj.restrictions[i].&lt;field&gt; and restReqObj.cardRecieptOpt */
    @FormUrlEncoded
    @POST("api/updateCardRestrictions")
    Call<ServerResponse<BaseModel>> updateCardRestrictions(@Field("cardReferenceNo") String cardReferenceNo,
                                                           @FieldMap Map<String, String> alertBean);

    /** Copies the restrictions of copyCardReferenceNo onto cardReferenceNo; answers the new ones. */
    @FormUrlEncoded
    @POST("api/copyCardRestrictions")
    Call<ServerResponse<CardRestrictionsResponse>> copyCardRestrictions(@Field("cardReferenceNo") String cardReferenceNo,
                                                                        @Field("copyCardReferenceNo") String copyCardReferenceNo);
}
