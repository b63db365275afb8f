package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/** The expense analyzer's transactions of a card, or the one transaction an action changed. */
public class CategoryTransactionResponse extends BaseModel {
    private List<CategoryTransaction> transactions;
    private CategoryTransaction transaction;

    public List<CategoryTransaction> getTransactions() {
        return transactions;
    }

    public CategoryTransaction getTransaction() {
        return transaction;
    }
}
