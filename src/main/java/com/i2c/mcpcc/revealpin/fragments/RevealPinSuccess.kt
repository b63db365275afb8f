package com.i2c.mcpcc.revealpin.fragments

import android.os.Bundle
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

/**
 * Shows the PIN RevealPin got from the server, for the display time the server gave (0: until the
 * user leaves); then, or on button "5" or the left button, goes back to RevealPin, which asks for a
 * new verification.
 */
class RevealPinSuccess : DynamicFormFragment() {
    private val leave = Runnable { if (isResumed) onLeftButtonClicked() }

    override fun getViewResId(): Int = R.layout.fragment_reveal_pin_success

    override fun getVCID(): String = RevealPinSuccess::class.java.simpleName

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llRevealPinSuccess)
        (contentView.findViewById<BaseWidgetView>(R.id.lblRevealedPin).widgetView as LabelWidget)
            .setText(moduleContainerCallback.getSharedObjData(RevealPin.REVEAL_PIN_LABEL) as String?)
        (dynamicFormLayout.findViewWithTag<BaseWidgetView>("5").widgetView as ButtonWidget).setTouchListener { onLeftButtonClicked() }
        val seconds = (moduleContainerCallback.getSharedObjData(RevealPin.REVEAL_PIN_DISPLAY_TIME) as String?)?.toLongOrNull() ?: 0
        if (seconds > 0) contentView.postDelayed(leave, seconds * 1000)
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.removeSharedDataObj(RevealPin.REVEAL_PIN_LABEL)
        moduleContainerCallback.addSharedDataObj(RevealPin.SEND_API_REQUEST_ON_BACK_PRESS, true)
        moduleContainerCallback.goPrev()
        return true
    }

    override fun onDestroyView() {
        contentView.removeCallbacks(leave)
        super.onDestroyView()
    }
}
