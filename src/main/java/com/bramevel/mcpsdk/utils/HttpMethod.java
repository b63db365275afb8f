package com.bramevel.mcpsdk.utils;

/** HTTP request methods used by the SDK's requests. */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String method;

    HttpMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
