package com.i2c.mcpcc.orderSupplementry.api;

import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The order of a card linked to the user's card (a supplementary or backup card). */
public interface OrderSuppCardService {

    /** {cardReferenceNo}: what may be ordered for the card, and the order's screens. */
    @POST("api/getSuppCardScreenInfo")
    Call<ServerResponse<OrderSuppScreenResponse>> getSuppCardScreenInfo(@Body Map<String, String> request);

    /** {cardReferenceNo, orderSuppCardInfo.*}: orders the card; answers the new card. */
    @POST("api/orderSupplementaryCard")
    Call<ServerResponse<CardDao>> orderSupplementaryCard(@Body Map<String, String> request);
}
