/*
 * Shows a coupon's terms and conditions in a label, with text read from moduleContainerCallback
 * under the "termsNCondition" key. onCreateView inflates the layout and stores it in contentView,
 * and onActivityCreated then looks up the label inside it. The text is filled in from one of two
 * places: onActivityCreated if the page is already visible, or setMenuVisibility each time the
 * page later becomes visible. Both read the shared termsNCond reference, so the label is updated
 * only after initView has run.
 */
package com.i2c.mcpcc.coupons.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class CouponTermsAndConditions : MCPBaseFragment() {

    /**
     * This key string is the same as the name of the termsNCondition property in CouponDetail.
     */
    private val COUPONS_TERMS = "termsNCondition"
    private lateinit var termsNCond: LabelWidget

    //initializing UI references
    private fun initView() {
        val termsNCondView = contentView.findViewById<BaseWidgetView>(R.id.couponTnC)
        // The cast throws ClassCastException if the couponTnC view holds a widget other than
        // LabelWidget.
        termsNCond = termsNCondView.widgetView as LabelWidget
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // This covers a page that is already visible when its view is created, because
        // setMenuVisibility may have run before the label existed.
        if (isMenuVisible)
            termsNCond.setText(moduleContainerCallback.getData(COUPONS_TERMS))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The id is set before super.onCreate, so it already has a value while the base class's
        // onCreate runs.
        vc_id = CouponTermsAndConditions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_coupons_terms_n_conds, container, false)
        return contentView
    }

    /**
     * Shows the coupon terms and conditions text when the page becomes visible
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The isInitialized check stops a visibility change that arrives before onActivityCreated
        // from throwing UninitializedPropertyAccessException.
        if (menuVisible && ::termsNCond.isInitialized)
            termsNCond.setText(moduleContainerCallback.getData(COUPONS_TERMS))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
