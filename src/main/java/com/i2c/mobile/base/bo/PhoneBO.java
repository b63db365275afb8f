/*
 * One contact entry, a phone number or an e-mail address, with its type and the send-money option
 * it serves, all kept as plain strings that can go through Java serialization.
 */
package com.i2c.mobile.base.bo;

import java.io.Serializable;

/** A phone number or e-mail address of a contact, with the send-money option it serves. */
public class PhoneBO implements Serializable {
    private String userContactInfo;
    private String type;
    private String sendMoneyOption;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public PhoneBO() {
    }

    /**
     * Arguments go in the order value, type, send-money option; swapping two of them still
     * compiles but stores each string under the wrong field.
     */
    public PhoneBO(String userContactInfo, String type, String sendMoneyOption) {
        this.userContactInfo = userContactInfo;
        this.type = type;
        this.sendMoneyOption = sendMoneyOption;
    }

    public String getUserContactInfo() {
        return userContactInfo;
    }

    public void setUserContactInfo(String userContactInfo) {
        this.userContactInfo = userContactInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSendMoneyOption() {
        return sendMoneyOption;
    }

    public void setSendMoneyOption(String sendMoneyOption) {
        this.sendMoneyOption = sendMoneyOption;
    }
}
