package com.i2c.mcpcc.api.contactus

import com.i2c.mcpcc.contactus.response.MiscListOfDataResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Contact us: the subjects and sending a message, before sign-in and signed in. */
interface ContactUsService {

    @POST("api/getContactUsSubjects")
    fun getContactUsSubjects(): Call<ServerResponse<MiscListOfDataResponse>>

    @POST("api/getSecureContactUsSubjects")
    fun getSecureContactUsSubjects(): Call<ServerResponse<MiscListOfDataResponse>>

    /** The form's values and the captcha's answer. */
    @POST("api/sendContactUs")
    fun sendContactUs(@Body params: Map<String, String>): Call<ServerResponse<String>>

    @POST("api/sendSecureContactUs")
    fun sendSecureContactUs(@Body params: Map<String, String>): Call<ServerResponse<String>>
}
