/*
 * Shows a list of DirectDepositDao rows in a RecyclerView, inflating one
 * tab_card_recent_transaction_item row for each. onCreateViewHolder builds a TransactionViewHolder
 * that looks up the four LabelWidgets once. onBindViewHolder then fills them from the row at that
 * position: a combined title or the vendor line, the date, and a signed amount. The adapter holds
 * the list by reference, and addItem and updateDataSet change it and then redraw every row.
 */
package com.i2c.mcpcc.mycard.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.DirectDepositDao
import com.i2c.mobile.base.adapter.BaseAdapter
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class RecentDepositTransAdapter(private val activity: Activity,
                                private val appWidgetsProperties: Map<String, Map<String, String>>,
                                private var mData: MutableList<DirectDepositDao>?) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.tab_card_recent_transaction_item, parent, false)
        return TransactionViewHolder(view, appWidgetsProperties)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The row is destructured before the empty-properties check, so mData must be non-null and
        // hold this position on every bind; the second component is skipped.
        val (amount, _, transactionDate, primaryLabel, currencyCode, currencySymbol, secondaryLabel, transactionTypeIcon) = mData!![position]
        // With no widget properties the holder is returned unbound and keeps whatever it showed
        // last.
        if (appWidgetsProperties.isEmpty()) return

        val transactionHolder = holder as TransactionViewHolder

        // A non-empty primary label takes the title line and hides the vendor line; a secondary
        // label, when present, is appended after one space, so "A" and "B" give "A B".
        if (primaryLabel != null && primaryLabel.isNotEmpty()) {
            transactionHolder.vendorName?.visibility = View.GONE
            if (secondaryLabel != null && secondaryLabel.isNotEmpty()) {
                transactionHolder.transTitle?.text = "$primaryLabel $secondaryLabel"
            } else {
                transactionHolder.transTitle?.text = primaryLabel
            }
            // The scaled padding from heightAdjustment("20") replaces the top padding, so the else
            // branch must restore the inflated value or a recycled holder would keep it.
            transactionHolder.transTitle?.setPadding(0, BaseMethods.heightAdjustment("20", activity), 0, 0)
        } else {
            transactionHolder.vendorName?.visibility = View.VISIBLE
            transactionHolder.transTitle?.text = ""
            transactionHolder.transTitle?.setPadding(0, transactionHolder.transTitleTopPadding, 0, 0)
        }

        // A missing or unparsable amount stays 0.0; a parsed "12.5" with flag "n" becomes -12.5
        // and is passed on as "-12.5".
        var dblAmount = 0.0
        if (!amount.isNullOrEmpty()) {
            try {
                dblAmount = amount.toDouble()
            } catch (_: NumberFormatException) {
            }
            // a type flag of "N" shows the amount as negative
            if (transactionTypeIcon != null && transactionTypeIcon.isNotEmpty() && "N".equals(transactionTypeIcon, ignoreCase = true)) {
                dblAmount *= -1
            }
        }

        transactionHolder.transDate?.text = transactionDate
        transactionHolder.transAmount?.setAmountText(currencyCode, currencySymbol, dblAmount.toString())
        transactionHolder.itemView.setTag("ListItem:")
    }

    class TransactionViewHolder(itemView: View, appWidgetsProperties: Map<String, Map<String, String>>)
        : BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {

        var vendorName: LabelWidget? = null
        var transTitle: LabelWidget? = null
        var transDate: LabelWidget? = null
        var transAmount: LabelWidget? = null
        /**
         * Title top padding as inflated, read once so bind can put it back after the primary-label
         * branch changes it.
         */
        var transTitleTopPadding = 0

        init {
            // Each lookup casts the found view to BaseWidgetView and keeps its inner widget only
            // if it is a LabelWidget; otherwise the field stays null and bind skips it through
            // safe calls.
            val widgetView = (itemView.findViewById<View>(R.id.transVendorName) as BaseWidgetView).widgetView
            vendorName = if (widgetView is LabelWidget)
                widgetView
            else
                null
            val widget = (itemView.findViewById<View>(R.id.transactionTitle) as BaseWidgetView).widgetView //Name | Description
            transTitle = if (widget is LabelWidget) widget else null
            transTitleTopPadding = transTitle?.paddingTop ?: 0
            val widgetView1 = (itemView.findViewById<View>(R.id.transactionDate) as BaseWidgetView).widgetView //Trans Date
            transDate = if (widgetView1 is LabelWidget)
                widgetView1
            else
                null
            val transactionAmt = (itemView.findViewById<View>(R.id.transactionAmount) as BaseWidgetView).widgetView //Transaction Amount
            transAmount = if (transactionAmt is LabelWidget)
                transactionAmt
            else
                null
        }
    }

    /**
     * The id is just the position, so it follows the slot and not the deposit when the list
     * changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return if (!mData.isNullOrEmpty()) mData!!.size else 0
    }

    /**
     * Throws when the adapter holds no list; otherwise appends to the shared list and redraws all
     * rows.
     */
    fun addItem(item: DirectDepositDao) {
        mData!!.add(item)
        notifyDataSetChanged()
    }

    /**
     * Stores the given list itself, not a copy, so outside changes show on the next bind; null
     * gives zero rows.
     */
    fun updateDataSet(mData: MutableList<DirectDepositDao>?) {
        this.mData = mData
        notifyDataSetChanged()
    }

    fun getDataSet(): List<DirectDepositDao>? {
        return mData

    }
}
