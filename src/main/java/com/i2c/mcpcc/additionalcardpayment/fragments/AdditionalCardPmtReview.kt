/*
 * Shows a review screen for payments to several additional cards and submits them together as one
 * bulk payment. When the fragment becomes visible, setMenuVisibility copies the selected card,
 * primary card reference, terms flag, terms document and review list from the module container's
 * shared data into fields. The Continue button later reads those fields in makeBulkPayments, which
 * flattens each complete entry into indexed form keys. A successful response starts a card-list
 * refresh, and onRefreshSuccess then moves the container to its next step. The terms toggle
 * enables or disables Continue, and the terms HTML widget reports taps back through onDataFetched.
 */
package com.i2c.mcpcc.additionalcardpayment.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.additionalcardpayment.adapters.CardReviewAdapter
import com.i2c.mcpcc.additionalcardpayment.request.MakePaymentRequestInfo
import com.i2c.mcpcc.base.BaseModel
import com.i2c.mcpcc.network.service.BulkPaymentService
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.model.TermsConditionResponse
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.response.RefreshCardListResponse
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.model.KeyValuePair
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.selector.callback.DataFetcherCallback
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.HTMLWidget
import com.i2c.mobile.base.widget.ToggleBtnWgt
import retrofit2.Call
import java.util.concurrent.ConcurrentHashMap

class AdditionalCardPmtReview : MCPBaseFragment(), DataFetcherCallback {
    /**
     * Set only in initDataForHTML; onDataFetched does nothing while this is null.
     */
    private var termsAndConditionHTMLData: String? = null
    /**
     * Holds a single "a-HTML" entry with the terms document; it is passed to the HTML widget and
     * read back in onDataFetched.
     */
    private var termDataArray: Map<String, Any?>? = null
    private lateinit var termsHtmlWgt: HTMLWidget
    private lateinit var lnrTerms: LinearLayout
    private lateinit var tglTerms: ToggleBtnWgt
    private lateinit var contBtn: ButtonWidget
    private lateinit var cancelBtn: ButtonWidget
    private lateinit var recyclerView: EndlessRecyclerView
    private lateinit var scrollView: NestedScrollView
    private var currentCard: CardDao? = null
    private var makePaymentRequestInfoList: List<MakePaymentRequestInfo>? = null
    private var primaryCardRefNo: String? = null
    /**
     * Copied from shared data as a String; "Y", in any case, shows the terms block, and the value
     * is also sent with the bulk payment call.
     */
    private var showTermConditionsBulkPmt: String? = null

