package com.i2c.mobile.base.enums;

/** Filters of the transaction lists (keys of the chosen filter values). */
public enum FilterTypes {
    TRANSACTION_PERIOD("transactionPeriod"),
    TRANSACTION_STATUS("transactionStatus"),
    TRANSACTION_TYPE("transactionType"),
    CREDIT_TRANSACTION_PERIOD("creditTransactionPeriod");

    private final String value;

    FilterTypes(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
