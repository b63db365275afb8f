/*
 * A menu fragment that inflates its own layout holding close, home and logout buttons, then moves
 * its content down and wires those buttons once the activity exists. onCreate sets vc_id,
 * onCreateView stores the inflated view in contentView, and onActivityCreated reads that
 * contentView, so it depends on this call order. Home and logout become visible only for logged-in
 * users.
 */
package com.i2c.mcpcc.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.activities.AppControlsActivity
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.menu.fragments.ListMenu

class ListMenuWithActions : ListMenu() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The content view's parent must give it FrameLayout.LayoutParams, or this cast throws;
        // the margins come from BaseMethods.heightAdjustment with "0" and "150".
        contentView?.apply {
            (layoutParams as FrameLayout.LayoutParams).apply {
                bottomMargin = BaseMethods.heightAdjustment("0", this@ListMenuWithActions.context)
                topMargin = BaseMethods.heightAdjustment("150", this@ListMenuWithActions.context)
                // Reassigning the edited params makes the view apply the new margins.
                contentView?.layoutParams = this
            }
        }


        // Each button is looked up as a BaseWidgetView and unwrapped to its ButtonWidget, so a
        // missing id or a different widget type throws here.
        val ivCloseListMenu: ButtonWidget =
            contentView?.findViewById<BaseWidgetView>(R.id.ivCloseListMenu)?.widgetView as ButtonWidget
        val ivLogoutListMenu: ButtonWidget =
            contentView?.findViewById<BaseWidgetView>(R.id.ivLogoutListMenu)?.widgetView as ButtonWidget
        val ivHomeListMenu: ButtonWidget =
            contentView?.findViewById<BaseWidgetView>(R.id.ivHomeListMenu)?.widgetView as ButtonWidget

        /**
         * setOnClickListeners of the buttons
         */
        // close button
        ivCloseListMenu.setOnClickListener {
            (parentFragment?.activity as BaseActivity).supportFragmentManager.popBackStack()
            (activity as AppControlsActivity).showFooterView()
            (activity as AppControlsActivity).menuWidget?.handleSelection()
        }

        // home button
        ivHomeListMenu.setOnClickListener {
            clearBackStackInclusive(null)
            (activity as AppControlsActivity).menuWidget?.handleSelection()
        }

        // logout button
        ivLogoutListMenu.setOnClickListener {
            Methods.logout(activity)
        }

        // Show the buttons if the user is logged in
        if ((activity as AppControlsActivity).isLoggedIn()) {
            // Without this branch, both buttons keep whatever visibility the layout gives them.
            ivHomeListMenu.visibility = View.VISIBLE
            ivLogoutListMenu.visibility = View.VISIBLE
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the base class's onCreate already sees this class's simple
        // name.
        vc_id = ListMenuWithActions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        contentView = inflater.inflate(R.layout.fragment_list_menu_with_actions, container, false)
        return contentView
    }
}
