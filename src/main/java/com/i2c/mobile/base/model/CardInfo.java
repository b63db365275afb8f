/*
 * A plain serializable holder of four strings with no checks or conversion: each getter returns
 * exactly what its setter stored, or null if it was never set.
 */
package com.i2c.mobile.base.model;

import java.io.Serializable;

/** A card pair allowed (or not) for card-to-card transfer, with the message to show when not. */
public class CardInfo implements Serializable {
    private String fromCardReference;
    private String toCardRefference;
    private String htmlErrorMsg;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text, and it stays null
     * when the server sent nothing.
     */
    private String isC2CAlwd;

    public String getFromCardReference() {
        return fromCardReference;
    }

    public void setFromCardReference(String fromCardReference) {
        this.fromCardReference = fromCardReference;
    }

    public String getToCardRefference() {
        return toCardRefference;
    }

    public void setToCardRefference(String toCardRefference) {
        this.toCardRefference = toCardRefference;
    }

    public String getHtmlErrorMsg() {
        return htmlErrorMsg;
    }

    public void setHtmlErrorMsg(String htmlErrorMsg) {
        this.htmlErrorMsg = htmlErrorMsg;
    }

    public String getIsC2CAlwd() {
        return isC2CAlwd;
    }

    public void setIsC2CAlwd(String isC2CAlwd) {
        this.isC2CAlwd = isC2CAlwd;
    }
}
