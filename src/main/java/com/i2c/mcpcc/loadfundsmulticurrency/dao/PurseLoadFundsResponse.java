package com.i2c.mcpcc.loadfundsmulticurrency.dao;

import com.i2c.mcpcc.base.BaseModel;

import java.util.List;

/** Load funds settings: the ways to pay, whether terms are shown ("Y"/"N"), and the amount limits (public flow). */
public class PurseLoadFundsResponse extends BaseModel {
    private List<PaymentType> paymentTypesList;
    private String showLoadFundsTnC;
    private double availableMinLimit;
    private double availableMaxLimit;

    public List<PaymentType> getPaymentTypesList() { return paymentTypesList; }
    public String getShowLoadFundsTnC() { return showLoadFundsTnC; }
    public double getAvailableMinLimit() { return availableMinLimit; }
    public double getAvailableMaxLimit() { return availableMaxLimit; }
}
