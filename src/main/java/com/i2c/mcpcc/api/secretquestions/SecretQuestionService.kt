package com.i2c.mcpcc.api.secretquestions

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.secretquestions.responses.SecretQuestionResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The security questions of the card's user: the questions to choose from, the saved answers, saving new ones. */
interface SecretQuestionService {

    @FormUrlEncoded
    @POST("api/getSecretQuestions")
    fun getSecretQuestions(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("preLogin") preLogin: Boolean
    ): Call<ServerResponse<SecretQuestionResponse>>

    /** params: the form's values, secretQuestionN (question id) and secretAnswerN. */
    @FormUrlEncoded
    @POST("api/updateSecretQuestions")
    fun updateSecretQuestions(
        @Field("cardReferenceNo") cardReferenceNo: String?,
        @Field("preLogin") preLogin: Boolean,
        @FieldMap params: Map<String, String>
    ): Call<ServerResponse<BaseModel>>
}
