/*
 * Holds one restriction's values, each of them a String as received. restrictionAllowed is the
 * only field with a setter, so it is the only value callers can change through this class;
 * MerchantRestrictionsAdapter flips it between "Y" and "N" from the row's switch.
 */
package com.i2c.mcpcc.merchant_restrictions.model;

import com.i2c.mcpcc.base.BaseModel;

/** One merchant restriction of a card (all values as the server sends them, flags "Y"/"N"). */
public class RestrictionList extends BaseModel {
    private String id;
    /**
     * The adapter compares it to "Y" ignoring case; any other value, null included, shows the
     * switch off.
     */
    private String restrictionAllowed;
    private String restrictionName;
    private String restrictionDesc;
    private String restrictionValue;
    private String paramType;
    /**
     * Parameters come in two sets, the cardProg ones here and the card ones below, each with a
     * value, a maximum and a minimum; the adapter shows cardParamMaxVal as the row's limit.
     */
    private String cardProgParamType;
    private String cardProgParamVal;
    private String cardProgParamMaxVal;
    private String cardProgParamMinVal;
    private String cardParamVal;
    private String cardParamMaxVal;
    private String cardParamMinVal;
    /**
     * Notification channels, again in a cardProg set and a card set, with one field per channel:
     * email, SMS, push and IVR.
     */
    private String cardProgNotifyViaEmail;
    private String cardProgNotifyViaSms;
    private String cardProgNotifyViaPush;
    private String cardProgNotifyViaIVR;
    private String cardNotifyViaEmail;
    private String cardNotifyViaSms;
    private String cardNotifyViaPush;
    private String cardNotifyViaIVR;
    /**
     * One show flag for each of the four channels in the notify fields above.
     */
    private String showEmailButton;
    private String showSmsButton;
    private String showPushButton;
    private String showIVRButton;
    /**
     * When it is "Y" in any case, the adapter shows the row's limit; otherwise the limit is
     * hidden.
     */
    private String showAmountField;
    private String cardReceiptOpts;
    private String adminDefined;
    private String chRestricted;

    public String getId() {
        return id;
    }

    public String getRestrictionAllowed() {
        return restrictionAllowed;
    }

    /**
     * The only setter in the class; the adapter calls it with "Y" or "N" as the switch turns.
     */
    public void setRestrictionAllowed(String restrictionAllowed) {
        this.restrictionAllowed = restrictionAllowed;
    }

    public String getRestrictionName() {
        return restrictionName;
    }

    public String getRestrictionDesc() {
        return restrictionDesc;
    }

    public String getRestrictionValue() {
        return restrictionValue;
    }

    public String getParamType() {
        return paramType;
    }

    public String getCardProgParamType() {
        return cardProgParamType;
    }

    public String getCardProgParamVal() {
        return cardProgParamVal;
    }

    public String getCardProgParamMaxVal() {
        return cardProgParamMaxVal;
    }

    public String getCardProgParamMinVal() {
        return cardProgParamMinVal;
    }

    public String getCardParamVal() {
        return cardParamVal;
    }

    public String getCardParamMaxVal() {
        return cardParamMaxVal;
    }

    public String getCardParamMinVal() {
        return cardParamMinVal;
    }

    public String getCardProgNotifyViaEmail() {
        return cardProgNotifyViaEmail;
    }

    public String getCardProgNotifyViaSms() {
        return cardProgNotifyViaSms;
    }

    public String getCardProgNotifyViaPush() {
        return cardProgNotifyViaPush;
    }

    public String getCardProgNotifyViaIVR() {
        return cardProgNotifyViaIVR;
    }

    public String getCardNotifyViaEmail() {
        return cardNotifyViaEmail;
    }

    public String getCardNotifyViaSms() {
        return cardNotifyViaSms;
    }

    public String getCardNotifyViaPush() {
        return cardNotifyViaPush;
    }

    public String getCardNotifyViaIVR() {
        return cardNotifyViaIVR;
    }

    public String getShowEmailButton() {
        return showEmailButton;
    }

    public String getShowSmsButton() {
        return showSmsButton;
    }

    public String getShowPushButton() {
        return showPushButton;
    }

    public String getShowIVRButton() {
        return showIVRButton;
    }

    public String getShowAmountField() {
        return showAmountField;
    }

    public String getCardReceiptOpts() {
        return cardReceiptOpts;
    }

    public String getAdminDefined() {
        return adminDefined;
    }

    public String getChRestricted() {
        return chRestricted;
    }
}
