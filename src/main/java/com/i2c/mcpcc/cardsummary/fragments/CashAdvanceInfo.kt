/*
 * A fragment that shows cash advance figures for the current card. Before its layout is inflated,
 * it copies the card statement's cash advance balance, available cash advance limit and cash
 * advance limit into the widget cache under "Card." keys. It falls back to "0.00" when a value is
 * judged null or empty. Once the activity is created, it gives three rows of the inflated layout
 * the same height, computed from one spec value.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.app.ActionBar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.util.BaseMethods

class CashAdvanceInfo : MCPBaseFragment() {

    /**
     * The spec value passed to BaseMethods.heightAdjustment with the context for each of the three
     * rows.
     */
    private val specHeight: String = "75"

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = CashAdvanceInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs before inflation, so all three values are already in the cache when the layout is
        // built.
        addDataInCache()
        contentView = inflater.inflate(R.layout.cashadvance_layout, container, false)
        return contentView
    }

    /**
     * Each value is read twice, once for the check and once to store it. If
     * BaseMethods.isNullOrEmptyString reports its text as null or empty, "0.00" is stored under
     * that key instead.
     */
    private fun addDataInCache() {
        CacheManager.getInstance().addWidgetData("Card.CashAdvanceBalance",
                if(BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.cashAdvanceBalance.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.cashAdvanceBalance.toString())
        CacheManager.getInstance().addWidgetData("Card.AvailableCashAdvanceLimit",
                if(BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.availableCashAdvanceLimit.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.availableCashAdvanceLimit.toString())
        CacheManager.getInstance().addWidgetData("Card.CashAdvanceLimit",
                if(BaseMethods.isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.cashAdvanceLimit.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.cashAdvanceLimit.toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By this point contentView has been inflated, so the rows can be looked up.
        setHeightsToView()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setHeightsToView(){
        // Replaces each row's layout params: width is MATCH_PARENT, which ActionBar.LayoutParams
        // inherits, and height is the adjusted value.
        contentView.findViewById<View>(R.id.linear1).layoutParams = LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment(specHeight, context))
        contentView.findViewById<View>(R.id.linear2).layoutParams = LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment(specHeight, context))
        contentView.findViewById<View>(R.id.linear3).layoutParams = LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, BaseMethods.heightAdjustment(specHeight, context))

    }

}
