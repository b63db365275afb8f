/*
 * Matches transfer records against a search string and builds filter and date-range inputs for a
 * transfer history list. Each search method ORs case-insensitive substring checks over TransferDAO
 * fields, and every check goes through containsIgnoreCase. The summary and plain searches use one
 * basic field set that includes transferId. The detailed searches use a wider field set, then
 * recurring counters and amounts, then a single id chosen by priority. The filter and date helpers
 * write into a list or map that the caller passes in.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.app.Activity
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.util.BaseConstants
import com.i2c.mobile.base.util.BaseMethods
import java.util.Calendar

/**
 * Search and filter helpers for transfer history lists.
 */
class TransferSearchFilter {

    /**
     * Splits the comma-separated type codes and appends one KeyValuePair per known code, labelled
     * through BaseMethods.getMessages. Unknown codes are skipped, and a null transferType returns
     * the list unchanged. The caller's list is mutated and the same instance is returned. Example:
     * "1,Y,N" adds ("1", label) and then a single ("Y,N", label).
     */
    fun buildFilterOptions(
        transferType: String?,
        dataList: MutableList<KeyValuePair>,
        activity: Activity
    ): MutableList<KeyValuePair> {
        // Ensures the combined "Y,N" entry is added only once, even when both Y and N appear in
        // the input.
        var hasStatus = false
        transferType?.let { type ->
            for (transferTyp in type.split(",")) {
                when (transferTyp) {
                    "1" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "10589")))
                    "5" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "12715")))
                    "F" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "11385")))
                    "P" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "10598")))
                    "C" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "11388")))
                    "L" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "12837")))
                    "2" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "10588")))
                    "I3" -> dataList.add(KeyValuePair(transferTyp, BaseMethods.getMessages(activity, "12739")))
                    else -> {
                        // "Y" and "N" share a single combined option
                        if ((transferTyp == "Y" || transferTyp == "N") && !hasStatus) {
                            dataList.add(KeyValuePair("Y,N", BaseMethods.getMessages(activity, "10597")))
                            hasStatus = true
                        }
                    }
                }
            }
        }
        return dataList
    }

    fun putDateRangeParams(parameters: MutableMap<String, String>, activity: Activity) {
        // Both dates come from separate Calendar.getInstance() calls, formatted for display
        // through Methods.formatDate and then converted by Methods.toServerDateFormat.
        val endDate = Methods.toServerDateFormat(Methods.formatDate(Calendar.getInstance(), activity))
        val fromDate = Methods.toServerDateFormat(Methods.formatDate(Calendar.getInstance(), activity))
        // Assignment replaces any value the caller already put under these keys.
        parameters["recurringTrnsfrReqBean.fromDate"] = fromDate
        parameters["recurringTrnsfrReqBean.toDate"] = endDate
    }

    /**
     * Returns false when either argument is null or empty, so an empty search string matches no
     * transfer. Otherwise both strings are lowercased with BaseConstants.Values.LOCALE before the
     * substring test. Example: ("Rent PAID", "paid") gives true, and ("Rent", "") gives false.
     */
    fun containsIgnoreCase(str: String?, subString: String?): Boolean {
        return !str.isNullOrEmpty() && !subString.isNullOrEmpty()
                && str.lowercase(BaseConstants.Values.LOCALE)
                .contains(subString.lowercase(BaseConstants.Values.LOCALE))
    }

    /**
     * Delegates to the basic field set, so a transfer matches on its transferId whatever its
     * priority.
     */
    fun containsSearchTextInTransfer(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        return matchesBasicTransferFields(searchTxt, transferDAO, activity)
    }

    /**
     * Delegates to the same basic field set as containsSearchTextInTransfer, so the two always
     * return the same result for the same input.
     */
    fun matchesTransferSummary(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        return matchesBasicTransferFields(searchTxt, transferDAO, activity)
    }

    fun matchesTransfer(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        // The detailed field set leaves out transferId, so the id is checked only in the last
        // stage below.
        var isMyCondition = matchesDetailedTransferFields(searchTxt, transferDAO, activity)

        if (!isMyCondition) {
            // Runs only when no display field matched. The || chain stops at the first recurring
            // counter, date or amount that contains the text.
            isMyCondition = (containsIgnoreCase(transferDAO.recCount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedAmount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFirstTransDate, searchTxt)
                    || containsIgnoreCase(transferDAO.recLastTransDate, searchTxt)
                    || containsIgnoreCase(transferDAO.nextRecuringDate, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedCount, searchTxt)
                    || containsIgnoreCase(transferDAO.recSuccessAmount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedCount, searchTxt))

            if (!isMyCondition) {
                // With priority 1 only recurringTransId is searched, so such a transfer is not
                // found by its transferId. Example: priority 1, transferId "T55", search "T55"
                // gives false unless another field contains it.
                isMyCondition = if (transferDAO.priority == 1) {
                    containsIgnoreCase(transferDAO.recurringTransId, searchTxt)
                } else {
                    containsIgnoreCase(transferDAO.transferId, searchTxt)
                }
            }
        }
        return isMyCondition
    }

    /**
     * Runs the same three stages as matchesTransfer: detailed fields, then recurring counters and
     * dates, then recurringTransId or transferId chosen by priority.
     */
    fun matchesRecurringTransfer(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        var isMyCondition = matchesDetailedTransferFields(searchTxt, transferDAO, activity)

        if (!isMyCondition) {
            isMyCondition = (containsIgnoreCase(transferDAO.recCount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedAmount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFirstTransDate, searchTxt)
                    || containsIgnoreCase(transferDAO.recLastTransDate, searchTxt)
                    || containsIgnoreCase(transferDAO.nextRecuringDate, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedCount, searchTxt)
                    || containsIgnoreCase(transferDAO.recSuccessAmount, searchTxt)
                    || containsIgnoreCase(transferDAO.recFailedCount, searchTxt))

            if (!isMyCondition) {
                // As in matchesTransfer, priority 1 selects recurringTransId and any other value
                // selects transferId.
                isMyCondition = if (transferDAO.priority == 1) {
                    containsIgnoreCase(transferDAO.recurringTransId, searchTxt)
                } else {
                    containsIgnoreCase(transferDAO.transferId, searchTxt)
                }
            }
        }
        return isMyCondition
    }

    /**
     * Field set for summary-style searches. activity is needed only to resolve the localized ACH
     * type description through getOwnerACHTypeDescription.
     */
    private fun matchesBasicTransferFields(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        return (containsIgnoreCase(transferDAO.toAccountNameForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.transferDate, searchTxt)
                || containsIgnoreCase(transferDAO.amount, searchTxt)
                || containsIgnoreCase(transferDAO.statusDesc, searchTxt)
                || containsIgnoreCase(transferDAO.toAccountNoForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.transferId, searchTxt)
                || containsIgnoreCase(transferDAO.getOwnerACHTypeDescription(activity), searchTxt)
                || containsIgnoreCase(transferDAO.fee, searchTxt)
                || containsIgnoreCase(transferDAO.exchangeRate, searchTxt)
                || containsIgnoreCase(transferDAO.comments, searchTxt))
    }

    // Transfer id is left out here; the caller checks it depending on priority
    private fun matchesDetailedTransferFields(
        searchTxt: String,
        transferDAO: TransferDAO,
        activity: Activity
    ): Boolean {
        // Adds the from-account name and number to the basic fields. The first field that contains
        // the search text ends the chain.
        return (containsIgnoreCase(transferDAO.toAccountNameForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.transferDate, searchTxt)
                || containsIgnoreCase(transferDAO.amount, searchTxt)
                || containsIgnoreCase(transferDAO.statusDesc, searchTxt)
                || containsIgnoreCase(transferDAO.toAccountNoForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.getOwnerACHTypeDescription(activity), searchTxt)
                || containsIgnoreCase(transferDAO.fee, searchTxt)
                || containsIgnoreCase(transferDAO.exchangeRate, searchTxt)
                || containsIgnoreCase(transferDAO.comments, searchTxt)
                || containsIgnoreCase(transferDAO.fromAccountNameForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.fromAccountNoForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.toAccountNameForDisplay, searchTxt)
                || containsIgnoreCase(transferDAO.toAccountNoForDisplay, searchTxt))
    }
}
