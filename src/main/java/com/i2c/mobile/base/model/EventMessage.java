/*
 * A serializable carrier of the added account's serial number, last four digits and bank name,
 * plus a flag; every value is stored and returned unchanged.
 */
package com.i2c.mobile.base.model;

import java.io.Serializable;

/** EventBus event posted when a bank account has been added. */
public class EventMessage implements Serializable {
    private String achSrNo;
    private String bankLast4No;
    private String bankName;
    /**
     * Defaults to false, so a receiver sees true only when the sender called
     * setFromAddBankAccount(true) before posting.
     */
    private boolean isFromAddBankAccount;

    public String getAchSrNo() {
        return achSrNo;
    }

    public void setAchSrNo(String achSrNo) {
        this.achSrNo = achSrNo;
    }

    public String getBankLast4No() {
        return bankLast4No;
    }

    public void setBankLast4No(String bankLast4No) {
        this.bankLast4No = bankLast4No;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean isFromAddBankAccount() {
        return isFromAddBankAccount;
    }

    public void setFromAddBankAccount(boolean isFromAddBankAccount) {
        this.isFromAddBankAccount = isFromAddBankAccount;
    }
}
