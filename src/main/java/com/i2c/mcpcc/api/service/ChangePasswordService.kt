/*
 * Retrofit form-encoded POST calls for changing the password. Each call returns a Call that the
 * caller executes.
 */
package com.i2c.mcpcc.api.service

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.changepassword.model.ForceChangePasswordResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Changing the signed-in user's password: from the menu, and when the sign-in forces it. */
interface ChangePasswordService {

    @FormUrlEncoded
    @POST("api/changePassword")
    fun changePassword(
        @Field("currentPassword") currentPassword: String?,
        @Field("newPassword") newPassword: String?,
        @Field("confirmPassword") confirmPassword: String?
    ): Call<ServerResponse<BaseModel>>

    /**
     * The non-null parameters mean both fields are always sent. The answer is a
     * ForceChangePasswordResponse rather than a bare BaseModel.
     */
    @FormUrlEncoded
    @POST("api/forceChangePassword")
    fun forceChangePassword(
        @Field("newPassword") newPassword: String,
        @Field("confirmPassword") confirmPassword: String
    ): Call<ServerResponse<ForceChangePasswordResponse>>
}
