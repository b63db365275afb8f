/*
 * A transaction as parsed from a response, read only through its getters. Either list may be null,
 * and CategoryTransactions treats null the same as empty.
 */
package com.i2c.mcpcc.expenseanalyzer.models;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/** A transaction of the expense analyzer: merchant, amount, its receipts and its splits. */
public class CategoryTransaction extends BaseModel {
    private String transId;
    private String merchantName;
    /**
     * Kept as text and shown as it comes, right after the card's currency symbol.
     */
    private String amount;
    private List<TransReceipt> listTransReceipt;
    private List<ExpenseSplit> listExpenseSplit;

    public String getTransId() {
        return transId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getAmount() {
        return amount;
    }

    public List<TransReceipt> getListTransReceipt() {
        return listTransReceipt;
    }

    public List<ExpenseSplit> getListExpenseSplit() {
        return listExpenseSplit;
    }
}
