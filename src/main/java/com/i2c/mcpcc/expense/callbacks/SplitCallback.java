package com.i2c.mcpcc.expense.callbacks;

import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransactionResponse;
import com.i2c.mcpcc.expenseanalyzer.models.SplitAction;

/** Told that an action on the transaction at that position of the list succeeded, with the server's answer. */
public interface SplitCallback {
    void splitSuccessCallback(CategoryTransactionResponse response, int position, SplitAction action);
}
