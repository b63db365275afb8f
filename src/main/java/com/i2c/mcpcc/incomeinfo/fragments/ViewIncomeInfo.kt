/*
 * Shows a card's stored income details and leads on to an edit step. On start it loads two
 * selector lists, nature of work and source of funds, from the cache manager or the server. It
 * then fetches the income fields for the current card, either at once or when the card picker
 * reports a card. The fetched groups are kept in the module container under INCOME_INFO.
 * setDataForDynamicScreen flattens them into widget shared data, turning occupation and employment
 * codes into display text through the selector maps; since lists and income info can arrive in
 * either order, each selector response and each REFRESH_UI return runs it again.
 */
package com.i2c.mcpcc.incomeinfo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.billpayment.response.MiscListOfDataResponse
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.incomeinfo.response.FetchIncomeResponse
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.network.api.IncomeInfoApi
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.response.ListResponse
import com.i2c.mcpcc.response.ProcGroup
import com.i2c.mcpcc.response.ProcOptFieldList
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Fragment whose state lives in its fields plus the module container's shared data, which other
 * steps also read and write.
 */
class ViewIncomeInfo : MCPBaseFragment() {

    private lateinit var editIncomeButton : ButtonWidget
    private lateinit var cardPkrPrntLyt : LinearLayout
    private lateinit var incomeInfoDynamicLayout : LinearLayout
    /**
     * Card whose income is shown; replaced on every card load or selection, and its reference
     * number is sent with the fetch and handed to the edit step.
     */
    private var currentCard  : CardDao? = null
    /**
     * True unless the prelogin info hides the picker; it also decides whether onCardLoad reacts at
     * all.
     */
    private var showCardPicker = false
    /**
     * Stays null until a non-empty nature-of-work list is read from the cache or the server.
     */
    private var natureOfWorkDataList: MutableList<KeyValuePair>? = null
    /**
     * Keyed by selector key; this map is what turns a stored mblOccupation code into display text.
     */
    private var natureOfWorkDataMap: MutableMap<String, KeyValuePair>? = null
    /**
     * Stays null until a non-empty source-of-funds list is read from the cache or the server.
     */
    private var srcOfFundsDataList: MutableList<KeyValuePair>? = null
    /**
     * Keyed by selector key; turns a stored mblEmploymentStatus code into display text.
     */
    private var srcOfFundsDataMap: MutableMap<String, KeyValuePair>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        vc_id = ViewIncomeInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.view_income_info_fragment, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // Must run before setupClickListeners, which touches lateinit views found here; the other
        // order throws UninitializedPropertyAccessException.
        initialize()
        setupClickListeners()

    }

    /**
     * Starts both selector loads between one show and one hide of the progress dialog.
     */
    private fun fetchSelectorData() {
        showProgressDialog()
        // NTR_WORK and SRC_FUNDS equal the two list keys, so each call takes its own branch of the
        // one-argument overload.
        fetchSelectorData(NTR_WORK)
        fetchSelectorData(SRC_FUNDS)
        hideProgressDialog()
    }

    private fun initialize() {


        // Selector loads start before any card is picked, so the maps may already be filled when
        // income info is flattened; a late list re-runs the flattening itself.
        fetchSelectorData()

        this.cardPkrPrntLyt = contentView.findViewById(R.id.cardBg)
        this.incomeInfoDynamicLayout = contentView.findViewById(R.id.incomeInfoDynamicView)
        this.contentView.findViewById<View>(R.id.incomeInfoContainer)
            .setPadding(0,0,0,BaseMethods.heightAdjustment("65", activity))

        this.editIncomeButton = this.contentView.findViewById<BaseWidgetView>(R.id.editIncomeBtn).widgetView as ButtonWidget

        this.currentCard = AppSession.getInstance().currentCard
        this.showCardPicker = true

        // Each level is checked for null and empty before the flag is compared.
        if (ServiceLocator.getInstance().preloginInfoResponse != null &&
            ServiceLocator.getInstance().preloginInfoResponse.hideCardPicker4Profile != null &&
            ServiceLocator.getInstance().preloginInfoResponse.hideCardPicker4Profile.isNotEmpty()) {
            // Compared ignoring case, so "y" hides the picker too; any other value keeps it.
            if ("Y".equals(ServiceLocator.getInstance().preloginInfoResponse.hideCardPicker4Profile ,true)) {
                this.showCardPicker = false
            }
        }

        // With the picker shown, the income fetch waits for onCardLoad or onCardSelected; with it
        // hidden, the fetch happens here, and a null card fetches nothing.
        if (this.showCardPicker) {
            CardVCUtil.loadCardView(currentCard, this.cardPkrPrntLyt, R.layout.vc_widget_card_picker, this, "CardPickerView")
        } else {
            if (this.currentCard != null) {
                fetchUserProfileInfo(this.currentCard!!.cardReferenceNo)
            }
        }


    }


    /**
     * Shared by card load and card selection: redraws the picker from the new card, then fetches
     * that card's income info.
     */
    private fun onCardChanged(cardDao: CardDao?) {
        this.currentCard = cardDao

        val diplayedCardMap = CardVCUtil.getCardViewData(cardDao)
        CardVCUtil.updateCardView(this.cardPkrPrntLyt, diplayedCardMap)

        if (this.currentCard != null) {
            fetchUserProfileInfo(this.currentCard!!.cardReferenceNo)
        }
    }

    /**
     * Does nothing while the picker is hidden, so a card load never repeats the direct fetch made
     * in initialize.
     */
    override fun onCardLoad(card: CardDao?) {
        if (this.showCardPicker) {
            super.onCardLoad(card)
            onCardChanged(card)
        }
    }

    override fun onCardSelected(cardDao: CardDao?) {
        super.onCardSelected(cardDao)
        onCardChanged(cardDao)
    }

    /**
     * Requests the income groups for one card reference under TASK_ID; a non-empty result is
     * stored and rendered, and the progress dialog is hidden on both success and error.
     */
    private fun fetchUserProfileInfo(cardReferenceNumber: String?) {

        val profileInfoServiceCall = AppManager.getServiceManager()
            .getService(IncomeInfoApi::class.java)
            .fetchIncomeInfo(cardReferenceNumber, TASK_ID)
        showProgressDialog()

        profileInfoServiceCall.enqueue(object : RetrofitCallback<ServerResponse<FetchIncomeResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(responseObject: ServerResponse<FetchIncomeResponse>?) {

                // An absent or empty list leaves the previous shared data and screen as they were.
                if (responseObject?.responsePayload?.listProcFieldsBean != null && responseObject.responsePayload?.listProcFieldsBean!!.isNotEmpty()) {

                    val listProcGroup : MutableList<ProcGroup>? = responseObject.responsePayload?.listProcFieldsBean
                    // Stored before rendering so selector callbacks and setMenuVisibility can
                    // render again from the same groups.
                    moduleContainerCallback.addSharedDataObj(INCOME_INFO,listProcGroup)
                    setDataForDynamicScreen(listProcGroup)
                }
                hideProgressDialog()


            }

        })
    }

     /**
      * Flattens the groups into one map keyed by field id, then publishes a fixed set of fields
      * into widget shared data under keys built from each field id, and finally builds the screen;
      * an empty or null list returns before anything is published.
      */
     private fun setDataForDynamicScreen(listProcGroup: List<ProcGroup>?) {

         if (listProcGroup == null || listProcGroup.isEmpty()) {
             return
         }

         // A field id repeated in a later group overwrites the earlier entry.
         val privateMap : MutableMap<String, ProcOptFieldList> = ConcurrentHashMap()
         // Ends as the last non-empty id among groups that have a field list: ids "A", "", "B"
         // leave "B".
         var procGroupId : String = ""

         for (procGroup in listProcGroup) {

             if (procGroup.procOptFieldList != null) {
                 if (procGroup.procGroupId != null && procGroup.procGroupId.isNotEmpty()) {
                     procGroupId = procGroup.procGroupId
                 }
                 if (procGroup.procOptFieldList != null && procGroup.procOptFieldList.isNotEmpty()) {
                     for (procOptFieldBean in procGroup.procOptFieldList) {
                         if (procOptFieldBean.procFieldId != null && procOptFieldBean.procFieldId.isNotEmpty()) {
                             if (procOptFieldBean.fieldValue != null && procOptFieldBean.fieldValue.isNotEmpty()) {
                                 // Only fields with a non-empty value keep the server's entry.
                                 privateMap[procOptFieldBean.procFieldId] = procOptFieldBean
                             } else {
                                 // A field with an empty value is replaced by a default-built
                                 // ProcOptFieldList, so the placeholder's own name and value, not
                                 // the server's, drive the checks below.
                                 privateMap[procOptFieldBean.procFieldId] = ProcOptFieldList()
                             }
                         }
                     }

                 }
             }
         }

         if (procGroupId.isNotEmpty()) {
             // Published only when some group had an id; otherwise any earlier value stays.
             moduleContainerCallback.addSharedDataObj(PROC_GROUP_ID,procGroupId)
         }

         var procOptFieldBean = privateMap["mblOccupation"]

         if (procOptFieldBean != null) {
             if (procOptFieldBean.fieldName != null && procOptFieldBean.fieldName.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("vmblOccupation", procOptFieldBean.fieldName)
             }
             // A code is resolved only once the nature-of-work map is filled; with no map, or a
             // code not in it, no mblOccupation key is set on this pass.
             if (procOptFieldBean.fieldValue != null && procOptFieldBean.fieldValue.isNotEmpty()) {
                 if (natureOfWorkDataMap != null && natureOfWorkDataMap!!.isNotEmpty()) {
                     val selectedKVPair : KeyValuePair? = this.natureOfWorkDataMap?.get(procOptFieldBean.fieldValue)

                     if (selectedKVPair != null) {
                         // A selection flagged for an "other" option takes its text from the
                         // separate mblOccupationOther field, which then fills both keys below.
                         if (selectedKVPair.isShowOtherOption) {

                             procOptFieldBean = privateMap["mblOccupationOther"]

                             if (procOptFieldBean != null) {
                                 baseModuleCallBack.addWidgetSharedData("emblOccupationOther",procOptFieldBean.fieldValue)
                                 baseModuleCallBack.addWidgetSharedData("mblOccupation",procOptFieldBean.fieldValue)
                             }

                         } else {
                             // A code "E" mapped to KeyValuePair("E", "Employed") without the flag
                             // sets mblOccupation to "Employed".
                             baseModuleCallBack.addWidgetSharedData("mblOccupation",selectedKVPair.value)
                         }

                         // Set whichever branch ran, always to the selector's display value.
                         baseModuleCallBack.addWidgetSharedData("emblOccupation",selectedKVPair.value)
                     }

                 }

             } else {
                 // An empty stored value shows the NOT_AVAILABLE text rather than a blank.
                 baseModuleCallBack.addWidgetSharedData("mblOccupation", NOT_AVAILABLE)
             }



         }

         // Same scheme as occupation, resolved through the source-of-funds map and its own "other"
         // field.
         procOptFieldBean = privateMap["mblEmploymentStatus"]

         if (procOptFieldBean != null) {
             if (procOptFieldBean.fieldName != null && procOptFieldBean.fieldName.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("vmblEmploymentStatus", procOptFieldBean.fieldName)
             }
             if (procOptFieldBean.fieldValue != null && procOptFieldBean.fieldValue.isNotEmpty()) {
                 // With no source-of-funds map yet, nothing is set here; a later selector response
                 // runs this again.
                 if (srcOfFundsDataMap != null && srcOfFundsDataMap!!.isNotEmpty()) {
                     val selectedKVPair : KeyValuePair? = this.srcOfFundsDataMap?.get(procOptFieldBean.fieldValue)

                     if (selectedKVPair != null) {
                         if (selectedKVPair.isShowOtherOption) {

                             procOptFieldBean = privateMap["mblEmploymentStatusOther"]

                             if (procOptFieldBean != null) {
                                 baseModuleCallBack.addWidgetSharedData("emblEmploymentStatusOther",procOptFieldBean.fieldValue)
                                 baseModuleCallBack.addWidgetSharedData("mblEmploymentStatus",procOptFieldBean.fieldValue)
                             }

                         } else {
                             baseModuleCallBack.addWidgetSharedData("mblEmploymentStatus",selectedKVPair.value)
                         }

                         baseModuleCallBack.addWidgetSharedData("emblEmploymentStatus",selectedKVPair.value)
                     }

                 }

             } else {
                 baseModuleCallBack.addWidgetSharedData("mblEmploymentStatus", NOT_AVAILABLE)
             }


         }

         // Annual income and legal business name are free text, so their values are published
         // without any selector lookup.
         procOptFieldBean = privateMap[ANUAL_INCOME]

         if (procOptFieldBean != null) {
             if (procOptFieldBean.fieldName != null && procOptFieldBean.fieldName.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("vmblAnnualIncome", procOptFieldBean.fieldName)
             }
             if (procOptFieldBean.fieldValue != null && procOptFieldBean.fieldValue.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("mblAnnualIncome", procOptFieldBean.fieldValue)
             } else {
                 baseModuleCallBack.addWidgetSharedData("mblAnnualIncome", NOT_AVAILABLE)
             }

             // Gets the raw stored value even when empty or null, while mblAnnualIncome above got
             // NOT_AVAILABLE.
             baseModuleCallBack.addWidgetSharedData("emblAnnualIncome", procOptFieldBean.fieldValue)


         }

         procOptFieldBean = privateMap[LEGAL_BUSINESS]

         if (procOptFieldBean != null) {
             if (procOptFieldBean.fieldName != null && procOptFieldBean.fieldName.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("vmblLegalBusinessName", procOptFieldBean.fieldName)
             }
             if (procOptFieldBean.fieldValue != null && procOptFieldBean.fieldValue.isNotEmpty()) {
                 baseModuleCallBack.addWidgetSharedData("mblLegalBusinessName", procOptFieldBean.fieldValue)
             } else {
                 baseModuleCallBack.addWidgetSharedData("mblLegalBusinessName", NOT_AVAILABLE)
             }

             // Same split as annual income: the raw value here, NOT_AVAILABLE above when empty.
             baseModuleCallBack.addWidgetSharedData("emblLegalBusinessName", procOptFieldBean.fieldValue)


         }


         // Runs only after every shared value above has been set.
         initializeFLVerifyScreen(this.incomeInfoDynamicLayout, true, 1)

    }

    private fun setupClickListeners() {

        // Tapping the card area reopens the picker with the current card and "showAllCards".
        this.cardPkrPrntLyt.setOnClickListener {
            openCardPicker(this.currentCard, null,
                "showAllCards", "")
        }

        this.editIncomeButton.setOnClickListener {

            // Stored before goNext; with no current card the stored value is null.
            moduleContainerCallback.addData(CARD_REFERENCE_NO, this.currentCard?.cardReferenceNo)
            moduleContainerCallback.goNext()

        }
    }


    /**
     * Reads one selector list from the cache, or requests it from the server and caches the
     * result, then renders the income info again.
     */
    private fun fetchSelectorData(selectorTyp: String) {

        if (selectorTyp.equals(NTR_WORK_SELECTOR_LIST_KEY, ignoreCase = true)) {

            // A cache hit needs both the list and the map to be present and non-empty; anything
            // less falls through to the network.
            if (AppManager.getCacheManager().selectorDataSets[NTR_WORK_SELECTOR_LIST_KEY] != null) {
                if ((AppManager.getCacheManager().selectorDataSets[NTR_WORK_SELECTOR_LIST_KEY] as? List<*>)?.isNotEmpty() == true) {
                    if (AppManager.getCacheManager().selectorDataMap[NTR_WORK_SELECTOR_MAP_KEY] != null) {
                        if ((AppManager.getCacheManager().selectorDataMap[NTR_WORK_SELECTOR_MAP_KEY] as? Map<*, *>)?.isNotEmpty() == true) {
                            this.natureOfWorkDataList = AppManager.getCacheManager().selectorDataSets[NTR_WORK_SELECTOR_LIST_KEY] as? MutableList<KeyValuePair>
                            this.natureOfWorkDataMap = AppManager.getCacheManager().selectorDataMap[NTR_WORK_SELECTOR_MAP_KEY] as? MutableMap<String, KeyValuePair>

                            // The cached path returns without re-rendering; only the network path
                            // below calls setDataForDynamicScreen.
                            return
                        }
                    }
                }

            }

        } else if (selectorTyp.equals(SRC_FUNDS_SELECTOR_LIST_KEY, ignoreCase = true)) {
            // Same cache test for source of funds, with extra null checks on the cache collections
            // themselves.
            if (AppManager.getCacheManager().selectorDataSets != null) {
                if (AppManager.getCacheManager().selectorDataSets[SRC_FUNDS_SELECTOR_LIST_KEY] != null) {

                    if ( (AppManager.getCacheManager().selectorDataSets[SRC_FUNDS_SELECTOR_LIST_KEY] as List<*>).isNotEmpty()) {

                        if (AppManager.getCacheManager().selectorDataMap != null) {
                            if (AppManager.getCacheManager().selectorDataMap[SRC_FUNDS_SELECTOR_MAP_KEY] != null) {

                                if ((AppManager.getCacheManager().selectorDataMap[SRC_FUNDS_SELECTOR_MAP_KEY] as Map<*, *>).isNotEmpty()) {
                                    this.srcOfFundsDataList = AppManager.getCacheManager().selectorDataSets[SRC_FUNDS_SELECTOR_LIST_KEY] as? MutableList<KeyValuePair>
                                    this.srcOfFundsDataMap = AppManager.getCacheManager().selectorDataMap[SRC_FUNDS_SELECTOR_MAP_KEY] as? MutableMap<String, KeyValuePair>

                                    return
                                }
                            }
                        }
                    }

                }
            }

        }

        // The selector type is sent exactly as passed in.
        val fetchSelectorService = AppManager.getServiceManager()
            .getService(IncomeInfoApi::class.java)
            .fetchMiscListOfData(selectorTyp)

        fetchSelectorService.enqueue(object : RetrofitCallback<ServerResponse<MiscListOfDataResponse>>(activity) {
            // On error the fields keep any earlier values and only the dialog is hidden.
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(response: ServerResponse<MiscListOfDataResponse>?) {

                // The branch is picked by which list the payload carries, not by selectorTyp; if
                // both lists are non-empty only nature of work is handled.
                if (response?.responsePayload != null && response.responsePayload?.natureOfWorkList != null && response.responsePayload?.natureOfWorkList!!.isNotEmpty()) {
                    natureOfWorkDataList = ArrayList()
                    natureOfWorkDataMap = ConcurrentHashMap()

                    val miscListOfDataResponse : MiscListOfDataResponse? = response.responsePayload
                    val listResponseList : MutableList<ListResponse?> ? = miscListOfDataResponse?.natureOfWorkList

                    if (listResponseList != null && listResponseList.isNotEmpty()) {
                        for (listResponse in listResponseList) {
                            // Entries with a null or empty key or value are dropped; a repeated
                            // key keeps both list entries, but the map keeps only the later pair.
                            if (listResponse != null && listResponse.key != null && listResponse.key.isNotEmpty() &&
                                listResponse.value != null && listResponse.value.isNotEmpty()) {
                                val kvPair : KeyValuePair = KeyValuePair(listResponse.key, listResponse.value)
                                kvPair.isShowOtherOption = listResponse.showOtherOption
                                natureOfWorkDataList?.add(kvPair)
                                kvPair.let {
                                    natureOfWorkDataMap?.put(listResponse.key, it)
                                }


                            }
                        }
                    }

                    // Cached so the next load takes the early-return path in the branches above.
                    AppManager.getCacheManager().addSelectorDataSets(NTR_WORK_SELECTOR_LIST_KEY,natureOfWorkDataList)
                    AppManager.getCacheManager().addSelectorDataMap(NTR_WORK_SELECTOR_MAP_KEY,natureOfWorkDataMap)

                } else if (response?.responsePayload != null && response.responsePayload?.sourceOfFundsList != null && response.responsePayload?.sourceOfFundsList!!.isNotEmpty() ) {
                    srcOfFundsDataList = ArrayList()
                    srcOfFundsDataMap = ConcurrentHashMap()

                    val miscListOfDataResponse : MiscListOfDataResponse? = response.responsePayload
                    val listResponseList : MutableList<ListResponse?> ? = miscListOfDataResponse?.sourceOfFundsList

                    if (listResponseList != null && listResponseList.isNotEmpty()) {
                        for (listResponse in listResponseList) {
                            if (listResponse != null && listResponse.key != null && listResponse.key.isNotEmpty() &&
                                listResponse.value != null && listResponse.value.isNotEmpty()) {
                                val kvPair : KeyValuePair = KeyValuePair(listResponse.key, listResponse.value)
                                kvPair.isShowOtherOption = listResponse.showOtherOption
                                srcOfFundsDataMap?.put(listResponse.key, kvPair)
                                srcOfFundsDataList?.add(kvPair)
                            }
                        }
                    }


                    // Cached the same way as nature of work, so the next load skips the server.
                    AppManager.getCacheManager().addSelectorDataMap(SRC_FUNDS_SELECTOR_MAP_KEY, srcOfFundsDataMap)
                    AppManager.getCacheManager().addSelectorDataSets(SRC_FUNDS_SELECTOR_LIST_KEY,srcOfFundsDataList)
                }
                // A list that arrives after the income info resolves its codes now.
                setDataForDynamicScreen(moduleContainerCallback.getSharedObjData(INCOME_INFO) as? List<ProcGroup>)
            }

        })

    }

    /**
     * Fires when this page becomes the visible one in its container.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {

            // Re-renders only when income info was stored and another step set REFRESH_UI to "Y".
            if (moduleContainerCallback.getSharedObjData(INCOME_INFO) != null && "Y".equals(moduleContainerCallback.getData(REFRESH_UI),true)) {
                val listProcGroup : List<ProcGroup>? = moduleContainerCallback.getSharedObjData(INCOME_INFO) as? List<ProcGroup>
                setDataForDynamicScreen(listProcGroup)
                // Reset to "N" so one refresh request causes one re-render.
                moduleContainerCallback.addData(REFRESH_UI, "N")
            }

            // Runs on every visible switch, refresh or not.
            moduleContainerCallback.updateParentNavigation(context, ViewIncomeInfo::class.java.simpleName)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    companion object {
        /**
         * Task id sent with each income info request.
         */
        const val TASK_ID : String = "m_IncomeInfo"
        /**
         * Public keys into the module container, shared with the other steps.
         */
        const val INCOME_INFO : String = "incomeInfo"
        const val REFRESH_UI : String = "refreshUI"
        /**
         * Keys in the cache manager; the two list keys double as the selector types sent to the
         * server.
         */
        private const val NTR_WORK_SELECTOR_LIST_KEY : String = "NatureOfWorkList"
        private const val NTR_WORK_SELECTOR_MAP_KEY : String = "NatureOfWorkMap"
        private const val SRC_FUNDS_SELECTOR_LIST_KEY : String = "SourceOfFundsList"
        private const val SRC_FUNDS_SELECTOR_MAP_KEY : String = "SourceOfFundsMap"
        /**
         * Shown in place of an empty stored value.
         */
        private const val NOT_AVAILABLE : String = "Not Available"
        const val PROC_GROUP_ID : String = "procGroupId"
        const val CARD_REFERENCE_NO : String = "cardReferenceNo"


        /**
         * Field ids looked up in the flattened map.
         */
        private const val ANUAL_INCOME = "mblAnnualIncome"
        private const val LEGAL_BUSINESS = "mblLegalBusinessName"

        /**
         * Equal to the list keys, so fetchSelectorData matches its branches with them.
         */
        private const val NTR_WORK = "NatureOfWorkList"
        private const val SRC_FUNDS = "SourceOfFundsList"



    }
}
