/*
 * A generic envelope that Gson fills from each answer, with T set by the declared response type.
 * The SerializedName annotations bind the JSON keys, so the Java fields can be renamed without
 * changing the wire format.
 */
package com.i2c.mobile.base.networking.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's JSON envelope: {"responseCode": "00", "responseDesc": "...", "responsePayload": {...}}.
 */
public class ServerResponse<T> implements Serializable {
    @SerializedName("responseCode")
    private String responseCode;
    @SerializedName("responseDesc")
    private String responseDesc;
    @SerializedName("responsePayload")
    private T responsePayload;

    /**
     * Fields missing from the JSON stay null. A null responseCode does not equal "00", so
     * RetrofitCallback treats that answer as a failure.
     */
    public ServerResponse() {
    }

    public ServerResponse(String responseCode, String responseDesc, T responsePayload) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
        this.responsePayload = responsePayload;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    /** Same as {@link #getResponseDesc()} (the name the screens use). */
    public String getResponseDescription() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public T getResponsePayload() {
        return responsePayload;
    }

    public void setResponsePayload(T responsePayload) {
        this.responsePayload = responsePayload;
    }
}
