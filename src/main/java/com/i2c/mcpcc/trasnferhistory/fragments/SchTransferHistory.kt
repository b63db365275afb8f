/*
 * Shows a card's scheduled and recurring transfer history as a paged list, with filtering by type,
 * status and period, keyword search and actions on single transfers. A card load or card selection
 * resets paging and filters and makes sure the session's frequency list exists, fetching it if
 * needed. makeDefaultParams then builds the selector options and their defaults and requests the
 * first page. Responses flow through populateServerResponse into transferDaoList and the adapter,
 * while totalRecords, isLoadMore and isLoading drive the endless-scroll pager. Filter choices come
 * back through onDataSelected, and getParams turns them into request parameters; the "Filter",
 * "More" and "Search" menu buttons are toggled through moduleContainerCallback throughout.
 */
package com.i2c.mcpcc.trasnferhistory.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.filters.fragments.Filters
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.filterdata.model.FilterData
import com.i2c.mcpcc.transfers.enums.DurationOption
import com.i2c.mcpcc.network.services.AttachmentService
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean as Frequency
import com.i2c.mcpcc.model.RecTransDetailDao
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.model.TransferHistoryResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.cardtobankfacelift.response.MiscListOfDataResponse
import com.i2c.mcpcc.trasnferhistory.adapters.SchTransferHistoryNewAdapter
import com.i2c.mcpcc.trasnferhistory.dialog.SchTransferHistoryDeleteDialog
import com.i2c.mcpcc.trasnferhistory.dialog.SchTransferHistorySuccessDialog
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.cache.FilterCache
import com.i2c.mobile.base.enums.TransferHistoryFilterTypes
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LoadingWidget
import org.apache.commons.lang3.math.NumberUtils
import retrofit2.Call
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Acts as the card picker's selection listener through onCardSelected and as the list's pager
 * through shouldLoad and loadNextPage.
 */
class SchTransferHistory : MCPBaseFragment(), CardSelectionListener, EndlessRecyclerView.Pager {
    private var rvTransferHistory: EndlessRecyclerView? = null
    /**
     * Rows fetched so far across all pages. It is nulled when paging restarts and is recreated as
     * a new ArrayList when the next response arrives.
     */
    private var transferDaoList: MutableList<TransferDAO>? = null
    private var card: CardDao? = null
    private var schTransferHistoryNewAdapter: SchTransferHistoryNewAdapter? = null
    private var cardbg: LinearLayout? = null
    /**
     * Paging offset sent as recordFrom. A value of 0 means the first page has not arrived yet;
     * after that it holds the page size, and it then grows by each later page's row count.
     */
    var totalRecords: Int = 0
    /**
     * True while more pages may exist. It is set when the first page arrives and cleared when a
     * page comes back empty or a request fails.
     */
    private var isLoadMore: Boolean = false
    private val filterVC = Filters()

    var isLoading: Boolean = false
    private var defaultType: KeyValuePair? = null
    private var defaultStatus: KeyValuePair? = null
    private var defaultPeriod: KeyValuePair? = null
    private var isHideStatusSelector: Boolean = false
    private var isHideTypeSelector: Boolean = false
    /**
     * Current filter selections, keyed either by a TransferHistoryFilterTypes value or by a
     * request parameter name. Values are KeyValuePair objects, except the "lblFromDate" and
     * "lblToDate" entries, which are strings.
     */
    private var filterArrayMap: ConcurrentHashMap<String, Any>? = null
    /**
     * True while the selections in filterArrayMap are the defaults built by getParams rather than
     * ones returned from a filter screen.
     */
    private var isDefaultFilterApplied: Boolean = false
    /**
     * Decides which branch of getParams runs: false sends only the default period, while true
     * converts filterArrayMap into request parameters.
     */
    private var isFiltersApplied: Boolean = false
    private var isHidePeriodSelector: Boolean = false
    private var loadingWidget: LoadingWidget? = null
    private var emptyViewContainer: BaseWidgetView? = null

    /**
     * Milliseconds that every postDelayed call here waits before paging or showing the "More"
     * button.
     */
    val delay = 500L
    /**
     * Search accessory view. setSearchListener rebuilds it, and onPause destroys and clears it.
     */
    private var handle: InputAccessoryViewHandler.Handle? = null

    /**
     * Toggle state of the "More" button: true after showSearchBtn and false after hideSearchBtn.
     */
    var isChecked = false


    /**
     * variableName value that onDynamicWidgetSelected answers with the front cheque image of the
     * expanded row; tagBack does the same for the back image.
     */
    private val tagFront: String = "59"
    private val tagBack: String = "61"

