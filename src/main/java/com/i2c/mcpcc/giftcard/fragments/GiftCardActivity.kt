/*
 * Shows a gift card's transaction history as a paged list, seeded from a shared balance response
 * and extended page by page from the gift card details service. When the page becomes visible,
 * initData fills the list from the shared "GIFT_RESPONSE" object and getParams writes the page
 * number and default filters into the shared "GIFT_REQUEST" map. The endless recycler then calls
 * shouldLoad and loadNextPage, which send that map through fetchGiftCardDetails, and
 * populateServerResponse appends rows and advances pageNo. Picking filters resets this paging
 * state and refetches the first page. Search matches the loaded rows in memory and hands them to
 * another screen.
 */
package com.i2c.mcpcc.giftcard.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.cardactivity.listeners.TransactionActionListener
import com.i2c.mcpcc.cardactivity.enums.PeriodType
import com.i2c.mcpcc.giftcard.adapters.GiftCardActivityAdapter
import com.i2c.mcpcc.giftcard.models.GiftCardBalanceResponse
import com.i2c.mcpcc.services.giftcard.GiftCardApi
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.transactionhistory.fragments.CardActivityFilterVC
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.enums.FilterTypes
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.selector.callback.DataSelectorCallback
import com.i2c.mobile.base.util.BaseConstants
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ContainerWidget
import com.i2c.mobile.base.widget.LoadingWidget
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

