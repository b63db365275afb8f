/*
 * Holds one card restriction as 34 String fields plus a boolean editMode flag, each read and
 * written through a plain accessor. The only constructor copies every String field from another
 * instance, and hasSameValues compares those same 34 fields. Together they act as a snapshot and a
 * check: copy an instance, change the original through setters, then ask whether anything differs.
 * editMode is left out of both steps, so it stays with its own instance and never counts as a
 * difference. Values are compared as exact text, with no parsing of numbers, dates or flags.
 */
package com.i2c.mcpcc.cardrestrictions.response;

import com.i2c.mcpcc.base.BaseModel;

import java.util.Objects;

/**
 * Because a copy constructor is declared, Java adds no no-arg constructor, so any `new
 * CardRestrictions(...)` in Java code must start from an existing instance.
 */
public class CardRestrictions extends BaseModel {
    /**
     * Every field from here through timeRestrictionInfo is a String, so numbers and yes/no flags
     * are stored as text and compared as text.
     */
    private String adminDefined;
    private String alternatePhoneNo;
    private String cardNotifyViaEmail;
    private String cardNotifyViaIVR;
    private String cardNotifyViaPush;
    private String cardNotifyViaSms;
    /**
     * The cardParam fields and the cardProgParam fields are separate; hasSameValues checks each
     * field only against the same field of the other instance, never a card value against a
     * card-program value.
     */
    private String cardParamMaxVal;
    private String cardParamMinVal;
    private String cardParamVal;
    private String cardProgNotifyViaEmail;
    private String cardProgNotifyViaIVR;
    private String cardProgNotifyViaPush;
    private String cardProgNotifyViaSms;
    private String cardProgParamMaxVal;
    private String cardProgParamMinVal;
    private String cardProgParamType;
    private String cardProgParamVal;
    private String cardReceiptOpts;
    private String chRestricted;
    private String end;
    private String geoRestrictions;
    private String id;
    private String paramType;
    private String restrictionAllowed;
    private String restrictionDesc;
    private String restrictionName;
    private String restrictionValue;
    private String showAmountField;
    private String showEmailButton;
    private String showIVRButton;
    private String showPushButton;
    private String showSmsButton;
    private String start;
    private String timeRestrictionInfo;
    /**
     * This is the only field that the constructor does not copy and hasSameValues does not
     * compare. A copy therefore starts at false whatever the source holds, and toggling the flag
     * never makes two instances differ.
     */
    private boolean editMode;

    /**
     * Copies the fields one by one from the source. Strings are immutable, so after copying, a
     * setter on either object leaves the other unchanged. Only the fields declared here are
     * copied; superclass state comes from the implicit super() call, not from the source. A null
     * argument throws NullPointerException at the first field read.
     */
    public CardRestrictions(CardRestrictions restrictions) {
        this.alternatePhoneNo = restrictions.alternatePhoneNo;
        this.cardNotifyViaEmail = restrictions.cardNotifyViaEmail;
        this.cardNotifyViaIVR = restrictions.cardNotifyViaIVR;
        this.cardNotifyViaPush = restrictions.cardNotifyViaPush;
        this.cardNotifyViaSms = restrictions.cardNotifyViaSms;
        this.cardParamMaxVal = restrictions.cardParamMaxVal;
        this.cardParamMinVal = restrictions.cardParamMinVal;
        this.cardParamVal = restrictions.cardParamVal;
        this.cardProgNotifyViaEmail = restrictions.cardProgNotifyViaEmail;
        this.cardProgNotifyViaIVR = restrictions.cardProgNotifyViaIVR;
        this.cardProgNotifyViaPush = restrictions.cardProgNotifyViaPush;
        this.cardProgNotifyViaSms = restrictions.cardProgNotifyViaSms;
        this.cardProgParamMaxVal = restrictions.cardProgParamMaxVal;
        this.cardProgParamMinVal = restrictions.cardProgParamMinVal;
        this.cardProgParamType = restrictions.cardProgParamType;
        this.cardProgParamVal = restrictions.cardProgParamVal;
        this.cardReceiptOpts = restrictions.cardReceiptOpts;
        this.end = restrictions.end;
        this.geoRestrictions = restrictions.geoRestrictions;
        this.id = restrictions.id;
        this.paramType = restrictions.paramType;
        this.restrictionAllowed = restrictions.restrictionAllowed;
        this.restrictionDesc = restrictions.restrictionDesc;
        this.restrictionName = restrictions.restrictionName;
        this.restrictionValue = restrictions.restrictionValue;
        this.showAmountField = restrictions.showAmountField;
        this.showEmailButton = restrictions.showEmailButton;
        this.showIVRButton = restrictions.showIVRButton;
        this.showPushButton = restrictions.showPushButton;
        this.showSmsButton = restrictions.showSmsButton;
        this.start = restrictions.start;
        this.timeRestrictionInfo = restrictions.timeRestrictionInfo;
        // adminDefined and chRestricted are assigned last, but order has no effect here, because
        // each line only reads the source and writes this instance.
        this.adminDefined = restrictions.adminDefined;
        this.chRestricted = restrictions.chRestricted;
    }

