/*
 * Carries a card-restrictions response: a typed list of CardRestrictions, toggle and display flags
 * held as Strings, and several loosely typed Object fields. Only restrictionsList has Gson
 * annotations; under Gson's default settings, the other fields are matched by their field names.
 * If Gson is configured to require @Expose, only restrictionsList is read or written.
 */
package com.i2c.mcpcc.cardrestrictions.response;

import com.i2c.mcpcc.base.BaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardRestrictionsResponse extends BaseModel {

    /**
     * For Object-typed fields, Gson produces its generic forms for untyped JSON: maps for objects,
     * lists for arrays and Double for numbers. Callers must check the type and cast before using
     * the value.
     */
    private Object cardProgRestrictionsList;
    private String cardReceiptOpts;
    private String enableBothToggle;
    private String enableCardholderToggle;
    private String enablePrimaryCardholderToggle;
    private Object restrictionEndDate;
    private Object restrictionStartDate;
    /**
     * The explicit name is the same as the field name, so the JSON key stays fixed if the Java
     * field is renamed; each element is decoded as a CardRestrictions.
     */
    @SerializedName("restrictionsList")
    @Expose
    private List<CardRestrictions> restrictionsList;
    private String showAlertRecipients;
    /**
     * The field name is used exactly as spelled, so the incoming JSON key must use the same
     * spelling for Gson to fill this field.
     */
    private String showCopyResytictions;
    /**
     * Unlike the String field with the same name in CardRestrictions, this one is typed Object, so
     * its value may be a map or a list rather than text.
     */
    private Object timeRestrictionInfo;
    private Object timeRestrictionsList;
    private Object timeZone;

    public Object getCardProgRestrictionsList() {
        return cardProgRestrictionsList;
    }

    public String getCardReceiptOpts() {
        return cardReceiptOpts;
    }

    public String getEnableBothToggle() {
        return enableBothToggle;
    }

    public String getEnableCardholderToggle() {
        return enableCardholderToggle;
    }

    public String getEnablePrimaryCardholderToggle() {
        return enablePrimaryCardholderToggle;
    }

    public Object getRestrictionEndDate() {
        return restrictionEndDate;
    }

    public Object getRestrictionStartDate() {
        return restrictionStartDate;
    }

    /**
     * Returns the stored list itself, or null if the key was absent, so changes made to the
     * returned list also change this response.
     */
    public List<CardRestrictions> getRestrictionsList() {
        return restrictionsList;
    }

    public String getShowAlertRecipients() {
        return showAlertRecipients;
    }

    public String getShowCopyResytictions() {
        return showCopyResytictions;
    }

    public Object getTimeRestrictionInfo() {
        return timeRestrictionInfo;
    }

    public Object getTimeRestrictionsList() {
        return timeRestrictionsList;
    }

    public Object getTimeZone() {
        return timeZone;
    }

    public void setCardProgRestrictionsList(Object cardProgRestrictionsList) {
        this.cardProgRestrictionsList = cardProgRestrictionsList;
    }

    public void setCardReceiptOpts(String cardReceiptOpts) {
        this.cardReceiptOpts = cardReceiptOpts;
    }

    public void setEnableBothToggle(String enableBothToggle) {
        this.enableBothToggle = enableBothToggle;
    }

    public void setEnableCardholderToggle(String enableCardholderToggle) {
        this.enableCardholderToggle = enableCardholderToggle;
    }

    public void setEnablePrimaryCardholderToggle(String enablePrimaryCardholderToggle) {
        this.enablePrimaryCardholderToggle = enablePrimaryCardholderToggle;
    }

    public void setRestrictionEndDate(Object restrictionEndDate) {
        this.restrictionEndDate = restrictionEndDate;
    }

    public void setRestrictionStartDate(Object restrictionStartDate) {
        this.restrictionStartDate = restrictionStartDate;
    }

    /**
     * Stores the given list by reference without copying it, so the caller and this response share
     * one list.
     */
    public void setRestrictionsList(List<CardRestrictions> restrictionsList) {
        this.restrictionsList = restrictionsList;
    }

    public void setShowAlertRecipients(String showAlertRecipients) {
        this.showAlertRecipients = showAlertRecipients;
    }

    public void setShowCopyResytictions(String showCopyResytictions) {
        this.showCopyResytictions = showCopyResytictions;
    }

    public void setTimeRestrictionInfo(Object timeRestrictionInfo) {
        this.timeRestrictionInfo = timeRestrictionInfo;
    }

    public void setTimeRestrictionsList(Object timeRestrictionsList) {
        this.timeRestrictionsList = timeRestrictionsList;
    }

    public void setTimeZone(Object timeZone) {
        this.timeZone = timeZone;
    }

}
