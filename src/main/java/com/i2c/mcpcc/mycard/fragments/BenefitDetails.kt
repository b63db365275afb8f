/*
 * Shows the benefit recipients of the card that the module container shares under "CardDao".
 * onActivityCreated binds the views and, only when that card is present, fills in the recipient
 * name, the card view and then the recipient list. The list comes from BenefitService by card
 * reference number. A failed call, or an empty or missing list, hides the list and shows the error
 * wrapper instead.
 */
package com.i2c.mcpcc.mycard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.mycard.adapters.BenefitDetailsAdaptor
import com.i2c.mcpcc.mycard.response.BenefitDetailResponse
import com.i2c.mcpcc.networking.api.BenefitService
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.vcwidget.CardVCUtil
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class BenefitDetails : MCPBaseFragment() {
    /**
     * Null when the container holds no CardDao under "CardDao", in which case no data is loaded.
     */
    private var currentCard: CardDao? = null

    private var benefitRecipientName: LabelWidget? = null
    private lateinit var benefitDetailRecyclerView: RecyclerView
    private lateinit var benefitDetailErrorWrapper: LinearLayout
    private lateinit var cardContainer: LinearLayout

    /**
     * Joins first and last name with a single space, skipping whichever is null or empty. For
     * example, first "Ana" and last null gives "Ana", and both empty give "". Requires currentCard
     * to be non-null.
     */
    private fun fetchFullName(): String {
        var recipientName = ""
        if (!currentCard!!.firstName.isNullOrEmpty()) {
            recipientName = "${currentCard!!.firstName}"
        }
        if (!currentCard!!.lastName.isNullOrEmpty()) {
            recipientName = if (recipientName.isEmpty()) "${currentCard!!.lastName}" else "$recipientName ${currentCard!!.lastName}"
        }

        return recipientName
    }

    /**
     * Shows progress first; both the failure and the success paths hide it.
     */
    private fun fetchRecipientDetails() {
        showProgressDialog()
        val benefitService = ServiceLocator.getServiceManager().getService(BenefitService::class.java)
        benefitService.getRecipientDetails(currentCard!!.cardReferenceNo).enqueue(object :
            RetrofitCallback<ServerResponse<BenefitDetailResponse>?>(activity) {
            override fun showFailureError(responseCode: ResponseCodes) {
                showErrorRecipientDetailView()
                hideProgressDialog()
            }

            override fun onSuccess(benefitDetails: ServerResponse<BenefitDetailResponse>?) {
                hideProgressDialog()
                val arrayListBenefitDetail =
                    benefitDetails?.responsePayload?.listBenefitRecipientDetail
                // A null payload and an empty list both end in the error view rather than an empty
                // list.
                if (!arrayListBenefitDetail.isNullOrEmpty()) {
                    val adapterBenefitDetails =
                        BenefitDetailsAdaptor(
                            activity,
                            arrayListBenefitDetail,
                            currentCard,
                            appWidgetsProperties
                        )
                    benefitDetailRecyclerView.layoutManager = LinearLayoutManager(activity)
                    benefitDetailRecyclerView.setHasFixedSize(true)
                    benefitDetailRecyclerView.adapter = adapterBenefitDetails
                } else {
                    showErrorRecipientDetailView()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = BenefitDetails::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        currentCard = ServiceLocator.getInstance().currentCard
        // This overwrites the ServiceLocator value, so the shared "CardDao" object decides the
        // card, and a missing or non-CardDao value leaves it null.
        currentCard = moduleContainerCallback?.getSharedObjData("CardDao") as? CardDao
        // initView runs before setView because setView and the network callbacks use the lateinit
        // views it assigns.
        initView()
        if (currentCard != null) {
            setView()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(
            R.layout.fragment_benefit_details,
            container,
            false
        )

        return contentView
    }

    /**
     * Looks up the views in contentView, so it needs onCreateView to have run. The name label is
     * unwrapped from its BaseWidgetView and stays null if the view or widget type does not match.
     */
    private fun initView() {
        benefitRecipientName = (contentView.findViewById<View>(R.id.benefitRecipientName) as? BaseWidgetView)?.widgetView as? LabelWidget
        benefitDetailRecyclerView = contentView.findViewById<RecyclerView>(R.id.benefitDetailRecyclerView)
        benefitDetailErrorWrapper = contentView.findViewById<LinearLayout>(R.id.benefitDetailErrorWrapper)
        cardContainer = contentView.findViewById<LinearLayout>(R.id.cardBg)
    }

    /**
     * Uses the card's benefitRecipientName when it is non-empty, and otherwise the built full
     * name. Then it loads the card view into cardContainer and starts the recipient fetch. Throws
     * if the name label widget was not found.
     */
    private fun setView() {
        val recipientName: String
        if (!currentCard!!.benefitRecipientName.isNullOrEmpty()) {
            recipientName = currentCard!!.benefitRecipientName!!
        } else {
            recipientName = fetchFullName()
            benefitRecipientName!!.setText(recipientName)
        }
        benefitRecipientName!!.setText(recipientName)
        CardVCUtil.loadCardView(
            currentCard,
            cardContainer,
            R.layout.card_info_balance_view,
            this,
            "CardInfoBalanceView"
        )
        fetchRecipientDetails()
    }

    private fun showErrorRecipientDetailView() {
        benefitDetailErrorWrapper.visibility = View.VISIBLE
        benefitDetailRecyclerView.visibility = View.GONE
    }

    /**
     * Updates the parent's navigation with this screen's id each time the screen becomes visible.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                context,
                BenefitDetails::class.java.simpleName
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
