package com.i2c.mcpcc.network.blockreissue;

import com.i2c.mcpcc.block_reissue.model.ReissueResponseDAO;
import com.i2c.mobile.base.networking.response.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Card block and reissue calls. */
public interface BlockReissueService {

    /** Blocks the card and orders a new one of the design, sent by the shipping method; the fee is charged. */
    @FormUrlEncoded
    @POST("api/reissueCard")
    Call<ServerResponse<ReissueResponseDAO>> reissueCard(@Field("cardReferenceNo") String cardReferenceNo,
                                                         @Field("shippingMethod") String shippingMethod,
                                                         @Field("cardDesignId") String cardDesignId,
                                                         @Field("reissueReasonId") String reissueReasonId,
                                                         @Field("reissueOptionId") String reissueOptionId);
}
