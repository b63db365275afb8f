/*
 * Success screen whose dynamic form's continue button and the left header button both call
 * onBackPressed. In onActivityCreated, setManualDataFL runs before initializeViews, which looks
 * the button up by tag in dynamicFormLayout, and setListeners then attaches the touch listener.
 */
package com.i2c.mcpcc.sendpin.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.listener.IWidgetTouchListener
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class SendPinSuccess : DynamicFormFragment() {
    /**
     * Null until initializeViews runs, and stays null if the tagged widget is not a ButtonWidget,
     * in which case no listener is set.
     */
    private var mSuccessBtn: ButtonWidget? = null


    /**
     * Button touch listener.
     */
    private val mSuccessBtnTouchListener = IWidgetTouchListener {
        onBackPressed()
    }

    /**
     * Initialize views.
     */
    private fun initializeViews() {
        // A view tagged TAG_CONTINUE_BUTTON must exist in dynamicFormLayout; if it doesn't, the
        // non-null cast throws.
        mSuccessBtn = (dynamicFormLayout.findViewWithTag<View>(TAG_CONTINUE_BUTTON) as BaseWidgetView)
            .widgetView as? ButtonWidget
    }

    /**
     * Set listeners.
     */
    private fun setListeners() {
        mSuccessBtn?.setTouchListener(mSuccessBtnTouchListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, and matches the name getVCID returns.
        vc_id = SendPinSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setManualDataFL(R.id.llMain)
        initializeViews()
        setListeners()
    }

    override fun getVCID(): String {
        return SendPinSuccess::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_send_pin_success
    }

    override fun onLeftButtonClicked(): Boolean {
        onBackPressed()
        // Returning true marks the left button click as handled.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                SendPinSuccess::class.java.simpleName
            )
        }
    }



    companion object {
        private const val TAG_CONTINUE_BUTTON = "5"
    }
}
