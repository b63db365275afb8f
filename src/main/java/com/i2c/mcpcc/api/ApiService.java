package com.i2c.mcpcc.api;

import com.i2c.mcpcc.login.model.LoginRequest;
import com.i2c.mcpcc.login.model.LoginResponse;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.response.CountryCodesDialUpResponse;
import com.i2c.mcpcc.response.RefreshCardListResponse;
import com.i2c.mcpcc.response.UpgradeNotificationResponse;
import com.i2c.mobile.base.model.CurrencyDetail;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The app's general server calls: start-up chain, sign-in and the card list. */
public interface ApiService {

    /** currency code -> its details */
    @POST("api/getCurrencyCodeDetails")
    Call<ServerResponse<HashMap<String, CurrencyDetail>>> getCurrencyCodeDetails();

    /** the newest app version, its store URL and what to do about it (G/M/T) */
    @POST("api/getAppUpdateList")
    Call<ServerResponse<UpgradeNotificationResponse>> getAppUpdateList();

    /** which dashboard the app shows (a number) */
    @POST("api/getDashboardOption")
    Call<ServerResponse<Integer>> getDashboardOption();

    @POST("api/getCountryCodesWithDialUp")
    Call<ServerResponse<CountryCodesDialUpResponse>> getCountryCodesWithDialUp();

    /** {userId, password, loginType, deviceId} -> the user's profile; opens the session */
    @POST("api/signIn")
    Call<ServerResponse<LoginResponse>> signIn(@Body LoginRequest request);

    @POST("api/signOut")
    Call<ServerResponse<Object>> signOut();

    /** forgot password, {userId, email, userPassword, userConfirmPassword}: checks the user's details, sets the new password */
    @POST("api/forgotPassword")
    Call<ServerResponse<String>> forgotPassword(@Body java.util.Map<String, String> request);

    /** the signed-in user's cards */
    @POST("api/getCards")
    Call<ServerResponse<List<CardDao>>> getCards();

    /** {cardReferenceNo, termsAndConditionReqObj.tncLocationCode}: the terms and conditions of the card's program */
    @POST("api/getTermsAndConditions")
    Call<ServerResponse<com.i2c.mcpcc.model.TermsConditionResponse>> getTermsAndConditions(@Body java.util.Map<String, String> request);

    /** the signed-in user's cards, as {cardsList: [...]} */
    @POST("api/refreshCardList")
    Call<ServerResponse<RefreshCardListResponse>> refreshCardList();

    /** the items (key, value) of a selector data set, by its name */
    @FormUrlEncoded
    @POST("api/getSelectorData")
    Call<ServerResponse<List<KeyValuePair>>> getSelectorData(@Field("dataSource") String dataSource);
}
