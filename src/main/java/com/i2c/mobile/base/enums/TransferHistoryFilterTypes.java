package com.i2c.mobile.base.enums;

/** Filters of the transfer history screens (keys of the chosen filter values). */
public enum TransferHistoryFilterTypes {
    TRANSFER_PERIOD("transferPeriod"),
    TRANSFER_STATUS("transferStatus"),
    TRANSFER_TYPE("transferType");

    private final String value;

    TransferHistoryFilterTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
