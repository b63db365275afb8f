/*
 * Keeps currentCard set to whichever card the pager shows. The pager listener and onRefreshUI both
 * route through showCard, which rebuilds the option grid and the plastic-card container. The order
 * button reads currentCard when touched, then confirms through OrderPlasticCardDialog, calls
 * CardApiService and jumps to OrderPlasticCardSuccess. That screen sets the shared "refreshUI"
 * flag that setMenuVisibility consumes to reload the cards.
 */
package com.i2c.mcpcc.mycard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.i2c.mcpcc.config.keys.menu.CardMenuKeys
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.adapters.BottomOptionsAdapter
import com.i2c.mcpcc.mycard.adapters.CardViewAdapter
import com.i2c.mcpcc.mycard.dao.CardMenuButton
import com.i2c.mcpcc.mycard.dialog.OrderPlasticCardDialog
import com.i2c.mcpcc.nocardfound.NoCardFound
import com.i2c.mcpcc.service.api.CardApiService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ContainerWidget

/**
 * The home screen: the signed-in user's cards, one page each, as the sign-in fetched them; under
 * the card shown, its options (its summary, its backup, shared-balance and secondary cards) and,
 * for a virtual card, the plastic card order.
 */
class MyCards : MCPBaseFragment() {

    /**
     * Created only when the session has cards; it stays null if onActivityCreated returned early.
     */
    private var cardViewAdapter: CardViewAdapter? = null
    /**
     * The card on the pager's current page, or null before the first showCard.
     */
    private var currentCard: CardDao? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = MyCards::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_my_cards, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null session list is treated as empty.
        val cards = AppSession.getInstance().cardList ?: emptyList()
        // A user without cards sees the module's no-card screen instead.
        if (cards.isEmpty()) {
            moduleContainerCallback?.jumpTo(NoCardFound::class.java.simpleName)
            return
        }
        val pager = contentView.findViewById<ViewPager>(R.id.vpCards)
        cardViewAdapter = CardViewAdapter(activity, cards, this)
        pager.adapter = cardViewAdapter
        // Page changes update the options; the first page is not a change, so showCard is also
        // called directly below for it.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showCard(cardViewAdapter?.getItem(position))
            }
        })
        showCard(cardViewAdapter?.getItem(pager.currentItem))
        ((contentView.findViewById<View>(R.id.btnOrderPlasticCard) as BaseWidgetView).widgetView as ButtonWidget)
            .setTouchListener { currentCard?.let { orderPlasticCard(it) } }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Back to home without cards: the no-card screen again.
        if (menuVisible && isResumed && AppSession.getInstance().cardList.isNullOrEmpty()) {
            moduleContainerCallback?.jumpTo(NoCardFound::class.java.simpleName)
        }
        // Back from an order: the cards are fetched again, so that the order shows.
        if (menuVisible && moduleContainerCallback?.getSharedObjData("refreshUI") == true) {
            moduleContainerCallback?.removeSharedDataObj("refreshUI")
            refreshCardList()
        }
    }

    override fun onRefreshUI() {
        // Returns early when there is no view yet. Otherwise it keeps the pager position and
        // redraws the options for the card now at that position.
        val pager = contentView?.findViewById<ViewPager>(R.id.vpCards) ?: return
        cardViewAdapter?.updateData(AppSession.getInstance().cardList)
        showCard(cardViewAdapter?.getItem(pager.currentItem))
    }

    /** The options and the plastic card order of the card shown. */
    private fun showCard(card: CardDao?) {
        currentCard = card
        val options = contentView.findViewById<RecyclerView>(R.id.bottomOptionsContainer)
        val buttons: MutableList<CardMenuButton> = ArrayList()
        if (card != null) {
            buttons.add(CardMenuButton(widgetId = "btnCardSummary", taskId = "m_CardSummary"))
            if (Methods.getBackupCardsOfParent(card.cardReferenceNo).isNotEmpty()) addCardTypeButton(buttons, "B")
            if (Methods.getSharedBalanceCardsOfParent(card.cardReferenceNo).isNotEmpty()) addCardTypeButton(buttons, "D")
            if (Methods.getSecondaryCards(card.cardReferenceNo).isNotEmpty()) addCardTypeButton(buttons, "S")
        }
        options.layoutManager = GridLayoutManager(activity, 2)
        options.adapter = BottomOptionsAdapter(activity, buttons, this, appWidgetsProperties, card, moduleContainerCallback)
        val plasticCard = (contentView.findViewById<View>(R.id.plasticCardContainer) as BaseWidgetView).widgetView as ContainerWidget
        // The comparison ignores case, so "y" also counts as virtual. Any other value, or a null
        // card, hides the container.
        if ("Y".equals(card?.isVirtualCard, true)) {
            CardViewHelper().updatePlasticCardVisibility(plasticCard, activity as BaseActivity)
        } else {
            plasticCard.visibility = View.GONE
        }
    }

    /**
     * The widget id is looked up in CardMenuKeys by card type, and no task id is set.
     */
    private fun addCardTypeButton(buttons: MutableList<CardMenuButton>, cardType: String) {
        buttons.add(CardMenuButton(widgetId = CardMenuKeys.getWidgetId(cardType), cardType = cardType))
    }

    /** An option with a task: that task's module, working on the card shown. */
    fun onCreditMenuClick(taskId: String?) {
        // Module containers receive the shown card under "selectedCard", so their inner screens
        // can read it.
        val fragment = Methods.getFragmentForTask(taskId, currentCard)
        if (fragment is ModuleContainer) {
            fragment.addSharedDataObj("selectedCard", currentCard)
        }
        addFragmentOnTop(fragment)
    }

    /** A card picked among the backup, shared-balance or secondary cards: its detail. */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        addFragmentOnTop(CardViewHelper().createCardDetailModule(cardDao))
    }

    /**
     * The dialog message comes from RoomDataBaseUtil by message key. The lambda runs only when the
     * dialog's continue button is pressed, and it captures the card touched rather than whatever
     * is shown later.
     */
    private fun orderPlasticCard(card: CardDao) {
        val host = activity as BaseActivity
        host.showBlurredDialog(OrderPlasticCardDialog(host, RoomDataBaseUtil.getMessageText("20103")) { _, _ ->
            requestPlasticCard(card)
        })
    }

    private fun requestPlasticCard(card: CardDao) {
        showProgressDialog()
        AppManager.getServiceManager().getService(CardApiService::class.java).orderPlasticCard(card.cardReferenceNo)
            .enqueue(object : RetrofitCallback<ServerResponse<Any>>(activity) {
                // Stores the plastic widget data before jumping, so the data is in place when the
                // success screen opens.
                override fun onSuccess(response: ServerResponse<Any>?) {
                    hideProgressDialog()
                    CardViewHelper().addPlasticWidgetData(moduleContainerCallback, card)
                    moduleContainerCallback?.jumpTo(OrderPlasticCardSuccess::class.java.simpleName)
                }

                // Hides progress before handing the code to the default error handling.
                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(responseCode)
                }
            })
    }

    /**
     * Each invoke returns a new CardViewHelper.
     */
    object Factory : () -> CardViewHelper {
        override fun invoke(): CardViewHelper {
            return CardViewHelper()
        }
    }
}
