/*
 * Shows the paged transfer history of one card, with filters and a local text search over the rows
 * loaded so far. Loading starts in the card callbacks onCardLoad and onCardSelected: they reset
 * state, make sure the session has a frequency list (fetching it if not), and call
 * makeDefaultParams. makeDefaultParams builds the selector option lists and defaults, then
 * requests the first page through getParams and fetchTransferHistory. EndlessRecyclerView asks for
 * further pages through shouldLoad and loadNextPage, using totalRecords as the request offset, and
 * populateServerResponse appends each page to one shared list. Filter results come back through
 * onDataSelected, which replaces filterArrayMap and restarts paging from offset zero, while search
 * hands its matches to another screen.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.filterdata.model.FilterData
import com.i2c.mcpcc.filters.fragments.Filters
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean as Frequency
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.model.TransferHistoryResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.cardtobankfacelift.response.MiscListOfDataResponse
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.transfers.enums.DurationOption
import com.i2c.mcpcc.network.services.AttachmentService
import com.i2c.mcpcc.trasnferhistory.adapters.TransferHistoryNewAdapter
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.FilterCache
import com.i2c.mobile.base.enums.TransferHistoryFilterTypes
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.libraries.InputAccessoryView.InputAccessoryViewHandler
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements CardSelectionListener so card picker events land here, and EndlessRecyclerView.Pager
 * so the list can ask this fragment for the next page.
 */
