/*
 * Retrofit declarations of the merchant-restriction calls. Every call except getRestrictionConfigs
 * is form-encoded and keyed by card reference numbers. Each returns a Call wrapped in the
 * ServerResponse envelope.
 */
package com.i2c.mcpcc.api.services;

import com.i2c.mcpcc.merchant_restrictions.model.MerchantRestrictionModel;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** A card's merchant restrictions: read, save, copy from another card. */
public interface MerchantRestrictionService {

    /**
     * Takes no parameters and is not form-encoded. Its answer is typed as Object, so the caller
     * receives whatever structure the converter produces.
     */
    @POST("api/getRestrictionConfigs")
    Call<ServerResponse<Object>> getRestrictionConfigs();

    /**
     * Reads the restrictions of the single card named by its reference number.
     */
    @FormUrlEncoded
    @POST("api/getRestrictions")
    Call<ServerResponse<MerchantRestrictionModel>> getRestrictions(@Field("cardReferenceNo") String cardReferenceNo);

    /** params: restReqObj.restrictions[i].&lt;field&gt; and restReqObj.cardRecieptOpt */
    @FormUrlEncoded
    @POST("api/updateRestrictions")
    Call<ServerResponse<Object>> updateRestrictions(@Field("cardReferenceNo") String cardReferenceNo,
                                                    @FieldMap Map<String, String> params);

    /** Copies the restrictions of fromCardId onto toCardId; answers the new ones. */
    @FormUrlEncoded
    @POST("api/copyRestrictions")
    Call<ServerResponse<MerchantRestrictionModel>> copyRestrictions(@Field("fromCardReferenceNo") String fromCardId,
                                                                    @Field("toCardReferenceNo") String toCardId);
}
