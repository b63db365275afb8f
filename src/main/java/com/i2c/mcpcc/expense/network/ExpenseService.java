/*
 * Each @Field name here carries the requestBean. prefix, as do the map keys listed in the method
 * comments. Six of the eight calls answer with a CategoryTransactionResponse. The receipt upload
 * and the chart export are multipart, and every other call is form-encoded.
 */
package com.i2c.mcpcc.expense.network;

import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransactionResponse;
import com.i2c.mcpcc.expenseanalyzer.models.ExportChartDataResponse;
import com.i2c.mcpcc.expenseanalyzer.models.ReceiptResponse;
import com.i2c.mobile.base.networking.response.ServerResponse;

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

/** The expense analyzer's transactions of a card: their receipts, their splits, the chart export. */
public interface ExpenseService {

    /**
     * The card is sent as requestBean.cardNo, the same field the split and unsplit calls use.
     */
    @FormUrlEncoded
    @POST("api/getCategoryTransactions")
    Call<ServerResponse<CategoryTransactionResponse>> getCategoryTransactions(@Field("requestBean.cardNo") String cardNo);

    /** params: requestBean.transReceiptId, requestBean.traceAuditNo */
    @FormUrlEncoded
    @POST("api/getTransReceipt")
    Call<ServerResponse<ReceiptResponse>> getTransReceipt(@FieldMap Map<String, String> params);

    /** params: requestBean.transReceiptId, requestBean.traceAuditNo */
    @FormUrlEncoded
    @POST("api/deleteTransReceipt")
    Call<ServerResponse<CategoryTransactionResponse>> deleteTransReceipt(@FieldMap Map<String, String> params);

    /** receipt: requestBean.transReceiptFile (JPEG); params: requestBean.traceAuditNo, requestBean.transReceiptFileName */
    @Multipart
    @POST("api/uploadTransReceipt")
    Call<ServerResponse<CategoryTransactionResponse>> uploadTransReceipt(@Part MultipartBody.Part receipt,
                                                                         @PartMap Map<String, RequestBody> params);

    /**
     * The transId argument is sent as requestBean.traceAuditNo, and splitAmount is sent as text;
     * SplitTransactionDialog passes the amount exactly as typed.
     */
    @FormUrlEncoded
    @POST("api/splitExpense")
    Call<ServerResponse<CategoryTransactionResponse>> splitExpense(@Field("requestBean.cardNo") String cardNo,
                                                                   @Field("requestBean.traceAuditNo") String transId,
                                                                   @Field("requestBean.splitAmount") String splitAmount);

    /**
     * It sends the card and trace audit number only, with no split id.
     */
    @FormUrlEncoded
    @POST("api/unsplitTransaction")
    Call<ServerResponse<CategoryTransactionResponse>> unsplitTransaction(@Field("requestBean.cardNo") String cardNo,
                                                                         @Field("requestBean.traceAuditNo") String transId);

    /**
     * It differs from unsplitTransaction by also sending the split's id as
     * requestBean.splitTransId.
     */
    @FormUrlEncoded
    @POST("api/unsplitExpense")
    Call<ServerResponse<CategoryTransactionResponse>> unsplitExpense(@Field("requestBean.cardNo") String cardNo,
                                                                     @Field("requestBean.traceAuditNo") String transId,
                                                                     @Field("requestBean.splitTransId") String splitId);

    /** chart: requestBean.graphInfoImage (PNG), may be null; params: the chart's data and requestBean.expenseLevelType */
    @Multipart
    @POST("api/exportChartData")
    Call<ServerResponse<ExportChartDataResponse>> exportChartData(@Part MultipartBody.Part chart,
                                                                  @PartMap Map<String, RequestBody> params);
}
