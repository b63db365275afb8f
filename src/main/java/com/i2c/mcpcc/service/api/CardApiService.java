package com.i2c.mcpcc.service.api;

import com.i2c.mcpcc.accountactivity.response.transactionHistory.TransactionHistoryResponse;
import com.i2c.mcpcc.cardsummary.model.CashBackAttributes;
import com.i2c.mcpcc.mycard.dao.FetchCardDataDao;
import com.i2c.mcpcc.mycard.dao.MiniStatementDao;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** A card's details: its encrypted data, its card-info PDF, its transactions, its promotion, its plastic. */
public interface CardApiService {

    /** the card number, expiry and CVV, encrypted (EncryptionUtils.decryptField) */
    @FormUrlEncoded
    @POST("api/fetchCardData")
    Call<ServerResponse<FetchCardDataDao>> fetchCardData(@Field("cardReferenceNo") String cardReferenceNo);

    /** the card's details as a PDF file (content-disposition names it) */
    @FormUrlEncoded
    @POST("api/downloadCardInfoPdf")
    Call<ResponseBody> downloadCardInfoPdf(@Field("cardReferenceNo") String cardReferenceNo);

    /** the card's transactions between two dates (MM/dd/yyyy), newest first, from row startIndex */
    @FormUrlEncoded
    @POST("api/getTransactions")
    Call<ServerResponse<List<TransactionHistoryResponse>>> getTransactions(@Field("cardReferenceNo") String cardReferenceNo,
                                                                           @Field("transType") String transType,
                                                                           @Field("fromDate") String fromDate,
                                                                           @Field("toDate") String toDate,
                                                                           @Field("startIndex") String startIndex);

    /** the credit card's promotion type: "C" cashback, otherwise rewards */
    @FormUrlEncoded
    @POST("api/getCashBackAttributes")
    Call<ServerResponse<CashBackAttributes>> getCashBackAttributes(@Field("cardReferenceNo") String cardReferenceNo,
                                                                   @Field("parentCardReferenceNo") String parentCardReferenceNo);

    /** the card's most recent transactions */
    @FormUrlEncoded
    @POST("api/fetchMiniStatement")
    Call<ServerResponse<List<MiniStatementDao>>> fetchMiniStatement(@Field("cardReferenceNo") String cardReferenceNo);

    /** orders a plastic card for a virtual card */
    @FormUrlEncoded
    @POST("api/orderPlasticCard")
    Call<ServerResponse<Object>> orderPlasticCard(@Field("cardReferenceNo") String cardReferenceNo);
}
