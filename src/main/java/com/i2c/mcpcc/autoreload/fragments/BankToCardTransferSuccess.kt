/*
 * Shows the success screen after a bank-to-card transfer. Each time the fragment becomes visible,
 * it refreshes navigation and fills the description and transfer-id labels from shared widget
 * data. The processing-days text comes from the ACH business-days value. The two buttons pop the
 * back stack and open another flow on top: either a new transfer (manage-transfer or load-funds)
 * or the scheduled transfer history.
 */
package com.i2c.mcpcc.autoreload.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.enums.WidgetSource
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class BankToCardTransferSuccess : DynamicFormFragment() {

    /**
     * Found by tag in the dynamic form in onActivityCreated, so it is null before that and calls
     * on it are skipped.
     */
    private var transferIdDesc: BaseWidgetView? = null
    private var transferId: BaseWidgetView? = null

    // Returns to the manage-transfer screen when opened from there, otherwise to load funds
    private val anotherTransferListener = IWidgetTouchListener {

        // Manage-transfer is opened only when the flag is present and enabled; a missing, empty or
        // disabled flag leads to load funds.
        if (!moduleContainerCallback.getData("isOpenFromManageTransfer").isNullOrEmpty()
            && Methods.isFlagEnabled(moduleContainerCallback.getData("isOpenFromManageTransfer"))
        ) {
            openFragment("m_ManageTransfer")
        } else {
            openFragment("m_LoadFunds")
        }
    }

    private val scheduleTransferListener = IWidgetTouchListener {
        openFragment("m_SchTransferHistory")
    }

    /**
     * Pops the top back-stack entry before adding the target flow, so the new flow replaces it
     * rather than stacking above it.
     */
    private fun openFragment(flowName: String) {
        activity?.supportFragmentManager?.popBackStack()
        addFragmentOnTop(flowName)
    }

    private fun setDesc() {
        // Stays empty unless days parses as a float above zero. For example, "3" gives message
        // 10768 with $ProcessingDays$ replaced by "3", while "0" or "abc" give "".
        var processingDays = ""
        val days =
            baseModuleCallBack.getWidgetSharedData(WidgetSource.ACH_BUSINESS_DAYS.value)

        if (!days.isNullOrEmpty() && BaseMethods.isFloatNumber(days)) {
            if (0f < days!!.toFloat()) {
                processingDays =
                    BaseMethods.getMessages(activity, "10768").replace("\$ProcessingDays\$", days)
            }
        }
        // Written even when empty, so the value from an earlier transfer with processing days is
        // cleared.
        baseModuleCallBack.addWidgetSharedData("\$ProcessingDaysInfo\$", processingDays)

        (this.transferIdDesc?.widgetView as? LabelWidget)?.applyProperties()

        // A non-empty SuccessB2C_transferDesc overrides the text applied just above.
        if (!baseModuleCallBack.getWidgetSharedData("SuccessB2C_transferDesc").isNullOrEmpty()) {
            ((this.transferIdDesc?.widgetView) as? LabelWidget)?.setText(
                baseModuleCallBack.getWidgetSharedData(
                    "SuccessB2C_transferDesc"
                )
            )
        }
    }

    private fun setTransferId() {
        (this.transferId?.widgetView as? LabelWidget)?.applyProperties()
    }

    override fun getVCID(): String {
        return BankToCardTransferSuccess::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id must be set before super.onCreate runs.
        vc_id = vcid
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in contentView because onActivityCreated looks up the button and label views
        // through it.
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dynamic form layout is set up here, before the tag lookup on the next line uses it.
        setManualDataFL(R.id.bankToCardSuccessFormViews)
        transferIdDesc = dynamicFormLayout.findViewWithTag(TRANSFER_ID_DESC_TAG)
        transferId = contentView.findViewById(R.id.transferId)

        (contentView.findViewById<BaseWidgetView>(R.id.bankToCardAnotherTransferBtn).widgetView as ButtonWidget)
            .setTouchListener(anotherTransferListener)

        (contentView.findViewById<BaseWidgetView>(R.id.bankToCardViewScheduleTransferBtn).widgetView as ButtonWidget)
            .setTouchListener(scheduleTransferListener)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Runs on every switch to visible, so the labels pick up shared data written after the
        // view was created.
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, vcid)
            setDesc()
            setTransferId()
        }
    }

    override fun getViewResId(): Int {
        return R.layout.bank_to_card_transfer_success
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLeftButtonClicked(): Boolean {
        return true
    }

    companion object {
        /**
         * Tag of the description widget inside the dynamic form layout.
         */
        private const val TRANSFER_ID_DESC_TAG = "4"
    }
}
