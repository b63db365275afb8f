/*
 * Shows the final confirmation screen of the PIN change flow, built on the dynamic form base with
 * the layout from getViewResId. Its content comes from the dynamic form bound to llMain, so the
 * continue button is found by tag and not by view id. Both that button and the left toolbar button
 * lead back through onBackPressed. Each time the screen becomes visible it refreshes the parent
 * navigation with its own class name.
 */
package com.i2c.mcpcc.changepin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

/**
 * This is the last screen on the Change Pin flow.
 * It is just as a presentation of change pin success/completion and
 * provides a single option to continue back.
 */
class ChangePinSuccess : DynamicFormFragment() {

    /**
     * Tag used to find the continue button inside the dynamic form layout; if no view carries it,
     * mSuccessBtn stays null and no touch listener is attached.
     */
    private val tagContBtn = "5"

    // Widgets
    private var mSuccessBtn : ButtonWidget? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place while the base onCreate
        // runs.
        vc_id = ChangePinSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun getVCID(): String {
        return ChangePinSuccess::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dynamic form layout must be bound to llMain before initializeViews searches it by
        // tag.
        setManualDataFL(R.id.llMain)
        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        // Both casts are safe casts, so a missing view or a different widget type leaves
        // mSuccessBtn null instead of throwing.
        mSuccessBtn = (dynamicFormLayout.findViewWithTag(tagContBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget

    }

    private fun setListeners() {
        mSuccessBtn?.setTouchListener(mSuccessBtnTouchListener)
    }

    override fun onLeftButtonClicked(): Boolean {
        onBackPressed()
        // Returning true reports the left button click as handled.
        return true
    }

    private  val mSuccessBtnTouchListener =IWidgetTouchListener {
        onBackPressed()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible)
            moduleContainerCallback.updateParentNavigation(getActivity(), ChangePinSuccess::class.java.simpleName)
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_change_pin_success
    }
}
