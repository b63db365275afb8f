/*
 * Carries one funds transfer of a card for the transfer history. Each server value is kept as
 * text, and each accessor reads or replaces its field unchanged, with no parsing, formatting or
 * checks. Dates, amounts, counts and codes therefore all arrive as strings, and null stays null.
 * Only priority and the booleans at the end are primitives: they start at zero and false and
 * change only through their setters. getOwnerACHTypeDescription is the one method with logic: it
 * maps the ownerACHType code to a message looked up through BaseMethods.getMessages, which needs
 * the Activity the caller passes in.
 */
package com.i2c.mcpcc.model;

import android.app.Activity;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mobile.base.util.BaseMethods;

/** A funds transfer of a card (posted or scheduled), as the transfer history lists it; the flags at the end are the list's own. */
public class TransferDAO extends BaseModel {
    /**
     * Identifies this transfer; recurringTransId is a separate field, and setting one never
     * changes the other.
     */
    private String transferId;
    private String recurringTransId;
    /**
     * status is a code and statusDesc its text, both as sent; nothing here keeps them in step, so
     * a caller that changes one must set the other too.
     */
    private String status;
    private String statusDesc;
    /**
     * Read by getOwnerACHTypeDescription: "1", "2", "5" and "I3" each have a message of their own,
     * "Y" and "N" share one, and any other value, null included, has none.
     */
    private String ownerACHType;
    /**
     * A string flag rather than a boolean, so callers compare its text; it is null when the server
     * sent none.
     */
    private String isExternalCard;
    /**
     * Amounts and the rate are text as sent: a sum, comparison or conversion must parse them
     * first, and a null or empty value passes through unchanged.
     */
    private String amount;
    private String fee;
    private String exchangeRate;
    /**
     * The currencies the amount moves between, as sent; exchangeRate is not checked against them.
     */
    private String fromCurrency;
    private String toCurrency;
    /**
     * These four hold ready display text for each side of the transfer; the class neither masks
     * nor formats the account numbers.
     */
    private String fromAccountNameForDisplay;
    private String fromAccountNoForDisplay;
    private String toAccountNameForDisplay;
    private String toAccountNoForDisplay;
    private String fromReferenceId;
    private String transferDate;
    private String comments;
    private String freqDesc;
    /**
     * Only the ids of the cheque's front and back images are held here, not their bytes.
     */
    private String chequeFrontImageBinaryFileId;
    private String chequeBackImageBinaryFileId;
    private String chequeDepositRejectReason;
    /**
     * The run totals of a recurring transfer, named like the count, failedCount, successAmount,
     * failedAmount, firstTransDate and lastTransDate fields of RecTransDetailDao, all as text;
     * filling them does not set recDataSaved, which a caller must set itself.
     */
    private String recCount;
    private String recFailedAmount;
    private String recSuccessAmount;
    private String recFailedCount;
    private String recFirstTransDate;
    private String recLastTransDate;
    /**
     * The recurring schedule's next, start and end dates, as text; the class does not order or
     * compare them.
     */
    private String nextRecuringDate;
    private String recuringStartDate;
    private String recuringEndDate;
    private String bankAccountSerialNo;
    /**
     * Schedule settings stored exactly as given: frequencyType is a code, and the amounts and
     * counts are strings, so nothing here checks that they are numbers.
     */
    private String frequencyType;
    private String thresholdAmount;
    private String transferDuration;
    private String transferCount;
    private String endDate;
    private String maxAmount;
    /**
     * 0 until setPriority is called; this class never reads it.
     */
    private int priority;
    /**
     * Both false until set; neither is derived from status or any other field here.
     */
    private boolean showEditButton;
    private boolean showCancelButton;
    /**
     * These three start false and change only through their setters; replacing the transfer's
     * other fields never resets them.
     */
    private boolean expanded;
    private boolean recDataSaved;
    private boolean moreDataLoaded;

