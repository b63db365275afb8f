package com.i2c.mcpcc.network.api;

import com.i2c.mcpcc.billpayment.response.MiscListOfDataResponse;
import com.i2c.mcpcc.incomeinfo.response.FetchIncomeResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The card holder's income information: read it, the lists its fields pick from, save it. */
public interface IncomeInfoApi {

    /** reqLists: the list's name (NatureOfWorkList, SourceOfFundsList) */
    @FormUrlEncoded
    @POST("api/fetchMiscListOfData")
    Call<ServerResponse<MiscListOfDataResponse>> fetchMiscListOfData(@Field("reqLists") String reqLists);

    @FormUrlEncoded
    @POST("api/fetchIncomeInfo")
    Call<ServerResponse<FetchIncomeResponse>> fetchIncomeInfo(@Field("cardReferenceNo") String cardReferenceNo,
                                                              @Field("taskId") String taskId);

    /** params: procFieldId -&gt; value, and requestBean.groupFieldId; answers the saved fields. */
    @FormUrlEncoded
    @POST("api/updateIncomeInfo")
    Call<ServerResponse<FetchIncomeResponse>> updateIncomeInfo(@Field("cardReferenceNo") String cardReferenceNo,
                                                               @Field("taskId") String taskId,
                                                               @FieldMap Map<String, String> params);
}
