/*
 * Shows the result screen after a send-money transfer and sends the user on to a new payment or to
 * payment history. onCreateView inflates contentView. onActivityCreated then finds the widgets in
 * it and attaches the button listeners. Each time the fragment becomes visible, setMenuVisibility
 * reads the shared SendMoney.selectedRecipient to choose between two layouts. When there is no
 * recipient, it also copies the shared "selectedCard" into the "fromCard" widget data before
 * building the details rows.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * This fragment is used to show the send money success screen. */
class SendMoneySuccess : MCPBaseFragment() {

    /**
     * Assigned in initializeViews, so that must run before the null-recipient branch of
     * setMenuVisibility reads it.
     */
    private lateinit var accSummaryDynamicLyt: LinearLayout

    /**
     * Task id handed to goToFragment when the user asks to view payment history.
     */
    private val hisTaskId = "m_SRMoneyHist"
    private var successTitle: LabelWidget? = null
    private var successDetailsContainer: BaseWidgetView? = null
    private var successLabel: BaseWidgetView? = null

    private var anoPymtBtn: ButtonWidget? = null

    private var viewPymtBtn: ButtonWidget? = null

    private fun initializeViews() {
        accSummaryDynamicLyt = contentView.findViewById(R.id.successTransferDetailsView)
        // Each button is the inner widget of a BaseWidgetView wrapper. The as? casts leave the
        // field null if the view is missing or of another type, and the ?. calls in setListeners
        // then skip it.
        anoPymtBtn = (contentView.findViewById<View>(R.id.anoPymtBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        viewPymtBtn = (contentView.findViewById<View>(R.id.viewPymtBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        successTitle = (contentView.findViewById<View>(R.id.successTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
        successDetailsContainer = contentView.findViewById(R.id.successDetailsContainer)
        successLabel = contentView.findViewById(R.id.successLabel)
    }

    private fun setDynamicView(dynamicView: LinearLayout) {
        // Called only from setMenuVisibility, after the "fromCard" value has been stored in the
        // widget shared data.
        initializeFLVerifyScreen(dynamicView, true, 1, appWidgetsProperties)
    }

    private fun setListeners() {
        // For another payment, existing container data is cleared, then the shared data is
        // cleared, and only then is the clearData flag added, so the flag is not wiped before
        // SendMoney opens.
        anoPymtBtn?.setTouchListener {
            if (moduleContainerCallback.data != null)
                moduleContainerCallback.clearData()
            baseModuleCallBack.clearSharedData()
            moduleContainerCallback.addSharedDataObj("clearData", true)
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        }
        viewPymtBtn?.setTouchListener {
            // The back stack is cleared first, so the history screen opens without this success
            // screen beneath it.
            clearBackStackInclusive(null)
            goToFragment(hisTaskId, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate so it is already in place while the base class's
        // onCreate runs.
        vc_id = SendMoneySuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the Layout for this fragment
        contentView = inflater.inflate(
            R.layout.fragment_send_money_success, container, false
        )
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Widgets can be looked up only after onCreateView has set contentView. The listeners need
        // the buttons, so initializeViews must come first.
        initializeViews()
        setListeners()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // This runs on every showing, so the title, the visibility and the "fromCard" data are
        // refreshed each time the screen appears.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                SendMoneySuccess::class.java.simpleName
            )
            // A recipient the lookup did not find (an unclaimed transfer) shows the transfer details
            // with message 11632. A found recipient hides the details and shows 11102.
            if (SendMoney.selectedRecipient == null) {
                successLabel?.visibility = View.VISIBLE
                successDetailsContainer?.visibility = View.VISIBLE
                successTitle?.text = RoomDataBaseUtil.getMessageText("11632")
                // If "selectedCard" is absent or not a CardDao, the let block is skipped and
                // "fromCard" is left unchanged.
                val cardDao = moduleContainerCallback.getSharedObjData("selectedCard") as? CardDao
                cardDao?.let {
                    // A null or empty holder name becomes one space. For example, masked number
                    // XXXX1234 gives " " + " " + "XXXX1234", which is "  XXXX1234" with two
                    // leading spaces.
                    val cardHolderName =
                        if (cardDao.cardHolderName.isNullOrEmpty()) " "
                        else cardDao.cardHolderName
                    baseModuleCallBack.addWidgetSharedData(
                        "fromCard",
                        cardHolderName + " " +
                                cardDao.maskedCardNo
                    )
                }
                setDynamicView(accSummaryDynamicLyt)
            } else {
                successLabel?.visibility = View.GONE
                successDetailsContainer?.visibility = View.GONE
                successTitle?.text = RoomDataBaseUtil.getMessageText("11102")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLeftButtonClicked(): Boolean {
        // Back clears the whole back stack, and returning true marks the press as handled.
        clearBackStackInclusive(null)
        return true
    }
}
