/*
 * Shows the success screen after a card-to-bank transfer. It fills in the processing-days note,
 * the transfer description and the transfer ID, and offers two buttons: start another transfer or
 * view transfer history. onCreateView stores the inflated layout in contentView, and initUI later
 * looks up widgets there. setMenuVisibility reruns setUI and the entry animation every time the
 * fragment becomes visible. clearData empties the transfer state, so a later visit or a new
 * transfer does not show the old ID.
 */
package com.i2c.mcpcc.cardtobankfacelift.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class CardToBankTransferSuccess : MCPBaseFragment() {

    private var transferIdLblWdgt: LabelWidget? = null
    private var transferIdInfoLblWdgt: LabelWidget? = null

    /**
     * vc_id is assigned before super.onCreate so that the value is already in place while the base
     * onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = CardToBankTransferSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.card_to_bank_success_fragemnt, container, false)
        contentView = view
        return contentView
    }

    /**
     * initUI runs here because contentView was already set in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }

    /**
     * Method to setupUI which is used to initialize the UI
     */
    private fun initUI() {
        // Each widget is found by ID and cast with as?. A missing or differently typed view leaves
        // its field null, and later calls on it are skipped.
        val btnMakeAnotherTrans =
            contentView.findViewById<View>(R.id.makeAnotherTransBtn) as? BaseWidgetView
        val btnWidgetMakeAnotherTrans = btnMakeAnotherTrans?.widgetView as? ButtonWidget

        val btnTransHistry =
            contentView.findViewById<View>(R.id.transHistryBtn) as? BaseWidgetView
        val btnWidgetTransHistry = btnTransHistry?.widgetView as? ButtonWidget

        val transferIdLabelBaseWdgt =
            contentView.findViewById<View>(R.id.transferIDWdgt) as? BaseWidgetView
        transferIdLblWdgt = transferIdLabelBaseWdgt?.widgetView as? LabelWidget

        val transferIdInfoLabelBaseWdgt =
            contentView.findViewById<View>(R.id.titleLblDescWdgt) as? BaseWidgetView
        transferIdInfoLblWdgt = transferIdInfoLabelBaseWdgt?.widgetView as? LabelWidget

        btnWidgetMakeAnotherTrans?.setTouchListener(btnMakeAnotherTransListener)
        btnWidgetTransHistry?.setTouchListener(btnTransHistryListener)
    }


    /**
     * Setting values of UI components
     */
    private fun setUI() {
        // When the shared processing-days value is non-empty and above zero, for example "3", the
        // message has its $ProcessingDays$ placeholder replaced by "3". For "0" or an empty value,
        // an empty string is stored instead.
        val getProcessingDaysMsg = RoomDataBaseUtil.getMessageText("10768")
        var getProcessingMsg = ""
        if (!baseModuleCallBack.getWidgetSharedData(Methods.getProcessDaysKey(false)).isNullOrEmpty() && Integer.parseInt(
                baseModuleCallBack.getWidgetSharedData(
                    Methods.getProcessDaysKey(false)
                )
            ) > 0
        ) {
            getProcessingMsg = getProcessingDaysMsg.replace(
                "\$ProcessingDays\$",
                baseModuleCallBack.getWidgetSharedData(Methods.getProcessDaysKey(false)), false
            )
        }
        baseModuleCallBack.addWidgetSharedData("\$ProcessingDaysInfo\$", getProcessingMsg)
        // The label is re-applied after the processing-days text is stored. A non-empty
        // SuccessC2B_transferDesc then replaces the label text.
        transferIdInfoLblWdgt?.applyProperties()

        if (!baseModuleCallBack.getWidgetSharedData("SuccessC2B_transferDesc")
                .isNullOrEmpty()
        ) {
            transferIdInfoLblWdgt?.setText(
                baseModuleCallBack.getWidgetSharedData(
                    "SuccessC2B_transferDesc"
                )
            )
        }

        // The transfer ID comes from module container data. An empty or null value leaves the
        // label as it is.
        moduleContainerCallback?.apply {
            if (!getData("transferId").isNullOrEmpty()) {
                transferIdLblWdgt?.setText(getData("transferId"))
            }
        }
    }


    /**
     * Going back clears the transfer state and then the whole back stack.
     */
    override fun onLeftButtonClicked(): Boolean {
        clearData()
        clearBackStackInclusive(null)
        return true
    }

    /**
     * The state is cleared before navigating, so the withdraw screen starts without the previous
     * transfer's data.
     */
    private val btnMakeAnotherTransListener =
        IWidgetTouchListener { v ->
            clearData()
            goToFragment("m_WithdrawFunds", null)
        }

    /**
     * Removes the bankTransferDao object, writes "false" under the key "true", and resets
     * transferId to empty so that setUI will not show it again.
     */
    fun clearData() {
        moduleContainerCallback?.removeSharedDataObj("bankTransferDao")
        moduleContainerCallback?.addWidgetSharedData("true", "false")
        moduleContainerCallback?.addData("transferId", "")
    }
    /**
     * Opens the history screen on a cleared back stack, leaving the transfer data untouched.
     */
    private val btnTransHistryListener =
        IWidgetTouchListener { v ->
            addFragmentOnTopWithClearBackStack(null, "m_SchTransferHistory")
        }

    /**
     * When visible, the navigation and background are updated, the texts are refilled and the
     * animation is replayed. When hidden, only the background flag is turned off.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback?.updateParentNavigation(
                context,
                CardToBankTransferSuccess::class.java.simpleName
            )
            moduleContainerCallback?.updateBackGroundImage(true)
            setUI()
            startAnimation()
        } else {
            moduleContainerCallback?.updateBackGroundImage(false)
        }
    }

    /**
     * Each refresh updates the navigation for this screen and shows the bottom menu.
     */
    override fun onRefreshUI() {
        super.onRefreshUI()
        moduleContainerCallback?.updateNavigation(
            context,
            CardToBankTransferSuccess::class.java.simpleName
        )
        controller().showBottomMenu()
    }

    /**
     * The layout animation runs only if svView exists and is a ScrollView.
     */
    private fun startAnimation() {
        contentView?.findViewById<View>(R.id.svView)?.let {
            (it as? ScrollView)?.scheduleLayoutAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
