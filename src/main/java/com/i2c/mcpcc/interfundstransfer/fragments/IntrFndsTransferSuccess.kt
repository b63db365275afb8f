/*
 * Shows the screen that follows a completed inter-funds transfer. onCreateView inflates the layout
 * into contentView, and onActivityCreated then binds the widgets and attaches their listeners, so
 * initialize depends on contentView already being set. Both the "another transfer" button and the
 * left button store "Y" under "clearParamValues", clear shared data and jump to the
 * IntrFndsTransfer screen. The history button opens "m_TransferHistory" and clears the back stack.
 * The transfer id label is filled from container data whenever the fragment becomes menu-visible.
 */
package com.i2c.mcpcc.interfundstransfer.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class IntrFndsTransferSuccess : MCPBaseFragment() {

    private var btnAnotherTransfer: ButtonWidget? = null
    private var genOutlineBtn: ButtonWidget? = null
    private var iftTransferVal: LabelWidget? = null

    private fun initialize() {
        // If an id is missing or not a BaseWidgetView, the safe cast gives null and the non-null
        // cast then throws, so the layout must hold all three widgets.
        btnAnotherTransfer = (contentView.findViewById<View>(R.id.btnAnotherTransfer) as? BaseWidgetView)?.widgetView as ButtonWidget
        genOutlineBtn = (contentView.findViewById<View>(R.id.btnTransferHistory) as? BaseWidgetView)?.widgetView as ButtonWidget
        iftTransferVal = (contentView.findViewById<View>(R.id.iftTransferVal) as? BaseWidgetView)?.widgetView as LabelWidget
    }

    private fun jumpToIntrFndsTransferScreen() {
        moduleContainerCallback.addData("clearParamValues", "Y")
        baseModuleCallBack.clearSharedData()
        moduleContainerCallback.jumpTo(IntrFndsTransfer::class.java.simpleName)
    }

    private fun setupListener() {
        btnAnotherTransfer?.setTouchListener {
            jumpToIntrFndsTransferScreen()
        }

        genOutlineBtn?.setTouchListener {
            addFragmentOnTopWithClearBackStack(null, "m_TransferHistory")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setupListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set while the base onCreate
        // runs.
        vc_id = IntrFndsTransferSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_intr_fnds_transfer_success, container, false)

        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        jumpToIntrFndsTransferScreen()
        return true
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // If this runs before initialize, iftTransferVal is still null and the safe call skips the
        // update; empty ids also leave the label unchanged.
        if (menuVisible && !BaseMethods.isNullOrEmptyString(moduleContainerCallback.getData("iftTransId"))) {
            iftTransferVal?.setText(moduleContainerCallback.getData("iftTransId"))
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
