package com.i2c.mcpcc.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mobile.base.model.KeyValuePair;

import java.util.List;

/**
 * Card-to-bank settings: the purposes of payment (id, description), whether the purpose is asked
 * (paymentCodeOpts "1" optional, "2" mandatory, else not asked) and whether the whole balance is
 * transferred ("Y").
 */
public class FetchC2BDataResponse extends BaseModel {
    private List<KeyValuePair> paymentOfPurposeList;
    private String paymentCodeOpts;
    private String allowC2BFullTransfer;

    public List<KeyValuePair> getPaymentOfPurposeList() { return paymentOfPurposeList; }
    public String getPaymentCodeOpts() { return paymentCodeOpts; }
    public String getAllowC2BFullTransfer() { return allowC2BFullTransfer; }
}
