/*
 * Shows a list of customer profiles taken from the shared object "customers", and when the list
 * reports a tap, requests a service fee, stores the data the next confirmation step reads and
 * moves forward. The views are inflated in onCreateView and bound in onActivityCreated.
 * setMenuVisibility then runs each time the page becomes visible: it reads the selected card into
 * currentCard and may rebuild the adapter. A tap goes from adapterItemClicked to
 * fetchFeeAndShowCustomerScreen, then setupVerificationScreen, then goNext. currentCard is shared
 * by these steps, so it has to be set by a visible pass before a tap.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.services.sendmoney.SendMoneyApi
import com.i2c.mcpcc.sendmoney.adapter.CustomerProfileAdapter
import com.i2c.mcpcc.sendmoney.response.ServiceFeeResponse
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class SendMoneyCustomerList : MCPBaseFragment() {

    /**
     * Bound in initialize; touching it before onActivityCreated throws, because it is lateinit.
     */
    private lateinit var recyclerView: EndlessRecyclerView
    private var btnCancel: ButtonWidget? = null
    /**
     * Filled only from the "selectedCard" shared object in setMenuVisibility; it stays null or
     * keeps its old value when that object is not a CardDao.
     */
    private var currentCard: CardDao? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_social_media_contacts, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setClickListeners()
    }



    private fun initialize() {
        recyclerView = contentView.findViewById(R.id.rvContacts)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val btnCanceln = contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView
        btnCancel = btnCanceln?.widgetView as? ButtonWidget
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Runs each time the page becomes visible, not only once, so the card and list are read
        // again on every return to this page.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, this.javaClass.simpleName)

            //Get current selected card
            val card = moduleContainerCallback.getSharedObjData("selectedCard")
            if (card is CardDao) {
                currentCard = card
            }

            // The adapter is rebuilt only when "confirmationBackPress" is exactly false; a true,
            // missing or non-Boolean value keeps the current adapter, but the list still scrolls
            // to the top.
            if (moduleContainerCallback.getSharedObjData("customers") != null) {
                val isBackFromConfirmation = moduleContainerCallback.getSharedObjData(
                        "confirmationBackPress"
                ) as? Boolean?
                if (isBackFromConfirmation == false) {
                    val adapter = CustomerProfileAdapter(
                            activity, moduleContainerCallback.getSharedObjData("customers") as? List<*>,
                            appWidgetsProperties, this
                    )
                    recyclerView.adapter = adapter
                    // Hides the progress dialog once the new list has laid out, then removes
                    // itself so it runs only once per adapter swap.
                    recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            hideProgressDialog()
                            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
                recyclerView.scrollToPosition(0)
            }
        }
    }

    //region Utility functions

    private fun fetchFeeAndShowCustomerScreen() {
        // currentCard may be null here, in which case the request carries no card program id.
        val serviceCall =  AppManager.getServiceManager().getService(SendMoneyApi::class.java).serviceFee("m_SendMoney",currentCard?.cardProgramId)
        showProgressDialog()
        serviceCall.enqueue(object : RetrofitCallback<ServerResponse<ServiceFeeResponse>>(activity){
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(response: ServerResponse<ServiceFeeResponse>?) {
                val fee = response?.responsePayload?.serviceFee
                // The screen advances only on a non-empty fee; on an empty or missing fee the user
                // stays on the list and only the dialog is closed.
                if(fee!= null && fee.isNotEmpty()){
                    setupVerificationScreen(fee)
                    moduleContainerCallback.goNext()
                }
                // Runs in both branches, so the dialog opened before enqueue is always closed
                // after a successful response.
                hideProgressDialog()
            }

        })
    }


    private fun setupVerificationScreen(fee: String?) {
        // Builds "fromCard" as holder name, masked number and currency, each separated by a space;
        // an empty or missing holder name becomes a single space so the layout keeps its leading
        // gap.
        baseModuleCallBack.addWidgetSharedData(
                "fromCard",
                (if (currentCard?.cardHolderName.isNullOrEmpty()) " " else currentCard?.cardHolderName) +
                (" " + currentCard?.maskedCardNo) + (" " + currentCard?.currencyCode))
        // recipient depends on the send mode
        if ("M".equals(SendMoney.selectedSendMoneyOption, true) || "E".equals(SendMoney.selectedSendMoneyOption,true))
            // Options M and E (case-insensitive) take the recipient from the container data
            // "sendMoneyContact"; any option other than M, E or F leaves "toContact" unset.
            baseModuleCallBack.addWidgetSharedData("toContact",moduleContainerCallback.getData("sendMoneyContact"))
        else if ("F".equals(SendMoney.selectedSendMoneyOption, true))
            // Option F builds the recipient from the selected social media contact as "first
            // last".
            baseModuleCallBack.addWidgetSharedData("toContact",
                    (SendMoney.selectedSocialMediaContact?.firstName + " " + SendMoney.selectedSocialMediaContact?.lastName))
        baseModuleCallBack.addWidgetSharedData("amount", moduleContainerCallback.getData("sendReceiveMoney.amount"))
        // Stays null unless both fee and stored amount exist, for example amount "100" and fee
        // "2.5" give 102.5.
        var debitAmount: Double? = null
        if (fee != null) {
            val feeValue = fee.toDouble()
            val amount = moduleContainerCallback.getData("sendReceiveMoney.amount")
            if (amount != null)
                debitAmount = amount.toDouble() + feeValue
        }
        // Stored as the Double's string form, so 102.5 becomes "102.5".
        baseModuleCallBack.addWidgetSharedData("debitAmount",debitAmount.toString())
        baseModuleCallBack.addWidgetSharedData("transferFee",fee)
    }

    //endregion

    //region Click Listeners


    private fun setClickListeners() {

        // Cancel clears the container data (only when some exists) and the shared widget data,
        // sets the "clearData" flag and returns to the SendMoney screen.
        btnCancel?.setOnClickListener {
            if(moduleContainerCallback.data!=null)
                moduleContainerCallback.clearData()
            baseModuleCallBack.clearSharedData()
            moduleContainerCallback.addSharedDataObj("clearData",true)
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        }
    }

    /**
     * Takes no item argument, so the fee request depends only on currentCard and the stored
     * amount, not on which row was tapped.
     */
    fun adapterItemClicked(){
        fetchFeeAndShowCustomerScreen()
    }

    /**
     * Back returns to SendMoney without clearing any data, unlike Cancel, and returns true.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        return true;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so the id is already set during the base
        // class's own onCreate.
        vc_id = this.javaClass.simpleName
        super.onCreate(savedInstanceState)
    }
    //endregion
}
