package com.i2c.mcpcc.disputetransactions.models;

import com.i2c.mcpcc.base.BaseModel;

/** A dispute type: its text and whether a dispute of it may block or reissue the card ("Y"/"N"). */
public class LogDisputeType extends BaseModel {
    private String disputeTypeDesc;
    private String isBlockCardAllowed;
    private String isReissueAllowed;

    public String getDisputeTypeDesc() {
        return disputeTypeDesc;
    }

    public String getIsBlockCardAllowed() {
        return isBlockCardAllowed;
    }

    public String getIsReissueAllowed() {
        return isReissueAllowed;
    }
}
