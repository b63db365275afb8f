/*
 * Declares one form-encoded Retrofit call that posts the given map as fields to
 * api/getIftAccountDetail and returns a possibly null response carrying the beneficiary's fields.
 */
package com.i2c.mcpcc.ift.network

import com.i2c.mcpcc.iftmanagebnf.datamodels.IftAccountDetailDao
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IftAccountDetailService {

    /** the fields of a beneficiary ({iftReqBean.ccSrNo, iftReqBean.recepiantSrNo}) to edit */
    @FormUrlEncoded
    @POST("api/getIftAccountDetail")
    fun getIftAccountDetail(@FieldMap params: Map<String, String>): Call<ServerResponse<IftAccountDetailDao?>?>
}
