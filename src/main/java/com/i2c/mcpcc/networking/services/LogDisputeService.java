package com.i2c.mcpcc.networking.services;

import com.i2c.mcpcc.disputetransactions.models.LogDisputeData;
import com.i2c.mcpcc.logdispute.model.AddiotionalInfoResponse;
import com.i2c.mcpcc.logdispute.model.DisputeSuccessResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/** Disputing a card's transactions: what a dispute starts from, its additional-info step, filing it. */
public interface LogDisputeService {

    @FormUrlEncoded
    @POST("api/getLogDisputeData")
    Call<ServerResponse<LogDisputeData>> getLogDisputeData(@Field("cardReferenceNo") String cardReferenceNo);

    /** params: cardReferenceNo, the transactions (MCPMethods.getTransactionParams), disputeReqObj.dispTypeCode */
    @FormUrlEncoded
    @POST("api/getAdditionalInfo")
    Call<ServerResponse<AddiotionalInfoResponse>> getAdditionalInfo(@FieldMap Map<String, String> params);

    /** parts: the attachments; params: cardReferenceNo, disputeReqObj.*, the transactions and card usage answers */
    @Multipart
    @POST("api/submitDispute")
    Call<ServerResponse<DisputeSuccessResponse>> submitDispute(@Part List<MultipartBody.Part> parts,
                                                                @PartMap Map<String, RequestBody> params);
}
