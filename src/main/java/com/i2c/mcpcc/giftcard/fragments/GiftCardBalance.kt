/*
 * Shows the balance of a gift card looked up earlier, using the shared "GIFT_RESPONSE" object each
 * time the page becomes visible. The response's card info is drawn into the card background
 * through CardVCUtil, and its available balance is shown with the card's currency code and symbol.
 * The back button jumps to GiftCardVerification with a flag saying the return came from this page.
 * The check-another-card button clears the back stack and opens the "m_GiftCardDetail" menu entry.
 * initViews must run before the page becomes visible, because initData writes to the label that
 * initViews finds.
 */
package com.i2c.mcpcc.giftcard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.giftcard.models.GiftCardBalanceResponse
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class GiftCardBalance : MCPBaseFragment() {

    /**
     * Set only when a card is present, and rebuilt on each visible call.
     */
    var cardVCUtilConfig: CardVCUtil.CardVCUtilConfiguration? = null

    private lateinit var cardBg: LinearLayout
    private lateinit var lblAmountGiftCardBalance: LabelWidget
    private var selectedCard: CardDao? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = GiftCardBalance::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragments_giftcard_balance, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.addData("FROM_ACTIVITY_BALANCE", "true")
        moduleContainerCallback.jumpTo("GiftCardVerification")
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    /**
     * Nothing is drawn when the response has no card info.
     */
    private fun initCardPickerView() {
        if (selectedCard != null) {
            cardVCUtilConfig = CardVCUtil.CardVCUtilConfiguration()
            cardVCUtilConfig?.cardContainerView = cardBg
            cardVCUtilConfig?.baseFragment = this
            cardVCUtilConfig?.cardData = selectedCard
            CardVCUtil.loadCardView(cardVCUtilConfig)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            initData()
            initCardPickerView()
        }
    }

    private fun initData() {
        val giftCardBalanceResponse =
            moduleContainerCallback.getSharedObjData("GIFT_RESPONSE") as GiftCardBalanceResponse
        selectedCard = giftCardBalanceResponse.cardInfo
        // If cardInfo is null, both currency arguments are passed as null along with the balance.
        lblAmountGiftCardBalance.setAmountText(
            selectedCard?.currencyCode,
            selectedCard?.currencySymbol,
            giftCardBalanceResponse.availableBalance
        )
    }

    fun initViews() {
        cardBg = contentView.findViewById(R.id.bg_view)
        // The label cast is not a safe cast, so this view must wrap a LabelWidget; the button
        // listener below is attached only when its view wraps a ButtonWidget.
        lblAmountGiftCardBalance =
            (contentView.findViewById<View>(R.id.lblAmountGiftCardBalance) as? BaseWidgetView)?.widgetView as LabelWidget
        ((contentView.findViewById<View>(R.id.btnCheckAnotherCard) as? BaseWidgetView)?.widgetView as? ButtonWidget)?.setTouchListener(
            btnCheckAnotherCardClickListener
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Initialized when the fragment is constructed, before initViews runs, so the listener is
     * non-null when attached.
     */
    private val btnCheckAnotherCardClickListener: IWidgetTouchListener =
        IWidgetTouchListener {
            clearBackStackInclusive(null)
            Methods.navigateToMenu(context, DashboardMenuItem(), "m_GiftCardDetail", this)
        }
}
