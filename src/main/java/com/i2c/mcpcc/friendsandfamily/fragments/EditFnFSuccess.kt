/*
 * Confirms a nickname edit and offers two ways on: open the fund-transfer module for the same
 * contact, or return to the contact list. onActivityCreated binds both buttons and then attaches
 * their handlers. Each time the page becomes visible, it hides both menu buttons and stores the
 * SHOULD_REQUEST_FNF flag with the value "1" in the module container.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class EditFnFSuccess : MCPBaseFragment() {

    var transferFundsButton: ButtonWidget? = null
    var backButton: ButtonWidget? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        transferFundsButton =
            (contentView.findViewById<View>(R.id.btnTransferFunds) as? BaseWidgetView)?.widgetView as? ButtonWidget
        backButton = (contentView.findViewById<View>(R.id.btnback) as? BaseWidgetView)?.widgetView as? ButtonWidget

        // Must run after the buttons are bound; a button that failed to bind gets no listener.
        setClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = EditFnFSuccess::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView =
            inflater.inflate(R.layout.fragment_edit_fnf_success, container, false)

        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        return true
    }

    fun setClickListeners() {
        transferFundsButton?.setOnClickListener { _ ->

            val menuItem = DashboardMenuItem().apply {
                // The fragment to open is looked up by this task id.
                taskId = "m_ShareTransfer"
            }

            var fragment =
                BaseMethods.getFragmentForTaskId(activity, menuItem)

            // Only a ModuleContainer receives the card-picker flag and the "selectedBuddy" object
            // that EditFnFDetail shared. Any other fragment is added without them.
            if (fragment is ModuleContainer) {
                fragment.addData("show_fnf_card_picker_vc", "Y")
                fragment.addSharedDataObj(
                    "selectedBuddy",
                    moduleContainerCallback.getSharedObjData(
                        "selectedBuddy"
                    )
                )
            }

            addFragmentOnTopWithFadeAnimation(fragment)
        }
        backButton?.setOnClickListener { _ ->
            moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            controller().hideRightMenuBtn()
            controller().hideLeftMenuBtn()
            // Written on every visibility change, not only the first.
            moduleContainerCallback?.addData(SHOULD_REQUEST_FNF, "1")
            moduleContainerCallback?.updateParentNavigation(
                activity,
                EditFnFSuccess::class.java.simpleName
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The key under which the "1" flag is stored in the module container's data.
         */
        const val SHOULD_REQUEST_FNF: String = "shouldRequestEditFnf"
    }
}
