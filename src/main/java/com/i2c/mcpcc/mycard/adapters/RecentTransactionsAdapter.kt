/*
 * Shows a list of MiniStatementDao rows in a RecyclerView, inflating one
 * my_card_recent_transaction_item row for each. onCreateViewHolder builds a TransactionViewHolder
 * that looks up four LabelWidgets once. onBindViewHolder picks a one- or two-line title from the
 * labels and the show_vendor_recnt_trans app property, then sets the date. It also shows the
 * amount, using currency values that fall back to the current card's. The list is held by
 * reference and changed through addItem and updateDataSet, each followed by a full redraw.
 */
package com.i2c.mcpcc.mycard.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.MiniStatementDao
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.adapter.BaseAdapter
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class RecentTransactionsAdapter(private val activity: Activity,
                                private val appWidgetsProperties: Map<String, Map<String, String>>,
                                private var mData: MutableList<MiniStatementDao>?,
                                private val currentCard: CardDao?) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.my_card_recent_transaction_item, parent, false)
        return TransactionViewHolder(view, appWidgetsProperties)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only components 6, 9, 12, 14, 17 and 18 are used; the row is read before the properties
        // check, so mData must be non-null on every bind.
        val (_, _, _, _, _, transactionAmount, _, _, primaryLabel, _, _, secondaryLabel, _, transactionDate, _, _, currencyCode, currencyISOCode) = mData!![position]
        if (appWidgetsProperties.isEmpty()) return

        val appProperty: String? = Methods.getAppProperty("show_vendor_recnt_trans")
        val transactionHolder = holder as TransactionViewHolder

        // Two lines show only when a secondary label exists and the property is unset, empty or
        // exactly "Y" (case-sensitive): the vendor line gets the primary label and the title gets
        // the secondary with no top padding. Otherwise, for example with property "N", the title
        // alone shows the primary label, pushed down by a scaled padding.
        if (secondaryLabel != null && secondaryLabel.isNotEmpty() && (appProperty.isNullOrEmpty() || "Y" == appProperty)) {
            transactionHolder.vendorName?.visibility = View.VISIBLE
            transactionHolder.vendorName?.text = primaryLabel
            transactionHolder.transTitle?.setPadding(0, 0, 0, 0)
            transactionHolder.transTitle?.text = secondaryLabel
        } else {
            transactionHolder.vendorName?.visibility = View.GONE
            transactionHolder.transTitle?.setPadding(0, BaseMethods.heightAdjustment("20", activity), 0, 0)
            transactionHolder.transTitle?.text = primaryLabel
        }

        transactionHolder.transDate?.text = transactionDate
        transactionHolder.itemView.tag = "ListItem:"
        // Without a current card the amount widget is left unset, while the date and tag are
        // already set.
        if (currentCard == null) return

        // Each currency value prefers the row's own and falls back to the card's: an empty row
        // code with a non-empty card code uses the card code, and when both are empty the result
        // is null. The ISO slot falls back to the card's currencySymbol.
        var currencyLabel = currencyCode
        if (currencyLabel.isNullOrEmpty())
            currencyLabel = if (currentCard.currencyCode.isNullOrEmpty()) null else currentCard.currencyCode

        var currencyISO = currencyISOCode
        if (currencyISO.isNullOrEmpty())
            currencyISO = if (currentCard.currencySymbol.isNullOrEmpty()) null else currentCard.currencySymbol

        // The amount string is passed on unchanged, with no parsing or sign handling, unlike the
        // deposit adapter.
        transactionHolder.transAmount?.setAmountText(currencyLabel, currencyISO, transactionAmount)
    }

    class TransactionViewHolder(itemView: View, appWidgetsProperties: Map<String, Map<String, String>>)
        : BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {

        var vendorName: LabelWidget? = null
        var transTitle: LabelWidget? = null
        var transDate: LabelWidget? = null
        var transAmount: LabelWidget? = null

        init {
            val widgetView = (itemView.findViewById<View>(R.id.transVendorName) as BaseWidgetView).widgetView
            vendorName = if (widgetView is LabelWidget)
                widgetView
            else
                null

            val widget = (itemView.findViewById<View>(R.id.transactionTitle) as BaseWidgetView).widgetView //Name | Description
            transTitle = if (widget is LabelWidget) widget else null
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

            // Lets each row take focus on its own.
            itemView.isFocusable = true
        }
    }

    /**
     * The position serves as the id, so it names the slot and not the transaction.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return if (mData.isNullOrEmpty()) 0 else mData!!.size
    }

    /**
     * Throws if the adapter was built with a null list.
     */
    fun addItem(item: MiniStatementDao) {
        mData!!.add(item)
        notifyDataSetChanged()
    }

    /**
     * Stores the given list itself, not a copy; null shows zero rows.
     */
    fun updateDataSet(mData: MutableList<MiniStatementDao>?) {
        this.mData = mData
        notifyDataSetChanged()
    }

    fun getDataSet(): List<MiniStatementDao>? {
        return mData
    }
}
