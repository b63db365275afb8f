/*
 * Holds one transaction's fields as plain text, exposed only through getters, with the icon as an
 * IconURLObj. Amounts, dates and flags are not parsed here.
 */
package com.i2c.mcpcc.transactionhistory.model;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.disputedcases.models.disputedetaildao.IconURLObj;

/** One transaction of a card's (or gift card's) activity, as the server lists it. */
public class TransactionHistory extends BaseModel {
    /**
     * Sent as disputeReqObj.transactions[i].transId by MCPMethods.getTransactionParams.
     */
    private String transId;
    private String transDesc;
    private String transDate;
    private String postedDate;
    private String transStatus;
    private String amount;
    private String currencyCode;
    private String currencySymbol;
    private String merchantName;
    private String merchantLocation;
    private String earnedPoints;
    private IconURLObj iconURLObj;
    /**
     * When present, getTransactionParams sends this as the transaction's disputeAmount; when it is
     * null, amount is sent in its place, and the field is left out if both are null.
     */
    private String disputeAmount;
    private String isReissueAllowed;
    private String currencyExchangeRate;

    public String getTransId() { return transId; }
    public String getTransDesc() { return transDesc; }
    public String getTransDate() { return transDate; }
    public String getPostedDate() { return postedDate; }
    public String getTransStatus() { return transStatus; }
    public String getAmount() { return amount; }
    public String getCurrencyCode() { return currencyCode; }
    public String getCurrencySymbol() { return currencySymbol; }
    public String getMerchantName() { return merchantName; }
    public String getMerchantLocation() { return merchantLocation; }
    public String getEarnedPoints() { return earnedPoints; }
    public IconURLObj getIconURLObj() { return iconURLObj; }
    public String getDisputeAmount() { return disputeAmount; }
    public String getIsReissueAllowed() { return isReissueAllowed; }
    public String getCurrencyExchangeRate() { return currencyExchangeRate; }
}
