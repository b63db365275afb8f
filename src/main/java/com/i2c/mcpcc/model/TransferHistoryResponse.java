/*
 * Wraps one page of a card's transfer history as a list of TransferDAO rows, each also carrying
 * the history list's own display flags.
 */
package com.i2c.mcpcc.model;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/** A page of a card's transfers. */
public class TransferHistoryResponse extends BaseModel {
    private List<TransferDAO> singleTransfersBeanList;

    public List<TransferDAO> getSingleTransfersBeanList() {
        return singleTransfersBeanList;
    }

    public void setSingleTransfersBeanList(List<TransferDAO> singleTransfersBeanList) {
        this.singleTransfersBeanList = singleTransfersBeanList;
    }
}
