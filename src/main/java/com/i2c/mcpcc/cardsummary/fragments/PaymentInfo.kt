/*
 * Fills the widget cache with the payment amounts and dates of CardSummary.getCurrentCard() and
 * inflates the payment layout. Once the activity is created, it shows or hides the date widgets,
 * wires a make-payment arrow and sets row heights. The calls in onActivityCreated must keep their
 * order: setView looks up makePaymentArrow, and both setListener and setHeightsToView depend on
 * it, the latter through !!. The arrow shows only when the secure menu list in the app cache holds
 * m_CrMakePayment and minPaymentDue is above zero.
 */
package com.i2c.mcpcc.cardsummary.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.BaseMethods.getFragmentForTaskId
import com.i2c.mobile.base.util.BaseMethods.isNullOrEmptyString
import com.i2c.mobile.base.widget.BaseWidgetView

/**
 * Shows the card's payment amounts and dates from CardSummary.getCurrentCard(). It also offers a make-payment
 * arrow when allowed.
 */
class PaymentInfo : MCPBaseFragment() {

    /**
     * Assigned only by setView and null until it runs.
     */
    private var makePaymentArrow: BaseWidgetView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate, so the base class already sees this fragment's id.
        vc_id = PaymentInfo::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    /**
     * Writes six keys on every call. The four amounts fall back to "0.00" when isNullOrEmptyString
     * accepts their text. The two dates have no fallback, so a missing statement or date is stored
     * as the text "null" that toString() produces.
     */
    private fun addDataInCache() {
        CacheManager.getInstance().addWidgetData("Card.LastPaymentReceivedAmount", if (isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.lastPaymentReceivedAmount.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.lastPaymentReceivedAmount.toString())
        CacheManager.getInstance().addWidgetData("Card.MinPaymentDue", if (isNullOrEmptyString(CardSummary.getCurrentCard()?.minPaymentDue.toString())) "0.00" else CardSummary.getCurrentCard()?.minPaymentDue.toString())
        CacheManager.getInstance().addWidgetData("Card.PstTotPayments", if (isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.pstTotPayments.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.pstTotPayments.toString())
        CacheManager.getInstance().addWidgetData("Card.MinimumPaymentAmount", if (isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.minimumPaymentAmount.toString())) "0.00" else CardSummary.getCurrentCard()?.creditCardStatementVo?.minimumPaymentAmount.toString())
        CacheManager.getInstance().addWidgetData("Card.PaymentDueDate", CardSummary.getCurrentCard()?.creditCardStatementVo?.paymentDueDate.toString())
        CacheManager.getInstance().addWidgetData("Card.LastPaymentReceiveDate", CardSummary.getCurrentCard()?.creditCardStatementVo?.lastPaymentReceiveDate.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        addDataInCache()
        contentView = inflater.inflate(R.layout.paymentinfo_layout, container, false)
        return contentView
    }

    /**
     * Example: with m_CrMakePayment among the secure menus and minPaymentDue 25.0, the arrow is
     * visible and linear1 gets no end margin. With minPaymentDue 0.0, or without that menu, the
     * arrow is gone and linear1 gets an end margin from widthAdjustment("15"). The params object
     * is built first and given to linear1 only after this choice.
     */
    private fun setHeightsToView() {
        var frameLayout = FrameLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("80", context))
        if (Methods.isSecureMenuAvailable("m_CrMakePayment", AppManager.getCacheManager().getSecureMenus())
                && minPaymentDue > 0) {
            makePaymentArrow!!.visibility = View.VISIBLE
        } else {
            makePaymentArrow!!.visibility = View.GONE
            frameLayout.marginEnd = BaseMethods.widthAdjustment("15", context)
        }
        contentView.findViewById<View>(R.id.linear1).layoutParams =
                frameLayout
        contentView.findViewById<View>(R.id.linear2).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
        contentView.findViewById<View>(R.id.linear3).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
        contentView.findViewById<View>(R.id.linear4).layoutParams =
                LinearLayout.LayoutParams(MATCH_PARENT,
                BaseMethods.heightAdjustment("75", context))
    }

    /**
     * Reads the card again on every access. It yields 0.0 when there is no current card or its
     * minPaymentDue is null, which keeps the arrow hidden in that case.
     */
    private val minPaymentDue: Double
        get() = if (CardSummary.getCurrentCard() != null &&
                CardSummary.getCurrentCard()?.minPaymentDue != null) {
            CardSummary.getCurrentCard()?.minPaymentDue!!.toDouble()
        } else 0.0

    /**
     * Does nothing if setView found no arrow. A click resolves the fragment for task
     * m_CrMakePayment. Only a ModuleContainer result receives the current card as shared data
     * "selectedCard" and is shown on top with a fade; for any other type the click has no effect.
     */
    private fun setListener() {
        if (makePaymentArrow != null) {
            makePaymentArrow!!.setOnClickListener {
                val baseFragment: BaseFragment =
                        getFragmentForTaskId(context, DashboardMenuItem()
                                .apply { taskId = "m_CrMakePayment" })
                if (baseFragment is ModuleContainer) {
                    baseFragment.addSharedDataObj("selectedCard",
                            CardSummary.getCurrentCard())
                    addFragmentOnTopWithFadeAnimation(baseFragment)
                }
            }
        }
    }

    /**
     * Visibility is decided from the raw date fields rather than from the cached toString() text,
     * so a null date hides its widget. The arrow lookup here must run before setListener and
     * setHeightsToView.
     */
    private fun setView() {
        val paymentDueDate = contentView.findViewById<BaseWidgetView>(R.id.paymentDueDate)
        val lastPaymentDate = contentView.findViewById<BaseWidgetView>(R.id.lastPaymentDate)
        makePaymentArrow = contentView.findViewById(R.id.makePaymentArrow)

        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.paymentDueDate)) {
            paymentDueDate.visibility = View.GONE
        } else {
            paymentDueDate.visibility = View.VISIBLE
        }
        if (isNullOrEmptyString(CardSummary.getCurrentCard()?.creditCardStatementVo?.lastPaymentReceiveDate)) {
            lastPaymentDate.visibility = View.GONE
        } else {
            lastPaymentDate.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after onCreateView, so contentView is available to all three steps.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setView()
        setListener()
        setHeightsToView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
