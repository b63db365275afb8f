package com.i2c.mcpcc.api.services;

import com.i2c.mcpcc.mycard.dao.MiniStatementDao;
import com.i2c.mcpcc.mycardsv3.dao.FetchCardPayeesResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The calls of the my-cards repository (MyCardsRepository). */
public interface MyCardsServices {

    /** a text the server answers as it is */
    @POST("api/getResponseText")
    Call<ResponseBody> getResponseText(@Query("key") String key);

    /** the card's most recent transactions (the same call as CardApiService.fetchMiniStatement) */
    @FormUrlEncoded
    @POST("api/fetchMiniStatement")
    Call<ServerResponse<ArrayList<MiniStatementDao>>> getMiniStatement(@Field("cardReferenceNo") String cardReferenceNo);

    @POST("api/getCardPayees")
    Call<ServerResponse<FetchCardPayeesResponse>> getCardPayees(@Body Map<String, String> params);
}
