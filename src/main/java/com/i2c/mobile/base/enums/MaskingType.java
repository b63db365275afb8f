package com.i2c.mobile.base.enums;

/** Ways to mask a text; constant names are the masking ids the app passes to valueOf. */
public enum MaskingType {
    /** All but the last four characters become '*'. */
    last4Chars(4),
    /** Every character becomes '*'. */
    allChars(0);

    private final int visibleTail;

    MaskingType(int visibleTail) {
        this.visibleTail = visibleTail;
    }

    /** The masked text; null gives "". */
    public String getMaskedText(String text) {
        if (text == null) {
            return "";
        }
        int keep = Math.min(visibleTail, text.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length() - keep; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - keep)).toString();
    }
}
