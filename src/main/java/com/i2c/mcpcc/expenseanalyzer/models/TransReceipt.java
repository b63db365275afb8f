package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

/** A receipt picture of a transaction: its id, file name (value) and, when fetched, its bytes. */
public class TransReceipt extends BaseModel {
    private int transReceiptId;
    private String value;
    private byte[] fileDta;

    public int getTransReceiptId() {
        return transReceiptId;
    }

    public String getValue() {
        return value;
    }

    public byte[] getFileDta() {
        return fileDta;
    }
}
