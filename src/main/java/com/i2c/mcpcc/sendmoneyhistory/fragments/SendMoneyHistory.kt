/*
 * Shows the money-transfer history of the selected card one page at a time, loading further pages
 * as the user scrolls, and lets the user reclaim a transfer. Selecting or loading a card stores
 * it, draws the card widget, resets paging through defaultSetting and requests page 1. Each
 * successful page is appended to sendMoneyHistList and shown through the adapter. The page counter
 * advances and isLoadNext is set while the server total exceeds the loaded count, and the scroll
 * listener uses that flag to request the next page. A successful reclaim shows a dialog whose
 * button resets the list and calls refreshCardList; onRefreshSuccess then reloads history for the
 * updated card.
 */
package com.i2c.mcpcc.sendmoneyhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.SendMoneyHistoryResponse
import com.i2c.mcpcc.model.SendReceiveMoneyHistoryDAO
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.sendmoneyhistory.adapter.SendMoneyHistoryAdapter
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LoadingWidget

import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.transfer.service.CardTransactionService

/**
 * Receives reclaim requests from the adapter through ReclaimCallbacks and the confirmation
 * dialog's button press through DialogCallback.
 */
class SendMoneyHistory : MCPBaseFragment(), SendMoneyHistoryAdapter.ReclaimCallbacks, DialogCallback {
    private lateinit var rvSendMoneyHistory :EndlessRecyclerView
    private lateinit var cardBg: LinearLayout
    private var sendMoneyHistoryAdapter: SendMoneyHistoryAdapter? = null
    private var selectedCard: CardDao? = null
    private var sendMoneyHistList: MutableList<SendReceiveMoneyHistoryDAO>? = null
    private var service: CardTransactionService? = null
    private var emptyViewContainer: BaseWidgetView? = null
    private val dialogVcId = "SendMoneyHistorySuccess"
    private var totalItemCount: Int = 0
    private var pageNum: Int = 1
    private lateinit var sendMoneyHistoryScrollView: NestedScrollView
    private var loadingView: BaseWidgetView? = null
    private var isLoadNext: Boolean = false
    /**
     * Each fetch captures this value, and onSuccess ignores the response if a reset has
     * incremented it since, so a late page for an earlier card or state is never appended.
     */
    private var requestGeneration: Int = 0
    /**
     * Clears the list in place rather than replacing it, and drops the adapter so the next
     * successful page builds a new one. Paging restarts at 1, and no further page is fetched until
     * a response sets isLoadNext again.
     */
    private fun defaultSetting() {
        pageNum = 1
        isLoadNext = false
        totalItemCount = 0
        sendMoneyHistList?.clear()
        sendMoneyHistoryAdapter?.notifyDataSetChanged()
        sendMoneyHistoryAdapter = null
        requestGeneration++
    }
    private fun fetchSendMoneyHistory(pgNum: Int?) {
        // The field pageNum, not the argument, decides between the full-screen progress dialog for
        // the first page and the inline footer loader for later pages.
        if(pageNum == 1) showProgressDialog()
        else {
            loadingView?.visibility = View.VISIBLE
            (loadingView?.widgetView as? LoadingWidget)?.show()
        }
        if (service == null) {
            service = AppManager.getServiceManager()
                .getService(CardTransactionService::class.java)
        }

        val generation = requestGeneration
        // With a null page number no request is made.
        val call = if (pgNum != null) {
            service?.getSendMoneyHistory(selectedCard?.cardReferenceNo, "Y", pgNum)
        } else null

        call?.enqueue(object : RetrofitCallback<ServerResponse<SendMoneyHistoryResponse>>(activity) {
            override fun onSuccess(sendMoneyHistoryResponseServerResponse: ServerResponse<SendMoneyHistoryResponse>?) {
                if (generation != requestGeneration) return
                hideProgressDialog()
                (loadingView?.widgetView as? LoadingWidget)?.hide()
                loadingView?.visibility = View.GONE
                val response = sendMoneyHistoryResponseServerResponse?.responsePayload
                if (!response?.sendReceiveMoneyResObjList.isNullOrEmpty()) {
                    if (response?.transTotalCount != null) {
                        // A total of zero shows the empty view and returns before the paging check
                        // below, so no further page is requested.
                        totalItemCount = response!!.transTotalCount.toInt()
                        if(totalItemCount == 0){ hideViewOnEmptyData(); return }
                        isLoadNext = false
                        visibleViewsOnData()
                        if (sendMoneyHistList == null) {
                            sendMoneyHistList = ArrayList()
                        }
                        sendMoneyHistList?.addAll(response?.sendReceiveMoneyResObjList!!)
                        populateHistoryResponse(sendMoneyHistList)
                    }
                } else if (pageNum == 1) {
                    hideViewOnEmptyData()
                }
                // Example: with a total of 25 and 10 rows loaded, 25 > 10, so pageNum becomes 2
                // and scrolling may load more. Once all 25 rows are loaded, the flag stays false.
                if(totalItemCount > (sendMoneyHistList?.size ?: 0)){
                    pageNum++
                    isLoadNext = true
                }
            }
            // Only the loaders are hidden here; isLoadNext, already cleared by the scroll
            // listener, is not restored.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                loadingView?.visibility=View.GONE
                hideProgressDialog()
            }
        })
    }

    private fun hideViewOnEmptyData(){
        emptyViewContainer?.visibility=View.VISIBLE
        rvSendMoneyHistory.visibility =View.GONE
    }

    private fun initViews(view: View) {
        rvSendMoneyHistory = view.findViewById(R.id.ervSendMoneyHistory)
        cardBg = view.findViewById(R.id.sendMoneyHistoryCardVw)
        rvSendMoneyHistory.layoutManager = LinearLayoutManager(activity)
        emptyViewContainer = view.findViewById(R.id.emptyViewContainer)
        loadingView = view.findViewById(R.id.loadingView)
        sendMoneyHistoryScrollView = view.findViewById(R.id.sendMoneyHistoryScrollView)
        loadingView?.visibility= View.GONE
    }

    /**
     * The adapter is created once per reset; later pages only trigger a refresh of the existing adapter.
     */
    private fun populateHistoryResponse(sendMoneyHistList: List<SendReceiveMoneyHistoryDAO>?) {
        if (sendMoneyHistoryAdapter == null) {
            sendMoneyHistoryAdapter = SendMoneyHistoryAdapter(
                this,
                selectedCard,
                this,
                sendMoneyHistList,
                appWidgetsProperties
            )
            rvSendMoneyHistory.adapter = sendMoneyHistoryAdapter
        } else {
            sendMoneyHistoryAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The id comes from onReclaim, which passes the row's debitTraceAuditNo.
     */
    private fun reclaimTransferItem(transferId: Long?) {
        showProgressDialog()

        if (service == null) {
            service = AppManager.getServiceManager()
                .getService(CardTransactionService::class.java)
        }
        val call = service?.reclaimTransfer(selectedCard?.cardReferenceNo, transferId)
        call?.enqueue(object : RetrofitCallback<ServerResponse<BaseModel>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }
            override fun onSuccess(serverResponse: ServerResponse<BaseModel>?) {
                hideProgressDialog()
                // The dialog's button press arrives in onButtonClick, which reloads the history.
                moduleContainerCallback.showDialogVC(dialogVcId, this@SendMoneyHistory)
            }
        })
    }

    private fun setCardData() {
        // The comparison ignores case. For an inactive card the empty view is shown first, but
        // onCardSelected still fetches, and a non-empty page switches the list back to visible.
        if("N".equals(selectedCard?.isActive, true)){
            hideViewOnEmptyData()
        }else
            visibleViewsOnData()
        CardVCUtil.drawWidget(
            cardBg,
            R.layout.vc_widget_card_picker,
            CardVCUtil.getCardViewData(selectedCard),
            this,
            "CardPickerView"
        )
    }

    private fun setListeners() {
        cardBg.setOnClickListener {
            // Opens the card picker for all cards; the choice comes back through onCardSelected.
            openCardPicker(selectedCard, null, "showAllCards", "")
        }
    }

    private fun setScrollingListener(){
        sendMoneyHistoryScrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, _, oldScrollY ->
                    val view: View? = v.getChildAt(v.childCount - 1)
                    // Fires at the bottom of the content, only while scrolling down and only while
                    // more pages remain. Example: content 2000 px tall in an 800 px view triggers
                    // once scrollY reaches 1200.
                    if (view != null && scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldScrollY && isLoadNext) {
                        fetchSendMoneyHistory(pageNum)
                        // Clearing the flag stops further scroll events from sending duplicate
                        // requests until the response sets it again.
                        isLoadNext = false
                    }
                })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // contentView was inflated in onCreateView, which runs before this callback.
        initViews(contentView!!)
        setScrollingListener()
        setListeners()
    }

    override fun onButtonClick(tag: String, dialogVCId: String) {
       //history updated after successful reclaim
        updateHistoryAfterReclaim()
    }

    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        onCardSelected(card)

    }

    /**
     * The card is stored and drawn before the reset, and then page 1 is requested, because
     * defaultSetting has just set pageNum to 1.
     */
    override fun onCardSelected(card: CardDao?) {
        super.onCardSelected(card)
        selectedCard = card
        setCardData()
        defaultSetting()
        fetchSendMoneyHistory(pageNum)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = SendMoneyHistory::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_send_money_history, container, false)!!
        return contentView
    }

    /**
     * The position indexes the fragment's accumulated list, which holds every page loaded since
     * the last reset.
     */
    override fun onReclaim(position: Int) {
        val transferItem = sendMoneyHistList?.get(position)
        reclaimTransferItem(transferItem?.debitTraceAuditNo)
    }

    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse>?) {
        // A null response skips the base handling, but the card is still reloaded below.
        if (ccCardsListServerResponse != null) {
            super.onRefreshSuccess(ccCardsListServerResponse)
        }
        onCardLoad(updateSelectedCard())
    }

    override fun onTextChange(tag: String) {

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The parent navigation and background are switched only while this fragment is the
        // visible page.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                SendMoneyHistory::class.java.simpleName
            )
            moduleContainerCallback.updateBackGroundImage(true)
        } else moduleContainerCallback.updateBackGroundImage(false)
    }

    private fun updateHistoryAfterReclaim() {
        defaultSetting()
        refreshCardList()
    }

    /**
     * Replaces the selected card with the refreshed session object that has the same
     * cardReferenceNo, so updated card details are used. If none matches or the list is empty, the
     * previous card is kept.
     */
    private fun updateSelectedCard(): CardDao? {
        val list = AppSession.getInstance().cardList
        if (!list.isNullOrEmpty()) {
            for (i in list.indices) {
                if (selectedCard?.cardReferenceNo == list[i].cardReferenceNo) {
                    selectedCard = list[i]
                    break
                }
            }
        }
        return selectedCard
    }

    private fun visibleViewsOnData(){
        emptyViewContainer?.visibility = View.GONE
        rvSendMoneyHistory.visibility = View.VISIBLE
    }

}