    /**
     * Getters return the stored String as it is, including null when the field was never set or
     * was copied as null.
     */
    public String getAdminDefined() {
        return adminDefined;
    }

    public String getAlternatePhoneNo() {
        return alternatePhoneNo;
    }

    public String getCardNotifyViaEmail() {
        return cardNotifyViaEmail;
    }

    public String getCardNotifyViaIVR() {
        return cardNotifyViaIVR;
    }

    public String getCardNotifyViaPush() {
        return cardNotifyViaPush;
    }

    public String getCardNotifyViaSms() {
        return cardNotifyViaSms;
    }

    public String getCardParamMaxVal() {
        return cardParamMaxVal;
    }

    public String getCardParamMinVal() {
        return cardParamMinVal;
    }

    public String getCardParamVal() {
        return cardParamVal;
    }

    public String getCardProgNotifyViaEmail() {
        return cardProgNotifyViaEmail;
    }

    public String getCardProgNotifyViaIVR() {
        return cardProgNotifyViaIVR;
    }

    public String getCardProgNotifyViaPush() {
        return cardProgNotifyViaPush;
    }

    public String getCardProgNotifyViaSms() {
        return cardProgNotifyViaSms;
    }

    public String getCardProgParamMaxVal() {
        return cardProgParamMaxVal;
    }

    public String getCardProgParamMinVal() {
        return cardProgParamMinVal;
    }

    public String getCardProgParamType() {
        return cardProgParamType;
    }

    public String getCardProgParamVal() {
        return cardProgParamVal;
    }

    public String getCardReceiptOpts() {
        return cardReceiptOpts;
    }

    public String getChRestricted() {
        return chRestricted;
    }

    public String getEnd() {
        return end;
    }

    public String getGeoRestrictions() {
        return geoRestrictions;
    }

    /**
     * id is compared like any other field, so instances with different ids never pass
     * hasSameValues, even when all other fields match.
     */
    public String getId() {
        return id;
    }

    public String getParamType() {
        return paramType;
    }

    public String getRestrictionAllowed() {
        return restrictionAllowed;
    }

    public String getRestrictionDesc() {
        return restrictionDesc;
    }

    public String getRestrictionName() {
        return restrictionName;
    }

    public String getRestrictionValue() {
        return restrictionValue;
    }

    public String getShowAmountField() {
        return showAmountField;
    }

    public String getShowEmailButton() {
        return showEmailButton;
    }

    public String getShowIVRButton() {
        return showIVRButton;
    }

    public String getShowPushButton() {
        return showPushButton;
    }

    public String getShowSmsButton() {
        return showSmsButton;
    }

    public String getStart() {
        return start;
    }

    public String getTimeRestrictionInfo() {
        return timeRestrictionInfo;
    }

