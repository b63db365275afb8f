package com.i2c.mcpcc.logdispute.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.response.ListResponse;

/** The replacement part of a dispute's review: the shipping method, the additional info and the address. */
public class ReplacementDetails extends BaseModel {
    private ListResponse shippingMethod;
    private AddiotionalInfoResponse additionalInfo;
    private String address;

    public ListResponse getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(ListResponse shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setAdditionalInfo(AddiotionalInfoResponse additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
