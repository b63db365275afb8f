package com.i2c.mcpcc.rating.api;

import com.i2c.mobile.base.networking.response.ServerResponse;

import retrofit2.Call;
import retrofit2.http.POST;

/** The app-rating prompt's server side. */
public interface RatingService {

    /** Starts the user's rating period again (called when the prompt is shown). */
    @POST("api/resetRatingInfo")
    Call<ServerResponse<String>> resetRatingInfo();
}
