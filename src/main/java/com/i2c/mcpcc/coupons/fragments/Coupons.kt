/*
 * Shows a paged list of coupons for the selected card, lets the user filter them by status, and
 * lets them accept or decline each coupon. A card change or a filter choice resets paging through
 * setDefaultSetting and then asks the coupon service for page 1. Scrolling to the bottom of
 * couponScrollView asks for the next page only while isLoadNext is true. Each successful answer
 * appends to couponsList, and the CouponAdapter redraws from that list. The status list for the
 * filter is fetched once and its "Show All" entry is rekeyed; it is then shown either in a Filters
 * dialog or in a SelectorFragment, depending on an app property.
 */
package com.i2c.mcpcc.coupons.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.api.coupons.CouponsService
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.billpayment.response.MiscListOfDataResponse
import com.i2c.mcpcc.filters.callbacks.CardSelectionListener
import com.i2c.mcpcc.coupons.adapters.CouponAdapter
import com.i2c.mcpcc.coupons.model.CouponDetail
import com.i2c.mcpcc.coupons.response.CouponsResponse
import com.i2c.mcpcc.filterdata.model.FilterData
import com.i2c.mcpcc.filters.fragments.Filters
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.cache.FilterCache
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.selector.callback.DataSelectorCallback
import com.i2c.mobile.base.selector.fragment.SelectorFragment
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LoadingWidget
import java.util.concurrent.ConcurrentHashMap

/**
 * Both filter UIs report back through the two onDataSelected overloads, which end in
 * handleFilterCallback; card loads and card picks end in onCardChanged.
 */
class Coupons : MCPBaseFragment(), DataSelectorCallback, CardSelectionListener {

    private lateinit var couponScrollView: NestedScrollView
    private lateinit var cardBg: LinearLayout
    private lateinit var emptyView: LinearLayout
    private lateinit var loadingView: BaseWidgetView
    private lateinit var couponRecyclerView: EndlessRecyclerView
    /**
     * Stays null until the first answer that leaves couponsList non-empty; after that,
     * populateRecyclerView only calls notifyDataSetChanged and never builds a second adapter.
     */
    private var adapter: CouponAdapter? = null

    /**
     * While this is null, the Filter button does nothing, and onCardChanged requests no coupons.
     */
    private var selectedCard: CardDao? = null
    /**
     * Stays null until getCouponsStatusList gets a non-empty list; later Filter taps reuse it
     * without a new request.
     */
    private var couponStatusList: List<KeyValuePair>? = null
    /**
     * Pages accumulate here. setDefaultSetting clears this list but never replaces it with a new
     * one.
     */
    private var couponsList: MutableList<CouponDetail>? = null
    /**
     * Status key sent with later pages. Null or SHOW_ALL_FILTER_KEY means pages are requested with
     * no status.
     */
    private var appliedFilter: String? = null
    /**
     * Preselected in the SelectorFragment only while isFilterApplied is true. setDefaultSetting
     * does not clear it.
     */
    private var slctrSelectedData: KeyValuePair? = null
    private var isFilterApplied: Boolean = false
    /**
     * Set to false when an answer leaves no coupons, so onCardLoad ignores card loads while the
     * empty view shows. It is set back to true only when coupons arrive while the empty view is
     * visible.
     */
    private var showCardPicker: Boolean = true
    /**
     * Gates paging. It becomes true only after a full page arrives or after a failed page is
     * rolled back, and it is cleared before each next-page request, so one scroll sends at most
     * one request.
     */
    private var isLoadNext: Boolean = false
    /**
     * 1-based number of the last page requested.
     */
    private var pageNum = 1
    /**
     * A single Filters instance, reused each time the vertical filters open.
     */
    private val filterVC = Filters()


    private val cardViewClickListener = View.OnClickListener {
        openCardPicker(selectedCard, null, "showAllCards","")
    }

    /**
     * The first tap only starts the status-list request; on success, getCouponsStatusList opens
     * the filter itself through populateFilterData.
     */
    private val btnFilterClickListener = View.OnClickListener {
        if (selectedCard == null) {
            return@OnClickListener
        }
        if (couponStatusList.isNullOrEmpty()) {
            getCouponsStatusList()
        }else {
            populateFilterData()
        }
    }

