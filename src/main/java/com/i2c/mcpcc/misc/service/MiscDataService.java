package com.i2c.mcpcc.misc.service;

import com.i2c.mcpcc.block_reissue.model.CardDesignResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Lists the screens pick from (card designs, reissue reasons, shipping methods, frequencies ...). */
public interface MiscDataService {

    /** {cardReferenceNo, reqLists: the lists' names, comma separated}: each list named, in its field of the answer. */
    @POST("api/getMiscData")
    Call<ServerResponse<CardDesignResponse>> getMiscData(@Body Map<String, String> request);

    /** the signed-in user's verified bank accounts */
    @POST("api/getVerifiedBanks")
    Call<ServerResponse<java.util.List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO>>> getVerifiedBanks();
}
