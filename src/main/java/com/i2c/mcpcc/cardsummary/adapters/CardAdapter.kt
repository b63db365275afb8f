/*
 * Builds one pager page per card. instantiateItem inflates a card view, applies the widget
 * properties, draws a card-info widget from a map of card values, and then adds the page to the
 * pager container. Each page object is the view itself, which is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.i2c.mcpcc.cardsummary.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.util.BaseMethods

import java.util.concurrent.ConcurrentHashMap

/**
 * Pager adapter to display cards.
 * @param appWidgetsProperties Widgets Properties.
 */
class CardAdapter(
    private val mContext: Context,
    private val cards: List<CardDao>?,
    private val appWidgetsProperties: Map<String, Map<String, String>>,
    private val baseFragment: BaseFragment
) : PagerAdapter() {



    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return this.cards?.size ?: 0
    }

    fun getItem(pos: Int): CardDao? {
        // Returns null for a null or empty list; otherwise pos must be within the list, or the
        // lookup throws.
        return if (this.cards == null || this.cards.isEmpty()) null else this.cards[pos]
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val card = cards?.get(position)
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_card_view, container, false) as ViewGroup
        initializeViews(view, card)
        // Tags the page with its index in the card list.
        view.tag = position
        container.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    private fun initializeViews(view: View, card: CardDao?) {
        BaseMethods.assignWidgetProperties(view as? ViewGroup, appWidgetsProperties)
        val llContainer = view.findViewById<LinearLayout>(R.id.cardContainer)

        // Every value falls back to an empty string because ConcurrentHashMap rejects null values,
        // so a null card gives a map of empty strings.
        val params = ConcurrentHashMap<String, String>()

        params["card.fullName"] = card?.fullName?:""
        // The holder name is filled from fullName, the same source as card.fullName.
        params["card.cardHolderName"] = card?.fullName?:""
        params["card.status"] = card?.statusCode?:""
        params["card.fullMaskedCardNo"] = card?.fullMaskedCardNo?:""
        params["card.maskedCardNo"] = card?.maskedCardNo?:""
        params["card.statusAbrv"] = card?.cardStatusAbrv?:""
        params["card.cardPrgId"] = card?.cardProgrameName ?: ""


        params["currency_code"] = card?.currencyCode ?: ""
        params["currency_symbol"] = card?.currencySymbol ?: ""

        if("c".equals(card?.cardCategory, ignoreCase = true)) {
            // Category c, in any case, reads the statement ledger balance; a null balance falls
            // back to an empty string.
            params["card.balance"] =  card?.creditCardStatementVo?.outStandingLedgerBalance?.toString() ?: "";
        } else {
            // Other categories use Methods.getCardBalance, called once for the check and again for
            // the value; a null or empty result becomes an empty string.
            params["card.balance"] = if (Methods.getCardBalance(card).isNullOrEmpty()) "" else Methods.getCardBalance(card);
        }

        CardVCUtil.drawWidget(llContainer, R.layout.vc_widget_card_info_view, params, baseFragment, "CardInfoView");
    }
}
