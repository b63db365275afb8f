/*
 * Shows the current card's available points in a label and, through RewardDynamicAdapter, its
 * reward entries in a RecyclerView. The layout is inflated in onCreateView and filled in
 * onActivityCreated, where contentView already exists. The card data is read at that moment from
 * CardSummary.getCurrentCard(), so later changes to the card are not reflected until setView runs
 * again.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.i2c.mcpcc.cardsummary.adapters.RewardDynamicAdapter
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * Shows available points and, when present, the list of reward entries from CardSummary.getCurrentCard().
 * Unlike the sibling fragments, it puts nothing into the widget cache.
 */
class RewardSummary : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = RewardSummary::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.rewardsummary_layout, container, false)
        return contentView
    }

    /**
     * The two BaseWidgetView hosts are cast to LabelWidget and ContainerWidget. When there is no
     * current card, the points label gets null as its text.
     */
    private fun setView() {
        val pointsWidgetView = contentView.findViewById<BaseWidgetView>(R.id.amtPoints)
        val pointsLabel = pointsWidgetView.widgetView as LabelWidget
        val containerWidgetView = contentView.findViewById<BaseWidgetView>(R.id.containerRewards)
        val rewardsContainer = containerWidgetView.widgetView as ContainerWidget
        pointsLabel.text = CardSummary.getCurrentCard()?.availablePoints
        val rvRewards = contentView.findViewById<RecyclerView>(R.id.rvRewards)
        // Hide the rewards list when there is no reward info to show
        if (CardSummary.getCurrentCard()?.rewardInfo == null
                || CardSummary.getCurrentCard() != null && CardSummary.getCurrentCard()?.rewardInfo != null
                && CardSummary.getCurrentCard()?.rewardInfo?.size == 0) {
            // For example, a card whose rewardInfo has size 0 hides both the list and its
            // container. So does a missing card, because rewardInfo is then null.
            rvRewards.visibility = View.GONE
            rewardsContainer.visibility = View.GONE
        } else {
            val rewardDynamicAdapter = RewardDynamicAdapter(CardSummary.getCurrentCard()?.rewardInfo,
                    appWidgetsProperties, this)
            // The layout manager reports that it cannot scroll vertically, so the RecyclerView
            // itself never scrolls vertically.
            rvRewards.layoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            rvRewards.adapter = rewardDynamicAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
