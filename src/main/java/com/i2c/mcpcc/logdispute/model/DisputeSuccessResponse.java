package com.i2c.mcpcc.logdispute.model;

import com.i2c.mcpcc.base.BaseModel;

/** A filed dispute: its case number. */
public class DisputeSuccessResponse extends BaseModel {
    private String icmCaseSrNo;

    public String getIcmCaseSrNo() {
        return icmCaseSrNo;
    }
}
