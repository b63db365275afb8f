package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

/** A part of a split transaction: its id ("transId.n") and amount. */
public class ExpenseSplit extends BaseModel {
    private String splitTransId;
    private String splitAmount;

    public String getSplitTransId() {
        return splitTransId;
    }

    public String getSplitAmount() {
        return splitAmount;
    }
}