    public String getTransferId() { return transferId; }
    public void setTransferId(String transferId) { this.transferId = transferId; }
    public String getRecurringTransId() { return recurringTransId; }
    public void setRecurringTransId(String recurringTransId) { this.recurringTransId = recurringTransId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getStatusDesc() { return statusDesc; }
    public void setStatusDesc(String statusDesc) { this.statusDesc = statusDesc; }
    public String getOwnerACHType() { return ownerACHType; }
    public void setOwnerACHType(String ownerACHType) { this.ownerACHType = ownerACHType; }
    public String getIsExternalCard() { return isExternalCard; }
    public void setIsExternalCard(String isExternalCard) { this.isExternalCard = isExternalCard; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getFee() { return fee; }
    public void setFee(String fee) { this.fee = fee; }
    public String getExchangeRate() { return exchangeRate; }
    public void setExchangeRate(String exchangeRate) { this.exchangeRate = exchangeRate; }
    public String getFromCurrency() { return fromCurrency; }
    public void setFromCurrency(String fromCurrency) { this.fromCurrency = fromCurrency; }
    public String getToCurrency() { return toCurrency; }
    public void setToCurrency(String toCurrency) { this.toCurrency = toCurrency; }
    public String getFromAccountNameForDisplay() { return fromAccountNameForDisplay; }
    public void setFromAccountNameForDisplay(String fromAccountNameForDisplay) { this.fromAccountNameForDisplay = fromAccountNameForDisplay; }
    public String getFromAccountNoForDisplay() { return fromAccountNoForDisplay; }
    public void setFromAccountNoForDisplay(String fromAccountNoForDisplay) { this.fromAccountNoForDisplay = fromAccountNoForDisplay; }
    public String getToAccountNameForDisplay() { return toAccountNameForDisplay; }
    public void setToAccountNameForDisplay(String toAccountNameForDisplay) { this.toAccountNameForDisplay = toAccountNameForDisplay; }
    public String getToAccountNoForDisplay() { return toAccountNoForDisplay; }
    public void setToAccountNoForDisplay(String toAccountNoForDisplay) { this.toAccountNoForDisplay = toAccountNoForDisplay; }
    public String getFromReferenceId() { return fromReferenceId; }
    public void setFromReferenceId(String fromReferenceId) { this.fromReferenceId = fromReferenceId; }
    public String getTransferDate() { return transferDate; }
    public void setTransferDate(String transferDate) { this.transferDate = transferDate; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public String getFreqDesc() { return freqDesc; }
    public void setFreqDesc(String freqDesc) { this.freqDesc = freqDesc; }
    public String getChequeFrontImageBinaryFileId() { return chequeFrontImageBinaryFileId; }
    public void setChequeFrontImageBinaryFileId(String chequeFrontImageBinaryFileId) { this.chequeFrontImageBinaryFileId = chequeFrontImageBinaryFileId; }
    public String getChequeBackImageBinaryFileId() { return chequeBackImageBinaryFileId; }
    public void setChequeBackImageBinaryFileId(String chequeBackImageBinaryFileId) { this.chequeBackImageBinaryFileId = chequeBackImageBinaryFileId; }
    public String getChequeDepositRejectReason() { return chequeDepositRejectReason; }
    public void setChequeDepositRejectReason(String chequeDepositRejectReason) { this.chequeDepositRejectReason = chequeDepositRejectReason; }
    public String getRecCount() { return recCount; }
    public void setRecCount(String recCount) { this.recCount = recCount; }
    public String getRecFailedAmount() { return recFailedAmount; }
    public void setRecFailedAmount(String recFailedAmount) { this.recFailedAmount = recFailedAmount; }
    public String getRecSuccessAmount() { return recSuccessAmount; }
    public void setRecSuccessAmount(String recSuccessAmount) { this.recSuccessAmount = recSuccessAmount; }
    public String getRecFailedCount() { return recFailedCount; }
    public void setRecFailedCount(String recFailedCount) { this.recFailedCount = recFailedCount; }
    public String getRecFirstTransDate() { return recFirstTransDate; }
    public void setRecFirstTransDate(String recFirstTransDate) { this.recFirstTransDate = recFirstTransDate; }
    public String getRecLastTransDate() { return recLastTransDate; }
    public void setRecLastTransDate(String recLastTransDate) { this.recLastTransDate = recLastTransDate; }
    public String getNextRecuringDate() { return nextRecuringDate; }
    public void setNextRecuringDate(String nextRecuringDate) { this.nextRecuringDate = nextRecuringDate; }
    public String getRecuringStartDate() { return recuringStartDate; }
    public void setRecuringStartDate(String recuringStartDate) { this.recuringStartDate = recuringStartDate; }
    public String getRecuringEndDate() { return recuringEndDate; }
    public void setRecuringEndDate(String recuringEndDate) { this.recuringEndDate = recuringEndDate; }
    public String getBankAccountSerialNo() { return bankAccountSerialNo; }
    public void setBankAccountSerialNo(String bankAccountSerialNo) { this.bankAccountSerialNo = bankAccountSerialNo; }
    public String getFrequencyType() { return frequencyType; }
    public void setFrequencyType(String frequencyType) { this.frequencyType = frequencyType; }
    public String getThresholdAmount() { return thresholdAmount; }
    public void setThresholdAmount(String thresholdAmount) { this.thresholdAmount = thresholdAmount; }
    public String getTransferDuration() { return transferDuration; }
    public void setTransferDuration(String transferDuration) { this.transferDuration = transferDuration; }
    public String getTransferCount() { return transferCount; }
    public void setTransferCount(String transferCount) { this.transferCount = transferCount; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getMaxAmount() { return maxAmount; }
    public void setMaxAmount(String maxAmount) { this.maxAmount = maxAmount; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public boolean isShowEditButton() { return showEditButton; }
    public void setShowEditButton(boolean showEditButton) { this.showEditButton = showEditButton; }
    public boolean isShowCancelButton() { return showCancelButton; }
    public void setShowCancelButton(boolean showCancelButton) { this.showCancelButton = showCancelButton; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isRecDataSaved() { return recDataSaved; }
    public void setRecDataSaved(boolean recDataSaved) { this.recDataSaved = recDataSaved; }
    public boolean isMoreDataLoaded() { return moreDataLoaded; }
    public void setMoreDataLoaded(boolean moreDataLoaded) { this.moreDataLoaded = moreDataLoaded; }

    /** The transfer type's name, as the type filter shows it; null for a type it does not list. */
    public String getOwnerACHTypeDescription(Activity activity) {
        // Checked first because a switch on a null String throws NullPointerException; a null code
        // returns null instead.
        if (ownerACHType == null) return null;
        // Matching is exact and case sensitive: "I3" finds its message, while "i3" or "1 " falls
        // to the default and returns null.
        switch (ownerACHType) {
            // Each case returns the message stored under that id for the activity passed in; for
            // example, code "2" looks up message "10588".
            case "1": return BaseMethods.getMessages(activity, "10589");
            case "2": return BaseMethods.getMessages(activity, "10588");
            case "5": return BaseMethods.getMessages(activity, "12715");
            case "I3": return BaseMethods.getMessages(activity, "12739");
            // "Y" falls through to "N", so both codes return the same message.
            case "Y":
            case "N": return BaseMethods.getMessages(activity, "10597");
            // Unlisted codes return null, so a caller showing the name must handle that.
            default: return null;
        }
    }
}
