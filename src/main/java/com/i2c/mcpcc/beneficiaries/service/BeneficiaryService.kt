package com.i2c.mcpcc.beneficiaries.service

import com.i2c.mcpcc.iftmanagebnf.datamodels.BeneficiaryRecepiantDao
import com.i2c.mcpcc.iftmanagebnf.datamodels.BnfCountriesResponse
import com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface BeneficiaryService {

    /** the signed-in user's inter-funds-transfer beneficiaries */
    @POST("api/fetchBeneficiaries")
    fun fetchBeneficiaries(): Call<ServerResponse<FetchBeneficiariesResponse>>

    /** the countries the server takes beneficiaries for */
    @POST("api/getBnfCountries")
    fun getBnfCountries(): Call<ServerResponse<BnfCountriesResponse>>

    /** saves a beneficiary's details: iftReqBean.recepiantSrNo (none: adds one of iftReqBean.ccSrNo) and a value per field id */
    @FormUrlEncoded
    @POST("api/updateBeneficiary")
    fun updateBeneficiary(@FieldMap params: Map<String, String>): Call<ServerResponse<BeneficiaryRecepiantDao>>
}
