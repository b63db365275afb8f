package com.i2c.mobile.base.networking.response;

import java.io.Serializable;

/**
 * A result code of the server envelope with the text to show for it. The constants are the codes
 * the app compares with; RetrofitCallback makes a new instance per error carrying the server's
 * responseDesc as description, so the constants themselves are never changed.
 */
public class ResponseCodes implements Serializable {
    public static final ResponseCodes SUCCESS = new ResponseCodes("00", "Success");
    /** No record found. */
    public static final ResponseCodes NRF = new ResponseCodes("NRF", "No record found.");
    public static final ResponseCodes A3 = new ResponseCodes("A3", null);
    public static final ResponseCodes A4 = new ResponseCodes("A4", null);
    public static final ResponseCodes A5 = new ResponseCodes("A5", null);
    /** Invalid data (also shown when a response lacks what the screen needs). */
    public static final ResponseCodes INV = new ResponseCodes("INV", "The information could not be processed. Please try again.");
    public static final ResponseCodes IVV = new ResponseCodes("IVV", null);
    public static final ResponseCodes RN = new ResponseCodes("RN", null);
    public static final ResponseCodes VFD = new ResponseCodes("VFD", null);
    /** The server could not be reached (no connection, timeout). */
    public static final ResponseCodes CONNECTION_ERROR = new ResponseCodes("CON",
            "Unable to connect to the server. Please check your connection and try again.");
    /** The server answered with an HTTP error or an empty body. */
    public static final ResponseCodes SERVER_ERROR = new ResponseCodes("SRV",
            "The server could not process the request. Please try again later.");

    private String code;
    private String description;

    public ResponseCodes() {
    }

    public ResponseCodes(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /** A new instance with this code and the given description (null keeps this description). */
    public ResponseCodes withDescription(String description) {
        return new ResponseCodes(code, description != null ? description : this.description);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
