package com.i2c.mobile.base.enums;

/** Border styles of a container widget (BORDER_TYPE property values). */
public enum BorderType {
    PLAIN_BORDER("1"),
    DASHED_BORDER("2"),
    NO_BORDER("0");

    private final String value;

    BorderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