    /**
     * Each request key is MAKE_PAYMENT_REQ_INFO + index + a suffix, so entry 2 yields
     * "bulkPaymentReqInfo.makePaymentRequestInfos[2].cardReferenceNo".
     */
    companion object {
        private const val MAKE_PAYMENT_REQ_INFO = "bulkPaymentReqInfo.makePaymentRequestInfos["
        private const val CARD_REF_NO = "].cardReferenceNo"
        private const val VARIABLE_AMOUNT = "].variableAmount"
        private const val ACH_ACCOUNT_NO = "].achAccountNo"
        private const val PAYMENT_TYPE = "].paymentType"
        private const val BULK_PAYMENT_DATE = "].bulkPaymentDate"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_add_crd_pmt_review, container, false)
        return contentView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate so the base fragment already sees this class's
        // simple name during its own creation.
        vc_id = this.javaClass.simpleName
        super.onCreate(savedInstanceState)
    }

    private fun initView() {
        tglTerms = contentView.findViewById<BaseWidgetView>(R.id.tcToggleBtn).widgetView as ToggleBtnWgt
        lnrTerms = contentView.findViewById(R.id.lnrTerms)
        termsHtmlWgt = contentView.findViewById<BaseWidgetView>(R.id.tcHTML).widgetView as HTMLWidget
        recyclerView = contentView.findViewById(R.id.rvAddCards)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        scrollView = contentView.findViewById(R.id.addCardPmtScrollView)
        contBtn = contentView.findViewById<BaseWidgetView>(R.id.addCardPmtContBtn).widgetView as ButtonWidget
        // Continue starts disabled; only the terms toggle listener turns it on.
        contBtn.setEnable(false)
        cancelBtn = contentView.findViewById<BaseWidgetView>(R.id.addCardPmtCancelBtn).widgetView as ButtonWidget
    }

    private fun setListeners() {
        tglTerms.setStateChangeListener {
            // Switching the toggle on sets state 0 and enables Continue; switching it off sets -1
            // and disables it.
            contBtn.setButtonState(if (it) 0 else -1)
            contBtn.setEnable(it)
        }
        contBtn.setTouchListener { makeBulkPayments() }
        // Cancel returns to the back-stack module registered as "m_CrMakePayment".
        cancelBtn.setTouchListener { jumpToBackStackModule("m_CrMakePayment") }
    }

    private fun makeBulkPayments() {
        // Both values come from setMenuVisibility; without a review list or primary card
        // reference, no request is sent.
        if (makePaymentRequestInfoList.isNullOrEmpty() ||
            BaseMethods.isNullOrEmptyString(primaryCardRefNo)
        )
            return
        val bulkPaymentService = AppManager.getServiceManager().getService(
            BulkPaymentService::class.java
        )
        // Only entries with card, account, payment type and date are sent
        val map: ConcurrentHashMap<String, String?> = ConcurrentHashMap()
        // The index is the entry's list position, so a skipped entry leaves a gap: if entry 1 is
        // incomplete, only keys [0] and [2] are sent.
        var i = 0
        while (i < makePaymentRequestInfoList!!.size) {
            if (!BaseMethods.isNullOrEmptyString(makePaymentRequestInfoList!![i].cardReferenceNo)
                && !BaseMethods.isNullOrEmptyString(makePaymentRequestInfoList!![i].achAccountNo)
                && !BaseMethods.isNullOrEmptyString(makePaymentRequestInfoList!![i].paymentType)
                && !BaseMethods.isNullOrEmptyString(makePaymentRequestInfoList!![i].bulkPaymentDate)
            ) {
                map[MAKE_PAYMENT_REQ_INFO + i + CARD_REF_NO] =
                    makePaymentRequestInfoList!![i].cardReferenceNo
                // Amount is optional; when it is empty, the variableAmount key is simply left out
                // for that entry.
                if (!BaseMethods.isNullOrEmptyString(makePaymentRequestInfoList!![i].amount)) {
                    map[MAKE_PAYMENT_REQ_INFO + i + VARIABLE_AMOUNT] =
                        makePaymentRequestInfoList!![i].amount
                }
                map[MAKE_PAYMENT_REQ_INFO + i + ACH_ACCOUNT_NO] =
                    makePaymentRequestInfoList!![i].achAccountNo
                map[MAKE_PAYMENT_REQ_INFO + i + PAYMENT_TYPE] =
                    makePaymentRequestInfoList!![i].paymentType
                map[MAKE_PAYMENT_REQ_INFO + i + BULK_PAYMENT_DATE] =
                    makePaymentRequestInfoList!![i].bulkPaymentDate
            }
            i++
        }
        val call: Call<ServerResponse<BaseModel>> =
            bulkPaymentService.makeBulkPayment(primaryCardRefNo, map, showTermConditionsBulkPmt)
        // The progress dialog is hidden explicitly only in onError; the success path continues
        // into a card-list refresh instead.
        showProgressDialog()
        call.enqueue(object : RetrofitCallback<ServerResponse<BaseModel>?>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            // The response body is not inspected; any success goes on to refresh the card list.
            override fun onSuccess(serverResponse: ServerResponse<BaseModel>?) {
                refreshCardList()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * All screen data is reloaded each time the fragment becomes visible, so values left by
     * earlier screens in shared data take effect here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                AdditionalCardPmtReview::class.java.simpleName
            )
            // A non-CardDao value is ignored and leaves currentCard as it was.
            if (moduleContainerCallback.getSharedObjData("selectedCard") != null) {
                if (moduleContainerCallback.getSharedObjData("selectedCard") is CardDao) {
                    currentCard =
                        moduleContainerCallback.getSharedObjData("selectedCard") as CardDao
                    CardVCUtil.loadCardView(
                        currentCard,
                        contentView.findViewById(R.id.cardBg),
                        R.layout.card_info_balance_view,
                        this,
                        "CardInfoBalanceView"
                    )
                }
            }

            if (moduleContainerCallback.getSharedObjData("primaryCardRefNo") != null) {
                if (moduleContainerCallback.getSharedObjData("primaryCardRefNo") is String) {
                    primaryCardRefNo =
                        moduleContainerCallback.getSharedObjData("primaryCardRefNo") as String
                }
            }

            if (moduleContainerCallback.getSharedObjData("shwTrmCndtionsBulkPmt") != null) {
                if (moduleContainerCallback.getSharedObjData("shwTrmCndtionsBulkPmt") is String) {
                    showTermConditionsBulkPmt =
                        moduleContainerCallback.getSharedObjData("shwTrmCndtionsBulkPmt") as String
                }
            }

            // Terms are shown only when a TermsConditionResponse is stored and the flag is "Y";
            // otherwise the block is hidden.
            if (moduleContainerCallback.getSharedObjData("termsAndConditionInfo") != null &&
                moduleContainerCallback.getSharedObjData("termsAndConditionInfo") is TermsConditionResponse &&
                !BaseMethods.isNullOrEmptyString(showTermConditionsBulkPmt) &&
                "Y".equals(showTermConditionsBulkPmt, ignoreCase = true)
            ) {
                initDataForHTML(moduleContainerCallback.getSharedObjData("termsAndConditionInfo") as TermsConditionResponse)
                showToggleButton()
            } else {
                hideToggleButton()
            }

            // The list is cast without a type check, and a fresh adapter replaces the old one each
            // time, followed by a scroll back to the top.
            if (moduleContainerCallback.getSharedObjData("additionalCardReviewList") != null) {
                makePaymentRequestInfoList =
                    moduleContainerCallback.getSharedObjData(
                        "additionalCardReviewList"
                    ) as List<MakePaymentRequestInfo>
                val cardReviewAdapter =
                    CardReviewAdapter(activity, makePaymentRequestInfoList)
                recyclerView.adapter = cardReviewAdapter
                scrollView.scrollTo(0, 0)
            }
        }
    }

    /**
     * Hides the terms block and sets the toggle state to true.
     */
    private fun hideToggleButton() {
        lnrTerms.visibility = View.GONE
        tglTerms.setState(true)
    }

    /**
     * Shows the terms block and resets the toggle to false, so the user must switch it on again.
     */
    private fun showToggleButton() {
        lnrTerms.visibility = View.VISIBLE
        tglTerms.setState(false)
    }

    /**
     * Does nothing when the response or its fileData is null, which leaves both
     * termsAndConditionHTMLData and termDataArray as they were.
     */
    private fun initDataForHTML(termsConditionResponse: TermsConditionResponse?) {
        if (termsConditionResponse != null && termsConditionResponse.fileData != null) {
            termsAndConditionHTMLData = termsConditionResponse.fileData
            termDataArray =
                HashMap()
            (termDataArray as HashMap<String, Any?>)["a-HTML"] = termsAndConditionHTMLData
            // Passing this fragment as the callback means widget taps arrive in onDataFetched.
            termsHtmlWgt.initData(termDataArray, this)
        }
    }

    /**
     * Opens the terms in a file-viewer module container that is added on top of this fragment.
     */
    override fun onDataFetched(dataSet: MutableList<out KeyValuePair>) {
        if (termsAndConditionHTMLData != null) {
            dashboardMenuItem.webViewTaskId = "m_FileViewer"
            val moduleContainer =
                BaseMethods.getWebViewActivity(activity, dashboardMenuItem) as ModuleContainer
            // Only the first pair is read. A URL becomes the menu URL; any other value is matched
            // as a substring of the keys in termDataArray.
            val result = dataSet[0].value
            if (Methods.isUrl(result)) {
                dashboardMenuItem.menuUrl = result
            } else {
                if (termDataArray != null) {
                    for (set in termDataArray!!.entries) {
                        // For example, a result of "HTML" matches the key "a-HTML", so the stored
                        // document is passed to the viewer under "HTML".
                        if (set.key.contains(result!!)) moduleContainer.addData(
                            "HTML",
                            termDataArray!!["a-HTML"] as String?
                        )
                    }
                }
            }
            // The viewer title is the message looked up under id "11427".
            moduleContainer.addData("TITLE", BaseMethods.getMessages(getActivity(), "11427"))
            moduleContainer.setDashboardMenuItem(dashboardMenuItem)
            addFragmentOnTop(moduleContainer)
        }
    }

    /**
     * After the refresh that follows a successful bulk payment, the module container advances to
     * its next screen.
     */
    override fun onRefreshSuccess(ccCardsListServerResponse: ServerResponse<RefreshCardListResponse?>) {
        super.onRefreshSuccess(ccCardsListServerResponse)
        moduleContainerCallback.goNext()
    }
}
