/*
 * Copies the cashback and redemption fields of CardSummary.getCurrentCard() into the shared widget
 * cache under "Card.*" keys, then inflates the layout and sets fixed row heights. Each of the five
 * keys is either added with the value's text or removed, so no earlier value stays under a key
 * when the current value is empty or not positive. The cache is filled in onCreateView before
 * inflation. Heights are applied later in onActivityCreated, once contentView exists.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.BaseMethods.isNullOrEmptyString

class CashbackSummary : MCPBaseFragment() {

    /**
     * Refreshes five cache keys. The two date keys are removed only when isNullOrEmptyString
     * accepts their text. The point and credit keys are also removed when the value is numeric and
     * at or below zero. Because toString() is applied to a possibly null result, a missing card or
     * field reaches the check as the text "null", not as null.
     */
    private fun addDataInCache() {
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.nextRedemptionOn.toString())) {
            CacheManager.getInstance().removeWidgetData("Card.NextRedemptionOn")
        } else {
            CacheManager.getInstance().addWidgetData("Card.NextRedemptionOn", CardSummary.getCurrentCard()?.nextRedemptionOn.toString())
        }
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.rewardLastRedemptionDate.toString())) {
            CacheManager.getInstance().removeWidgetData("Card.RewardLastRedemptionDate")
        } else {
            CacheManager.getInstance().addWidgetData("Card.RewardLastRedemptionDate", CardSummary.getCurrentCard()?.rewardLastRedemptionDate.toString())
        }
        // Numeric values that are zero or negative are dropped from the cache
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.redeemPoints.toString()) || (Methods.isNumeric(CardSummary.getCurrentCard()?.redeemPoints.toString()) && CardSummary.getCurrentCard()?.redeemPoints!! <= 0.0)) {
            CacheManager.getInstance().removeWidgetData("Card.RedeemPoints")
        } else {
            CacheManager.getInstance().addWidgetData("Card.RedeemPoints", CardSummary.getCurrentCard()?.redeemPoints.toString())
        }
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.lastCashBackCredit.toString()) || (Methods.isNumeric(CardSummary.getCurrentCard()?.lastCashBackCredit.toString()) && CardSummary.getCurrentCard()?.lastCashBackCredit!! <= 0.0)) {
            CacheManager.getInstance().removeWidgetData("Card.LastCashBackCredit")
        } else {
            CacheManager.getInstance().addWidgetData("Card.LastCashBackCredit", CardSummary.getCurrentCard()?.lastCashBackCredit.toString())
        }
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.pendingPoints) || (Methods.isNumeric(CardSummary.getCurrentCard()?.pendingPoints) && CardSummary.getCurrentCard()?.pendingPoints!!.toDouble() <= 0.0)) {
            CacheManager.getInstance().removeWidgetData("Card.PendingPoints")
        } else {
            CacheManager.getInstance().addWidgetData("Card.PendingPoints", CardSummary.getCurrentCard()?.pendingPoints.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so the value is already set while the base
        // class's onCreate runs.
        vc_id = CashbackSummary::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The cache is filled on every view creation, before inflation, so the entries match the
        // current CardSummary.getCurrentCard() data when the layout is built.
        addDataInCache()
        contentView = inflater.inflate(R.layout.cashback_summary_layout, container, false)
        return contentView
    }

    /**
     * Replaces the layout params of the five rows with full width and heights from
     * BaseMethods.heightAdjustment. linear1 receives FrameLayout params and the other rows
     * LinearLayout params. The new params objects carry no margins, so any margins these rows had
     * before are dropped.
     */
    private fun setHeightsToView() {
        contentView.findViewById<View>(R.id.linear1).layoutParams =
                FrameLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("80", context))
        contentView.findViewById<View>(R.id.linear2).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
        contentView.findViewById<View>(R.id.linear3).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
        contentView.findViewById<View>(R.id.linear4).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
        contentView.findViewById<View>(R.id.linear5).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
    }


    /**
     * Heights are set here because this callback comes after onCreateView, so contentView has been
     * inflated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHeightsToView()
    }

    /**
     * Only defers to the base class; no cache keys are removed when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
