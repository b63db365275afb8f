package com.i2c.mcpcc.model;

import com.i2c.mcpcc.base.BaseModel;

/** The signed-in user's settings that the server sends with the sign-in. */
public class AppConfig extends BaseModel {
    /** "Y": ask for an app rating on the next log-out. */
    private String shwRatingPrmpt;

    /** "Y": a credit card's available credit shows its actual available limit. */
    private String showCreditLimitAsAvailableBalance;

    /** "Y": ask the server whether a card-to-card transfer between two cards is allowed. */
    private String shouldCheckC2CAlwd;

    /** How long a share transfer's exchange rate quote holds, in minutes. */
    private int quoteTimeoutInMins;

    /** "Y": the inter-funds-transfer screens show the payer's disclaimer (iftDisclaimerMsg, HTML). */
    private String showIFTMndtBanner;
    private String iftDisclaimerMsg;

    /** The currency symbol of fees that belong to no card (e.g. the inter-funds-transfer registration fee). */
    private String defaultCurrencySymbol;

    /** "Y": the wallet screen offers the phone (NFC) wallet too. */
    private String enableNFCWallet;

    public String getShwRatingPrmpt() { return shwRatingPrmpt; }
    public String getShowCreditLimitAsAvailableBalance() { return showCreditLimitAsAvailableBalance; }
    public void setShwRatingPrmpt(String shwRatingPrmpt) { this.shwRatingPrmpt = shwRatingPrmpt; }
    public String getShouldCheckC2CAlwd() { return shouldCheckC2CAlwd; }
    public int getQuoteTimeoutInMins() { return quoteTimeoutInMins; }
    public String getShowIFTMndtBanner() { return showIFTMndtBanner; }
    public String getIftDisclaimerMsg() { return iftDisclaimerMsg; }
    public String getDefaultCurrencySymbol() { return defaultCurrencySymbol; }
    public String getEnableNFCWallet() { return enableNFCWallet; }
}
