package com.i2c.mcpcc.friendsandfamily.service

import com.i2c.mcpcc.friendsandfamily.response.DeleteResponse
import com.i2c.mcpcc.friendsandfamily.response.FnfAccountsResponse
import com.i2c.mcpcc.friendsandfamily.response.ProfilePicThumbnailResponse
import com.i2c.mcpcc.friendsandfamily.response.SearchedBuddiesResponse
import com.i2c.mcpcc.friendsandfamily.response.UpdateResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The friends-and-family calls: the user's members, searching the bank's users, adding, editing and deleting members. */
interface FnfService {

    /** the user's members, the add options and the external-member settings */
    @POST("api/fetchFnfAccounts")
    fun fetchFnfAccounts(): Call<ServerResponse<FnfAccountsResponse>>

    /** the members left after the delete */
    @FormUrlEncoded
    @POST("api/deleteBuddy")
    fun deleteBuddy(@Field("buddySerialNo") buddySerialNo: String?): Call<ServerResponse<DeleteResponse>>

    /** the bank's users matching the given name, email, phone or card number, one page */
    @FormUrlEncoded
    @POST("api/searchBuddies")
    fun searchBuddies(
        @Field("firstName") firstName: String?,
        @Field("lastName") lastName: String?,
        @Field("email") email: String?,
        @Field("phoneNo") phoneNo: String?,
        @Field("accountNo") accountNo: String?,
        @Field("pageNo") pageNo: String?
    ): Call<ServerResponse<SearchedBuddiesResponse>>

    /** adds a found user's card as a member; the members after the add */
    @FormUrlEncoded
    @POST("api/addBuddy")
    fun addBuddy(
        @Field("nickName") nickName: String?,
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("comments") comments: String?
    ): Call<ServerResponse<FnfAccountsResponse>>

    /** checks an external member's card (and address) before it is added or changed */
    @POST("api/verifyFnf")
    fun verifyFnf(@Body params: Map<String, String?>?): Call<ServerResponse<String>>

    /** adds an external member; the members after the add */
    @POST("api/addFnf")
    fun addFnf(@Body params: Map<String, String?>?): Call<ServerResponse<FnfAccountsResponse>>

    /** changes a member (appReqBean.fnfSrNo); the members after the change */
    @POST("api/updateFnf")
    fun updateFnf(@Body params: Map<String, String?>?): Call<ServerResponse<UpdateResponse>>

    /** a user's public profile picture, by card reference (fId) or by member serial number (mobileNo) */
    @FormUrlEncoded
    @POST("api/getProfilePicThumbnail")
    fun getProfilePicThumbnail(
        @Field("fId") fId: String?,
        @Field("mobileNo") mobileNo: String?
    ): Call<ServerResponse<ProfilePicThumbnailResponse>>
}
