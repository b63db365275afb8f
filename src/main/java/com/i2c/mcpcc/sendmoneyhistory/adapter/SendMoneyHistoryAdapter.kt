/*
 * Feeds a RecyclerView with rows of send and receive money history, one row per entry of
 * transferDAOList. onCreateViewHolder inflates the row layout, and ViewItemHolder unwraps the
 * labelled widgets inside it. onBindViewHolder then fills those widgets from the entry at the
 * bound position. It takes the currency from the card and falls back to "USD" and "$". The status
 * text is coloured through validateStatusColor and the counterparty text comes from
 * validateSRStatus. A click on the reclaim button is handed to ReclaimCallbacks.onReclaim with the
 * row position.
 */
package com.i2c.mcpcc.sendmoneyhistory.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.SendReceiveMoneyHistoryDAO
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * A null transferDAOList gives an empty list, and null entries in it are allowed.
 * appWidgetsProperties is handed to every holder this adapter creates.
 */
class SendMoneyHistoryAdapter(
    private val baseFragment: BaseFragment,
    private val card: CardDao?,
    private val callbacks: ReclaimCallbacks,
    private val transferDAOList: List<SendReceiveMoneyHistoryDAO?>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only I, S, L, N, P and D get their own colour in validateStatusColor; any other code gets
     * the cancelled colour. S and R also serve as transfer directions in validateSRStatus.
     */
    companion object {
        private const val statusI: String = "I"
        private const val statusS: String = "S"
        private const val statusP: String = "P"
        private const val statusD: String = "D"
        private const val statusL: String = "L"
        private const val statusN: String = "N"
        private const val defaultAmount: String = "0.00"

        private const val statusV: String = "V"
        private const val statusR: String = "R"
        private const val statusC: String = "C"
        private const val statusE: String = "E"
        private const val statusF: String = "F"
        private const val statusB: String = "B"

        /**
         * Kept as a string because BaseMethods.widthAdjustment takes the width in that form,
         * together with the activity.
         */
        private const val reclaimButtonWidth = "83"
    }


    // Builds the counterparty text shown for a transfer, depending on its reference type and direction
    private fun validateSRStatus(transferDAO: SendReceiveMoneyHistoryDAO?): String {

        // Each branch below assigns result exactly once, so the val is always set before the
        // return.
        val result: String

        // A null transferDAO fails every equality test here and ends in the last else branch. That
        // is why the !! below cannot fail.
        if ("F" == transferDAO?.paymentRefIdType || "T" == transferDAO?.paymentRefIdType)
            run {

                // Each name part falls back to "", but the space is always added. For example,
                // recFirstName "Ann" with a null recLastName gives "Ann " with a trailing space. A
                // transferType other than S or R yields "".
                result = if (statusS == transferDAO!!.transferType) {

                    (if (!transferDAO.recFirstName.isNullOrEmpty()) transferDAO.recFirstName else "") +
                            " " +
                            (if (!transferDAO.recLastName.isNullOrEmpty()) transferDAO.recLastName else "")

                } else if (statusR == transferDAO.transferType) {
                    (if (!transferDAO.senderFirstName.isNullOrEmpty()) transferDAO.senderFirstName else "") +
                            " " +
                            (if (!transferDAO.senderLastName.isNullOrEmpty()) transferDAO.senderLastName else "")
                } else {
                    ""
                }
            } else if ("E" == transferDAO?.paymentRefIdType || "M" == transferDAO?.paymentRefIdType) {

            // For E and M reference types, only a received transfer shows the sender's name. Sent
            // transfers, and any other transferType, show transferTo.
            result = if (statusR == transferDAO!!.transferType) {
                (if (!transferDAO.senderFirstName.isNullOrEmpty()) transferDAO.senderFirstName else "") +
                        " " +
                        (if (!transferDAO.senderLastName.isNullOrEmpty()) transferDAO.senderLastName else "")
            } else {
                if (!transferDAO?.transferTo.isNullOrEmpty()) transferDAO?.transferTo!! else ""
            }
        } else {
            // This also covers a null paymentRefIdType and a null transferDAO, and gives "" when
            // transferTo is null or empty.
            result = if (!transferDAO?.transferTo.isNullOrEmpty()) transferDAO?.transferTo!! else ""
        }

        return result
    }

    /**
     * Returns a color resource id rather than a color. The caller resolves it with getColor. It is
     * only called with a non-empty status.
     */
    private fun validateStatusColor(status: String): Int {
        return when (status) {
            statusI, statusS -> {
                R.color.schedule
            }
            statusL, statusN -> {
                R.color.logged
            }
            statusP, statusD -> {
                R.color.processed
            }
            else -> {
                R.color.cancelled
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero rows, so onBindViewHolder is never reached for it.
        return transferDAOList?.size ?: 0
    }

    /**
     * Context.getColor(int), used below, needs API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ViewItemHolder
        // The entry may be null. Every read below uses a safe call, so a null entry shows blank
        // texts, the default currency and "0.00".
        val transferDAO: SendReceiveMoneyHistoryDAO? = transferDAOList?.get(position)

        val currencyCode: String? =
            if (card?.currencyCode.isNullOrEmpty()) "USD" else card?.currencyCode
        val currencySymbol: String? =
            if (card?.currencySymbol.isNullOrEmpty()) "$" else card?.currencySymbol
        val transferTypeDescription: String? =
            if (transferDAO?.transferTypeDesc.isNullOrEmpty()) "" else transferDAO?.transferTypeDesc

        itemHolder.txtSendTo.text = transferTypeDescription
        itemHolder.txtMerchantEmailOrNum.text = validateSRStatus(transferDAO)

        val statusDesc: String? =
            if (transferDAO?.transferStatusDesc.isNullOrEmpty()) "" else transferDAO?.transferStatusDesc
        val status: String? =
            if (transferDAO?.transferStatus.isNullOrEmpty()) "" else transferDAO?.transferStatus

        // The status label shows only when both the description and the code are non-empty.
        // Otherwise it is removed from the layout.
        if (!statusDesc.isNullOrEmpty() && !status.isNullOrEmpty()) {
            itemHolder.tatTransactionType.visibility = View.VISIBLE

            itemHolder.tatTransactionType.setTextColor(
                baseFragment.activity.getColor(validateStatusColor(status))
            )
            itemHolder.tatTransactionType.text = statusDesc
        } else {
            itemHolder.tatTransactionType.visibility = View.GONE
        }

        // A null transferAmount is shown as "0.00" in the card's currency, or in "USD" with "$"
        // when the card has none.
        itemHolder.txtAmount.setAmountText(
            currencyCode,
            currencySymbol,
            transferDAO?.transferAmount?.toString() ?: defaultAmount
        )
        itemHolder.txtTransactionDate.text =
            if (transferDAO?.transferDate.isNullOrEmpty()) "" else transferDAO?.transferDate

        // reclaimAvailable may be null; comparing with true treats null as false.
        val isReclaimVisible = transferDAO?.reclaimAvailable == true
        if (isReclaimVisible) {
            itemHolder.reclaimButton.layoutParams.width = BaseMethods.widthAdjustment(
                reclaimButtonWidth, baseFragment.activity
            )
            itemHolder.reclaimButton.visibility = View.VISIBLE
            // The listener is set again on every bind, so a recycled holder reports the position
            // it was last bound to.
            itemHolder.reclaimButton.setOnClickListener {
                callbacks.onReclaim(position)
            }
        } else {
            itemHolder.reclaimButton.visibility = View.GONE
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself. The parent is passed
     * so that the layout params are resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(baseFragment.context)
            .inflate(R.layout.item_send_money_history, parent, false)
        return ViewItemHolder(view)
    }

    /**
     * This is an inner class so that it can pass the adapter's appWidgetsProperties to its base
     * class. Each field unwraps the BaseWidgetView found by id. The non-null cast throws if the id
     * is missing from the layout or holds another widget type.
     */
    inner class ViewItemHolder(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        val txtSendTo: LabelWidget =
            (itemView.findViewById<View>(R.id.txtSendTo) as? BaseWidgetView)?.widgetView as LabelWidget
        val txtMerchantEmailOrNum: LabelWidget =
            (itemView.findViewById<View>(R.id.txtMerchantEmailOrNum) as? BaseWidgetView)?.widgetView as LabelWidget
        /**
         * This field reads the view with id txtTransferType and shows the transfer status, not the
         * transfer type.
         */
        val tatTransactionType: LabelWidget =
            (itemView.findViewById<View>(R.id.txtTransferType) as? BaseWidgetView)?.widgetView as LabelWidget
        val txtTransactionDate: LabelWidget =
            (itemView.findViewById<View>(R.id.txtTransferDate) as? BaseWidgetView)?.widgetView as LabelWidget
        val txtAmount: LabelWidget =
            (itemView.findViewById<View>(R.id.txtAmount) as? BaseWidgetView)?.widgetView as LabelWidget
        val reclaimButton: ButtonWidget =
            (itemView.findViewById<View>(R.id.txtReclaim) as? BaseWidgetView)?.widgetView as ButtonWidget

        /**
         * Unlike the fields above, this one keeps the BaseWidgetView itself and does not unwrap
         * it.
         */
        val containerWidget : com.i2c.mobile.base.widget.BaseWidgetView = itemView.findViewById(R.id.containerWdgt)
    }

    /**
     * The host implements this to handle reclaim taps. It receives the adapter position of the
     * row, not the entry itself.
     */
    interface ReclaimCallbacks {
        fun onReclaim(position: Int)
    }
}
