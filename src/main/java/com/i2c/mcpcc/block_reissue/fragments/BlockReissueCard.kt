/*
 * Lets the user pick a card and then three reissue options for it. Each card load or change
 * fetches that card's design, reason and shipping lists in one misc-data call, turns them into
 * selector data sets and resets the selectors. lists keeps the reply so Continue can map each
 * selected key back to its object. Continue needs a card and all three picks; it then stores them
 * as shared data and widget data and goes to the next screen.
 */
package com.i2c.mcpcc.block_reissue.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.block_reissue.model.ActionDAO
import com.i2c.mcpcc.block_reissue.model.CardDesignResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.misc.service.MiscDataService
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.SelectorInputWidget

/**
 * First step of a card reissue: the card (card picker), and the card design, reissue reason and
 * shipping method (with its fee) picked from the server's lists (the first of each to start with).
 * Continue shares them as ReissueCardConfirmation reads them ("selected_card",
 * "selected_card_design", "selected_shipping_method", "actionObj") and fills the widget data its
 * labels show.
 */
class BlockReissueCard : MCPBaseFragment() {
    /**
     * lateinit, set in onActivityCreated before the card view loads; onCardSelected redraws the
     * card into it.
     */
    private lateinit var cardBg: LinearLayout
    /**
     * The card the lists belong to; null until the picker reports a card.
     */
    private var card: CardDao? = null
    private var lists: CardDesignResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = BlockReissueCard::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.fragment_block_reissue_card, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        cardBg = contentView.findViewById(R.id.cardBg)
        (contentView.findViewById<BaseWidgetView>(R.id.btnContinue).widgetView as ButtonWidget).setTouchListener { onContinue() }
        // The picker starts on the session's selected card and reports back to this fragment
        // through onCardLoad and onCardSelected.
        CardVCUtil.loadCardView(AppSession.getInstance().selectedCard, cardBg, R.layout.vc_widget_card_picker, this, "CardPickerView")
    }

    override fun onCardLoad(cardDao: CardDao?) {
        super.onCardLoad(cardDao)
        card = cardDao
        fetchLists()
    }

    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        card = cardDao
        CardVCUtil.updateCardView(cardBg, CardVCUtil.getCardViewData(cardDao))
        // The lists depend on the card, so a new card means a new fetch and new selector data.
        fetchLists()
    }

    private fun selector(id: Int) = contentView.findViewById<BaseWidgetView>(id).widgetView as SelectorInputWidget

    /** The card's designs, reasons and shipping methods, as the selectors' data sets. */
    private fun fetchLists() {
        showProgressDialog()
        // With no card, the reference number is sent empty; reqLists names the three lists,
        // comma-separated.
        val request = mapOf("cardReferenceNo" to card?.cardReferenceNo.orEmpty(), "reqLists" to "CardDesignList,ReissueReasonsList,ReissueShippingMethodlist")
        AppManager.getServiceManager().getService(MiscDataService::class.java).getMiscData(request)
            .enqueue(object : RetrofitCallback<ServerResponse<CardDesignResponse>>(activity) {
                override fun onSuccess(response: ServerResponse<CardDesignResponse>?) {
                    hideProgressDialog()
                    lists = response?.responsePayload
                    CacheManager.getInstance().addSelectorDataSets(DESIGNS, lists?.cardDesignList.orEmpty().map { KeyValuePair(it.cardDesignId, it.cardDesignName) })
                    CacheManager.getInstance().addSelectorDataSets(REASONS, lists?.reissueReasonsList.orEmpty().map { KeyValuePair(it.reissueReasonId, it.reissueReasonDesc) })
                    // Shipping labels add the fee: value "Express" with fee "10" shows as "Express
                    // (10)". A list missing from the reply gives an empty data set.
                    CacheManager.getInstance().addSelectorDataSets(SHIPPING, lists?.reissueShippingMethodlist.orEmpty().map { KeyValuePair(it.key, "${it.value} (${it.fee})") })
                    for (id in listOf(R.id.selCardDesign, R.id.selReissueReason, R.id.selShippingMethod)) {
                        // Clearing first drops the previous card's pick, then setDefaultValue
                        // selects the default of the new data set.
                        selector(id).clearSelection()
                        selector(id).setDefaultValue()
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(responseCode)
                }
            })
    }

    private fun onContinue() {
        // Each selected key is matched back to the object in lists; a key with no match, or no
        // lists yet, gives null.
        val design = lists?.cardDesignList?.find { it.cardDesignId == selector(R.id.selCardDesign).selectedKey }
        val reason = lists?.reissueReasonsList?.find { it.reissueReasonId == selector(R.id.selReissueReason).selectedKey }
        val shipping = lists?.reissueShippingMethodlist?.find { it.key == selector(R.id.selShippingMethod).selectedKey }
        // Any missing pick makes Continue do nothing, with no message.
        if (card == null || design == null || reason == null || shipping == null) return
        val action = ActionDAO()
        action.actionType = ActionDAO.ActionType.REISSUE
        action.reissueReason = reason
        // The action carries the full design and shipping lists, not just the picks.
        action.cardDesignList = lists?.cardDesignList
        action.shippingMethodsList = lists?.reissueShippingMethodlist
        moduleContainerCallback.addSharedDataObj("selected_card", card)
        moduleContainerCallback.addSharedDataObj("selected_card_design", design)
        moduleContainerCallback.addSharedDataObj("selected_shipping_method", shipping)
        moduleContainerCallback.addSharedDataObj("actionObj", action)
        val cache = CacheManager.getInstance()
        cache.addWidgetData("reissueCardNo", card?.maskedCardNo)
        cache.addWidgetData("reissueCardDesign", design.cardDesignName)
        cache.addWidgetData("reissueReason", reason.reissueReasonDesc)
        cache.addWidgetData("reissueShippingMethod", shipping.value)
        // Currency symbol and fee are joined as text: "$" and "10" give "$10"; with no symbol,
        // just "10".
        cache.addWidgetData("reissueFee", card?.currencySymbol.orEmpty() + shipping.fee)
        moduleContainerCallback.goNext()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The action bar is refreshed each time this screen becomes visible.
        if (menuVisible) moduleContainerCallback.updateParentNavigation(context, BlockReissueCard::class.java.simpleName)
    }

    /**
     * Names of the three selector data sets put into CacheManager.
     */
    companion object {
        const val DESIGNS = "ReissueCardDesigns"
        const val REASONS = "ReissueReasons"
        const val SHIPPING = "ReissueShippingMethods"
    }
}
