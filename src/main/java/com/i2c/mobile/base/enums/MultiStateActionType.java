package com.i2c.mobile.base.enums;

/** Actions of a multi-state label (e.g. reveal its masked text). */
public enum MultiStateActionType {
    REVEAL_TEXT("revealText"),
    HIDE_TEXT("hideText");

    private final String value;

    MultiStateActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
