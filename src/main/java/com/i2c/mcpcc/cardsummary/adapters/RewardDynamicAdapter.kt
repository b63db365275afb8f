/*
 * Shows a list of RewardInfo entries in a RecyclerView using two row layouts. Rows with a null or
 * empty subtitle use the main layout, and the rest use the sub layout, which adds a name and an
 * info button. getItemViewType picks the type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills that holder's widgets from the entry at the same position.
 * Titles are resolved through RoomDataBaseUtil.getMessageText, and row heights are scaled through
 * BaseMethods.heightAdjustment with the fragment's activity.
 */
package com.i2c.mcpcc.cardsummary.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.cardsummary.fragments.CardSummary
import com.i2c.mcpcc.cardsummary.fragments.RewardSummary
import com.i2c.mcpcc.cardsummary.model.RewardInfo
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mobile.base.widget.SeparatorWidget

class RewardDynamicAdapter(
    private val rewardInfoList: List<RewardInfo>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    fragment: RewardSummary
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var typeMainView = 0
    private val typeSubView = 1
    private val fragment: MCPBaseFragment = fragment

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so RecyclerView never asks for a position and the !! in
        // getItemViewType is not reached with a null list.
        return rewardInfoList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {

        // For example, a subtitle of "" gives 0 (main row), and any non-empty subtitle gives 1
        // (sub row).
        return if (BaseMethods.isNullOrEmptyString(rewardInfoList!![position].subtitle)) typeMainView else typeSubView

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val rewardInfo = rewardInfoList?.get(position)

        if (holder is MainViewHolder) {

            // The width of -1 is MATCH_PARENT, and the height is the scaled result of "70" for the
            // fragment's activity.
            holder.parentLayout.layoutParams = RelativeLayout.LayoutParams(
                -1,
                BaseMethods.heightAdjustment("70", fragment.activity)
            )

            holder.lblPoints?.text = rewardInfo?.title?.let { RoomDataBaseUtil.getMessageText(it) }

            // The raw title, before translation, is compared ignoring case against the cash-back
            // id, so only that row has its value formatted with the current card's currency code
            // and symbol.
            if(msgCashBackEarned.equals(rewardInfo?.title,true)) {
                holder.amtPoints?.putPropertyValue(PropertyId.FIELD_TYPE.propertyId,"Amount")
                holder.amtPoints?.reApplyProperties()
                holder.amtPoints?.setAmountText(CardSummary.getCurrentCard()?.currencyCode,CardSummary.getCurrentCard()?.currencySymbol,rewardInfo?.value)
            }
            else{
                // Holders are reused, so the field type is reset here; otherwise a holder last
                // bound as the cash-back row would keep the Amount type.
                holder.amtPoints?.putPropertyValue(PropertyId.FIELD_TYPE.propertyId,"Default")
                holder.amtPoints?.reApplyProperties()
                holder.amtPoints?.text = rewardInfo?.value
            }

            rewardInfoList?.let {
                // For a list of 3, position 2 hides the separator while positions 0 and 1 show it.
                // Both branches set visibility because recycled holders keep their last state.
                if (position == it.size - 1) {
                    holder.sprtrRwrds?.visibility = View.GONE
                } else {
                    holder.sprtrRwrds?.visibility = View.VISIBLE
                }
            }

        } else {

            (holder as SubViewHolder).let {
                // The cast holds because onCreateViewHolder only builds MainViewHolder or
                // SubViewHolder. Sub rows are scaled from "81" instead of "70".
                it.parentLayout.layoutParams = RelativeLayout.LayoutParams(
                    -1,
                    BaseMethods.heightAdjustment("81", fragment.activity)
                )

                it.lblPoints?.text = rewardInfo?.title?.let { title -> RoomDataBaseUtil.getMessageText(title) }
                it.amtPoints?.text = rewardInfo?.value

                it.lblName?.text = rewardInfo?.subtitle
                // The listener is replaced on each bind, so it captures the rewardInfo of the row
                // currently shown.
                it.infoBtn?.setOnClickListener {
                    CacheManager.getInstance().addWidgetData(
                        "StakeholderName",
                        rewardInfo?.subtitle
                    )
                    // The stakeholder title is the translated subtitleInfo, or null when the entry
                    // or its subtitleInfo is null.
                    CacheManager.getInstance().addWidgetData(
                        "StakeholderTitle",
                        if (rewardInfo != null) rewardInfo.subtitleInfo?.let { it1 ->
                            RoomDataBaseUtil.getMessageText(
                                it1
                            )
                        } else null
                    )
                    // The cache entries are written before the dialog is created. The fragment's
                    // activity must be a BaseActivity, or the cast throws ClassCastException, and
                    // dismissing the dialog calls its onDialogDismissed.
                    val dialog = GenericInfoDialog(fragment.activity, "RewardSummaryDialog") {
                        (fragment.activity as BaseActivity).onDialogDismissed()
                    }
                    (fragment.activity as BaseActivity).showBlurredDialog(dialog)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: BaseRecycleViewHolder<Any>

        // Only viewType 0 builds a main row, and any other value builds a SubViewHolder.
        if (typeMainView == viewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rewards_view, parent, false)
            viewHolder = MainViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rewards_bottom_view, parent, false)
            viewHolder = SubViewHolder(view)
        }

        return viewHolder

    }


    /**
     * The holder is an inner class so it can pass the adapter's appWidgetsProperties to its base.
     * Each id is looked up as a BaseWidgetView wrapper and its inner widgetView is cast. A field
     * stays null if the id is missing or the widget has another type, which is why binding uses ?.
     * throughout.
     */
    inner class MainViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {

        var amtPoints: LabelWidget? = null
        var lblPoints: LabelWidget? = null
        var sprtrRwrds: SeparatorWidget? = null
        var parentLayout: RelativeLayout = itemView.findViewById(R.id.mainLyt)

        init {
            var view = itemView.findViewById<View>(R.id.amtPoints) as? BaseWidgetView
            amtPoints = view?.widgetView as? LabelWidget

            view = itemView.findViewById<View>(R.id.lblPoints) as? BaseWidgetView
            lblPoints = view?.widgetView as? LabelWidget


            view = itemView.findViewById<View>(R.id.sprtrRwrds) as? BaseWidgetView
            sprtrRwrds = view?.widgetView as? SeparatorWidget
        }
    }

    // Message id of the cash-back-earned title; its value is shown as an amount
    private val msgCashBackEarned ="13232"

    /**
     * Sub rows are built with the same wrapper lookup as main rows, plus the name label and the
     * info image that opens the stakeholder dialog.
     */
    inner class SubViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any>(itemView, appWidgetsProperties) {
        var lblPoints: LabelWidget? = null
        var amtPoints: LabelWidget? = null
        var lblName: LabelWidget? = null
        var infoBtn: ImageWidget? = null
        var parentLayout: RelativeLayout = itemView.findViewById(R.id.mainLyt)

        init {

            var view = itemView.findViewById<View>(R.id.lblPoints) as? BaseWidgetView
            lblPoints = view?.widgetView as? LabelWidget

            view = itemView.findViewById<View>(R.id.amtPoints) as? BaseWidgetView
            amtPoints = view?.widgetView as? LabelWidget

            view = itemView.findViewById<View>(R.id.lblName) as? BaseWidgetView
            lblName = view?.widgetView as? LabelWidget

            view = itemView.findViewById<View>(R.id.infoBtn) as? BaseWidgetView
            infoBtn = view?.widgetView as? ImageWidget
        }

    }
}