class TransferHistory : MCPBaseFragment(), CardSelectionListener,
    EndlessRecyclerView.Pager {
    private lateinit var cardbg: LinearLayout
    private lateinit var rvTransferHistory: EndlessRecyclerView

    private var loadingWidget: BaseWidgetView? = null
    private var emptyViewContainer: BaseWidgetView? = null

    /**
     * Rows collected across all loaded pages, or null after a reset. The adapter is built on this
     * same list, so later pages are appended here and the adapter is only notified.
     */
    private var transferDAOList: MutableList<TransferDAO>? = null
    /**
     * Current filter selections. Keys are either TransferHistoryFilterTypes values or request
     * parameter names, plus "lblToDate" and "lblFromDate" date strings. getParams reads both key
     * styles.
     */
    private var filterArrayMap: ConcurrentHashMap<String, Any>? = null

    /**
     * A single Filters sheet, reused each time the vertical filter mode is opened.
     */
    private val filterVC = Filters()
    private var transferHistoryNewAdapter: TransferHistoryNewAdapter? = null
    /**
     * The three hide flags are set to true by the list builders when a selector has at most one
     * option. The Filter menu button is hidden only when all three are true.
     */
    var isHideStatusSelector: Boolean = false
    var isHidePeriodSelector: Boolean = false
    var isHideTypeSelector: Boolean = false

    /**
     * Wait in milliseconds before loadNextPage sends the next page request.
     */
    private val delay = 500L
    /**
     * transStatus and transType are tags passed to makeKeyValuePair. They pick whether the built
     * list sets defaultStatus or defaultType.
     */
    private val transStatus = 0
    private val transType = 1
    /**
     * searchVC is the screen that gotoSearchVC jumps to. transFilterVC is handed to the
     * full-screen filter fragment.
     */
    private val searchVC = "TransferHistorySearchVC"
    private val transFilterVC = "TransferHistoryFilterVC"
    /**
     * Number of comma-separated filter sources the vertical filter mode needs before it shows
     * anything.
     */
    private val filterCount = 3

    /**
     * Count of rows received so far, sent as recordFrom, so it is the offset of the next page. For
     * example, a first page of 20 rows gives recordFrom=20 on the next request, and a second page
     * of 20 gives 40.
     */
    private var totalRecords = 0
    /**
     * Becomes true after any non-empty page and false after an empty one. It gates both shouldLoad
     * and the delayed fetch in loadNextPage.
     */
    var isLoadMore: Boolean = false
    /**
     * Set by loadNextPage and cleared by every fetch callback, so a second page request cannot
     * start while one is in flight.
     */
    var isLoading: Boolean = false
    /**
     * isFiltersApplied is the argument that getParams branches on: true sends the user's filter
     * choices, false sends the defaults.
     */
    var isDefaultFilterApplied: Boolean = false
    var isFiltersApplied: Boolean = false
    /**
     * Tracks whether the More button has expanded the Search button. The More listener uses it to
     * toggle.
     */
    var isChecked: Boolean = false

    private var card: CardDao? = null
    /**
     * Defaults picked by the list builders. They are preselected in both filter screens and seeded
     * into filterArrayMap by the default branch of getParams.
     */
    var defaultPeriod: KeyValuePair? = null
    var defaultStatus: KeyValuePair? = null
    var defaultType: KeyValuePair? = null
    /**
     * tagFront and tagBack are compared with the widget identifier in onDynamicWidgetSelected to
     * choose the front or back cheque image.
     */
    private val tagFront = "34"
    private val tagBack = "36"

    /**
     * Search accessory view handle. It is rebuilt by setSearchListener and destroyed in onPause.
     */
    private var handle: InputAccessoryViewHandler.Handle? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the remembered search keyword, which setSearchListener uses to seed the search
        // field, so a later instance starts with an empty search.
        AppManager.getCacheManager()!!.searchedKeyWordTH = ""
    }

    override fun onResume() {
        super.onResume()
        // onPause destroys the search handle, so it and the menu buttons are rebuilt each time the
        // fragment resumes.
        manageFloatingButtons()
    }

    /**
     * Declines a page while a request is in flight or after an empty page has ended paging.
     * Otherwise it loads only once more than four rows are held.
     */
    override fun shouldLoad(): Boolean {
        if (isLoading || !isLoadMore) {
            return false
        }
        return transferDAOList!!.size > 4
    }

    override fun loadNextPage() {
        // Set before the delay so shouldLoad keeps returning false during the wait and the pager
        // cannot queue duplicate requests.
        isLoading = true
        Handler(Looper.getMainLooper()).postDelayed({
            // Checked again after the delay because an empty page may have cleared isLoadMore in
            // the meantime. The fetch passes loadNext=true so rows are appended rather than
            // replaced.
            if (isLoadMore) {
                fetchTransferHistory(getParams(isFiltersApplied), false, true)
            } else {
                if (rvTransferHistory.isRefreshing) {
                    rvTransferHistory.isRefreshing = false
                }
            }
        }, delay)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view: View = layoutInflater.inflate(R.layout.fragment_transferhistory, viewGroup, false)
        // Stored for initialize, which runs later in onActivityCreated and looks up all child
        // views from contentView.
        contentView = view
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = TransferHistory::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    /**
     * Binds the views and draws the card widget for the session's selected card. No history is
     * fetched here; fetching starts from onCardLoad and onCardSelected.
     */
    private fun initialize() {
        cardbg = contentView.findViewById<View>(R.id.TransferHistoryCardVw) as LinearLayout
        rvTransferHistory = contentView.findViewById(R.id.ervTransferHistory)
        loadingWidget = contentView.findViewById(R.id.loadingView)
        emptyViewContainer = contentView.findViewById(R.id.emptyViewNRF)
        rvTransferHistory.layoutManager = LinearLayoutManager(activity)
        rvTransferHistory.isFocusable = false
        val cardDao: CardDao? = AppSession.getInstance().getSelectedCard()
        CardVCUtil.loadCardView(
            cardDao,
            cardbg,
            R.layout.vc_widget_card_picker,
            this,
            "CardPickerView"
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setScrollingListener()
        // Clears the shared filter cache on entry so selections from an earlier visit do not carry
        // into this screen.
        FilterCache.clearFilters()
        // More stays hidden until a non-empty page arrives and showMoreBtn reveals it.
        moduleContainerCallback?.setMenuBtnVisibility("More", false)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Tapping the card area opens the card picker with the "showAllCards" option. The
            // choice returns through onCardSelected.
            R.id.TransferHistoryCardVw -> openCardPicker(
                card,
                null,
                "showAllCards",
                ""
            )
        }
    }

    /**
     * Redraws the card widget from the current card. Does nothing when no card is set.
     */
    private fun setCardData() {
        card?.let {
            val cardDataMap = CardVCUtil.getCardViewData(it)
            CardVCUtil.drawWidget(
                cardbg,
                R.layout.vc_widget_card_picker,
                cardDataMap,
                this,
                "CardPickerView"
            )
        }
    }

    /**
     * Resets the three hide flags, then rebuilds the period, status and type option lists. Each
     * builder may set its flag back to true and sets the defaults, which must be done before
     * getParams reads them. Does nothing when there is no card.
     */
    private fun makeDefaultParams() {
        if (card != null) {
            isHidePeriodSelector = false
            isHideStatusSelector = false
            isHideTypeSelector = false
            AppManager.getCacheManager()!!.addSelectorDataSets(
                TransferHistoryFilterTypes.TRANSFER_PERIOD.value,
                makePeriodKeyValuePair(ServiceLocator.getAppSession()!!.getFrequencyList())
            )
            AppManager.getCacheManager()!!.addSelectorDataSets(
                TransferHistoryFilterTypes.TRANSFER_STATUS.value,
                makeKeyValuePair(card?.transferStatusOpts, transStatus)
            )
            AppManager.getCacheManager()!!.addSelectorDataSets(
                TransferHistoryFilterTypes.TRANSFER_TYPE.value,
                makeKeyValuePair(card?.transferTypeOpts, transType)
            )

            // The Filter button is hidden only when every selector has at most one option.
            moduleContainerCallback?.setMenuBtnVisibility(
                "Filter",
                if ((isHideTypeSelector && isHideStatusSelector && isHidePeriodSelector)) false else true
            )
            // After settingDefaults, isFiltersApplied is false, so the defaults are sent. When
            // onDataSelected reaches this through fetchFrequencyList, it is true and the user's
            // filters are sent instead.
            fetchTransferHistory(getParams(isFiltersApplied), true, false)
        }
    }

    /**
     * Copies the frequency entries in order. The default is the "TM" entry if one exists,
     * otherwise the first entry. Example: keys [W, TM, M] give defaultPeriod at index 1. A null or
     * empty list returns an empty list, leaves defaultPeriod unchanged and hides the selector.
     */
    private fun makePeriodKeyValuePair(frequencyList: List<Frequency>?): List<KeyValuePair> {
        val keyValuePairList: MutableList<KeyValuePair> =
            ArrayList()
        var isTodayFound = false
        var isTodayIndex = 0
        if (frequencyList != null) {
            // The "TM" frequency is preferred as the default period when present
            for (i in frequencyList.indices) {
                if ("TM" == frequencyList[i].key) {
                    isTodayFound = true
                    isTodayIndex = i
                    break
                }
            }
            for (i in frequencyList.indices) {
                keyValuePairList.add(
                    KeyValuePair(
                        frequencyList[i].key,
                        frequencyList[i].value
                    )
                )
            }
            // A single entry becomes the default here, because the size check below only covers
            // lists of two or more.
            if (frequencyList.size == 1) {
                defaultPeriod = keyValuePairList[0]
            }
        }
        if (keyValuePairList.size > 1) {
            defaultPeriod = if (isTodayFound) keyValuePairList[isTodayIndex] else keyValuePairList[0]
        }
        // With zero or one entry there is nothing to choose, so the period selector is hidden.
        if (keyValuePairList.size <= 1) {
            isHidePeriodSelector = true
        }
        return keyValuePairList
    }

    /**
     * Parses the option string with TransferSearchFilter.buildFilterOptions. isType equal to
     * transStatus fills defaultStatus; any other value, including null, fills defaultType. The
     * first parsed option becomes the default, unless more than one option leads to a synthetic
     * entry being prepended below.
     */
    private fun makeKeyValuePair(transferOpts: String?, isType: Int?): List<KeyValuePair> {
        val keyValuePairList: MutableList<KeyValuePair> =
            ArrayList()
        val transferSearchFilter = TransferSearchFilter()
        transferSearchFilter.buildFilterOptions(transferOpts, keyValuePairList, activity)
        if (!keyValuePairList.isEmpty()) {
            if (isType != null && isType == transStatus) {
                defaultStatus = keyValuePairList[0]
            } else {
                defaultType = keyValuePairList[0]
            }
        }
        // With two or more options, an entry is put first whose key is the raw option string and
        // whose value is message 10949, and it becomes the default. Example: parsed [A, B] gives
        // [synthetic, A, B]. getParams skips the type or status parameter when this value is
        // chosen.
        if (keyValuePairList.size > 1) {
            val keyValuePair =
                KeyValuePair()
            keyValuePair.setKey(transferOpts)
            keyValuePair.setValue(BaseMethods.getMessages(activity, "10949"))
            keyValuePairList.add(0, keyValuePair)
            if (isType != null && isType == transStatus) {
                defaultStatus = keyValuePair
            } else {
                defaultType = keyValuePair
            }
        }
        // Zero or one option hides the matching selector. With one option, that option stays the
        // default.
        if (keyValuePairList.size <= 1) {
            if (isType != null && isType == transStatus) {
                isHideStatusSelector = true
            } else {
                isHideTypeSelector = true
            }
        }
        return keyValuePairList
    }

    /**
     * Opens one of two filter screens, chosen by the "filter_type_opts" app property. Both call
     * back into onDataSelected.
     */
    fun openFilters() {
        val filterTypeOpts = Methods.getAppProperty("filter_type_opts")
        if ("VerticalFilters".equals(filterTypeOpts, ignoreCase = true)) {
            val filterTitleIDs: String = MCPMethods.getWidgetProperty(this, "filter_title_msg_ids")
            val filterVCs: String = MCPMethods.getWidgetProperty(this, "filter_vcs")
            val filterPlaceholder: String = MCPMethods.getWidgetProperty(
                this, "filter_placeholders"
            )
            val filterSources: String? = MCPMethods.getWidgetProperty(
                this, "filter_sources"
            )
            var sources: Array<String?> =
                arrayOfNulls<String>(filterCount)
            if (filterSources != null) {
                // Splits the comma-separated sources, so "a,b,c" gives three entries that map to
                // type, status and period in that order.
                sources = filterSources.split(",").toTypedArray<String?>()
            }
            val filterData = FilterData(
                filterTitleIDs, filterVCs, filterPlaceholder, filterSources!!, this
            )
            val filterMap =
                ConcurrentHashMap<String, KeyValuePair>()
            // The vertical filter sheet needs exactly three comma-separated sources, in the order
            // type, status, period. Any other count shows nothing. A default that is not set is
            // left out of the map.
            if (filterCount == sources.size) {
                defaultType?.let { filterMap[sources[0]!!] = it }
                defaultStatus?.let { filterMap[sources[1]!!] = it }
                defaultPeriod?.let { filterMap[sources[2]!!] = it }
                filterVC.setFilterSharedData(filterData)
                filterVC.setFilterCallback(this)
                filterVC.setDefaultFilters(filterMap)
                filterVC.show(childFragmentManager, "")
            }
        } else {
            // Full-screen filter mode. It receives the previous selections, the defaults and the
            // hide flags, so it shows only the selectors that have a choice.
            val vMMT2CardHistoryFilterVC = TransferHistoryFilterVC()
            vMMT2CardHistoryFilterVC.setCardFilterVc(transFilterVC)
            vMMT2CardHistoryFilterVC.setFilterCallback(this)
            vMMT2CardHistoryFilterVC.backgroundBitmap = BaseMethods.getBackGroundView(activity)
            // Previous selections are passed only when some exist, so the screen otherwise starts
            // from the defaults.
            if (filterArrayMap != null && !filterArrayMap!!.isEmpty()) {
                vMMT2CardHistoryFilterVC.setSelectedData(filterArrayMap)
            }
            vMMT2CardHistoryFilterVC.defaultPeriod = defaultPeriod
            vMMT2CardHistoryFilterVC.defaultStatus = defaultStatus
            vMMT2CardHistoryFilterVC.defaultType = defaultType
            vMMT2CardHistoryFilterVC.isHideStatusSelector = isHideStatusSelector
            vMMT2CardHistoryFilterVC.isHideTypeSelector = isHideTypeSelector
            vMMT2CardHistoryFilterVC.isHidePeriodSelector = isHidePeriodSelector
            addFragmentOnTopWithoutAnimation(vMMT2CardHistoryFilterVC)
        }
    }

    private fun setScrollingListener() {
        // Shows the item_progress row while a page loads, and registers this fragment as the pager
        // that decides when to load.
        rvTransferHistory.setProgressView(R.layout.item_progress)
        rvTransferHistory.setPager(this)
    }

    /**
     * The user picked a different card. The card is stored and redrawn, paging, list and filters
     * are reset, and the defaults are rebuilt. Both paths below end in makeDefaultParams, which
     * fetches the first page.
     */
    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        card = cardDao
        // The old widget is removed first so the redrawn card does not stack under it.
        cardbg.removeAllViews()
        CardVCUtil.drawWidget(
            cardbg,
            R.layout.vc_widget_card_picker,
            CardVCUtil.getCardViewData(card),
            this,
            "CardPickerView"
        )
        scrollDefaults()
        settingDefaults()
        FilterCache.clearFilters()
        if (isHaveFreqList) {
            makeDefaultParams()
        } else {
            fetchFrequencyList()
        }
    }

    /**
     * First card load. Unlike onCardSelected, this also wires the card-area and menu listeners, so
     * they exist only once a card has loaded.
     */
    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
        this.card = card
        setCardData()
        setListeners()
        scrollDefaults()
        settingDefaults()
        if (isHaveFreqList) {
            makeDefaultParams()
        } else {
            fetchFrequencyList()
        }
    }

    /**
     * True only when a session exists and holds a non-empty frequency list. Otherwise callers
     * fetch the list first.
     */
    private val isHaveFreqList: Boolean
        private get() {
            if (ServiceLocator.getAppSession() != null) {
                val frequencyList = ServiceLocator.getAppSession()!!.getFrequencyList()
                return frequencyList != null && !frequencyList.isEmpty()
            }
            return false
        }

    /**
     * Returns the screen to the default-filter state. Both list and adapter are dropped so the
     * next populateServerResponse builds a fresh adapter, and the Filter button state is switched
     * off.
     */
    private fun settingDefaults() {
        hideAllView()
        isDefaultFilterApplied = true
        isFiltersApplied = false
        hideSearchBtn()
        if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
            transferDAOList = null
        }
        if (transferHistoryNewAdapter != null) {
            transferHistoryNewAdapter = null
        }
        moduleContainerCallback?.setMenuBtnState("Filter", false)
    }

    /**
     * Offset zero makes the next request start from the first record. Paging stays off until a
     * page arrives.
     */
    private fun scrollDefaults() {
        totalRecords = 0
        isLoadMore = false
    }

    /**
     * Requests the frequency list for the mblTransferHistory module. Success and failure both
     * continue into makeDefaultParams, so the history is requested either way. If the list never
     * arrives, the period list stays empty and its selector is hidden.
     */
    private fun fetchFrequencyList() {
        val param: MutableMap<String, String> =
            HashMap()
        param["reqLists"] = "FrequenciesList"
        param["moduleCode"] = "mblTransferHistory"
        val call = AppManager.getServiceManager()!!
            .getService(AttachmentService::class.java)!!
            .getMiscListOfData(param)
        loadingWidget?.visibility = View.VISIBLE
        call.enqueue(object :
            RetrofitCallback<ServerResponse<MiscListOfDataResponse>?>(
                activity
            ) {
            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                loadingWidget?.visibility = View.GONE
                makeDefaultParams()
            }

            override fun onSuccess(response: ServerResponse<MiscListOfDataResponse>?) {
                loadingWidget?.visibility = View.GONE
                if (response?.getResponsePayload() != null && response.getResponsePayload().frequencyDataList != null) {
                    // Stored in the session, so isHaveFreqList is true afterwards and later card
                    // changes skip this request.
                    ServiceLocator.getAppSession()!!.setFrequencyList(response.getResponsePayload().frequencyDataList)
                }
                makeDefaultParams()
            }
        })
    }

    /**
     * Builds the history request. The card reference is added only when non-empty, and recordFrom
     * is always the current offset. With filters applied, each of type, period and status is read
     * under either key style. Otherwise filterArrayMap is rebuilt from the defaults, so the filter
     * screens later show them as selected.
     */
    private fun getParams(
        areFiltersApplied: Boolean
    ): Map<String, String> {
        val param: MutableMap<String, String> =
            ConcurrentHashMap()
        if (card != null && !card!!.cardReferenceNo.isNullOrEmpty()) {
            param["recurringTrnsfrReqBean.cardReferenceNo"] = card!!.cardReferenceNo!!
        }
        param["recurringTrnsfrReqBean.recordFrom"] = totalRecords.toString()
        if (areFiltersApplied) {
            if (filterArrayMap != null) {
                if (filterArrayMap!!.size > 0) {
                    if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_TYPE.value)
                        || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.ownerAchType")
                    ) {
                        val typeData: KeyValuePair?
                        if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] != null) {
                            typeData =
                                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] as KeyValuePair?
                        } else {
                            typeData =
                                filterArrayMap!!["recurringTrnsfrReqBean.ownerAchType"] as KeyValuePair?
                        }
                        // The type is sent only when its value is not message 10949, the value the
                        // synthetic entry carries. trim { it <= ' ' } strips spaces and control
                        // characters at both ends.
                        if (typeData != null && !typeData.value.equals(
                                BaseMethods.getMessages(activity, "10949"),
                                ignoreCase = true
                            )
                        ) {
                            param["recurringTrnsfrReqBean.ownerAchType"] =
                                typeData.key.trim { it <= ' ' }
                        }
                    }
                    if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_PERIOD.value)
                        || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.transferFrequency")
                    ) {
                        var selectedPeriod: KeyValuePair?
                        if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] != null) {
                            selectedPeriod =
                                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] as KeyValuePair?
                        } else {
                            selectedPeriod =
                                filterArrayMap!!["recurringTrnsfrReqBean.transferFrequency"] as KeyValuePair?
                        }
                        // A date-range period also sends to and from dates converted by
                        // Methods.toServerDateFormat, with an empty string when a date is missing.
                        // Any other period sends just its key.
                        if (selectedPeriod != null && selectedPeriod.key.equals(
                                DurationOption.DATE_RANGE.value,
                                ignoreCase = true
                            )
                        ) {
                            param["recurringTrnsfrReqBean.transferFrequency"] =
                                selectedPeriod.key.trim { it <= ' ' }
                            val toDate: String? = filterArrayMap!!["lblToDate"] as String?
                            param["recurringTrnsfrReqBean.toDate"] =
                                if (toDate != null && toDate.isNotEmpty()) Methods.toServerDateFormat(
                                    toDate
                                ) else ""
                            val fromDate: String? =
                                filterArrayMap!!["lblFromDate"] as String?
                            param["recurringTrnsfrReqBean.fromDate"] =
                                if (fromDate != null && fromDate.isNotEmpty()) Methods.toServerDateFormat(
                                    fromDate
                                ) else ""
                        } else if (selectedPeriod != null) {
                            param["recurringTrnsfrReqBean.transferFrequency"] =
                                selectedPeriod.key.trim { it <= ' ' }
                        }
                    }
                    if (filterArrayMap!!.containsKey(TransferHistoryFilterTypes.TRANSFER_STATUS.value)
                        || filterArrayMap!!.containsKey("recurringTrnsfrReqBean.transStatus")
                    ) {
                        var statusKeyValuePair: KeyValuePair? = null
                        if (filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] != null) {
                            statusKeyValuePair =
                                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] as KeyValuePair?
                        } else {
                            statusKeyValuePair =
                                filterArrayMap!!["recurringTrnsfrReqBean.transStatus"] as KeyValuePair?
                        }
                        // Status additionally needs a non-null value before it is compared with
                        // message 10949.
                        if (statusKeyValuePair != null && statusKeyValuePair.value != null
                            && !statusKeyValuePair.value.equals(
                                BaseMethods.getMessages(activity, "10949"),
                                ignoreCase = true
                            )
                        ) {
                            param["recurringTrnsfrReqBean.transStatus"] =
                                statusKeyValuePair.key.trim { it <= ' ' }
                        }
                    }
                }
            }
        } else {
            // The default branch replaces the map entirely, discarding earlier user selections.
            filterArrayMap = ConcurrentHashMap()
            isDefaultFilterApplied = true
            if (defaultPeriod != null) {
                // A date-range default asks TransferSearchFilter.putDateRangeParams to add the
                // date parameters, instead of sending transferFrequency.
                if (defaultPeriod?.key == DurationOption.DATE_RANGE.value) {
                    val transferSearchFilter =
                        TransferSearchFilter()
                    transferSearchFilter.putDateRangeParams(param, activity)
                } else {
                    param["recurringTrnsfrReqBean.transferFrequency"] = defaultPeriod!!.key
                }
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_PERIOD.value] =
                    defaultPeriod!!
            }
            // Default status and type are only recorded in filterArrayMap. In this branch only the
            // period goes into the request.
            if (defaultStatus != null) {
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_STATUS.value] =
                    defaultStatus!!
            }
            if (defaultType != null) {
                filterArrayMap!![TransferHistoryFilterTypes.TRANSFER_TYPE.value] =
                    defaultType!!
            }
        }
        return param
    }

    /**
     * isShowPGBar shows the loading widget for a first page. loadNext is passed on to decide
     * between appending and replacing rows. Every callback clears isLoading so paging can resume.
     * Errors and failures show the empty view and stop the refresh indicator.
     */
    private fun fetchTransferHistory(
        params: Map<String, String>, isShowPGBar: Boolean,
        loadNext: Boolean
    ) {
        if (isShowPGBar) {
            loadingWidget?.visibility = View.VISIBLE
        }
        val call = AppManager.getServiceManager()!!
            .getService(AttachmentService::class.java)!!
            .getTransferHistory(params)
        call.enqueue(object :
            RetrofitCallback<ServerResponse<TransferHistoryResponse>?>(
                activity
            ) {
            override fun onSuccess(response: ServerResponse<TransferHistoryResponse>?) {
                isLoading = false
                if (response?.getResponsePayload() != null) {
                    populateServerResponse(response.getResponsePayload(), loadNext)
                } else {
                    // A response with no payload is treated as no results.
                    handleEmptyView(true)
                }
            }

            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                handleEmptyView(true)
                isLoading = false
            }

            override fun onFailure(responseCode: ResponseCodes) {
                super.onFailure(responseCode)
                handleEmptyView(true)
                isLoading = false
            }
        })
    }

    /**
     * An empty page after earlier pages ends paging and hides the empty view, so the loaded rows
     * stay visible. An empty first result shows the empty view. A non-empty page advances the
     * offset and either starts a new list or appends to the current one.
     */
    private fun populateServerResponse(
        response: TransferHistoryResponse?,
        loadNextPage: Boolean
    ) {
        val singleTransferBeanList = response?.singleTransfersBeanList
        if (singleTransferBeanList == null || singleTransferBeanList.isEmpty()) {
            if (isLoadMore) {
                isLoadMore = false
                handleEmptyView(false)
            } else {
                handleEmptyView(true)
            }
        } else {
            // A page from a new query discards the old rows, and the adapter is recreated below on
            // the new list.
            if (!loadNextPage) {
                transferDAOList = null
                transferHistoryNewAdapter = null
            }
            showMoreBtn()
            // Example: offset 0 and a page of 15 rows gives 15; a following page of 15 gives 30,
            // which becomes the next recordFrom.
            if (totalRecords == 0) {
                totalRecords = singleTransferBeanList.size
                isLoadMore = true
            } else if (singleTransferBeanList.isNotEmpty()) {
                totalRecords += singleTransferBeanList.size
                isLoadMore = true
            } else {
                isLoadMore = false
                rvTransferHistory.isRefreshing = false
            }
            if (singleTransferBeanList.size < 1) {
                isLoadMore = false
                isLoading = false
                rvTransferHistory.isRefreshing = false
            }
            if (totalRecords == 0) {
                emptyViewContainer?.visibility = View.VISIBLE
                rvTransferHistory.visibility = View.VISIBLE
                isLoadMore = false
                hideMoreBtn()
            } else {
                emptyViewContainer?.visibility = View.GONE
                rvTransferHistory.visibility = View.VISIBLE
            }
            loadingWidget?.visibility = View.GONE
            if (transferDAOList == null) {
                transferDAOList = ArrayList()
            }
            transferDAOList!!.addAll(singleTransferBeanList)
            // The adapter keeps a reference to transferDAOList, so later pages are added to the
            // same list and only need a notify.
            if (transferHistoryNewAdapter == null) {
                transferHistoryNewAdapter =
                    TransferHistoryNewAdapter(this, card, transferDAOList, appWidgetsProperties)
                rvTransferHistory.adapter = transferHistoryNewAdapter
            } else {
                transferHistoryNewAdapter!!.notifyDataSetChanged()
            }
        }
        // Filter visibility is checked again after every response, then the left menu button is
        // shown.
        moduleContainerCallback?.setMenuBtnVisibility(
            "Filter",
            !(isHideTypeSelector && isHideStatusSelector && isHidePeriodSelector)
        )
        controller().showLeftMenuBtn()
    }

    /**
     * Wires the card-area click and the three menu buttons. Filter opens the filter screen, More
     * toggles the Search button, and Search shows the accessory search field.
     */
    private fun setListeners() {
        cardbg.setOnClickListener(this)
        moduleContainerCallback?.setMenuBtnListener(
            "Filter"
        ) {
            // Fading edge and footer are hidden while a filter screen is open. onDataSelected
            // shows them again.
            controller().hideFadingEdge()
            openFilters()
            hideSearchBtn()
            controller().hideFooterView()
        }

        moduleContainerCallback?.setMenuBtnListener("More") {
            if (isChecked) {
                hideSearchBtn()
            } else {
                showSearchBtn()
            }
        }
        moduleContainerCallback?.setMenuBtnListener("Search") {
            handle?.show()
            hideSearchBtn()
        }
    }

    /**
     * Collapses the sub-menus and shows More in its unchecked state.
     */
    private fun showMoreBtn() {
        moduleContainerCallback?.setMenuBtnState("More", false)
        controller().hideSubMenus()
        moduleContainerCallback?.setMenuBtnVisibility("More", true)
    }

    private fun hideMoreBtn() {
        controller().hideSubMenus()
        moduleContainerCallback?.setMenuBtnVisibility("More", false)
    }

    /**
     * Rebuilds the search handle and sets Filter visibility. More and the fading edge are shown
     * only when rows are loaded.
     */
    private fun manageFloatingButtons() {
        setSearchListener()
        moduleContainerCallback?.setMenuBtnVisibility(
            "Filter",
            !(isHideTypeSelector && isHideStatusSelector && isHidePeriodSelector)
        )
        if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
            moduleContainerCallback?.setMenuBtnVisibility("More", true)
            controller().showFadingEdge()
        }
    }

    /**
     * showSearchBtn and hideSearchBtn keep isChecked in step with the More button state, which the
     * More listener toggles on.
     */
    private fun showSearchBtn() {
        moduleContainerCallback?.setMenuBtnState("More", true)
        moduleContainerCallback?.setMenuBtnVisibility("Search", true)
        isChecked = true
    }

    private fun hideSearchBtn() {
        moduleContainerCallback?.setMenuBtnState("More", false)
        controller().hideSubMenus()
        isChecked = false
    }

    /**
     * Hides both the list and the empty view so neither stale content shows while a new request
     * runs. fetchTransferHistory shows the loading widget.
     */
    private fun hideAllView() {
        emptyViewContainer?.visibility = View.GONE
        rvTransferHistory.visibility = View.GONE
    }

    /**
     * Fading edge and footer come back for any result. A non-empty selection replaces the filters,
     * marks Filter active, resets paging and the list, and fetches a first page with those
     * filters, or the frequency list first. An empty selection only switches the Filter state off
     * while defaults apply. A null selection changes nothing else.
     */
    override fun onDataSelected(selectedData: ConcurrentHashMap<String, Any>?) {
        controller().showFadingEdge()
        controller().showFooterView()
        if (selectedData != null) {
            if (!selectedData.isEmpty()) {
                filterArrayMap = selectedData
                isDefaultFilterApplied = false
                isFiltersApplied = true
                hideAllView()
                moduleContainerCallback?.setMenuBtnState(
                    "Filter",
                    !(isDefaultFilterApplied)
                )
                scrollDefaults()
                if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
                    transferDAOList = null
                }
                if (transferHistoryNewAdapter != null) {
                    transferHistoryNewAdapter = null
                }
                if (isHaveFreqList) {
                    fetchTransferHistory(getParams(isFiltersApplied), true, false)
                } else {
                    fetchFrequencyList()
                }
            } else if (isDefaultFilterApplied) {
                moduleContainerCallback?.setMenuBtnState("Filter", false)
            }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Buttons are refreshed only when the page becomes visible with an activity attached,
        // since manageFloatingButtons inflates views from it.
        if (menuVisible && activity != null) {
            manageFloatingButtons()
        }
    }

    /**
     * Inflates a new accessory view on each call. The previous handle is destroyed before a new
     * one is made, so only one is attached, and the field is seeded with the remembered keyword.
     */
    private fun setSearchListener() {
        val view = LayoutInflater.from(activity).inflate(R.layout.accessory_view, null)
        val focus = view.findViewById<EditText>(R.id.searchEditText)
        val imgBackBtn = view.findViewById<ImageButton>(R.id.imgBackBtn)
        imgBackBtn.contentDescription = BaseMethods.getMessages(context, "10724")
        focus.hint = BaseMethods.getMessages(activity, "10971")
        handle?.destroy()
        handle = InputAccessoryViewHandler(activity).with(this)
            .accessoryView(view)
            .focus(focus)
            .cachedSearch(
                AppManager.getCacheManager()!!.searchedKeyWordTH
            )
            .handle()
        setSearchViewListeners(imgBackBtn, focus)
    }

    private fun setSearchViewListeners(imgBackBtn: ImageButton, focus: EditText) {
        imgBackBtn.setOnClickListener {
            handle?.hide()
            hideSearchBtn()
        }
        focus.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_DONE) {
                return@setOnEditorActionListener false
            }
            hideDialogKeyboard(focus)
            searchFromList(focus.text)
            true
        }
    }

    /**
     * Matches the search text against every loaded row, across all pages so far, with
     * TransferSearchFilter.containsSearchTextInTransfer. The keyword is remembered only when there
     * is text and rows to search. Empty text or no rows still navigate, with an empty result list.
     */
    private fun searchFromList(searchTxt: Editable?) {
        val searchedArrayList =
            ArrayList<TransferDAO>()
        if (searchTxt != null && searchTxt.toString().length > 0) {
            if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
                AppManager.getCacheManager()!!.searchedKeyWordTH = searchTxt.toString()
                for (i in transferDAOList!!.indices) {
                    val transferSearchFilter = TransferSearchFilter()
                    if (transferSearchFilter.containsSearchTextInTransfer(
                            searchTxt.toString(),
                            transferDAOList!![i],
                            activity
                        )
                    ) {
                        searchedArrayList.add(transferDAOList!![i])
                    }
                }
            }
        }

        handle?.hide()
        hideSearchBtn()
        gotoSearchVC(searchedArrayList)
    }

    /**
     * Shares the matches, the full loaded list and the card under the "SR", "AL" and "CD" keys,
     * then jumps to the search screen.
     */
    private fun gotoSearchVC(
        transferDAOSearchedList: MutableList<TransferDAO>
    ) {
        moduleContainerCallback!!.addSharedDataObj("SR", transferDAOSearchedList)
        moduleContainerCallback!!.addSharedDataObj("AL", transferDAOList)
        moduleContainerCallback!!.addSharedDataObj("CD", card)
        moduleContainerCallback!!.jumpTo(searchVC)
    }

    private fun hideDialogKeyboard(searchTxt: EditText) {
        val imm = activity
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchTxt.windowToken, 0)
    }

    /**
     * Always clears the loading widget and the refresh indicator. isShow only decides whether the
     * empty view is shown.
     */
    private fun handleEmptyView(isShow: Boolean) {
        loadingWidget?.visibility = View.GONE
        rvTransferHistory.isRefreshing = false
        if (isShow) {
            emptyViewContainer?.visibility = View.VISIBLE
        } else {
            emptyViewContainer?.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides and destroys the search handle. onResume builds a new one through
        // manageFloatingButtons.
        handle?.hide()
        handle?.destroy()
    }

    /**
     * When the identifier matches a cheque tag and rows exist, the file id is taken from the row
     * at the adapter's expandedPosition. DownloadModel then fetches and shows that file, using the
     * card reference number and that row.
     */
    override fun onDynamicWidgetSelected(identifier: String?, msgIDs: String?) {
        if (tagFront == identifier && transferHistoryNewAdapter != null) {
            if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
                val file: String? =
                    transferDAOList!![transferHistoryNewAdapter!!.expandedPosition].chequeFrontImageBinaryFileId
                val downloadModel = DownloadModel()
                downloadModel.fetchAndViewAttachment(
                    this,
                    file,
                    downloadModel.buildTransferParams(
                        file,
                        card!!.cardReferenceNo,
                        transferDAOList!![transferHistoryNewAdapter!!.expandedPosition]
                    )
                )
            }
        }
        // Same flow as the front image, reading the back image file id.
        if (tagBack == identifier && transferHistoryNewAdapter != null) {
            if (transferDAOList != null && !transferDAOList!!.isEmpty()) {
                val file: String? =
                    transferDAOList!![transferHistoryNewAdapter!!.expandedPosition].chequeBackImageBinaryFileId
                val downloadModel = DownloadModel()
                downloadModel.fetchAndViewAttachment(
                    this,
                    file,
                    downloadModel.buildTransferParams(
                        file,
                        card!!.cardReferenceNo,
                        transferDAOList!![transferHistoryNewAdapter!!.expandedPosition]
                    )
                )
            }
        }
    }

    override fun onBackPressed(): Boolean {
        handle?.hide()
        return super.onBackPressed()
    }

    /**
     * Adds the fragment to the activity's base container, with its class simple name as both tag
     * and back-stack name. executePendingTransactions runs the transaction at once, so the
     * fragment is attached when this returns.
     */
    override fun addFragmentOnTop(fragment: Fragment) {
        val fragActivity: BaseActivity = activity as BaseActivity
        val manager = fragActivity
            .supportFragmentManager
        val transaction = manager?.beginTransaction()
        transaction!!.add(R.id.base_fragment_container, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
        manager.executePendingTransactions()
    }

    /**
     * Resolves the screen for the task id. Only a ModuleContainer is used: it receives the
     * transfer, flags, and the card found by the transfer's fromReferenceId, then is pushed on
     * top. Any other result is ignored.
     */
    fun addFragmentWithData(taskId: String?, transferDAO: TransferDAO) {
        val dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.setTaskId(taskId)
        val fragment: BaseFragment? = BaseMethods.getFragmentForTaskId(activity, dashboardMenuItem)
        if (fragment is ModuleContainer) {
            val moduleContainer = fragment
            moduleContainer.addSharedDataObj("bankTransferDao", transferDAO)
            moduleContainer.addWidgetSharedData("true", "true")
            moduleContainer.addSharedDataObj("partialC2BShareTransfer", true)
            moduleContainer.addSharedDataObj(
                "CardDao",
                Methods.getCardByReferenceNo(transferDAO.fromReferenceId)
            )
            addFragmentOnTop(moduleContainer)
        }
    }

}