    //<editor-fold desc="Service Callings">
    private fun getCoupons(pageNo: Int, status: String?) {
        // The first page blocks the screen with the progress dialog; later pages use the
        // inline loading widget under the list.
        if (pageNo == 1) {
            showProgressingBar()
        } else {
            loadingView.visibility = View.VISIBLE
            (loadingView.widgetView as LoadingWidget).show()
        }
        val couponsService = ServiceLocator.getServiceManager()
            .getService(CouponsService::class.java)
        // A null status asks for coupons of every status.
        val call = couponsService.getCoupons(selectedCard?.cardReferenceNo,   pageNo, status)
        call.enqueue(object : RetrofitCallback<ServerResponse<CouponsResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
                // A first-page failure only hides the dialog and leaves isLoadNext false, so no
                // paging happens until a card or filter change. For a later page: a failed page 3
                // sets pageNum back to 2, and the next scroll asks for page 3 again. The pageNum
                // == pageNo check skips this rollback if a reset has moved pageNum since the
                // request.
                if (pageNo > 1) {
                    (loadingView.widgetView as LoadingWidget).hide()
                    loadingView.visibility = View.GONE
                    // the failed page is requested again on the next scroll to the end
                    if (pageNum == pageNo) {
                        pageNum--
                        isLoadNext = true
                    }
                }
            }

            override fun onSuccess(couponResponseObj: ServerResponse<CouponsResponse>?) {
                hideProgressDialog()
                // The inline loader is only visible for later pages, so this hides it only in that
                // case.
                if (loadingView.widgetView != null && loadingView.widgetView.isShown) {
                    (loadingView.widgetView as LoadingWidget).hide()
                    loadingView.visibility = View.GONE
                }
                couponResponseObj?.apply {
                    // Created on the first answer; later answers append to it.
                    if (couponsList == null) {
                        couponsList = ArrayList()
                    }
                    if (!responsePayload?.coupons.isNullOrEmpty()) {
                        couponsList?.addAll(responsePayload?.coupons!!)
                    }
                    // Tests the whole accumulated list, not this page, so an empty later page
                    // keeps the coupons already shown.
                    if (!couponsList.isNullOrEmpty()) {
                        // a full page means more coupons may follow
                        if (!BaseMethods.isNullOrEmptyString(responsePayload?.pageSize) && responsePayload?.coupons?.size == responsePayload?.pageSize!!.toInt()) {
                            // Example: pageSize "10" with 10 coupons turns paging on; 7 coupons
                            // leave it false, so scrolling stops asking for pages.
                            isLoadNext = true
                        }
                        // Coming back from the empty state restores the card picker, the card view
                        // and the list.
                        if (emptyView.visibility == View.VISIBLE) {
                            manageCouponDetailView(
                                true,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.GONE
                            )
                        }
                        populateRecyclerView()
                    } else {
                        // No coupons at all: hides the card and the list and shows the empty view.
                        // The false here makes onCardLoad ignore card loads.
                        manageCouponDetailView(
                            false,
                            View.GONE,
                            View.GONE,
                            View.VISIBLE
                        )
                    }
                }
            }
        })
    }

    /**
     * On an error or an empty list nothing opens and couponStatusList stays empty, so the next
     * Filter tap tries again.
     */
    private fun getCouponsStatusList() {
        showProgressDialog()
        val couponsService =
            AppManager.getServiceManager().getService(CouponsService::class.java)
        val call = couponsService.getCouponStatusList(REQ_LISTS)
        call.enqueue(object :
            RetrofitCallback<ServerResponse<MiscListOfDataResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()

            }

            override fun onSuccess(response: ServerResponse<MiscListOfDataResponse>?) {
                hideProgressDialog()
                val statusList = response?.responsePayload?.couponStatusList
                if (!statusList.isNullOrEmpty()) {
                    couponStatusList = statusList
                    // setKey runs before populateFilterData, so the list already carries
                    // SHOW_ALL_FILTER_KEY when it is cached and shown.
                    setKey()
                    populateFilterData()
                }
            }
        })
    }

    //</editor-fold>

    //<editor-fold desc="Helper Methods">
    private fun initView() {
        cardBg = contentView.findViewById(R.id.cardbg)
        couponScrollView = contentView.findViewById(R.id.couponScrollView)
        couponRecyclerView = contentView.findViewById(R.id.rvCoupons)
        // Paging is not detected on this RecyclerView; setScrollingListener watches
        // couponScrollView instead.
        couponRecyclerView.layoutManager = LinearLayoutManager(activity)
        loadingView = contentView.findViewById(R.id.couponLoadingView)
        emptyView = contentView.findViewById(R.id.CouponsErrorWrapper)
    }

    /**
     * The last three arguments are View visibility constants for the card, the scroll view and the
     * empty view. The Boolean is stored in showCardPicker.
     */
    private fun manageCouponDetailView(
        isPickerVisible: Boolean,
        isCardBgVisible: Int,
        isScrollViewVisible: Int,
        isEmptyView: Int
    ) {
        showCardPicker = isPickerVisible
        cardBg.visibility = isCardBgVisible
        couponScrollView.visibility = isScrollViewVisible
        emptyView.visibility = isEmptyView
    }

    /**
     * The card view is updated even for a null card. Only a non-null card resets paging and loads
     * page 1 with no status, which drops any applied filter.
     */
    private fun onCardChanged(cardDao: CardDao?) {
        selectedCard = cardDao
        val cardData = CardVCUtil.getCardViewData(selectedCard)
        CardVCUtil.updateCardView(cardBg, cardData)
        if (selectedCard != null) {
            setDefaultSetting()
            getCoupons(pageNum, null)
        }
    }

    /**
     * A null selection or an empty key is ignored apart from showing the bottom icons again.
     */
    private fun handleFilterCallback(selectedData: KeyValuePair?) {
        showBottomIcons()
        if (selectedData != null && !BaseMethods.isNullOrEmptyString(selectedData.key)) {
            setDefaultSetting()
            // Must come after setDefaultSetting, which sets isFilterApplied back to false.
            isFilterApplied = true
            appliedFilter = selectedData.key
            slctrSelectedData = selectedData
            // Example: key "Al" calls getCoupons(1, null); any other key, such as "I", calls
            // getCoupons(1, "I"). The comparison ignores case.
            if (SHOW_ALL_FILTER_KEY.equals(appliedFilter, true)) {
                getCoupons(
                    pageNum,
                    null
                )
            } else {
                getCoupons(
                    pageNum,
                    appliedFilter
                )
            }
        }
    }

    private fun populateFilterData() {
        // The status list goes into the selector cache under STATUS_LIST_CACHE_KEY before either
        // filter UI opens.
        AppManager.getCacheManager()
            .addSelectorDataSets(STATUS_LIST_CACHE_KEY, couponStatusList)
        // A case-insensitive match on the filter_type_opts property picks the vertical Filters
        // dialog; any other value picks the bottom SelectorFragment.
        if ("VerticalFilters".equals(Methods.getAppProperty("filter_type_opts"), true)) {
            hideProgressDialog()
            val filter_title_msg_ids =
                MCPMethods.getWidgetProperty(this, "filter_title_msg_ids")
            val filter_vcs = MCPMethods.getWidgetProperty(this, "filter_vcs")
            val filter_placeholders =
                MCPMethods.getWidgetProperty(this, "filter_placeholders")
            val filter_sources =
                MCPMethods.getWidgetProperty(this, "filter_sources")
            val filterData =
                FilterData(filter_title_msg_ids, filter_vcs, filter_placeholders, filter_sources, this)
            // An empty map means nothing is preselected in the vertical filters. A choice made
            // there comes back through the ConcurrentHashMap overload of onDataSelected.
            val defaultFilters = ConcurrentHashMap<String, KeyValuePair>()
            filterVC.setFilterSharedData(filterData)
            filterVC.setFilterCallback(this)
            filterVC.setbypassFilter(true)
            filterVC.setDefaultFilters(defaultFilters)
            filterVC.show(childFragmentManager, "")
        } else {
            val fragment = SelectorFragment(Coupons_FILTER_VC)
            fragment.setBlurredListener(this)
            // The previous choice is preselected only while a filter is in force.
            if (isFilterApplied && slctrSelectedData != null) {
                fragment.setSelectedData(slctrSelectedData)
            }
            fragment.setCallback(this)
            // Filter, Search and the bottom menu stay hidden while the selector is open; when it
            // closes, with or without a choice, Filter comes back (onDialogDismissed), and the menu.
            moduleContainerCallback.setMenuBtnVisibility("Filter", false)
            moduleContainerCallback.setMenuBtnVisibility("Search", false)
            controller().hideBottomMenu()
            controller().hideFadingEdge()
            showBottomDialogWithBlurredBackground(childFragmentManager, fragment)
        }
    }

    /**
     * Also brings back the bottom menu and the Filter button, which the selector may have hidden.
     */
    private fun populateRecyclerView() {
        showBottomIcons()
        if (adapter == null) {
            adapter = CouponAdapter(
                context,
                this,
                couponsList,
                appWidgetsProperties,
                baseModuleCallBack,
                this
            )
            couponRecyclerView.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only loads the card view; coupons are requested from onCardChanged.
     */
    private fun setCardData() {
        selectedCard = AppSession.getInstance().selectedCard
        if (selectedCard != null) {
            CardVCUtil.loadCardView(
                selectedCard,
                cardBg,
                R.layout.vc_widget_card_picker,
                this,
                "CardPickerView"
            )
        }
    }

    /**
     * Notifies the adapter right away, so old rows disappear before the new answer arrives.
     * slctrSelectedData and showCardPicker are left as they are.
     */
    private fun setDefaultSetting() {
        couponsList?.clear()
        adapter?.notifyDataSetChanged()
        pageNum = 1
        isFilterApplied = false
        isLoadNext = false
        appliedFilter = null
    }

    /**
     * Finds the first entry whose value is "Show All" (ignoring case) and sets its key to
     * SHOW_ALL_FILTER_KEY in place. Later matches are left unchanged.
     */
    private fun setKey() {
        if (!couponStatusList.isNullOrEmpty()) {
            for (i in couponStatusList!!.indices) {
                val keyValuePair = couponStatusList!![i]
                if (SHOW_ALL_FILTER_VALUE.equals(keyValuePair.value, true)) {
                    keyValuePair.key = SHOW_ALL_FILTER_KEY
                    break
                }
            }
        }
    }

    private fun setListeners() {
        cardBg.setOnClickListener(cardViewClickListener)
        moduleContainerCallback.setMenuBtnListener("Filter", btnFilterClickListener)
    }

    /**
     * dif is how far the content can scroll. Example: a 2400 px child in a 1600 px view gives dif
     * 800, so at scrollY 800 while moving down, with isLoadNext true, the next page is requested.
     * Scrolling up does nothing.
     */
    private fun setScrollingListener() {
        couponScrollView.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, oldScrollY ->
            val view = v.getChildAt(v.childCount - 1) ?: return@setOnScrollChangeListener
            val dif: Int = view.measuredHeight - v.measuredHeight
            if (scrollY >= dif) {
                if (scrollY > oldScrollY) {
                    if (isLoadNext) {
                        isLoadNext = false
                        pageNum++
                        if (isFilterApplied && !BaseMethods.isNullOrEmptyString(
                                appliedFilter
                            ) && !SHOW_ALL_FILTER_KEY.equals(appliedFilter, true)
                        ) {
                            getCoupons(
                                pageNum,
                                appliedFilter
                            )
                        } else {
                            getCoupons(
                                pageNum,
                                null
                            )
                        }
                        populateRecyclerView()
                    }
                }
            }
        }
    }

    private fun showBottomIcons() {
        controller().showBottomMenu()
        moduleContainerCallback.setMenuBtnVisibility("Filter", true)
    }

    private fun showProgressingBar() {
        // Shown at once: a show delayed on the main looper could come after the answer hid it, and stay up.
        showProgressDialog()
    }
    //</editor-fold>

    //<editor-fold desc="Life Cycle">
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initView must run before setListeners and setScrollingListener, which use the lateinit
        // views. FilterCache is cleared each time the view is created.
        super.onActivityCreated(savedInstanceState)
        // The Filter button starts in the "not applied" state; onResume then sets it from
        // isFilterApplied.
        moduleContainerCallback.setMenuBtnState("Filter", false)
        initView()
        setListeners()
        FilterCache.clearFilters()
        setScrollingListener()
        setCardData()
    }

    override fun onCardLoad(cardDao: CardDao?) {
        // Card loads are ignored while the empty view is shown.
        if (showCardPicker) {
            super.onCardLoad(cardDao)
            onCardChanged(cardDao)
        }
    }

    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        onCardChanged(cardDao)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = Coupons::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_coupons, container, false)
        return contentView
    }

    override fun onDataSelected(selectedData: KeyValuePair) {
        handleFilterCallback(selectedData)
    }

    override fun onResume() {
        super.onResume()
        // The Filter button state shows whether a status filter is in force.
        moduleContainerCallback.setMenuBtnState("Filter", isFilterApplied)
        showBottomIcons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDialogDismissed() {
        super.onDialogDismissed()
        // Brings back the Filter button that populateFilterData hid, also when the selector closes
        // without a choice.
        moduleContainerCallback.setMenuBtnVisibility("Filter", true)
    }
    //</editor-fold>


    fun goNext(termsNCond: String?) {
        // Non-empty terms are stored under COUPONS_TERMS. Empty terms with old terms still stored
        // clear all of the container's data, not only that key. Either way, the app moves to the
        // terms screen.
        if (!BaseMethods.isNullOrEmptyString(termsNCond)) {
            moduleContainerCallback.addData(
                COUPONS_TERMS,
                termsNCond
            )
        } else if (!BaseMethods.isNullOrEmptyString(
                moduleContainerCallback.getData(
                    COUPONS_TERMS
                )
            )
        ) {
            moduleContainerCallback.clearData()
        }
        moduleContainerCallback.jumpTo(CouponTermsAndConditions::class.java.simpleName)
    }

    fun updateCouponStatus(coupon: CouponDetail?, couponPos: Int, status: String?) {
        showProgressDialog()
        val couponsService =
            AppManager.getServiceManager().getService(CouponsService::class.java)
        // With a null coupon, no request is sent.
        if (coupon != null) {
            val call = couponsService.updateCouponStatus(
                selectedCard?.cardReferenceNo,
                coupon.pwPrgCouponId,
                status,
                coupon.pwPrgId
            )
            call.enqueue(object : RetrofitCallback<ServerResponse<ResponseCodes>>(activity) {
                override fun onError(rCodes: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(rCodes)
                }

                override fun onSuccess(response: ServerResponse<ResponseCodes>?) {
                    hideProgressDialog()
                    // Under the Invited filter, an answered coupon no longer matches, so it is
                    // removed by position. Otherwise it is updated in place: an "A" or "R" status
                    // also sets the description from the config messages, and any status hides the
                    // action buttons.
                    if (isFilterApplied && COUPON_STATUS_INVITED.equals(appliedFilter,true)) {
                        couponsList?.removeAt(couponPos)
                    } else {
                        if (ACCEPTED_STATUS.equals(status, true)) {
                            coupon.couponStatus = ACCEPTED_STATUS
                            coupon.couponStatusDesc = AppManager.getConfigManager().getMessages(activity, "11638")
                        } else if (DECLINED_STATUS.equals(status, true)) {
                            coupon.couponStatus = DECLINED_STATUS
                            coupon.couponStatusDesc = AppManager.getConfigManager().getMessages(activity, "11639")
                        }
                        coupon.showActionButtons = false
                        couponsList?.set(couponPos, coupon)
                    }
                    populateRecyclerView()
                }
            })
        }
    }

    override fun onDataSelected(dataSet: ConcurrentHashMap<String, Any>?) {
        // Only the "status" entry is read. A value that is not a KeyValuePair becomes null, which
        // handleFilterCallback ignores.
        val selectedData = dataSet?.get("status")
        handleFilterCallback(selectedData as? KeyValuePair)
    }



    companion object {

    const val Coupons_VC = "Coupons"
        private const val REQ_LISTS = "CouponStatusList"
        /**
         * Key given to the "Show All" entry by setKey. Every comparison with it ignores case.
         */
        private const val SHOW_ALL_FILTER_KEY = "Al"
        private const val SHOW_ALL_FILTER_VALUE= "Show All"
        private const val STATUS_LIST_CACHE_KEY = "couponsFilterData"
        private const val COUPONS_TERMS = "termsNCondition"
        private const val Coupons_FILTER_VC = "CouponFilter"
        /**
         * Under this filter, updateCouponStatus removes the answered coupon instead of updating
         * it.
         */
        private const val COUPON_STATUS_INVITED = "I"

     /**
      * Status codes sent to updateCouponStatus and written into the coupon after a successful
      * request.
      */
     const val ACCEPTED_STATUS ="A"
     const val DECLINED_STATUS ="R"
    }
}
