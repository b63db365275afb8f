package com.i2c.mcpcc.orderSupplementry.model;

/** The codes of the card link types (a card's cardLinkType). */
public enum CardLinkCode {
    BACK_UP("B");

    private final String code;

    CardLinkCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
