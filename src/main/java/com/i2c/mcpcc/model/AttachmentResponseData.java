/*
 * Wraps the single cheque image of a transfer, whose name and bytes sit in the nested
 * Chequedepositattachmentdata; the accessors read and replace that object as is.
 */
package com.i2c.mcpcc.model;

import com.i2c.mcpcc.base.BaseModel;

/** A transfer's attachment (the cheque image). */
public class AttachmentResponseData extends BaseModel {
    private Chequedepositattachmentdata chequeDepositAttachmentData;

    public Chequedepositattachmentdata getChequeDepositAttachmentData() {
        return chequeDepositAttachmentData;
    }

    public void setChequeDepositAttachmentData(Chequedepositattachmentdata chequeDepositAttachmentData) {
        this.chequeDepositAttachmentData = chequeDepositAttachmentData;
    }
}
