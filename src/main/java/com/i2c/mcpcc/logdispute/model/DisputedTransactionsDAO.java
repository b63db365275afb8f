package com.i2c.mcpcc.logdispute.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory;

import java.util.List;

/** The transactions of a dispute, as its review shows them. */
public class DisputedTransactionsDAO extends BaseModel {
    private final List<TransactionHistory> transactions;

    public DisputedTransactionsDAO(List<TransactionHistory> transactions) {
        this.transactions = transactions;
    }
}
