package com.i2c.mcpcc.cardlink.api;

import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Linking of cards. */
public interface CardLinkService {

    /** {cardLinkUnlinkReqObj.cardReferenceNo, cardLinkUnlinkReqObj.backupCardReferenceNo}: the second card becomes the first's backup. */
    @POST("api/linkBackupCard")
    Call<ServerResponse<String>> linkBackupCard(@Body Map<String, String> request);
}
