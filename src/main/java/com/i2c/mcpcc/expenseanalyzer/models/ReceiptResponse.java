/*
 * Holds one fetched receipt, whose bytes are carried in its TransReceipt.
 */
package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

/** A fetched receipt. */
public class ReceiptResponse extends BaseModel {
    private TransReceipt transReceiptFile;

    public TransReceipt getTransReceiptFile() {
        return transReceiptFile;
    }
}