    /**
     * Returns true when all 34 String fields match. Objects.equals treats two nulls as equal and a
     * null against a value as different. The identity check returns early for the same object, and
     * a null argument gives false instead of an exception. This is a separate method, not an
     * override of equals, so it has no effect on how collections or hash lookups compare
     * instances.
     */
    public boolean hasSameValues(CardRestrictions other) {
        if (this == other) return true;
        if (other == null) return false;
        // The negated OR chain means the same as AND-ing all the equalities, and it stops at the
        // first mismatch. Example: copy an instance whose restrictionValue is "5", then set the
        // original's to "10". The chain becomes true at restrictionValue, so the method returns
        // false. Setting editMode on either object still gives true. A field added to the class is
        // only detected as changed if it is also added here and to the constructor.
        return !(!Objects.equals(alternatePhoneNo, other.alternatePhoneNo)
                || !Objects.equals(cardNotifyViaEmail, other.cardNotifyViaEmail)
                || !Objects.equals(cardNotifyViaIVR, other.cardNotifyViaIVR)
                || !Objects.equals(cardNotifyViaPush, other.cardNotifyViaPush)
                || !Objects.equals(cardNotifyViaSms, other.cardNotifyViaSms)
                || !Objects.equals(cardParamMaxVal, other.cardParamMaxVal)
                || !Objects.equals(cardParamMinVal, other.cardParamMinVal)
                || !Objects.equals(cardParamVal, other.cardParamVal)
                || !Objects.equals(cardProgNotifyViaEmail, other.cardProgNotifyViaEmail)
                || !Objects.equals(cardProgNotifyViaIVR, other.cardProgNotifyViaIVR)
                || !Objects.equals(cardProgNotifyViaPush, other.cardProgNotifyViaPush)
                || !Objects.equals(cardProgNotifyViaSms, other.cardProgNotifyViaSms)
                || !Objects.equals(cardProgParamMaxVal, other.cardProgParamMaxVal)
                || !Objects.equals(cardProgParamMinVal, other.cardProgParamMinVal)
                || !Objects.equals(cardProgParamType, other.cardProgParamType)
                || !Objects.equals(cardProgParamVal, other.cardProgParamVal)
                || !Objects.equals(cardReceiptOpts, other.cardReceiptOpts)
                || !Objects.equals(end, other.end)
                || !Objects.equals(geoRestrictions, other.geoRestrictions)
                || !Objects.equals(id, other.id)
                || !Objects.equals(paramType, other.paramType)
                || !Objects.equals(restrictionAllowed, other.restrictionAllowed)
                || !Objects.equals(restrictionDesc, other.restrictionDesc)
                || !Objects.equals(restrictionName, other.restrictionName)
                || !Objects.equals(restrictionValue, other.restrictionValue)
                || !Objects.equals(showAmountField, other.showAmountField)
                || !Objects.equals(showEmailButton, other.showEmailButton)
                || !Objects.equals(showIVRButton, other.showIVRButton)
                || !Objects.equals(showPushButton, other.showPushButton)
                || !Objects.equals(showSmsButton, other.showSmsButton)
                || !Objects.equals(start, other.start)
                || !Objects.equals(timeRestrictionInfo, other.timeRestrictionInfo)
                || !Objects.equals(adminDefined, other.adminDefined)
                || !Objects.equals(chRestricted, other.chRestricted));
    }

    /**
     * Reads the flag that only setEditMode changes. It is false on every newly constructed
     * instance, copies included.
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Setters store their argument without any check, so null, empty or untrimmed text is kept as
     * given; for example, " " and "" count as different in hasSameValues.
     */
    public void setAdminDefined(String adminDefined) {
        this.adminDefined = adminDefined;
    }

    public void setAlternatePhoneNo(String alternatePhoneNo) {
        this.alternatePhoneNo = alternatePhoneNo;
    }

    public void setCardNotifyViaEmail(String cardNotifyViaEmail) {
        this.cardNotifyViaEmail = cardNotifyViaEmail;
    }