    /**
     * Destination passed to jumpTo after a keyword search.
     */
    private val schSearchVC = "SchTransferHistorySearchVC"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        vc_id = SchTransferHistory::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear the stored search keyword.
        AppManager.getCacheManager().searchedKeyWordTH = ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initialize must run first because setScrollingListener dereferences rvTransferHistory
        // with !!.
        initialize()
        setScrollingListener()
        // Runs on each activity creation; onCardSelected clears the filter cache again whenever
        // the card changes.
        FilterCache.clearFilters()
        moduleContainerCallback.setMenuBtnVisibility("More", false)
    }

    private fun setScrollingListener() {
        // Registers this fragment as the pager, so the list calls shouldLoad and loadNextPage near
        // its end and shows item_progress while a page loads.
        rvTransferHistory!!.setProgressView(R.layout.item_progress)
        rvTransferHistory!!.setPager(this)
        rvTransferHistory!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView = inflater.inflate(R.layout.fragment_schtransferhistory, container, false)
        return contentView
    }

    private fun initialize() {
        cardbg = contentView.findViewById(R.id.SchTransferHistorybg)
        rvTransferHistory = contentView.findViewById(R.id.ervTransferHistory)
        // Both lookups use safe casts. A missing or differently typed loading view therefore
        // leaves loadingWidget null, and every later use is skipped through ?.
        loadingWidget =
            (contentView.findViewById<View>(R.id.loadingView) as? BaseWidgetView)?.widgetView as? LoadingWidget
        emptyViewContainer = contentView.findViewById<View>(R.id.emptyViewNRF) as BaseWidgetView?
        rvTransferHistory!!.layoutManager = LinearLayoutManager(activity)
    }

    override fun onCardLoad(card: CardDao) {
        super.onCardLoad(card)
        this.card = card
        // Order matters here. The card is drawn and listeners are attached first, then paging and
        // view state are reset, and only then are the selector defaults rebuilt and the first page
        // requested.
        setCardData()
        setListeners()
        scrollDefaults()
        settingDefaults()
        // Without a cached frequency list, the request waits for fetchFrequencyList, which calls
        // makeDefaultParams itself on success, error and failure.
        if (isHaveFreqList()) {
            makeDefaultParams()
        } else {
            fetchFrequencyList()
        }
    }

    private fun makeDefaultParams() {
        // The hide flags are cleared first because the KeyValuePair builders below only ever set
        // them to true, so flags left from a previous card would otherwise keep a selector hidden.
        this.isHidePeriodSelector = false
        this.isHideStatusSelector = false
        this.isHideTypeSelector = false
        AppManager.getCacheManager()
            .addSelectorDataSets(
                TransferHistoryFilterTypes.TRANSFER_PERIOD.value,
                makePeriodKeyValuePair(ServiceLocator.getAppSession().frequencyList)
            )
        // With no card, the status and type datasets are not rebuilt, and defaultStatus and
        // defaultType keep their previous values.
        card?.let { cardDao ->
            AppManager.getCacheManager()
                .addSelectorDataSets(
                    TransferHistoryFilterTypes.TRANSFER_STATUS.value,
                    makeKeyValuePair(cardDao.schTransferStatusOpts, 0)
                )
            AppManager.getCacheManager()
                .addSelectorDataSets(
                    TransferHistoryFilterTypes.TRANSFER_TYPE.value,
                    makeKeyValuePair(card?.transferTypeOpts, 1)
                )
        }

        // The Filter button is shown when at least one of the three selectors has more than one
        // option.
        moduleContainerCallback.setMenuBtnVisibility(
            "Filter",
            !this.isHideTypeSelector || !this.isHideStatusSelector || !this.isHidePeriodSelector
        )
        // This runs after the builders because getParams reads defaultPeriod. isFiltersApplied is
        // false after settingDefaults, but true when reached from onDataSelected through
        // fetchFrequencyList, so user filters survive that path. The call shows the loading widget
        // and leaves the Filter button unhighlighted.
        fetchSchTransferHistory(getParams(this.isFiltersApplied), true, false)

    }

    override fun onPause() {
        super.onPause()
        // Hides and destroys the search accessory so it does not outlive the paused screen;
        // manageViewInResumeState rebuilds it on resume.
        if (handle != null) {
            handle?.hide()
            handle?.destroy()
            handle = null
        }
    }

    override fun onBackPressed(): Boolean {
        // Closes the search accessory before the normal back handling runs.
        hideSearchView()
        return super.onBackPressed()
    }

    private fun isHaveFreqList(): Boolean {
        // True only when the session exists and holds a non-empty frequency list. An empty list
        // counts as missing and triggers another fetch.
        return ServiceLocator.getAppSession() != null && ServiceLocator.getAppSession().frequencyList != null && ServiceLocator.getAppSession().frequencyList.size > 0
    }


    private fun fetchFrequencyList() {
        val frequencyParams: MutableMap<String, String> = HashMap()
        // Requests only the frequency list for this module.
        frequencyParams["reqLists"] = "FrequenciesList"
        frequencyParams["moduleCode"] = "mblTransferHistory"
        val call: Call<ServerResponse<MiscListOfDataResponse>> =
            AppManager.getServiceManager().getService(AttachmentService::class.java)
                .getMiscListOfData(frequencyParams)

        loadingWidget?.setVisibility(View.VISIBLE)
        call.enqueue(object :
            RetrofitCallback<ServerResponse<MiscListOfDataResponse>>(activity) {
            override fun onSuccess(miscListOfDataResponseServerResponse: ServerResponse<MiscListOfDataResponse>?) {
                loadingWidget?.setVisibility(View.GONE)
                val positionPayLoad = miscListOfDataResponseServerResponse?.responsePayload
                // A response without a payload or without a list leaves any existing session list
                // untouched.
                if (positionPayLoad != null) {
                    if (positionPayLoad.frequencyDataList != null) {
                        ServiceLocator.getAppSession().frequencyList =
                            positionPayLoad.frequencyDataList
                    }
                }
                // History loading continues whether the list arrived or not. With no frequencies,
                // the period dataset is empty and the period selector is hidden.
                makeDefaultParams()
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                makeDefaultParams()
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                makeDefaultParams()
            }
        })
    }

    private fun setCardData() {
        // Nothing is drawn until a card is known. This fragment is passed as the widget's
        // listener.
        if (card != null) {
            val cardParams = CardVCUtil.getCardViewData(card)
            CardVCUtil.drawWidget(
                this.cardbg!!,
                R.layout.vc_widget_card_picker,
                cardParams,
                this,
                "CardPickerView"
            )
        }
    }

    override fun onCardSelected(card: CardDao) {
        super.onCardSelected(card)
        this.card = card
        // Removes the previous card widget so the new one does not stack below it.
        this.cardbg!!.removeAllViews() // delete previously drawn view
        CardVCUtil.drawWidget(
            this.cardbg!!,
            R.layout.vc_widget_card_picker,
            CardVCUtil.getCardViewData(this.card),
            this,
            "CardPickerView"
        )
        // Unlike onCardLoad, this path also clears FilterCache, so filters chosen for the previous
        // card are dropped.
        scrollDefaults()
        settingDefaults()
        FilterCache.clearFilters()
        if (isHaveFreqList()) {
            makeDefaultParams()
        } else {
            fetchFrequencyList()
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {

            // Tapping the card area opens the card picker, and the choice comes back through
            // onCardSelected.
            R.id.SchTransferHistorybg -> openCardPicker(this.card, null, "showAllCards", "")
        }
    }

    /**
     * showPgBar shows the loading widget and, on error, shows the empty view; false, used while
     * paging, keeps the current list visible. btnStatus becomes the Filter button state after
     * every outcome. makeDefaultParams passes false for it, while onDataSelected and loadNextPage
     * pass true.
     */
    private fun fetchSchTransferHistory(
        parms: MutableMap<String, String>,
        showPgBar: Boolean,
        btnStatus: Boolean
    ) {
        val call: Call<ServerResponse<TransferHistoryResponse>>
        if (showPgBar) loadingWidget?.setVisibility(View.VISIBLE)

        call = AppManager.getServiceManager().getService(AttachmentService::class.java)
                .fetchTransferHistory(parms)


        call.enqueue(
            object :
                RetrofitCallback<ServerResponse<TransferHistoryResponse>>(activity) {
                override fun onSuccess(schTransferHistoryServerResponse: ServerResponse<TransferHistoryResponse>?) {
                    // isLoading is cleared before parsing, so the pager may ask for another page
                    // once this one is shown.
                    isLoading = false
                    val schTransferHistoryResponse =
                        schTransferHistoryServerResponse?.responsePayload
                    if (schTransferHistoryResponse != null) {
                        populateServerResponse(schTransferHistoryResponse)
                    } else {
                        // A missing payload shows the empty view even during load-more.
                        handleEmptyView(true) // show the empty view
                    }
                    moduleContainerCallback.setMenuBtnVisibility(
                        "Filter",
                        !isHideTypeSelector || !isHideStatusSelector || !isHidePeriodSelector
                    )
                    moduleContainerCallback.setMenuBtnState("Filter", btnStatus)

                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    // A failed first page (showPgBar true) shows the empty view, while a failed
                    // later page (false) hides it and keeps the rows already shown. In both cases
                    // paging stops because isLoadMore becomes false, and the refresh indicator is
                    // cleared.
                    handleEmptyView(showPgBar) // show the empty view
                    isLoading = false
                    isLoadMore = false
                    rvTransferHistory!!.isRefreshing = false
                    moduleContainerCallback.setMenuBtnVisibility(
                        "Filter",
                        !isHideTypeSelector || !isHideStatusSelector || !isHidePeriodSelector
                    )
                    moduleContainerCallback.setMenuBtnState("Filter", btnStatus)
                }

                override fun onFailure(responseCode: ResponseCodes?) {
                    super.onFailure(responseCode)
                    handleEmptyView(showPgBar) // show the empty view
                    isLoading = false

                    isLoadMore = false
                    rvTransferHistory!!.isRefreshing = false
                    moduleContainerCallback.setMenuBtnVisibility(
                        "Filter",
                        !isHideTypeSelector || !isHideStatusSelector || !isHidePeriodSelector
                    )
                    moduleContainerCallback.setMenuBtnState("Filter", btnStatus)

                }
            })
    }

    private fun populateServerResponse(response: TransferHistoryResponse) {
        // A null list stops paging during load-more and keeps the current rows, but on the first
        // page it shows the empty view.
        if (response.singleTransfersBeanList == null) {
            if (isLoadMore) {
                isLoadMore = false
                handleEmptyView(false)
            } else {
                handleEmptyView(true)
            }

        } else {
            // Nothing has been loaded yet and the first page is empty, so the empty view appears
            // and the "More" button is hidden.
            if (totalRecords == 0 && response.singleTransfersBeanList.size < 1) {
                // handle empty view
                emptyViewContainer?.setVisibility(View.VISIBLE)
                rvTransferHistory!!.setVisibility(View.VISIBLE)
                this.isLoadMore = false
                moduleContainerCallback.setMenuBtnVisibility("More", false)
            } else {
                emptyViewContainer?.setVisibility(View.GONE)
                rvTransferHistory!!.setVisibility(View.VISIBLE)

                // show the more button
                showMoreBtn()
            }

            // Example: with schTransPageSize "20", the first response sets totalRecords to 20, and
            // the next request uses recordFrom 20; a second page of 7 rows then makes it 27. A
            // missing or non-numeric property gives 15. On the first page, totalRecords takes the
            // page size rather than that page's row count.
            if (totalRecords == 0) {
                val pageSize =
                    CacheManager.getInstance().preloginInfoResponse?.schTransPageSize
                totalRecords =
                    if (!pageSize.isNullOrEmpty() && BaseMethods.isNumber(pageSize)) pageSize.toInt() else 15
                this.isLoadMore = true
            } else {
                totalRecords += response.singleTransfersBeanList.size
            }
            val list = response.getSingleTransfersBeanList()
            // An empty page ends paging, even after the first-page branch above set isLoadMore to
            // true, and it also stops the refresh indicator.
            if (list.isEmpty()) {
                this.isLoadMore = false
                this.isLoading = false
                rvTransferHistory!!.isRefreshing = false
            }
            loadingWidget?.setVisibility(View.GONE)

            // The list is null after a reset, so a new one is created before this page's rows are
            // appended.
            if (this.transferDaoList == null)
                this.transferDaoList = ArrayList<TransferDAO>()


            if (!list.isEmpty())
                this.transferDaoList?.addAll(list)

            // A new adapter is built only on the first load or after emptyMainAdapter cleared it;
            // otherwise the existing adapter is just notified.
            if (schTransferHistoryNewAdapter == null) {
                schTransferHistoryNewAdapter = SchTransferHistoryNewAdapter(
                    activity,
                    this,
                    card,
                    this.transferDaoList,
                    appWidgetsProperties
                )
                rvTransferHistory!!.adapter = schTransferHistoryNewAdapter
            } else {
                updateAdapterView()
            }


        }
    }

    /**
     * Also called from handleRecTransResponse. After refreshing the adapter, it falls back to the
     * empty view when no rows remain.
     */
    fun updateAdapterView() {

        schTransferHistoryNewAdapter?.notifyDataSetChanged()
        if (transferDaoList.isNullOrEmpty()) {
            handleEmptyView(true)
        }
    }

    /**
     * Always hides the loading widget and leaves the list's own visibility as it is.
     */
    private fun handleEmptyView(showEmptyView: Boolean) {
        loadingWidget?.setVisibility(View.GONE)
        if (showEmptyView) {
            emptyViewContainer?.setVisibility(View.VISIBLE)
        } else {
            emptyViewContainer?.setVisibility(View.GONE)
        }
    }

    /**
     * Builds the history request from three parts: the card reference when present, recordFrom
     * taken from totalRecords (0 for the first page, the running total afterwards), and either the
     * filter parameters or the default period.
     */
    private fun getParams(triggeredViaFilters: Boolean): MutableMap<String, String> {
        val data: ConcurrentHashMap<String, String> = ConcurrentHashMap()
        val cardReferenceNo = card?.cardReferenceNo
        if (!cardReferenceNo.isNullOrEmpty()) {
            data["recurringTrnsfrReqBean.cardReferenceNo"] = cardReferenceNo
        }
        // for paging
        data["recurringTrnsfrReqBean.recordFrom"] = (totalRecords).toString()
        if (triggeredViaFilters) {
            // For each of type, period and status, the TransferHistoryFilterTypes key is read
            // first. The request parameter name serves as the fallback when that key is missing or
            // maps to null.
            if (filterArrayMap != null && !filterArrayMap.isNullOrEmpty()) {
                if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_TYPE.value)
                    || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.ownerAchType")
                ) {
                    val type: KeyValuePair?
                    if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] != null) {
                        type =
                            filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] as KeyValuePair?
                    } else {
                        type =
                            filterArrayMap!!["recurringTrnsfrReqBean.ownerAchType"] as KeyValuePair?
                    }

                    // The combined option added by makeKeyValuePair carries message "10949" as its
                    // value, so choosing it sends no ownerAchType at all. Other keys are sent with
                    // leading and trailing characters up to and including space trimmed.
                    if (type != null) {
                        // skip the option that covers all types
                        if (!type.value.equals(
                                BaseMethods.getMessages(activity, "10949"),
                                ignoreCase = true
                            )
                        ) {
                            data["recurringTrnsfrReqBean.ownerAchType"] =
                                type.key.trim { it <= ' ' }
                        }
                    }
                }

                if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_PERIOD.value)
                    || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.transferFrequency")
                ) {
                    val period: KeyValuePair?
                    if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] != null) {
                        period =
                            filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] as KeyValuePair?
                    } else {
                        period =
                            filterArrayMap!!["recurringTrnsfrReqBean.transferFrequency"] as KeyValuePair?
                    }

                    if (period != null) {
                        // A date range sends the frequency key plus toDate and fromDate, both
                        // converted to server format; a missing date is sent as an empty string.
                        // Any other period sends only its key.
                        if (period.key.equals(DurationOption.DATE_RANGE.value, ignoreCase = true)) {
                            data["recurringTrnsfrReqBean.transferFrequency"] =
                                period.key.trim { it <= ' ' }

                            // Date
                            val endDateStr = filterArrayMap!!["lblToDate"] as String?
                            var toDate = ""
                            if (!endDateStr.isNullOrEmpty()) {
                                toDate = Methods.toServerDateFormat(endDateStr)
                            }
                            data["recurringTrnsfrReqBean.toDate"] = toDate

                            val startDateStr = filterArrayMap!!["lblFromDate"] as String?
                            var fromDate = ""
                            if (!startDateStr.isNullOrEmpty()) {
                                fromDate = Methods.toServerDateFormat(startDateStr)
                            }
                            data["recurringTrnsfrReqBean.fromDate"] = fromDate
                        } else
                            data["recurringTrnsfrReqBean.transferFrequency"] =
                                period.key.trim { it <= ' ' }
                    }
                }

                if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_STATUS.value)
                    || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.transStatus")
                ) {
                    val transStatus: KeyValuePair?
                    if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] != null) {
                        transStatus =
                            filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] as KeyValuePair?
                    } else {
                        transStatus =
                            filterArrayMap!!["recurringTrnsfrReqBean.transStatus"] as KeyValuePair?
                    }

                    // Status is skipped when its value is null or when it is the combined "10949"
                    // option, the same rule as for type.
                    if (transStatus != null && transStatus.value != null) {
                        // skip the option that covers all statuses
                        if (!transStatus.value.equals(
                                BaseMethods.getMessages(activity, "10949"),
                                ignoreCase = true
                            )
                        ) {

                            data["recurringTrnsfrReqBean.transStatus"] =
                                transStatus.key.trim { it <= ' ' }
                        }
                    }
                }
            }
        } else {
            // In the default branch, filterArrayMap is replaced with the defaults so the filter
            // screens open with them preselected. Only the period goes to the server here; the
            // default status and type are stored but not sent.
            this.filterArrayMap = ConcurrentHashMap<String, Any>()
            setDefaultFilterApplied(true)
            if (defaultPeriod != null) {
                // Sending default params and setting it in view
                if (defaultPeriod!!.key == DurationOption.DATE_RANGE.value) {
                    // A default date range hands the date parameters to
                    // TransferSearchFilter.putDateRangeParams instead of sending the period key
                    // here.
                    val searchFilter = TransferSearchFilter()
                    searchFilter.putDateRangeParams(data, activity)
                } else {
                    data["recurringTrnsfrReqBean.transferFrequency"] =
                        defaultPeriod!!.key.toString()
                }
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] = defaultPeriod!!
            }

            if (defaultStatus != null) {
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] = defaultStatus!!
            }
            if (defaultType != null) {
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] = defaultType!!
            }

        }
        return data
    }

    private fun setListeners() {
        // Clicks on the card area reach onClick.
        cardbg!!.setOnClickListener(this)
        moduleContainerCallback.setMenuBtnListener("Filter") {
            // Opening the filters hides both Filter and More. manageViewInResumeState and the
            // history fetch callbacks make Filter visible again.
            controller().hideFadingEdge()
            openFilters()
            moduleContainerCallback.setMenuBtnVisibility("Filter", false)
            moduleContainerCallback.setMenuBtnVisibility("More", false)
        }

        moduleContainerCallback.setMenuBtnListener("More") {
            // More toggles the Search button, using isChecked to decide which way.
            if (isChecked)
                hideSearchBtn()
            else
                showSearchBtn()
        }

        moduleContainerCallback.setMenuBtnListener("Search") {
            // Search shows the accessory view and collapses the More menu.
            handle?.show(); hideSearchBtn()
        }

    }

    private fun openFilters() {

        // The app property chooses, ignoring case, between the vertical Filters dialog and
        // TransferHistoryFilterVC.
        val filterCompose: String? = Methods.getAppProperty("filter_type_opts")

        if ("VerticalFilters".equals(
                filterCompose,
                true
            )
        ) {
            val lblMsgIds = MCPMethods.getWidgetProperty(this, "filter_title_msg_ids")
            val filterVcs = MCPMethods.getWidgetProperty(this, "filter_vcs")
            val lblVcs = MCPMethods.getWidgetProperty(this, "filter_placeholders")
            val filterSources = MCPMethods.getWidgetProperty(this, "filter_sources")

            // filter_sources must list exactly three entries, which are used in order as the keys
            // for the default type, status and period. With any other count, nothing opens.
            val sources = filterSources.split(",")
            val filterdata =
                FilterData(lblMsgIds, filterVcs, lblVcs, filterSources, this)

            val defaultFilters: ConcurrentHashMap<String, KeyValuePair> = ConcurrentHashMap()
            if (3 == sources.size) {
                this.defaultType?.let { defaultFilters[sources[0]] = it }
                this.defaultStatus?.let { defaultFilters[sources[1]] = it }
                this.defaultPeriod?.let { defaultFilters[sources[2]] = it }
                filterVC.setFilterSharedData(filterdata)
                filterVC.setFilterCallback(this)
                filterVC.setDefaultFilters(defaultFilters)
                filterVC.show(childFragmentManager, "")
            }
        } else {
            val transferVc = TransferHistoryFilterVC()
            transferVc.setCardFilterVc("TransferHistoryFilterVC")
            transferVc.setFilterCallback(this)
            transferVc.backgroundBitmap = (
                BaseMethods.getBackGroundView(
                    activity
                )
            )
            // The filter screen gets the current selection only when one exists. It always gets
            // the defaults and hide flags, so it can reset and hide selectors.
            if (filterArrayMap != null && !filterArrayMap.isNullOrEmpty())
                transferVc.setSelectedData(filterArrayMap)
            transferVc.defaultPeriod = this.defaultPeriod
            transferVc.defaultStatus = this.defaultStatus
            transferVc.defaultType = this.defaultType
            transferVc.isHideStatusSelector = this.isHideStatusSelector
            transferVc.isHideTypeSelector = this.isHideTypeSelector
            transferVc.isHidePeriodSelector = this.isHidePeriodSelector
            addFragmentOnTop(transferVc)
        }
    }

    override fun onDataSelected(filters: ConcurrentHashMap<String, Any>?) {
        // Null filters do nothing. An empty map only turns the Filter button off, and only when
        // the defaults are in force.
        if (filters != null) {
            if (!filters.isEmpty()) {
                this.filterArrayMap = filters
                setDefaultFilterApplied(false)
                this.isFiltersApplied = true
                handleView()
                // The Filter button is highlighted only when some selection differs from its
                // default (see isDefFiltersSelected).
                setFilterButtonState(!isDefFiltersSelected())
                // Paging, rows and adapter are reset so the filtered results start from recordFrom
                // 0 in a fresh adapter.
                scrollDefaults()
                emptyMainDaoList()
                emptyMainAdapter()
                if (isHaveFreqList()) {
                    fetchSchTransferHistory(getParams(this.isFiltersApplied), true, true)
                } else {
                    // fetchFrequencyList ends in makeDefaultParams, which fetches with
                    // isFiltersApplied now true, so the new filters are still used.
                    fetchFrequencyList()
                }
            } else if (isDefaultFilterApplied)
                setFilterButtonState(false)
        }
    }

    private fun emptyMainDaoList() {
        // Only a non-empty list is dropped. An empty one is kept and reused by
        // populateServerResponse.
        if (!transferDaoList.isNullOrEmpty()) {
            this.transferDaoList = null
        }
    }

    private fun emptyMainAdapter() {
        // Forces populateServerResponse to build a new adapter over the rebuilt list.
        if (this.schTransferHistoryNewAdapter != null) {
            this.schTransferHistoryNewAdapter = null
        }
    }

    private fun handleView() {
        // Both views stay hidden until the next response makes one of them visible.
        emptyViewContainer?.setVisibility(View.GONE)
        rvTransferHistory!!.setVisibility(View.GONE)
    }

    /**
     * Counts how many of the three filters match their defaults, where a filter missing from
     * filterArrayMap counts as matching. Type and status compare values, and period compares keys,
     * all ignoring case. Example: default period and status with a non-default type give 2, so the
     * result is false.
     */
    private fun isDefFiltersSelected(): Boolean {
        var isAllDef = 0 // counts the filters that match their defaults
        if (this.filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_TYPE.value)) {

            val type =
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] as KeyValuePair?
            if (type != null && type.value != null && type.value.equals(
                    defaultType?.value,
                    ignoreCase = true
                )
            ) isAllDef++


        } else {
            isAllDef++
        }

        if (this.filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_PERIOD.value)) {
            val period =
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] as KeyValuePair?
            if (period != null && period.key.equals(defaultPeriod?.key,ignoreCase = true))
                isAllDef++

        } else {
            isAllDef++
        }

        if (this.filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_STATUS.value)) {

            val status =
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] as KeyValuePair?
            if(status != null && status.value.equals(defaultStatus?.value,ignoreCase = true))
                isAllDef++

        } else {
            isAllDef++
        }

        return if (isAllDef == 3)
            true
        else
            false
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // Runs each time the fragment becomes the visible page. Navigation is updated and, when
        // attached to an activity, the search view and menu buttons are restored.
        if (visible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                SchTransferHistory::class.java.simpleName
            )
            if (activity != null) {
                this.isHitAgain = true
                manageViewInResumeState()
            }
        }
    }

    override fun shouldLoad(): Boolean {
        // The next page is requested only when no request is running, more pages may exist and
        // more than four rows are already loaded.
        return !isLoading && isLoadMore && transferDaoList!!.size > 4
    }

    override fun loadNextPage() {
        // isLoading is set at once so further scroll events do not queue another request during
        // the delay.
        this.isLoading = true
        val handler = Handler(Looper.getMainLooper())
        // After the delay, isLoadMore is checked again because a response during the wait may have
        // ended paging. The page is fetched without the loading widget.
        handler.postDelayed({
            if (this.isLoadMore) {
                fetchSchTransferHistory(getParams(this.isFiltersApplied), false, true)
            }else{
                if (rvTransferHistory!!.isRefreshing){
                    rvTransferHistory!!.isRefreshing = false
                }

            }
        }, delay)
    }

    /**
     * Copies the session frequencies into KeyValuePairs in their order and picks the default
     * period. With several entries, the default is the one keyed "TM" if present, otherwise the
     * first; with exactly one entry, it is that entry. Zero or one entry hides the period
     * selector. Example: three entries with "TM" second make index 1 the default. A null or empty
     * list leaves defaultPeriod unchanged.
     */
    private fun makePeriodKeyValuePair(transferOpts: List<Frequency>?): MutableList<KeyValuePair> {
        val pairList = mutableListOf<KeyValuePair>()
        var isTMExist: Boolean = false
        var indexOfTm: Int = 0
        if (transferOpts != null) {
            for (i in transferOpts.indices) {
                // Only the first "TM" entry counts, because the loop breaks there.
                if ("TM" == transferOpts[i].key) {
                    isTMExist = true
                    indexOfTm = i
                    break
                }
            }
            for (i in transferOpts.indices) {
                val pair = KeyValuePair(transferOpts[i].key, transferOpts[i].value)
                pairList.add(i, pair)
            }
            if (NumberUtils.INTEGER_ONE?.let { transferOpts.size == it } == true) setDefaultPeriod(pairList[0])
        }

        if (pairList.size > NumberUtils.INTEGER_ONE) {
            if (isTMExist)
                setDefaultPeriod(pairList[indexOfTm])
            else
                setDefaultPeriod(pairList[0])
        }
        if (pairList.size <= NumberUtils.INTEGER_ONE) setHidePeriodSelector()
        return pairList
    }

    private fun setHidePeriodSelector() {
        this.isHidePeriodSelector = true
    }


    /**
     * Turns a comma-separated code list into selector options; type 0 fills the status default,
     * and any other value fills the type default. Known codes map to message labels, and unknown
     * codes are dropped. "Y" and "N" merge into one option keyed "Y,N", added the first time
     * either appears, with oneCheck preventing a second copy.
     */
    private fun makeKeyValuePair(transferOpts: String?, type: Int): MutableList<KeyValuePair> {

        var oneCheck = true

        val pairList = mutableListOf<KeyValuePair>()
        if (!transferOpts.isNullOrEmpty()) {
            val toTokenize = transferOpts.split(",")

            for (option in toTokenize) {
                when (option) {
                    "1" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "10589"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "2" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "10588"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "5" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "12715"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "K" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "13154"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "N" -> {

                        if (oneCheck) {
                            val newPair = KeyValuePair(
                                "Y,N",
                                BaseMethods.getMessages(
                                    activity,
                                    "10597"
                                )
                            )
                            pairList.add(newPair)
                            oneCheck = false
                        }
                    }

                    "S" -> {

                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "11387"
                            )
                        )
                        pairList.add(newPair)

                    }

                    "Y" -> {
                        if (oneCheck) {
                            val newPair = KeyValuePair(
                                "Y,N",
                                BaseMethods.getMessages(
                                    activity,
                                    "10597"
                                )
                            )
                            pairList.add(newPair)
                            oneCheck = false
                        }
                    }

                    "I" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "11018"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "H" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "12838"
                            )
                        )
                        pairList.add(newPair)
                    }

                    "I3" -> {
                        val newPair = KeyValuePair(
                            option, BaseMethods.getMessages(
                                activity,
                                "12739"
                            )
                        )
                        pairList.add(newPair)
                    }

                }
            }

            // The first option is the default. When more than one exists, a combined option keyed
            // by the whole input string is put first and becomes the default instead. Example:
            // "1,2,Y,N" yields options 1, 2 and "Y,N", then the combined option keyed "1,2,Y,N" at
            // index 0, four in all.
            if (pairList.isNotEmpty()) {
                if (type == 0)
                    setDefaultStatus(pairList[0])
                else
                    setDefaultType(pairList[0])
            }
            if (pairList.size > NumberUtils.INTEGER_ONE) {
                val pair = KeyValuePair()
                pair.key = transferOpts

                pair.value = BaseMethods.getMessages(
                    activity, "10949"
                )

                pairList.add(0, pair)

                if (type == 0)
                    setDefaultStatus(pair)
                else
                    setDefaultType(pair)
            }
        }
        // Hide flags are reset by makeDefaultParams, so each card decides its own selectors.
        if (pairList.size <= NumberUtils.INTEGER_ONE) {
            // Example: an input of just "Y,N" gives one option, so the status or type selector is
            // hidden and that option stays the default.
            if (type == 0)
                setHideStatusSelector()
            else
                setHideTypeSelector()
        }


        return pairList
    }


    private fun setHideTypeSelector() {
        this.isHideTypeSelector = true
    }

    private fun setHideStatusSelector() {
        this.isHideStatusSelector = true
    }

    private fun setDefaultType(perPair: KeyValuePair) {
        this.defaultType = perPair
    }

    private fun setDefaultStatus(perPair: KeyValuePair) {
        this.defaultStatus = perPair
    }

    /**
     * Resets view and filter state for a new card: views are hidden, defaults are marked applied,
     * the search menu is collapsed, rows and adapter are dropped and the Filter button is turned
     * off. Paging is reset separately by scrollDefaults.
     */
    private fun settingDefaults() {
        handleView()
        this.setDefaultFilterApplied(true)
        this.isFiltersApplied = false
        hideSearchBtn()
        emptyMainDaoList()
        emptyMainAdapter()
        setFilterButtonState(false)
    }


    private fun setDefaultPeriod(perPair: KeyValuePair) {
        this.defaultPeriod = perPair
    }

    /**
     * Called before every restart so the next request uses recordFrom 0 and the pager waits for
     * the first page.
     */
    private fun scrollDefaults() {
        this.totalRecords = 0
        this.isLoadMore = false
    }

    private fun setDefaultFilterApplied(bool: Boolean) {
        this.isDefaultFilterApplied = bool
    }

    private fun setFilterButtonState(booli: Boolean) {
        moduleContainerCallback.setMenuBtnState("Filter", booli)
    }

    /**
     * Called on resume and whenever the page becomes visible. It rebuilds the search accessory,
     * restores Filter visibility and, when rows exist, shows "More" again after the delay.
     */
    private fun manageViewInResumeState() {
        setSearchListener()
        moduleContainerCallback.setMenuBtnVisibility(
            "Filter",
            !isHideTypeSelector || !isHideStatusSelector || !isHidePeriodSelector
        )
        schTransferHistoryNewAdapter?.notifyDataSetChanged()
        transferDaoList?.let {
            if (it.isNotEmpty()) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    moduleContainerCallback.setMenuBtnState("More", false)
                    moduleContainerCallback.setMenuBtnVisibility("More", true)
                    controller().showFadingEdge()

                }, delay)
            }
        }
    }

    /**
     * "More" is reset to its unchecked state and the submenus are closed; the button then
     * reappears after the delay.
     */
    private fun showMoreBtn() {
        moduleContainerCallback.setMenuBtnState("More", false)
        controller().hideSubMenus()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            moduleContainerCallback.setMenuBtnVisibility("More", true)
        }, delay)
    }

    private fun setSearchListener() {
        val accessoryView = LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)
        val searchEditText = accessoryView.findViewById<EditText>(R.id.searchEditText)
        val imgBackBtn = accessoryView.findViewById<ImageButton>(R.id.imgBackBtn)
        searchEditText.hint = BaseMethods.getMessages(
            activity, "10971"
        )

        // Any existing handle is destroyed first because this runs on every resume and visibility
        // change. The last searched keyword is preloaded into the field.
        handle?.destroy()
        handle =
            InputAccessoryViewHandler(activity).with(this).accessoryView(accessoryView)
                .focus(searchEditText).cachedSearch(
                    AppManager.getCacheManager().searchedKeyWordTH
                )
                .handle()
        this.setSearchViewListeners(imgBackBtn, searchEditText)
    }

    private fun setSearchViewListeners(
        imgBackBtn: ImageButton,
        searchEditText: EditText
    ) {
        imgBackBtn.setOnClickListener(View.OnClickListener {
            hideSearchView()
            hideSearchBtn()
        })

        searchEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                hideDialogKeyboard(searchEditText)
                searchFromList(searchEditText.text)
                true
            } else {
                false
            }
        }
    }

    private fun hideSearchView() {
        handle?.hide()
    }

    private fun showSearchBtn() {
        moduleContainerCallback.setMenuBtnState("More", true)
        moduleContainerCallback.setMenuBtnVisibility("Search", true)
        isChecked = true
    }

    private fun hideSearchBtn() {
        moduleContainerCallback.setMenuBtnState("More", false)
        controller().hideSubMenus()
        isChecked = false
    }

    private fun hideDialogKeyboard(editText: EditText) {
        val inputMethodManager =
            activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Collects the rows that TransferSearchFilter matches, then always opens the search screen,
     * even with an empty result. Empty text or an empty list gives an empty result, and in that
     * case the keyword is not stored in the cache.
     */
    private fun searchFromList(text: Editable?) {
        val searchedList = mutableListOf<TransferDAO>()
        text?.let {
            if (it.toString().length > 0) {
                if (!transferDaoList.isNullOrEmpty()) {
                    AppManager.getCacheManager()
                        .setSearchedKeyWordTH(it.toString())
                    for (transferDao: TransferDAO in transferDaoList!!) {
                        val searchFilter = TransferSearchFilter()
                        if (searchFilter.matchesRecurringTransfer(
                                it.toString(),
                                transferDao,
                                activity
                            )
                        ) {
                            searchedList.add(transferDao)
                        }
                    }
                }
            }
        }
        hideSearchView()
        hideSearchBtn()
        gotoSearchVC(searchedList)
    }

    /**
     * Passes the matches as "SR", all loaded rows as "AL" and the card as "CD" before jumping.
     */
    private fun gotoSearchVC(searchedList: MutableList<TransferDAO>) {
        moduleContainerCallback.addSharedDataObj("SR", searchedList)
        moduleContainerCallback.addSharedDataObj("AL", this.transferDaoList)
        moduleContainerCallback.addSharedDataObj("CD", this.card)
        moduleContainerCallback.jumpTo(schSearchVC)
    }

    override fun onResume() {
        super.onResume()
        manageViewInResumeState()
    }

    override fun onDynamicWidgetSelected(variableName: String?, widgetVal: String?) {

        // The adapter's expanded row decides which transfer's image is fetched. Both branches
        // build the same parameters from the image file id, the card reference number and that
        // transfer.
        if (tagFront.equals(variableName) && schTransferHistoryNewAdapter != null) {
            if (transferDaoList != null) {
                val chequeFrontImageBinaryFileId =
                    transferDaoList!![schTransferHistoryNewAdapter!!.expandedPosition].chequeFrontImageBinaryFileId
                val downloadModel = DownloadModel()
                downloadModel.fetchAndViewAttachment(
                    this,
                    chequeFrontImageBinaryFileId,
                    downloadModel.buildTransferParams(
                        chequeFrontImageBinaryFileId, card?.cardReferenceNo!!,
                        transferDaoList!![schTransferHistoryNewAdapter?.expandedPosition!!]
                    )

                )
            }


        }
        if (tagBack.equals(variableName) && schTransferHistoryNewAdapter != null) {
            if (transferDaoList != null) {
                val chequeBackImageBinaryFileId =
                    transferDaoList!![schTransferHistoryNewAdapter!!.expandedPosition].chequeBackImageBinaryFileId
                val downloadModel = DownloadModel()
                downloadModel.fetchAndViewAttachment(
                    this,
                    chequeBackImageBinaryFileId,
                    downloadModel.buildTransferParams(
                        chequeBackImageBinaryFileId, card?.cardReferenceNo!!,
                        transferDaoList!![schTransferHistoryNewAdapter?.expandedPosition!!]
                    )

                )
            }


        }
    }

    fun cancelRecurringTransDialog(transferDAO: TransferDAO) {
        showDialogWithBlurredBackground(
            SchTransferHistoryDeleteDialog(
                activity,
                this,
                transferDAO,
                this
            )
        )
    }

    fun cancelRecurringTrans(transferDAO: TransferDAO?) {
        showProgressDialog()

        val paymentService =
            AppManager.getServiceManager().getService(AttachmentService::class.java)

        val call: Call<ServerResponse<String>>
        // Null unless isExternalCard is "Y" in any case, and in that case it is that flag value
        // itself. It is used only by cancelSingleTransfer.
        val singleTRansId =
            if (transferDAO?.isExternalCard.isNullOrEmpty() || !"Y".equals(transferDAO!!.isExternalCard, ignoreCase = true)) null else transferDAO.isExternalCard
        // ownerACHType picks the endpoint: "1" cancels by recurring and transfer id, "2" cancels
        // an ACH transfer and anything else cancels a single transfer.
        call = if ("1" == transferDAO?.ownerACHType)
            paymentService.cancelRecurringTransfer(transferDAO.recurringTransId,transferDAO.transferId)
        else if ("2" == transferDAO?.ownerACHType)
            paymentService.cancelAchTransfer(transferDAO?.transferId,transferDAO?.ownerACHType)
        else
            paymentService.cancelSingleTransfer(transferDAO?.transferId, singleTRansId)

        call.enqueue(object : RetrofitCallback<ServerResponse<String>>(activity) {

            override fun onSuccess(responseFundTransferServerResponse: ServerResponse<String>?) {
                // The row is removed locally only after success. On error or failure, the list
                // stays as it was and only the progress dialog closes.
                removeSpecificTransId(transferDAO)
                hideProgressDialog()

                showDialogWithBlurredBackground(
                    SchTransferHistorySuccessDialog(
                        activity,
                        this@SchTransferHistory,
                        this@SchTransferHistory

                    )

                )


            }

            override fun onError(responseCode: ResponseCodes) {

                super.onError(responseCode)
                hideProgressDialog()

            }

            override fun onFailure(appErrorMessage: ResponseCodes?) {

                super.onFailure(appErrorMessage)
                hideProgressDialog()

            }
        })
    }

    /**
     * Removes the first row whose transferId, or else recurringTransId, equals the cancelled
     * transfer's non-null id. Stopping at the first match also avoids iterating over a list that
     * was just shortened.
     */
    private fun removeSpecificTransId(transferDAO: TransferDAO?) {
        if (!transferDaoList.isNullOrEmpty()) {
            for (i in transferDaoList!!.indices) {
                if (transferDAO?.transferId != null && transferDAO.transferId == transferDaoList!![i].transferId
                    || (transferDAO?.recurringTransId != null && transferDAO.recurringTransId == transferDaoList!![i].recurringTransId)
                ) {
                    transferDaoList!!.removeAt(i)
                    break
                }
            }
        }

    }

    /**
     * Loads the totals and dates of one recurring transfer. A null payload leaves the row
     * unchanged.
     */
    fun fetchRecTransDetails(transferDAO: TransferDAO) {
        showProgressDialog()
        val paymentService =
            AppManager.getServiceManager().getService(AttachmentService::class.java)

        val call =
            paymentService.fetchRecTransDetail(card?.cardReferenceNo,transferDAO.recurringTransId)

        call.enqueue(object : RetrofitCallback<ServerResponse<RecTransDetailDao>>(activity) {


            override fun onSuccess(responseFundTransferServerResponse: ServerResponse<RecTransDetailDao>?) {
                hideProgressDialog()
                val retransDetailDao =
                    responseFundTransferServerResponse?.responsePayload
                if (retransDetailDao != null)
                    handleRecTransResponse(retransDetailDao, transferDAO.recurringTransId)


            }

            override fun onError(responseCode: ResponseCodes) {

                super.onError(responseCode)
                hideProgressDialog()

            }

            override fun onFailure(appErrorMessage: ResponseCodes?) {

                super.onFailure(appErrorMessage)
                hideProgressDialog()

            }
        })
    }

    private fun handleRecTransResponse(
        recTransDetailDao: RecTransDetailDao?,
        transId: String?
    ) {
        // Only the first row with that recurringTransId gets the details. isRecDataSaved and
        // isMoreDataLoaded are set to true before the adapter is refreshed.
        for (transferDAO in this.transferDaoList!!) {
            if (transferDAO.recurringTransId != null && transferDAO.recurringTransId == transId) {
                transferDAO.recFailedAmount = recTransDetailDao?.failedAmount
                transferDAO.recSuccessAmount = recTransDetailDao?.successAmount
                transferDAO.recCount = recTransDetailDao?.count
                transferDAO.recFailedCount = recTransDetailDao?.failedCount
                transferDAO.recFirstTransDate =
                    recTransDetailDao?.firstTransDate
                transferDAO.recLastTransDate =
                    recTransDetailDao?.lastTransDate
                transferDAO.isRecDataSaved = true
                transferDAO.isMoreDataLoaded = true
                updateAdapterView()
                break
            }
        }
    }

    /**
     * Opens the screen for the given task id only when it resolves to a ModuleContainer, handing
     * over the transfer and the card found by its fromReferenceId. Any other fragment is ignored.
     */
    fun addFragmentWithData(id: String?, transferDAO: TransferDAO) {
        val menu = DashboardMenuItem()
        menu.taskId = id
        val fragment = BaseMethods.getFragmentForTaskId(activity, menu)
        if (fragment is ModuleContainer) {
            fragment.addSharedDataObj("bankTransferDao", transferDAO)
            fragment.addWidgetSharedData("true", "true")

            fragment.addSharedDataObj("CardDao", Methods.getCardByReferenceNo(transferDAO.fromReferenceId))
            addFragmentOnTop(fragment)
        }
    }


    /**
     * Adds on top rather than replacing, so this list keeps its view underneath; the class simple
     * name serves as both tag and back-stack name. executePendingTransactions applies the commit
     * at once.
     */
    override fun addFragmentOnTop(fragment: Fragment) {
        (activity as BaseActivity).also {
            val fm: FragmentManager = it.getSupportFragmentManager()
            val ft = fm.beginTransaction()
            ft.add(R.id.base_fragment_container, fragment, fragment.javaClass.simpleName)
                .addToBackStack(fragment.javaClass.simpleName)
            ft.commit()
            fm.executePendingTransactions()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
