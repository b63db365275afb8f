package com.i2c.mcpcc.orderSupplementry.model;

import com.i2c.mcpcc.base.BaseModel;

/**
 * A card program a supplementary card can be ordered in: its country and currency, and which
 * identification ("1"/"Y" for the financial institution's id, "1" for a driver's licence or SSN) a
 * card holder of it must give.
 */
public class CardProgram extends BaseModel {
    private String cardProgId;
    private String cardProgName;
    private String cardProgCountryCode;
    private String cardProgCurrencyCode;
    private String cardProgCurrencySymbol;
    private boolean showIdentificationStep;
    private String applyFID;
    private String applyDL;
    private String applySSN;

    public String getCardProgId() {
        return cardProgId;
    }

    public String getCardProgName() {
        return cardProgName;
    }

    public String getCardProgCountryCode() {
        return cardProgCountryCode;
    }

    public String getCardProgCurrencyCode() {
        return cardProgCurrencyCode;
    }

    public String getCardProgCurrencySymbol() {
        return cardProgCurrencySymbol;
    }

    public boolean getShowIdentificationStep() {
        return showIdentificationStep;
    }

    public String getApplyFID() {
        return applyFID;
    }

    public String getApplyDL() {
        return applyDL;
    }

    public String getApplySSN() {
        return applySSN;
    }
}
