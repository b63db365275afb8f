/*
 * Shows the success screen after an additional card payment, built from a dynamic form layout. In
 * onActivityCreated the form area is set first, then initView finds the continue button by its tag
 * and setListeners attaches its touch handler. initView must run before setListeners, because
 * successBtn is lateinit and reading it earlier throws. The continue button and the left toolbar
 * button both jump back to the "m_CrMakePayment" back-stack module.
 */
package com.i2c.mcpcc.additionalcardpayment.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class AdditionalCardPmtSuccess : DynamicFormFragment() {

    companion object {
        /**
         * initView fails if no view in the form carries this tag, or if that view's widget is not
         * a ButtonWidget.
         */
        private const val TAG_CONTINUE_BUTTON = "4"
    }

    private lateinit var successBtn: ButtonWidget

    private fun initView() {
        successBtn = dynamicFormLayout.findViewWithTag<BaseWidgetView>(TAG_CONTINUE_BUTTON).widgetView as ButtonWidget
    }

    private fun setListeners() {
        successBtn.setTouchListener { jumpToBackStackModule("m_CrMakePayment") }
    }

    override fun onLeftButtonClicked(): Boolean {
        jumpToBackStackModule("m_CrMakePayment")
        return true
    }

    override fun getViewResId(): Int = R.layout.fragment_add_card_pmt_success
    override fun getVCID(): String = AdditionalCardPmtSuccess::class.java.simpleName

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llMain)
        initView()
        setListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so it is already in place for any base-class work
        // done there.
        vc_id = AdditionalCardPmtSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_add_card_pmt_success, container, false)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