    public void setCardNotifyViaIVR(String cardNotifyViaIVR) {
        this.cardNotifyViaIVR = cardNotifyViaIVR;
    }

    public void setCardNotifyViaPush(String cardNotifyViaPush) {
        this.cardNotifyViaPush = cardNotifyViaPush;
    }

    public void setCardNotifyViaSms(String cardNotifyViaSms) {
        this.cardNotifyViaSms = cardNotifyViaSms;
    }

    public void setCardParamMaxVal(String cardParamMaxVal) {
        this.cardParamMaxVal = cardParamMaxVal;
    }

    public void setCardParamMinVal(String cardParamMinVal) {
        this.cardParamMinVal = cardParamMinVal;
    }

    public void setCardParamVal(String cardParamVal) {
        this.cardParamVal = cardParamVal;
    }

    public void setCardProgNotifyViaEmail(String cardProgNotifyViaEmail) {
        this.cardProgNotifyViaEmail = cardProgNotifyViaEmail;
    }

    public void setCardProgNotifyViaIVR(String cardProgNotifyViaIVR) {
        this.cardProgNotifyViaIVR = cardProgNotifyViaIVR;
    }

    public void setCardProgNotifyViaPush(String cardProgNotifyViaPush) {
        this.cardProgNotifyViaPush = cardProgNotifyViaPush;
    }

    public void setCardProgNotifyViaSms(String cardProgNotifyViaSms) {
        this.cardProgNotifyViaSms = cardProgNotifyViaSms;
    }

    public void setCardProgParamMaxVal(String cardProgParamMaxVal) {
        this.cardProgParamMaxVal = cardProgParamMaxVal;
    }

    public void setCardProgParamMinVal(String cardProgParamMinVal) {
        this.cardProgParamMinVal = cardProgParamMinVal;
    }

    public void setCardProgParamType(String cardProgParamType) {
        this.cardProgParamType = cardProgParamType;
    }

    public void setCardProgParamVal(String cardProgParamVal) {
        this.cardProgParamVal = cardProgParamVal;
    }

    public void setCardReceiptOpts(String cardReceiptOpts) {
        this.cardReceiptOpts = cardReceiptOpts;
    }

    public void setChRestricted(String chRestricted) {
        this.chRestricted = chRestricted;
    }

    /**
     * Toggling this on a copy or on the original leaves the result of hasSameValues unchanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setGeoRestrictions(String geoRestrictions) {
        this.geoRestrictions = geoRestrictions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public void setRestrictionAllowed(String restrictionAllowed) {
        this.restrictionAllowed = restrictionAllowed;
    }

    public void setRestrictionDesc(String restrictionDesc) {
        this.restrictionDesc = restrictionDesc;
    }

    public void setRestrictionName(String restrictionName) {
        this.restrictionName = restrictionName;
    }

    /**
     * The value is compared as exact text, so "10" and "10.0" make hasSameValues return false even
     * though the numbers are equal.
     */
    public void setRestrictionValue(String restrictionValue) {
        this.restrictionValue = restrictionValue;
    }

    public void setShowAmountField(String showAmountField) {
        this.showAmountField = showAmountField;
    }

    public void setShowEmailButton(String showEmailButton) {
        this.showEmailButton = showEmailButton;
    }

    public void setShowIVRButton(String showIVRButton) {
        this.showIVRButton = showIVRButton;
    }

    public void setShowPushButton(String showPushButton) {
        this.showPushButton = showPushButton;
    }

    public void setShowSmsButton(String showSmsButton) {
        this.showSmsButton = showSmsButton;
    }

    public void setStart(String start) {
        this.start = start;
    }

    /**
     * This field is a String here, while CardRestrictionsResponse has a field with the same name
     * typed Object; the two are unrelated fields.
     */
    public void setTimeRestrictionInfo(String timeRestrictionInfo) {
        this.timeRestrictionInfo = timeRestrictionInfo;
    }
}
