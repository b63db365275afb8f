/*
 * Handles the transaction history response used to find a card's last posted debit. When the
 * callback's tag matches the selected card's reference, the first matching debit is written to
 * both the current card and the selected card, with "0.00" as the default. The amount is then
 * shown on the summary's last-debit widget and saved through CardSummaryHelper. Any other tag gets
 * its amount saved through the helper only. Each success hides the loading widget, shows the
 * scroll view, and records the card reference in the cached cardSummaryReferences map, while both
 * error paths go to cardSummary.onLastDebitError.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.app.Activity
import android.view.View
import com.i2c.mcpcc.accountactivity.response.transactionHistory.TransactionHistoryResponse
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.CardDao
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.LoadingWidget
import java.util.concurrent.ConcurrentHashMap

/**
 * Goal: To handle the network request call for fetching Debit Posted value
 */
internal class LastDebitPostedCallback(private val mSelectedCard: CardDao, private val cardSummary: CardSummary, activity: Activity) : RetrofitCallback<Any?>(activity) {

    /**
     * The payload is cast to a nullable list of transaction responses and handed to the typed
     * overload.
     */
    override fun onSuccess(t: Any?) {
        onSuccess(t as ServerResponse<MutableList<TransactionHistoryResponse>?>?)
    }

    /**
     * Failure and error both report the same way, with the response code and the selected card.
     */
    override fun showFailureError(responseCode: ResponseCodes) {
        cardSummary.onLastDebitError(responseCode, mSelectedCard)
    }

    override fun onError(responseCode: ResponseCodes) {
        cardSummary.onLastDebitError(responseCode, mSelectedCard)
    }

    protected fun onSuccess(listServerResponse: ServerResponse<MutableList<TransactionHistoryResponse>?>?) {
        // The tag names the card this response belongs to and is compared without regard to case.
        if (tag.equals(mSelectedCard.cardReferenceNo, ignoreCase = true)) {
            // The most recent debit is the first negative amount that is not a reversal (0722)
            listServerResponse?.responsePayload?.firstOrNull { r ->
                val d = r?.amount?.toDouble()
                // For example, amounts "12.50", "-40.00" with type "0722", and "-15.25" give
                // "-15.25".
                d != null && d < 0 && !"0722".equals(r.messageTypeIdentifier, ignoreCase = true)
            }?.let { response ->
                CardSummary.getCurrentCard()?.lastDebitPosted = response.amount
                mSelectedCard.lastDebitPosted = response.amount
            }
            // Covers the case where no debit matched and no earlier value was stored; a stored
            // value is kept when nothing matches.
            if (mSelectedCard.lastDebitPosted.isNullOrEmpty()) {
                CardSummary.getCurrentCard()?.lastDebitPosted = "0.00"
                mSelectedCard.lastDebitPosted = "0.00"
            }

            cardSummary.getLastDebit()?.setAmountText(mSelectedCard.currencyCode, mSelectedCard.currencySymbol, mSelectedCard.lastDebitPosted)
            CardSummaryHelper().updateLastDebitPosted(mSelectedCard.cardReferenceNo, mSelectedCard.lastDebitPosted)
        } else {
            // This response is for another card, so the helper's negative amount, or "0.00", is
            // saved for that tag.
            val amount = "0.00"
            CardSummaryHelper().findNegativeTransactionAmount(listServerResponse).let {
                CardSummaryHelper().updateLastDebitPostedForTag(if (it.isNullOrEmpty()) amount else it, tag)
            }
        }
        cardSummary.getLoadingWgt()?.visibility = View.GONE
        (cardSummary.getLoadingWgt()?.widgetView as LoadingWidget).hide()
        cardSummary.nestedScrollView.visibility = View.VISIBLE

        // The map is created on first use so the put below always has a target; the value stored
        // is an empty string.
        if (ServiceLocator.getMCPCacheManager().cardSummaryReferences == null)
            ServiceLocator.getMCPCacheManager().cardSummaryReferences = ConcurrentHashMap<String, String>()
        ServiceLocator.getMCPCacheManager().cardSummaryReferences.put(mSelectedCard.cardReferenceNo, "")
    }
}
