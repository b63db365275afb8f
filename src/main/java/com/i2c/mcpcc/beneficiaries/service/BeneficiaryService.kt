package com.i2c.mcpcc.beneficiaries.service

import com.i2c.mcpcc.iftmanagebnf.datamodels.FetchBeneficiariesResponse
import com.i2c.mobile.base.networking.response.ServerResponse
import retrofit2.Call
import retrofit2.http.POST

interface BeneficiaryService {

    /** the signed-in user's inter-funds-transfer beneficiaries */
    @POST("api/fetchBeneficiaries")
    fun fetchBeneficiaries(): Call<ServerResponse<FetchBeneficiariesResponse>>
}
