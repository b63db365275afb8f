/*
 * Shows a contact-us success screen built by the dynamic form, whose tagged button sends the user
 * back. onActivityCreated binds the form to llMain, then finds the button and attaches the
 * listener. The lookup must follow that binding, and the listener needs the button to exist.
 * Unlike pages that check for a secure token, its id is always the class's simple name.
 */
package com.i2c.mcpcc.contactus.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class ContactUsSuccess : DynamicFormFragment() {

    private var mContactUsSuccessBackBtn: ButtonWidget? = null
    /**
     * Tag used to find the button's wrapper in the dynamic form layout.
     */
    private val tagContinueBtn: String = "6"

    override fun getVCID(): String {
        return ContactUsSuccess::class.java.simpleName
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llMain)
        initializeViews()
        setListeners()
    }

    private fun initializeViews() {
        // Null if the tagged view is missing or does not wrap a ButtonWidget; setListeners then
        // attaches nothing and the button has no handler.
        mContactUsSuccessBackBtn = (dynamicFormLayout.findViewWithTag<View>(tagContinueBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
    }

    private fun setListeners() {
        mContactUsSuccessBackBtn?.setTouchListener(mContactUsSuccessBackBtnTouchListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before the base onCreate so that code running there sees this id.
        vc_id = ContactUsSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_contact_us_success
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    /* ########################## Button Touch Listeners ########################## */
    /**
     * This listener is to handle back button press
     */
    private val mContactUsSuccessBackBtnTouchListener: IWidgetTouchListener = IWidgetTouchListener {
        // Handles the touch the same way as the back action.
        onBackPressed()
    }


    override fun onDestroyView() {

        super.onDestroyView()
    }
}
