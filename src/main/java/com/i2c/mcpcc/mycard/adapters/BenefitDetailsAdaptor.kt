/*
 * Shows a list of benefit details in a RecyclerView, with one inflated row per entry. The
 * constructor stores the list. onCreateViewHolder inflates the row and wraps it in a holder that
 * looks up its label widgets once. onBindViewHolder then fills those labels from the entry, shows
 * "--" for any blank field, and formats deposit amounts with the current card's currency. Every
 * row uses a single view type, and the widget property map is handed to each holder.
 */
package com.i2c.mcpcc.mycard.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.dao.BenefitDetailDao
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class BenefitDetailsAdaptor(
    mContext: Context?,
    detailDaoList: List<BenefitDetailDao?>?,
    private val currentCard: CardDao?,
    private val appWidgetsProperties: Map<String, Map<String, String>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the given context and reused for every row.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Set from detailDaoList in the init block and may be null; the count and bind methods treat
     * null as an empty list.
     */
    private val benefitList: List<BenefitDetailDao?>?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_benefit_details, parent, false)
        return BenefitDetailsViewHolder(view)
    }


    /**
     * A null or empty list gives zero rows, so bind is not asked for positions in that case.
     */
    override fun getItemCount(): Int = if (!benefitList.isNullOrEmpty()) benefitList.size else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (benefitList.isNullOrEmpty()) return
        // A null entry returns early and leaves a recycled row showing text from an earlier bind.
        val dao: BenefitDetailDao = benefitList[position] ?: return
        val viewHolder: BenefitDetailsViewHolder = holder as? BenefitDetailsViewHolder ?: return

        if (!dao.benefitName.isNullOrEmpty()) {
            viewHolder.benefitNameVal?.text = dao.benefitName
        } else {
            viewHolder.benefitNameVal?.text = "--"
        }

        if (!dao.agency.isNullOrEmpty()) {
            viewHolder.agencyVal?.text = dao.agency
        } else {
            viewHolder.agencyVal?.text = "--"
        }

        // Amounts go through setAmountText with the card's currency code and symbol; if
        // currentCard is null, both are passed as null.
        if (!dao.ddaFundsInfo!!.lastDeposit.isNullOrEmpty()) {
            viewHolder.lastDepositVal?.setAmountText(currentCard?.currencyCode, currentCard?.currencySymbol, dao.ddaFundsInfo!!.lastDeposit)
        } else {
            viewHolder.lastDepositVal?.text = "--"
        }

        if (!dao.ddaFundsInfo!!.lastDepositDate.isNullOrEmpty()) {
            viewHolder.lastDepositDateVal?.text = dao.ddaFundsInfo!!.lastDepositDate
        } else {
            viewHolder.lastDepositDateVal?.text = "--"
        }

        if (!dao.ddaFundsInfo!!.totalDeposit.isNullOrEmpty()) {
            viewHolder.totalDepositAmountTillDateVal?.setAmountText(currentCard?.currencyCode, currentCard?.currencySymbol, dao.ddaFundsInfo!!.totalDeposit)
        } else {
            viewHolder.totalDepositAmountTillDateVal?.text = "--"
        }

        if (!dao.enrolledOn.isNullOrEmpty()) {
            viewHolder.enrollOnVal?.text = dao.enrolledOn
        } else {
            viewHolder.enrollOnVal?.text = "--"
        }

        // Aligns the divider with the name label by copying the label's top margin into the line's
        // params. The label must sit in a FrameLayout and the line in a RelativeLayout, or the
        // cast throws.
        val paramsLabel: FrameLayout.LayoutParams = (viewHolder.lblBenefitName?.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.widget.FrameLayout.LayoutParams")) as FrameLayout.LayoutParams
        val paramsLine: RelativeLayout.LayoutParams = (viewHolder.lineBenefitName.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.widget.RelativeLayout.LayoutParams")) as RelativeLayout.LayoutParams
        paramsLine.topMargin = paramsLabel.topMargin
        viewHolder.lineBenefitName.layoutParams = paramsLine
        // Every row gets the same fixed tag, whatever its position.
        viewHolder.itemView.tag = "BenefitDetailListItem:"
    }

    /**
     * Declared inner so it can pass the adapter's appWidgetsProperties to the base holder.
     */
    private inner class BenefitDetailsViewHolder(itemView: View) :
        BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties) {
        var lblBenefitName: LabelWidget? = null
        var benefitNameVal: LabelWidget? = null
        var agencyVal: LabelWidget? = null
        var lastDepositVal: LabelWidget? = null
        var lastDepositDateVal: LabelWidget? = null
        var totalDepositAmountTillDateVal: LabelWidget? = null
        var enrollOnVal: LabelWidget? = null
        var lineBenefitName: View

        init {
            // Each field holds the LabelWidget wrapped by a BaseWidgetView. If the view is missing
            // or of another type, the field stays null and binding skips it through the safe
            // calls.
            lblBenefitName = (itemView.findViewById<View>(R.id.lblBenefitName) as? BaseWidgetView)?.widgetView as? LabelWidget
            benefitNameVal = (itemView.findViewById<View>(R.id.benefitNameVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            agencyVal = (itemView.findViewById<View>(R.id.agencyVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            lastDepositVal = (itemView.findViewById<View>(R.id.lastDepositVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            lastDepositDateVal = (itemView.findViewById<View>(R.id.lastDepositDateVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            totalDepositAmountTillDateVal = (itemView.findViewById<View>(R.id.totalDepositAmountTillDateVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            enrollOnVal = (itemView.findViewById<View>(R.id.enrollOnVal) as? BaseWidgetView)?.widgetView as? LabelWidget
            // The divider is kept as a plain non-null View, so the row layout must contain it.
            lineBenefitName = itemView.findViewById<View>(R.id.lineBenefitName)
        }
    }

    init {
        benefitList = detailDaoList
    }
}
