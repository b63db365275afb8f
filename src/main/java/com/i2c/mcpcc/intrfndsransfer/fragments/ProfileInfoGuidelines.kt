/*
 * Builds a collapsible disclaimer block inside a LinearLayout when the app settings'
 * showIFTMndtBanner value is "Y" in any case, and otherwise hides this whole view. bindDisclaimer
 * inflates the disclaimer layout into this view and then wires its inner widgets: an optional
 * button that opens personal info, a tap on the block that calls toggleExpand, and a web view that
 * shows the disclaimer HTML. The expanded flag is the only state kept between taps, and it starts
 * collapsed.
 */
package com.i2c.mcpcc.intrfndsransfer.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.util.WidgetVCUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.WebKitWidget

class ProfileInfoGuidelines(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Identifier passed to WidgetVCUtil.createWidgetVC for the inflated disclaimer layout.
     */
    private val disclaimerViewId = "IFTPayerDisclaimerView"
    /**
     * Flipped on every tap, so it matches expandableView only while nothing else changes that
     * view's visibility.
     */
    private var expanded = false

    /**
     * Set by the caller: when visible is false the jump-to-profile button is hidden, and when it
     * is true the button opens personal info.
     */
    class DisclaimerConfig {
        var visible: Boolean = false
    }

    fun bindDisclaimer(baseFragment: BaseFragment, config: DisclaimerConfig) {
        if (AppSession.getInstance().getAppSettings() != null && "Y".equals(
                AppSession.getInstance().getAppSettings().showIFTMndtBanner,
                true
            )
        ) {
            WidgetVCUtil.createWidgetVC(
                this,
                R.layout.item_profile_disclaimer_view,
                null,
                baseFragment,
                disclaimerViewId
            )

            // These ids resolve only after createWidgetVC has inflated the layout into this view;
            // each safe cast gives null if the view is not the expected widget, and later steps
            // then skip it.
            val jumpToManageProfile = findViewById<View>(R.id.jumpToManageProfile)
            var widget = (jumpToManageProfile as? BaseWidgetView)?.widgetView as? ButtonWidget
            if (!config.visible) {
                widget?.visibility = GONE
            } else {

                widget?.setTouchListener { openPersonalInfo(baseFragment, it) }
            }

            val expandableView = findViewById<LinearLayout>(R.id.expandableView)
            var arrowImg = findViewById<View>(R.id.arrowImg)
            val imgArrow = (arrowImg as? BaseWidgetView)?.widgetView as? ImageWidget
            // The listener sits on this whole view, not only on the arrow, so a tap anywhere on
            // the block toggles it.
            setOnClickListener { toggleExpand(expandableView, imgArrow, it) }

            var webViewTest = findViewById<View>(R.id.webViewTest)
            val webView = (webViewTest as? BaseWidgetView)?.widgetView as? WebKitWidget
            // If iftDisclaimerMsg is null, html is set to null.
            if (webView != null) {
                // Strip escape backslashes from the disclaimer HTML
                webView.html = AppSession.getInstance().getAppSettings()
                    .iftDisclaimerMsg?.replace(
                        "\\", "", false
                    )
            }
            if (webView != null) {
                webView.setAfterLoadSetting(1)
            }
            if (webView != null) {
                webView.setView()
            }
            webView?.touchWebView?.isTouchEnable = false

        } else {
            // When the flag is off or the settings are missing, nothing is inflated and no
            // listeners are set.
            visibility = GONE
        }
    }

    private fun openPersonalInfo(baseFragment: BaseFragment, view: View) {
        if (baseFragment is MCPBaseFragment) {
            // Opens task "m_PersonalInfo" on top and clears the back stack; hosts that are not
            // MCPBaseFragment get no navigation.
            baseFragment.addFragmentOnTopWithClearBackStack(null, "m_PersonalInfo")
        }
    }

    private fun toggleExpand(
        expandableView: LinearLayout,
        imgArrow: ImageWidget?,
        view: View
    ) {
        if (expanded) {
            expandableView.visibility = GONE
        } else
            expandableView.visibility = VISIBLE
        // Example: the first tap sees false, shows the area, sets the flag to true and calls
        // showImage(true).
        expanded = !expanded
        imgArrow?.showImage(expanded)
    }

}
