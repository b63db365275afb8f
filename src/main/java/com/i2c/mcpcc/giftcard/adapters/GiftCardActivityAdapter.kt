/*
 * Binds a list of transaction history records into expandable RecyclerView rows, each showing a
 * merchant or description label, an amount with currency, a date and a type icon. Tapping a row
 * collapses the row stored in prevViewHolder and expands the tapped one. Before expanding, it
 * writes the transaction's fields into the fragment's widget shared data and has the fragment
 * build detail widgets inside the row's llDynamicData container. Collapsing writes nulls back to
 * those keys. Icons come from the service locator's image loader, and ImageLoadCallback swaps in
 * the default drawable when a load fails.
 */
package com.i2c.mcpcc.giftcard.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.listeners.transaction.TransSelectedCallback
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.util.BaseMethods.isNullOrEmptyString
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * appWidgetsProperties is passed both to each view holder and to the fragment when it builds a
 * row's detail widgets.
 */
class GiftCardActivityAdapter(private val context: Context,
                              private val transactionHistories: List<TransactionHistory>,
                              private val appWidgetsProperties: Map<String, Map<String, String>>,
                              private val baseFragment: BaseFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the row that was last tapped or auto-expanded, so the next expansion can collapse it
     * first; it is set on the first bind because reading a lateinit var before it is assigned
     * throws.
     */
    private lateinit var prevViewHolder: GiftCardActivityViewHolder
    /**
     * Holds the position to expand automatically when that row is bound; -1 means none is pending,
     * and it is reset to -1 once used.
     */
    private var expandView = -1
    lateinit var transSelectedCallback: TransSelectedCallback

    override fun getItemCount(): Int {
        return transactionHistories.size
    }

    /**
     * Item ids equal positions, so an id follows the slot and not the transaction held in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Expands the row and loads its detail widgets, or collapses it and clears the shared data
    private fun expandCollapse(viewHolder: GiftCardActivityViewHolder?, isExpand: Boolean?, transactionHistory: TransactionHistory?) {
        // A null flag makes the call do nothing.
        if (null == isExpand)
            return
        if (isExpand) {
            // The check skips rows that are already open, so the shared data is not rewritten and
            // the detail widgets are not built a second time.
            if (true != viewHolder?.llExpandableLayout?.isExpanded) {
                addDataToCache(transactionHistory)
                // The shared data is written before the detail screen is initialized into the
                // row's container.
                baseFragment.initializeFLVerifyScreen(viewHolder?.llDynamicData, true, 1, appWidgetsProperties)
                viewHolder?.llExpandableLayout?.expand(true)
            }
        } else if (viewHolder?.llExpandableLayout?.isExpanded == true) {
            viewHolder.llExpandableLayout?.collapse(true)
            // Passing null writes null for every key, so no values from the collapsed transaction
            // remain.
            addDataToCache(null)
        }

    }

    private fun addDataToCache(transactionHistory: TransactionHistory?) {
        // Each key receives the matching field of the given transaction, or null when the
        // transaction is null.
        baseFragment.baseModuleCallBack.addWidgetSharedData("transId", transactionHistory?.transId)
        baseFragment.baseModuleCallBack.addWidgetSharedData("transStatus", transactionHistory?.transStatus)
        baseFragment.baseModuleCallBack.addWidgetSharedData("rewardPoints", transactionHistory?.earnedPoints)
        baseFragment.baseModuleCallBack.addWidgetSharedData("location", transactionHistory?.merchantLocation)
        baseFragment.baseModuleCallBack.addWidgetSharedData("postedDate", transactionHistory?.postedDate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GiftCardActivityViewHolder) {
            val transactionHistory = transactionHistories[position]
            var currencyCode = transactionHistory.currencyCode
            if (isNullOrEmptyString(currencyCode)) {
                // A missing or empty currency code falls back to USD for amount formatting.
                currencyCode = "USD"
            }
            val currencySymbol = transactionHistory.currencySymbol
            // Example: row 2 is open and row 5 is tapped. Row 2 collapses and its shared data is
            // cleared, row 5 expands and publishes its own data, and row 5 then becomes
            // prevViewHolder. Tapping an open row only collapses it.
            holder.itemParent.setOnClickListener { v: View? ->
                if (true == holder.llExpandableLayout?.isExpanded) {
                    expandCollapse(holder, false, transactionHistory)
                } else {
                    expandCollapse(prevViewHolder, false, transactionHistory)
                    expandCollapse(holder, true, transactionHistory)
                }
                prevViewHolder = holder
            }

            // The first holder ever bound becomes the initial previous row, so the click handler
            // always has a holder to collapse.
            if (!this::prevViewHolder.isInitialized) prevViewHolder = holder

            val transDesc = if (isNullOrEmptyString(transactionHistory.transDesc)) "" else transactionHistory.transDesc
            // With no merchant name, the merchant label is hidden and the description moves into
            // the transaction label using the alternate margin. Otherwise the merchant name goes
            // into the transaction label and the description into the merchant label.
            if (isNullOrEmptyString(transactionHistory.merchantName)) {
                holder.txtMerchantName?.widgetView?.visibility = View.GONE
                (holder.txtTransactionName?.widgetView as? LabelWidget)?.setWidgetMargin(PropertyId.ALT_WIDGET_MARGIN.propertyId)
                (holder.txtTransactionName?.widgetView as? LabelWidget)?.text = transDesc
            } else {
                holder.txtMerchantName?.widgetView?.visibility = View.VISIBLE
                (holder.txtMerchantName?.widgetView as? LabelWidget)?.text = transDesc
                (holder.txtTransactionName?.widgetView as? LabelWidget)?.text = transactionHistory.merchantName
            }

            // A missing amount is shown as 0.00.
            val amount = if (isNullOrEmptyString(transactionHistory.amount)) "0.00" else transactionHistory.amount
            (holder.txtAmount?.widgetView as? LabelWidget)?.setAmountText(currencyCode, currencySymbol, amount)

            var tranDate = ""
            if (!isNullOrEmptyString(transactionHistory.transDate)) {
                tranDate = transactionHistory.transDate
            }
            (holder.txtTransactionDate?.widgetView as? LabelWidget)?.text = tranDate
            // The tag records the bound position on the recycled view.
            holder.itemView.tag = position
            val iconUrlObj = transactionHistory.iconURLObj
            // The remote icon is requested only when the icon object, its key and its file name
            // are all present; otherwise the default transactions drawable is set directly.
            if (iconUrlObj != null && iconUrlObj.uniqueUrlMakeKey != null && iconUrlObj.fileName != null) {
                val imageUrl: String = Methods.buildImageUrl(iconUrlObj.fileName, iconUrlObj.uniqueUrlMakeKey)

                ServiceLocator.getInstance().imageLoader.loadImage(this@GiftCardActivityAdapter.context, imageUrl, (holder.imgTransactionType?.widgetView as? ImageWidget)?.imageView, R.drawable.ic_othertransactions, ImageLoadCallback(holder))
            } else {
                (holder.imgTransactionType?.widgetView as? ImageWidget)?.setImageResource(R.drawable.ic_othertransactions)
            }

            // A pending auto-expand for this position runs the same collapse-then-expand sequence
            // as a tap.
            if (expandView == position) {
                expandCollapse(prevViewHolder, false, transactionHistory)
                expandCollapse(holder, true, transactionHistory)
                expandView = -1
                prevViewHolder = holder
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_giftcard_activity, parent, false)
        return GiftCardActivityViewHolder(view)
    }

    /**
     * The holder is an inner class so it can pass the adapter's appWidgetsProperties to the base
     * holder, and so the image callback can cast to it.
     */
    inner class GiftCardActivityViewHolder(var itemParent: View) : BaseRecycleViewHolder<Any?>(itemParent, appWidgetsProperties) {
        var txtMerchantName: BaseWidgetView? = null
        var txtTransactionName: BaseWidgetView? = null
        var txtTransactionDate: BaseWidgetView? = null
        var txtAmount: BaseWidgetView? = null
        var containerWgt: BaseWidgetView? = null
        var imgTransactionType: BaseWidgetView? = null
        var llDynamicData: LinearLayout? = null
        var llExpandableLayout: ExpandableLayout? = null

        init {
            txtMerchantName = itemView.findViewById(R.id.lblMerchantName)
            txtTransactionName = itemView.findViewById(R.id.lblTransactionName)
            txtTransactionDate = itemView.findViewById(R.id.lblTransactionDate)
            txtAmount = itemView.findViewById(R.id.lblAmount)
            containerWgt = itemView.findViewById(R.id.containerWdgt)
            imgTransactionType = itemView.findViewById(R.id.imgTransactionType)
            llDynamicData = itemView.findViewById(R.id.llDynamicData)
            llExpandableLayout = itemView.findViewById(R.id.llExpandableLayout)
            // Tint the transaction type icon when an image color is configured
            if (imgTransactionType?.widgetView != null && imgTransactionType?.widgetView?.isPropertyConfigured(PropertyId.IMG_COLOR.propertyId) == true) {
                // The configured colour must be a string Color.parseColor accepts, such as
                // #RRGGBB, or parsing throws; SRC_IN repaints the icon's visible pixels with that
                // colour.
                if (!isNullOrEmptyString(imgTransactionType?.widgetView?.getPropertyValue(PropertyId.IMG_COLOR.propertyId))) {
                    val widgetView = imgTransactionType?.widgetView as? ImageWidget
                    if (null != widgetView?.imageView) {
                        widgetView.imageView.setColorFilter(PorterDuffColorFilter(Color.parseColor(widgetView.getPropertyValue(PropertyId.IMG_COLOR.propertyId)), PorterDuff.Mode.SRC_IN))
                    }
                }
            }

        }
    }
}
