/*
 * A serializable holder of one currency's code, symbol, description and precision, each stored and
 * returned unchanged as text, with null until set.
 */
package com.i2c.mobile.base.model;

import java.io.Serializable;

/** Details of a currency by code (the server's currency list). */
public class CurrencyDetail implements Serializable {
    private String currencyCode;
    private String currencySymbol;
    private String currencyDesc;
    /**
     * Precision is a String, not a number, so a caller must parse it before using it in arithmetic
     * and must handle null or non-numeric text.
     */
    private String precision;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencyDesc() {
        return currencyDesc;
    }

    public void setCurrencyDesc(String currencyDesc) {
        this.currencyDesc = currencyDesc;
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }
}
