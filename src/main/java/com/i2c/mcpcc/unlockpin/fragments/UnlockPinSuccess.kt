/*
 * Confirmation screen that UnlockPin opens after its request. The layout comes from getViewResId.
 * llUnlockPinSccssContr is then passed to setManualDataFL before initializeViews reads
 * dynamicFormLayout. The continue button is found in that layout by the tag "5". Both the continue
 * button and the left navigation button call onBackPressed.
 */
package com.i2c.mcpcc.unlockpin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class UnlockPinSuccess : DynamicFormFragment() {

    private lateinit var mSuccessBtn: ButtonWidget
    /**
     * Tag of the continue button's view inside dynamicFormLayout.
     */
    private val tagContBtn = "5"
    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = this.javaClass.simpleName
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // viewResId resolves to getViewResId, which is the success layout.
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llUnlockPinSccssContr)
        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        val widgetContainer = dynamicFormLayout.findViewWithTag<View>(tagContBtn)

        // If no view has tag "5", or it is not a BaseWidgetView, this cast throws and mSuccessBtn
        // stays unassigned.
        mSuccessBtn = (widgetContainer as? BaseWidgetView)?.widgetView as ButtonWidget

    }

    private fun setListeners() {
        mSuccessBtn.setTouchListener(mSuccessBtnTouchListener)

    }

    override fun onLeftButtonClicked(): Boolean {
        onBackPressed()
        // Returning true marks the left-button click as handled.
        return true
    }

    /**
     * This property is set during construction, so it already exists when setListeners runs in
     * onActivityCreated.
     */
    private val mSuccessBtnTouchListener = IWidgetTouchListener {
        onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_unlock_pin_success
    }

    override fun setMenuVisibility(menuVisible: Boolean) {

        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // The parent navigation is updated with "UnlockPinSuccess" whenever the screen becomes
            // visible.
            moduleContainerCallback.updateParentNavigation(activity, this.javaClass.simpleName)
        }
    }

    override fun getVCID(): String {
        return this.javaClass.simpleName
    }
}
