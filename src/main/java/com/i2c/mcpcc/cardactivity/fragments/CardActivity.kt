/*
 * Shows one card's transactions in a list under a drawn card widget. onActivityCreated picks the
 * card, draws it, clears rows and calls fetchTransactions from index 0. Each successful page is
 * appended to rows, and a non-empty page starts the next request at rows.size, so pages are
 * requested one after another and never in parallel. The chain stops on an empty page or an error,
 * and only then does showRows set the adapter and toggle the no-records view.
 */
package com.i2c.mcpcc.cardactivity.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.accountactivity.response.transactionHistory.TransactionHistoryResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.adapters.RecentTransactionsAdapter
import com.i2c.mcpcc.mycard.dao.MiniStatementDao
import com.i2c.mcpcc.service.api.CardApiService
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import java.util.Calendar

/**
 * Card activity (task m_TransHistory): the card (the module's shared "CardDao", else the session's
 * current card) and its transactions of the last year, newest first, fetched page after page as the
 * card summary fetches them (CardApiService.getTransactions); a message when there are none.
 */
class CardActivity : MCPBaseFragment() {
    /**
     * Null until onActivityCreated resolves a card; showRows hands it to the adapter with the
     * rows.
     */
    private var card: CardDao? = null
    /**
     * Collects rows across all pages; its size is the start index of the next page request.
     */
    private val rows: MutableList<MiniStatementDao> = ArrayList()
    private lateinit var rvCardActivity: RecyclerView
    private lateinit var nrfContainer: View

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = CardActivity::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_card_activity, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rvCardActivity = contentView.findViewById(R.id.rvCardActivity)
        rvCardActivity.layoutManager = LinearLayoutManager(activity)
        nrfContainer = contentView.findViewById(R.id.nrfContainer)
        // With no shared card and no session card it returns here: no widget, no fetch, no adapter
        // and no empty message.
        val card = moduleContainerCallback.getSharedObjData("CardDao") as? CardDao ?: AppSession.getInstance().currentCard ?: return
        this.card = card
        CardVCUtil.drawWidget(contentView.findViewById(R.id.cardBg), R.layout.card_info_balance_view,
            CardVCUtil.getCardViewData(card), this, "CardInfoBalanceView")
        // Clearing first keeps a repeated onActivityCreated from adding the earlier rows a second
        // time and from starting past index 0.
        rows.clear()
        fetchTransactions(card, 0)
    }

    /** One page from row startIndex; a page with rows asks for the next one. */
    private fun fetchTransactions(card: CardDao, startIndex: Int) {
        val service = ServiceLocator.getServiceManager().getService(CardApiService::class.java)
        showProgressDialog()
        service.getTransactions(card.cardReferenceNo, "B", Methods.getOffsetDate("MM/dd/yyyy", -1, Calendar.YEAR),
            Methods.getCurrentDate("MM/dd/yyyy"), startIndex.toString())
            .enqueue(object : RetrofitCallback<ServerResponse<List<TransactionHistoryResponse>>?>(activity) {
                override fun onSuccess(response: ServerResponse<List<TransactionHistoryResponse>>?) {
                    hideProgressDialog()
                    // A null response or null payload counts as an empty page, which ends the
                    // chain.
                    val page = response?.responsePayload.orEmpty()
                    page.mapTo(rows) {
                        MiniStatementDao(amount = it.amount, description = it.description,
                            transDate = it.transactionDate, messageTypeIdentifier = it.messageTypeIdentifier)
                    }
                    // Example: a first page of 25 rows asks again from "25", a page of 10 then
                    // asks from "35", and an empty page shows the 35 rows. A progress dialog is
                    // shown for each request and hidden on each answer.
                    if (page.isNotEmpty()) fetchTransactions(card, rows.size) else showRows()
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    hideProgressDialog()
                    // Rows from earlier pages are still shown; an error on the first page shows
                    // the no-records view.
                    showRows()
                }
            })
    }

    private fun showRows() {
        nrfContainer.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        rvCardActivity.adapter = RecentTransactionsAdapter(activity, appWidgetsProperties, rows, card)
    }
}
