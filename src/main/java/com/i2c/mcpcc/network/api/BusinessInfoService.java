package com.i2c.mcpcc.network.api;

import com.i2c.mcpcc.businessinformation.response.SecureMiscListResponse;
import com.i2c.mcpcc.manage_profile.models.UserProfileInfo;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The card holder's business profile: read it, the lists its fields pick from, save a group of it. */
public interface BusinessInfoService {

    @FormUrlEncoded
    @POST("api/fetchUserProfile")
    Call<ServerResponse<UserProfileInfo>> fetchUserProfile(@Field("cardReferenceNo") String cardReferenceNo,
                                                           @Field("taskId") String taskId);

    /** reqLists: the lists' names, comma separated */
    @FormUrlEncoded
    @POST("api/fetchMiscLists")
    Call<ServerResponse<SecureMiscListResponse>> fetchMiscLists(@Field("reqLists") String reqLists,
                                                                @Field("cardProgramId") String cardProgramId);

    /** Saves the fields (procFieldId -&gt; value) of the group groupId; answers the whole profile. */
    @FormUrlEncoded
    @POST("api/updateBusinessInfo")
    Call<ServerResponse<UserProfileInfo>> updateBusinessInfo(@Field("cardReferenceNo") String cardReferenceNo,
                                                             @Field("taskId") String taskId,
                                                             @Field("groupId") String groupId,
                                                             @FieldMap Map<String, String> params);
}
