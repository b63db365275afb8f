/*
 * Retrofit declarations of three form-encoded POST calls about a card's coupons. Each call answers
 * a ServerResponse envelope, and the caller chooses when to execute the returned Call.
 */
package com.i2c.mcpcc.api.coupons;

import com.i2c.mcpcc.billpayment.response.MiscListOfDataResponse;
import com.i2c.mcpcc.coupons.response.CouponsResponse;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** A card's coupons: a page of them (of a status, or all), the statuses, accept or decline one. */
public interface CouponsService {

    @FormUrlEncoded
    @POST("api/getCoupons")
    Call<ServerResponse<CouponsResponse>> getCoupons(@Field("cardReferenceNo") String cardReferenceNo,
                                                     @Field("pageNo") int pageNo,
                                                     @Field("status") String status);

    /** reqLists: CouponStatusList */
    @FormUrlEncoded
    @POST("api/getCouponStatusList")
    Call<ServerResponse<MiscListOfDataResponse>> getCouponStatusList(@Field("reqLists") String reqLists);

    /** status: A (accept) or R (decline) */
    @FormUrlEncoded
    @POST("api/updateCouponStatus")
    Call<ServerResponse<ResponseCodes>> updateCouponStatus(@Field("cardReferenceNo") String cardReferenceNo,
                                                           @Field("pwPrgCouponId") String pwPrgCouponId,
                                                           @Field("status") String status,
                                                           @Field("pwPrgId") String pwPrgId);
}