class GiftCardActivity : MCPBaseFragment(), CardSelectionListener,
        DataSelectorCallback, TransactionActionListener, EndlessRecyclerView.Pager {
    lateinit var rvGiftCardActivity: EndlessRecyclerView
    /**
     * Rows loaded since the last reset. The adapter is built from this list, and later pages are
     * appended to it. It is null until the first non-null payload arrives.
     */
    private var transactionHistoriesList: MutableList<TransactionHistory>? = null
    /**
     * How many rows have been received since the last reset. shouldLoad compares it with
     * totalCountOfTransactions to decide whether another page is needed.
     */
    private var totalCountOfTransactionsVisible = 0
    /**
     * Total row count reported by the server, taken from the shared response in initData and
     * replaced on each successful fetch.
     */
    var totalCountOfTransactions = 0
    /**
     * Page number written into the request by getParams. populateServerResponse increments it
     * after each accepted page, so it holds the next page to request.
     */
    private var pageNo = 0
    /**
     * Set while a request is in flight and cleared in both callbacks, so loadNextPage does not
     * start a second fetch for the same page.
     */
    private var isLoading = false
    /**
     * Starts false and becomes true once resetData runs. onDataSelected passes it to getParams, so
     * a filtered refetch always includes the filter keys.
     */
    private var isFiltersApplied = false
    private var isDefaultFilterApplied = false
    /**
     * Current filter selection, keyed by the FilterTypes values plus "lblFromDate" and
     * "lblToDate". A null or empty map makes getParams fall back to addDefaultFilters.
     */
    private var filterArrayMap: ConcurrentHashMap<String, Any>? = null
    private var loadingWidgetLoadMore: BaseWidgetView? = null
    private var emptyViewContainer: ContainerWidget? = null
    private var containerGiftCardActivity: ContainerWidget? = null
    private var adapter: GiftCardActivityAdapter? = null
    private var handle: InputAccessoryViewHandler.Handle? = null
    /**
     * Widget properties handed to the adapter. Being lateinit, it must be assigned before
     * populateServerResponse builds an adapter, or access throws.
     */
    private lateinit var giftCardActivityAppWidgetProps: Map<String, Map<String, String>>
    var selectedCard: CardDao? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        vc_id = GiftCardActivity::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragments_giftcard_activity,
                container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView must run before setListeners and setScrollingListener, because those use the
        // container and the lateinit recycler that initView assigns.
        super.onActivityCreated(savedInstanceState)
        initView()
        setListeners()
        setScrollingListener()
        if (loadingWidgetLoadMore != null && loadingWidgetLoadMore?.getWidgetView() is LoadingWidget) {
            (loadingWidgetLoadMore?.getWidgetView() as LoadingWidget).hide()
        }
        // The load-more indicator starts hidden. loadNextPage shows it, and both fetch callbacks
        // hide it again.
        giftCardActivityAppWidgetProps = RoomDataBaseUtil.getVcPropertiesMapAwait("GiftCardActivityView")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Each time the page becomes visible, the list is rebuilt from the shared response. The
        // filters are dropped first, so getParams(true) goes through addDefaultFilters and writes
        // the default criteria and the current pageNo into the shared request map. The returned
        // map is not used here; only those writes matter.
        if (menuVisible) {
            filterArrayMap = null
            moduleContainerCallback.setMenuBtnState("Filter", false)
            moduleContainerCallback.setMenuBtnState("Search", false)
            initData()
            initCardView()
            getParams(true)
        }
    }

    private fun initView() {
        // Both containers are unwrapped from their BaseWidgetView holders with safe casts, so they
        // stay null if the layout holds another view type, and later uses go through ?. or null
        // checks.
        containerGiftCardActivity = (contentView.findViewById<View?>(R.id.containerGiftCardActivity) as? BaseWidgetView)?.getWidgetView() as? ContainerWidget
        emptyViewContainer = (contentView.findViewById<View?>(R.id.emptyViewContainer) as? BaseWidgetView)?.getWidgetView() as? ContainerWidget
        rvGiftCardActivity = contentView.findViewById<View>(R.id.rvGiftCardActivity) as EndlessRecyclerView
        rvGiftCardActivity.setLayoutManager(LinearLayoutManager(activity))
        loadingWidgetLoadMore = contentView.findViewById<View?>(R.id.loadingWdgtLoadMore) as BaseWidgetView?
    }

    private fun setSearchViewListeners(imgBackBtn: ImageButton, searchFocus: EditText) {
        imgBackBtn.setOnClickListener { v: View? -> if (handle != null) handle!!.hide() }
        // Only the GO and DONE keyboard actions run a search and report the event as handled. Any
        // other action returns false so the default handling still applies.
        searchFocus.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE -> {
                    hideDialogKeyboard(searchFocus)
                    searchFromList(searchFocus.getText())
                    return@setOnEditorActionListener true
                }
                else -> {}
            }
            false
        }
    }

    private fun openFilters() {
        // Stores an empty value under "data_source_type" in the widget cache before the filter
        // sheet is created.
        CacheManager.getInstance().addWidgetData("data_source_type", "")
        val filterVC = CardActivityFilterVC("CardActivityFilterVC")
        filterVC.setFilterCallback(this)
        // Passes the previous selection back to the sheet so it reopens with the earlier choices.
        // A null or empty map opens it with none.
        if (filterArrayMap != null && !filterArrayMap!!.isEmpty()) filterVC.setSelectedData(filterArrayMap)
        filterVC.setBlurredListener(this)
        showBottomDialogWithBlurredBackground(childFragmentManager, filterVC)
    }

    /**
     * Result of the filter sheet. The footer buttons hidden when the sheet opened are restored
     * first. A non-empty selection replaces filterArrayMap, sets the Filter button state according
     * to whether it equals the three defaults, and refetches page 0 with a progress dialog. An
     * empty or null selection leaves the current data and filters in place.
     */
    override fun onDataSelected(dataSet: ConcurrentHashMap<String, Any>?) {
        showFooterView()
        if (dataSet != null && !dataSet.isEmpty()) {
            filterArrayMap = dataSet
            if (isDefFiltersSelected) {
                isDefaultFilterApplied = true
                moduleContainerCallback.setMenuBtnState("Filter", false)
            } else {
                isDefaultFilterApplied = false
                moduleContainerCallback.setMenuBtnState("Filter", true)
            }
            emptyViewContainer?.setVisibility(View.GONE)
            // resetData must run before getParams: it sets pageNo to 0 and isFiltersApplied to
            // true, so the request asks for the first page with the new filters.
            resetData()
            fetchGiftCardDetails(getParams(isFiltersApplied), false, true)
        } else {
            if (isDefaultFilterApplied) {
                moduleContainerCallback.setMenuBtnState("Filter", false)
            }
        }
    }

    /**
     * Writes into the map returned for "GIFT_REQUEST" rather than building a new one, so pageNo
     * and filter keys from earlier calls stay in it unless overwritten. With mIncludeAllFilters
     * true and no selection, the defaults are both recorded in filterArrayMap and written to the
     * request.
     */
    private fun getParams(mIncludeAllFilters: Boolean?): MutableMap<String, String> {
        val req: MutableMap<String, String> = moduleContainerCallback.getSharedObjData("GIFT_REQUEST") as MutableMap<String, String>
        req["pageNo"] = pageNo.toString()
        if (mIncludeAllFilters == true) {
            if (filterArrayMap == null || filterArrayMap!!.isEmpty()) {
                addDefaultFilters(req)
            } else {
                addFilters(req)
            }
        }
        return req
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.addData("FROM_ACTIVITY_BALANCE", "true")
        moduleContainerCallback.jumpTo("GiftCardVerification")
        return true
    }

    /**
     * Copies the selected filters into request keys. A type of "ALL" writes nothing, so any
     * earlier "debitCreditTrans" value stays. A period other than DATE_RANGE becomes
     * "transactionDurationCriteria". DATE_RANGE instead becomes "dateFrom" and "dateTo", and any
     * status key becomes "historyStatementType".
     */
    private fun addFilters(mParams: MutableMap<String, String>?) {
        if (filterArrayMap != null) {
            if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_TYPE.value)) {
                val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_TYPE.value] as KeyValuePair?
                if (selectedData != null && !selectedData.key.equals("ALL", ignoreCase = true)) {
                    if (mParams != null) {
                        mParams.remove("debitCreditTrans")
                    }
                    if (mParams != null) {
                        mParams["debitCreditTrans"] = selectedData.key
                    }
                }
            }

            if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_PERIOD.value)) {
                val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_PERIOD.value] as KeyValuePair?
                if (selectedData != null && !selectedData.key.equals(PeriodType.DATE_RANGE.value, ignoreCase = true)) {
                    if (mParams != null) {
                        mParams.remove("transactionDurationCriteria")
                    }
                    if (mParams != null) {
                        mParams["transactionDurationCriteria"] = selectedData.key
                    }
                } else {
                    if (selectedData != null) {
                        if (mParams != null) {
                            mParams.remove("dateFrom")
                        }
                        if (mParams != null) {
                            mParams.remove("dateTo")
                        }
                        // The date may be stored either as a plain String or as a KeyValuePair
                        // whose value holds the text. Any other type, or a missing entry, counts
                        // as no date.
                        val toDate = (if (filterArrayMap!!["lblToDate"] is String) filterArrayMap!!["lblToDate"] as String? else if (filterArrayMap!!["lblToDate"] is KeyValuePair) (filterArrayMap!!["lblToDate"] as KeyValuePair?)!!.value else null)
                        // A missing or empty date is sent as an empty string instead of going
                        // through the server date formatter.
                        val toDateServerFormat = (if (BaseMethods.isNullOrEmptyString(toDate)) "" else Methods.toServerDateFormat(toDate))
                        if (mParams != null) {
                            mParams["dateTo"] = toDateServerFormat
                        }
                        val frmDate = (if (filterArrayMap!!["lblFromDate"] is String) filterArrayMap!!["lblFromDate"] as String? else if (filterArrayMap!!["lblFromDate"] is KeyValuePair) (filterArrayMap!!["lblFromDate"] as KeyValuePair?)!!.value else null)
                        val frmDateServerFormat = (if (BaseMethods.isNullOrEmptyString(frmDate)) "" else Methods.toServerDateFormat(frmDate))
                        if (mParams != null) {
                            mParams["dateFrom"] = frmDateServerFormat
                        }
                    }
                }
            }

            if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_STATUS.value)) {
                val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_STATUS.value] as KeyValuePair?
                if (selectedData != null) {
                    if (mParams != null) {
                        mParams.remove("historyStatementType")
                    }
                    if (mParams != null) {
                        mParams["historyStatementType"] = selectedData.key
                    }
                }
            }
        }
    }

    private fun addDefaultFilters(mParams: MutableMap<String, String>?) {
        // Replaces any previous selection with a new map holding the three default keys, so
        // isDefFiltersSelected counts 3 afterwards and the Filter button shows its default state.
        filterArrayMap = ConcurrentHashMap<String, Any>()
        isDefaultFilterApplied = true

        val pairTransPeriod = KeyValuePair()
        pairTransPeriod.setKey(DEFAULT_TRANSACTION_PERIOD_KEY)
        filterArrayMap!![FilterTypes.TRANSACTION_PERIOD.value] = pairTransPeriod

        val pairTransStatus = KeyValuePair()
        pairTransStatus.setKey(DEFAULT_TRANSACTION_STATUS_KEY)
        pairTransStatus.setValue("All")
        filterArrayMap!![FilterTypes.TRANSACTION_STATUS.value] = pairTransStatus

        val pairTransType = KeyValuePair()
        pairTransType.setKey(DEFAULT_TRANSACTION_TYPE_KEY)
        filterArrayMap!![FilterTypes.TRANSACTION_TYPE.value] = pairTransType

        // Both date bounds default to today when no date was selected before
        val toDate = Methods.formatDate(Calendar.getInstance(), activity)
        // filterArrayMap was replaced with an empty map at the top of this method, so this lookup
        // finds no entry and the value falls back to toDate.
        var tnxDate = (if (filterArrayMap!!["lblFromDate"] != null) (if (filterArrayMap!!["lblFromDate"] is String) filterArrayMap!!["lblFromDate"] as String? else (filterArrayMap!!["lblFromDate"] as KeyValuePair?)!!.value) else null)
        val dateToPair = KeyValuePair()
        dateToPair.setKey("lblFromDate")
        tnxDate = (if (BaseMethods.isNullOrEmptyString(tnxDate)) toDate else tnxDate)
        dateToPair.setValue(tnxDate)
        filterArrayMap!!["lblFromDate"] = dateToPair

        tnxDate = (if (filterArrayMap!!["lblToDate"] != null) (if (filterArrayMap!!["lblToDate"] is String) filterArrayMap!!["lblToDate"] as String? else (filterArrayMap!!["lblToDate"] as KeyValuePair?)!!.value) else null)
        val dateFromPair = KeyValuePair()
        dateFromPair.setKey("lblToDate")
        tnxDate = (if (BaseMethods.isNullOrEmptyString(tnxDate)) toDate else tnxDate)
        dateFromPair.setValue(tnxDate)
        filterArrayMap!!["lblToDate"] = dateFromPair

        // Only period and status are written to the request. The default type adds no
        // "debitCreditTrans" key, just as addFilters skips "ALL".
        if (mParams != null) {
            mParams["transactionDurationCriteria"] = pairTransPeriod.getKey()
        }
        if (mParams != null) {
            mParams["historyStatementType"] = pairTransStatus.getKey()
        }
    }

    /**
     * Clears the paging state so the next accepted response starts a new list. Dropping the
     * adapter makes populateServerResponse build and attach a fresh one. The list stays hidden
     * until that data arrives.
     */
    fun resetData() {
        rvGiftCardActivity.setVisibility(View.GONE)
        pageNo = 0
        totalCountOfTransactions = 0
        totalCountOfTransactionsVisible = 0
        isFiltersApplied = true
        if (transactionHistoriesList != null && !transactionHistoriesList!!.isEmpty()) {
            transactionHistoriesList!!.clear()
        }
        adapter = null
    }


    override fun onTransSelected() {
    }


    private fun setScrollingListener() {
        rvGiftCardActivity.setProgressView(R.layout.item_progress)
        rvGiftCardActivity.setPager(this)
    }


    /**
     * The recycler asks this before loading more. For example, with a server total of 45, after
     * pages of 20 and 20 the count is 40 < 45, so it loads. After a final page of 5 it reaches 45
     * and stops.
     */
    override fun shouldLoad(): Boolean {
        return totalCountOfTransactionsVisible < totalCountOfTransactions
    }

    override fun loadNextPage() {
        if (adapter != null) {
            rvGiftCardActivity.isRefreshing = false
        }
        if (loadingWidgetLoadMore != null && loadingWidgetLoadMore?.getWidgetView() is LoadingWidget) {
            (loadingWidgetLoadMore?.getWidgetView() as LoadingWidget).show()
        }

        // The load-more indicator is shown even when a request is already running. That earlier
        // request's callback hides it again.
        if (!isLoading) fetchGiftCardDetails(getParams(true), true, false)
    }

    /**
     * loadNext tells populateServerResponse whether to append or start over. showProgressBar marks
     * the filter-driven refetch: only that path shows a dialog and, on error, shows the empty view
     * and resets data. A failing next-page request keeps the rows already shown.
     */
    private fun fetchGiftCardDetails(params: MutableMap<String, String>?, loadNext: Boolean, showProgressBar: Boolean) {
        if (showProgressBar) showProgressDialog()
        isLoading = true
        val retrofitCall = AppManager.getServiceManager().getService(GiftCardApi::class.java).getGiftCardDetails(params)
        retrofitCall.enqueue(object : RetrofitCallback<ServerResponse<GiftCardBalanceResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                if (showProgressBar) {
                    hideProgressDialog()
                    if (emptyViewContainer != null) {
                        emptyViewContainer!!.setVisibility(View.VISIBLE)
                    }
                    resetData()
                }
                if (adapter != null) {
                    rvGiftCardActivity.isRefreshing = false
                }
                isLoading = false
                if (loadingWidgetLoadMore != null && loadingWidgetLoadMore?.getWidgetView() is LoadingWidget) {
                    (loadingWidgetLoadMore?.getWidgetView() as LoadingWidget).hide()
                }
            }

            override fun onSuccess(serverResponse: ServerResponse<GiftCardBalanceResponse>?) {
                if (showProgressBar) {
                    hideProgressDialog()
                }
                if (serverResponse?.responsePayload != null) {
                    // The card and total are replaced before the rows are handled, so the
                    // completion check in populateServerResponse compares against the new total.
                    this@GiftCardActivity.selectedCard = serverResponse.responsePayload?.cardInfo
                    this@GiftCardActivity.totalCountOfTransactions = serverResponse.responsePayload!!.totalTransactionsCount
                    populateServerResponse(serverResponse.responsePayload?.transactionHistory, loadNext)
                }
                // A success with no payload changes no list state but still clears isLoading, so
                // the pager can try again.
                isLoading = false
                if (loadingWidgetLoadMore != null && loadingWidgetLoadMore?.getWidgetView() is LoadingWidget) {
                    (loadingWidgetLoadMore?.getWidgetView() as LoadingWidget).hide()
                }
                rvGiftCardActivity.isRefreshing = false
            }
        })
    }


    /**
     * A null page while paging is ignored, keeping existing rows. A null first page shows the
     * empty view and hides Search. A first page (loadNextPage false) discards the list, the
     * adapter and the counters before adding the rows. Each accepted page then increments pageNo,
     * so after initData's first page pageNo is 1 and the next request asks for page 1.
     */
    fun populateServerResponse(mCardActivityResponsePayload: List<TransactionHistory>?, loadNextPage: Boolean?) {
        if (mCardActivityResponsePayload == null && loadNextPage == true) {
            return
        }

        if (mCardActivityResponsePayload == null) {
            if (emptyViewContainer != null) {
                emptyViewContainer!!.setVisibility(View.VISIBLE)
            }
            rvGiftCardActivity.setVisibility(View.GONE)
            moduleContainerCallback.setMenuBtnVisibility("Search", false)
            return
        } else {
            if (loadNextPage != null && !loadNextPage) {
                transactionHistoriesList = null
                adapter = null
                totalCountOfTransactionsVisible = 0
                pageNo = 0
            }
            totalCountOfTransactionsVisible += mCardActivityResponsePayload.size
            if (transactionHistoriesList == null) transactionHistoriesList = ArrayList()
            if (emptyViewContainer != null) {
                emptyViewContainer!!.setVisibility(View.GONE)
            }
            rvGiftCardActivity.setVisibility(View.VISIBLE)
            // The first page creates the adapter with the list and attaches it. Later pages add to
            // the same list and notify the existing adapter.
            if (adapter == null) {
                transactionHistoriesList?.addAll(mCardActivityResponsePayload)
                adapter = GiftCardActivityAdapter(activity, transactionHistoriesList!!, giftCardActivityAppWidgetProps, this)
                adapter?.transSelectedCallback = this
                rvGiftCardActivity.setAdapter(adapter)
                rvGiftCardActivity.isRefreshing = false
            } else {
                transactionHistoriesList?.addAll(mCardActivityResponsePayload)
                adapter?.notifyDataSetChanged()
                rvGiftCardActivity.isRefreshing = false
            }
            if (totalCountOfTransactionsVisible >= totalCountOfTransactions) {
                rvGiftCardActivity.isRefreshing = false
            }
            pageNo = pageNo + 1
            // Search is offered only when at least one row is loaded.
            moduleContainerCallback.setMenuBtnVisibility("Search", transactionHistoriesList != null && !transactionHistoriesList!!.isNullOrEmpty())
        }
    }

    /**
     * Draws the card only when initData or a fetch has supplied one. Otherwise the container keeps
     * whatever layout it already has.
     */
    private fun initCardView() {
        val llCardContainer = contentView.findViewById<View>(R.id.giftLyt) as LinearLayout
        if (selectedCard != null) {
            val configuration = CardVCUtil.CardVCUtilConfiguration()
            configuration.setCardContainerView(llCardContainer)
            configuration.setBaseFragment(this)
            configuration.setCardData(selectedCard)
            CardVCUtil.loadCardView(configuration)
        }
    }

    private fun setListeners() {
        // The search handle is built in onResume. Before that, the Search button does nothing.
        moduleContainerCallback.setMenuBtnListener("Search") { v: View? -> if (handle != null) handle!!.show() }
        moduleContainerCallback.setMenuBtnListener("Filter") { v: View? ->
            hideFooterView()
            openFilters()
        }
        containerGiftCardActivity?.setOnClickListener { v: View? ->
            clearBackStackInclusive(null)
            Methods.navigateToMenu(getContext(), DashboardMenuItem(), "m_GiftCardDetail", this@GiftCardActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on every resume and builds a new accessory view and handle, replacing the previous
     * handle. The last searched keyword is preloaded from the cache.
     */
    private fun setSearchListener() {
        val accessoryView = LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)
        val searchFocus: EditText = accessoryView.findViewById(R.id.searchEditText)
        val imgBackBtn: ImageButton = accessoryView.findViewById(R.id.imgBackBtn)
        searchFocus.setHint(BaseMethods.getMessages(activity, "10971"))
        handle = InputAccessoryViewHandler(activity)
                .with(this)
                .accessoryView(accessoryView)
                .focus(searchFocus)
                .cachedSearch(AppManager.getCacheManager().getSearchedKeyWordTH())
                .handle()
        setSearchViewListeners(imgBackBtn, searchFocus)
    }

    /**
     * Single-value selection callback, left empty. The filter sheet reports through the map
     * overload above.
     */
    override fun onDataSelected(selectedData: KeyValuePair?) {
    }

    override fun onResume() {
        super.onResume()
        setSearchListener()
    }

    /**
     * The typed keyword is cached for the next resume, and every loaded row matching it is
     * collected. Empty text or an empty list still navigates, with an empty result.
     */
    private fun searchFromList(searchTxt: Editable?) {
        val searchedtList = ArrayList<TransactionHistory>()
        if (searchTxt != null && !BaseMethods.isNullOrEmptyString(searchTxt.toString()) && transactionHistoriesList != null && !transactionHistoriesList!!.isEmpty()) {
            AppManager.getCacheManager().setSearchedKeyWordTH(searchTxt.toString())
            val histories = transactionHistoriesList!!
            val it: MutableIterator<TransactionHistory> = histories.iterator()
            while (it.hasNext()) {
                val history = it.next()
                if (history != null && listContainsText(searchTxt.toString(), history)) {
                    searchedtList.add(history)
                }
            }
        }
        if (handle != null) {
            handle!!.hide()
        }
        gotoSearchVC(searchedtList)
    }

    private fun gotoSearchVC(transferDAOSearchedList: List<TransactionHistory>) {
        // The search screen receives both the matches and the full loaded list through shared
        // data.
        moduleContainerCallback.addSharedDataObj("SR", transferDAOSearchedList)
        moduleContainerCallback.addSharedDataObj("AL", transactionHistoriesList)
        moduleContainerCallback.jumpTo("GiftCardActivitySearch")
    }

    /**
     * A row matches when any of description, transaction id, amount, merchant name or status
     * contains the text.
     */
    private fun listContainsText(searchTxt: String?, transactionHistory: TransactionHistory?): Boolean {
        return transactionHistory != null && (containsText(transactionHistory.getTransDesc(), searchTxt) || containsText(transactionHistory.getTransId(), searchTxt) || containsText(transactionHistory.getAmount(), searchTxt) || containsText(transactionHistory.getMerchantName(), searchTxt) || containsText(transactionHistory.getTransStatus(), searchTxt))
    }

    /**
     * Case-insensitive substring test in the app's configured locale. Null or empty on either side
     * gives false. For example, "Coffee Shop" with "shop" gives true.
     */
    private fun containsText(str1: String?, str2: String?): Boolean {
        return if (str1 == null || str1.length == 0 || str2 == null || str2.length == 0) false else str1.lowercase(BaseConstants.Values.LOCALE).contains(str2.lowercase(BaseConstants.Values.LOCALE))
    }

    /**
     * True only when all three filters are present and equal to their defaults. Type "ALL", status
     * and period are compared ignoring case. Any missing or different entry leaves the count below
     * 3.
     */
    private val isDefFiltersSelected: Boolean
        get() {
            var isAllFiltersSelected = 0
            if (filterArrayMap != null && !filterArrayMap!!.isEmpty()) {
                if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_TYPE.value)) {
                    val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_TYPE.value] as KeyValuePair?
                    if (selectedData != null && (selectedData.key.equals(DEFAULT_TRANSACTION_TYPE_KEY, ignoreCase = true))) {
                        isAllFiltersSelected += 1
                    }
                }
                if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_STATUS.value)) {
                    val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_STATUS.value] as KeyValuePair?
                    if (selectedData != null && (selectedData.key.equals(DEFAULT_TRANSACTION_STATUS_KEY, ignoreCase = true))) {
                        isAllFiltersSelected += 1
                    }
                }
                if (filterArrayMap!!.containsKey(FilterTypes.TRANSACTION_PERIOD.value)) {
                    val selectedData = filterArrayMap!![FilterTypes.TRANSACTION_PERIOD.value] as KeyValuePair?
                    if (selectedData != null && (selectedData.key.equals(DEFAULT_TRANSACTION_PERIOD_KEY, ignoreCase = true))) {
                        isAllFiltersSelected += 1
                    }
                }
            }
            return isAllFiltersSelected == 3
        }

    private fun hideDialogKeyboard(searchFocus: EditText) {
        val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchFocus.getWindowToken(), 0)
    }

    private fun showFooterView() {
        moduleContainerCallback.setMenuBtnVisibility("Filter", true)
        moduleContainerCallback.setMenuBtnVisibility("Search", true)
        controller().showFadingEdge()
    }

    private fun hideFooterView() {
        moduleContainerCallback.setMenuBtnVisibility("Filter", false)
        moduleContainerCallback.setMenuBtnVisibility("Search", false)
        controller().hideFadingEdge()
    }

    private fun initData() {
        // Throws if the shared object is missing or of another type, because the cast is non-null.
        val response: GiftCardBalanceResponse = moduleContainerCallback.getSharedObjData("GIFT_RESPONSE") as GiftCardBalanceResponse
        selectedCard = response.cardInfo
        totalCountOfTransactions = response.totalTransactionsCount
        // An empty or missing history hides both footer buttons and shows the empty view.
        // Otherwise the rows are loaded as a first page, which resets paging before adding them.
        if (response.transactionHistory.isNullOrEmpty()) {
            moduleContainerCallback.setMenuBtnVisibility("Search", false)
            moduleContainerCallback.setMenuBtnVisibility("Filter", false)
            emptyViewContainer?.setVisibility(View.VISIBLE)
            rvGiftCardActivity.setVisibility(View.GONE)
        } else {
            populateServerResponse(response.transactionHistory, false)
        }
    }

    override fun openDisputeDetail(caseId: String, transId: String) {
    }

    /**
     * The defaults written by addDefaultFilters and checked by isDefFiltersSelected. Changing one
     * changes both the request and the default check.
     */
    companion object {
        private const val DEFAULT_TRANSACTION_PERIOD_KEY = "LAST_SIX_MONTHS"
        private const val DEFAULT_TRANSACTION_STATUS_KEY = "B"
        private const val DEFAULT_TRANSACTION_TYPE_KEY = "ALL"
    }

}
