/*
 * Displays a form-driven failure screen in card enrollment from the fragment_card_enr_kba_failure
 * layout. It wires the widget tagged "5" to cancel the enrollment and consumes the back button
 * without navigating.
 */
package com.i2c.mcpcc.cardenrollment.fragments

import android.os.Bundle
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView

class CardEnrKBAFailure : DynamicFormFragment() {

    override fun getViewResId(): Int = R.layout.fragment_card_enr_kba_failure

    override fun getVCID(): String {
        return CardEnrKBAFailure::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = CardEnrKBAFailure::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llMain)

        // Looked up by tag inside the dynamic form. If no widget carries the tag "5", the screen
        // has no cancel action.
        val baseWidget : BaseWidgetView? = dynamicFormLayout.findViewWithTag("5")
        if (baseWidget != null) {
            baseWidget.setOnClickListener {
                cancelCardEnrollment()
            }
        }


    }

    /**
     * Returns true without jumping anywhere, unlike screens that navigate back here.
     */
    override fun onLeftButtonClicked(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
