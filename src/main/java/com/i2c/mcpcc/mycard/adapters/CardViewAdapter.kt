/*
 * Supplies one ViewPager page per card, each inflating my_card_layout and drawing a card info
 * widget from a map of string values. instantiateItem draws the page and records it in views by
 * position. notifyDataSetChanged redraws those recorded views in place before notifying the pager.
 * getItemPosition always returns POSITION_NONE, so after a change the pager treats every page as
 * gone and instantiates it again. saveState returns null and restoreState is empty.
 */
package com.i2c.mcpcc.mycard.adapters

import android.app.Activity
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.fragments.CardViewHelper
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.fragment.BaseFragment

import java.util.concurrent.ConcurrentHashMap

/**
 * Adapter class for showing card widget in slider to be shown in my cards screen
 */
@SuppressWarnings("All")
class CardViewAdapter(
    private val activity: Activity, private var cards: List<CardDao>,
    private val baseFragment: BaseFragment
) : PagerAdapter() {
    /**
     * destroyItem only detaches the view from the container, so entries here stay keyed by
     * position after their page is destroyed.
     */
    var views: SparseArray<View> = SparseArray()
    private fun drawCardView(position: Int, view: View) {
        if (cards.isEmpty()) return
        val cardDao = cards[position] ?: return
        val holder: CardInfoHolder = CardInfoHolder(view, position)

        // The map is filled by fillCardData first; the balance, masked number and reference number
        // written after that call set those keys last, with a null value stored as "".
        val userData: MutableMap<String, String> = ConcurrentHashMap<String, String>()
        val cardViewHelper: CardViewHelper = CardViewHelper()
        cardViewHelper.fillCardData(cardDao, userData, false)

        // Cards in category "c", matched case-insensitively, show the statement's outstanding
        // ledger balance, and all other cards use Methods.getCardBalance.
        if ("c".equals(cardDao.cardCategory, ignoreCase = true)) {
            userData["card.balance"] = (cardDao.creditCardStatementVo.outStandingLedgerBalance ?: "") as? String ?: ""
        } else {
            userData["card.balance"] = Methods.getCardBalance(cardDao) ?: ""
        }

        userData["card.maskedCardNo"] = cardDao.maskedCardNo ?: ""
        userData["cardReferenceNo"] = cardDao.cardReferenceNo ?: ""
        CardVCUtil.drawWidget(holder.cardLayout, R.layout.vc_widget_card_info_view, userData, baseFragment, "CardInfoView")
    }

    public override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    public override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: ViewGroup =
            LayoutInflater.from(activity).inflate(R.layout.my_card_layout, container, false) as ViewGroup

        drawCardView(position, view)
        container.addView(view)
        views.put(position, view)
        return view
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun notifyDataSetChanged() {
        // Only recorded keys still inside the list are redrawn; for example, if cards shrinks from
        // 3 to 2, the view at key 2 is left as drawn.
        for (i in 0..<views.size()) {
            val key = views.keyAt(i)
            // get the object by the key.
            val view = views[key]
            if (key < cards.size) drawCardView(key, view)
        }
        super.notifyDataSetChanged()
    }

    fun updateData(cards: List<CardDao>) {
        this.cards = cards
        notifyDataSetChanged()
    }

    public override fun getCount(): Int {
        return cards.size
    }

    public override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    public override fun saveState(): Parcelable? {
        return null
    }

    /**
     * Returning POSITION_NONE for every object makes each notifyDataSetChanged rebuild all pages
     * instead of reusing them.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * Returns null only for an empty list; any other position is read directly from cards.
     */
    fun getItem(pos: Int): CardDao? {
        return if (cards.isEmpty()) null
        else cards[pos]
    }

    private inner class CardInfoHolder internal constructor(view: View, position: Int) {
        var cardLayout: LinearLayout = view.findViewById(R.id.cardVieItem)
    }
}
