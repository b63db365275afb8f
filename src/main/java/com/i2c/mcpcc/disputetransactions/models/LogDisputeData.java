package com.i2c.mcpcc.disputetransactions.models;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory;

import java.util.List;
import java.util.Map;

/**
 * What a dispute of a card starts from: the card's transactions that can be disputed, the dispute
 * types by code, and whether the correspondence channel (consent e-mail) is asked ("N": not).
 */
public class LogDisputeData extends BaseModel {
    private List<TransactionHistory> transactionList;
    private Map<String, LogDisputeType> disputeTypesMap;
    private String showDisputeCorspChnl;

    public List<TransactionHistory> getTransactionList() {
        return transactionList;
    }

    public Map<String, LogDisputeType> getDisputeTypesMap() {
        return disputeTypesMap;
    }

    public String getShowDisputeCorspChnl() {
        return showDisputeCorspChnl;
    }
}
