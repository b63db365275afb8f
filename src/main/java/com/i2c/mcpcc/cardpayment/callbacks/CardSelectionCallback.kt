package com.i2c.mcpcc.cardpayment.callbacks

import com.i2c.mcpcc.additionalcardpayment.adapters.CardSelectionAdapter
import com.i2c.mcpcc.additionalcardpayment.request.MakePaymentRequestInfo

/** What the list of cards to pay tells its screen: a saved row to delete, a row saved, a row to show. */
interface CardSelectionCallback {
    fun onCancelCallback(makePaymentRequestInfo: MakePaymentRequestInfo?, position: Int, viewHolder: CardSelectionAdapter.CardSelectionViewHolder)
    fun onSaveCallback(makePaymentRequestInfo: MakePaymentRequestInfo?)
    fun smoothScrollToPosition(position: Int)
}
