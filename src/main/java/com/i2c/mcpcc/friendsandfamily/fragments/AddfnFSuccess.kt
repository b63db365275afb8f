/*
 * Success screen shown after a friends-and-family member is added, offering three next steps.
 * Transfer Funds opens the m_ShareTransfer task on top and passes the card-picker flag and the
 * selected buddy. Add Another returns to AddIntExtMember or FnFSearchOptions, depending on
 * fnfConfig, and Manage opens FnFList. Each time the fragment becomes visible it hides both menu
 * buttons and sets the clear_fields_data and SHOULD_REQUEST_FNF flags. For an external add it also
 * fills the name label from a stored message.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.response.MiscBuddyParamBean
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class AddfnFSuccess : MCPBaseFragment() {

    private var btnTransferFunds: ButtonWidget? = null
    private var btnAddAnotherMember: ButtonWidget? = null
    private var btnManageFnF: ButtonWidget? = null
    private var memberName: LabelWidget? = null

    override fun onCreate(bundle: Bundle?) {
        vc_id = AddfnFSuccess::class.java.simpleName
        super.onCreate(bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_add_fnf_success, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Widgets are unwrapped from their BaseWidgetView holders; a missing or mismatched view
        // leaves the field null and its listener unset.
        memberName = (contentView.findViewById<View>(R.id.buddy_name) as? BaseWidgetView)?.widgetView as? LabelWidget

        btnTransferFunds = (contentView.findViewById<View>(R.id.btnTransferFunds) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnAddAnotherMember = (contentView.findViewById<View>(R.id.btnAddAnotherMember) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnManageFnF = (contentView.findViewById<View>(R.id.btnManageFnF) as? BaseWidgetView)?.widgetView as? ButtonWidget
        setClickListeners()
    }

    override fun onLeftButtonClicked(): Boolean {
        // After clearing the back stack, this uses the inherited dashboardMenuItem's taskId, not
        // the local one built in setClickListeners.
        clearBackStackInclusive(null)
        goToFragment(dashboardMenuItem.taskId, null)
        return true
    }

    fun setClickListeners() {
        btnTransferFunds?.setOnClickListener {
            val dashboardMenuItem = DashboardMenuItem()
            dashboardMenuItem.taskId = "m_ShareTransfer"
            // Built from a fresh DashboardMenuItem whose only field set is taskId.
            val fragment = BaseMethods.getFragmentForTaskId(
                activity,
                dashboardMenuItem
            )

            // Only a ModuleContainer receives the card-picker flag and selectedBuddy; any other
            // fragment is added without them.
            if (fragment is ModuleContainer) {
                fragment.addData("show_fnf_card_picker_vc", "Y")
                fragment.addSharedDataObj(
                    "selectedBuddy",
                    moduleContainerCallback.getSharedObjData("selectedBuddy")
                )
            }

            addFragmentOnTopWithFadeAnimation(fragment)
        }

        btnAddAnotherMember?.setOnClickListener {
            // The internal/external choice is offered only when fnfConfig is a MiscBuddyParamBean
            // whose showAddExternalFnF is "Y" in any case. A missing config, another type or any
            // other value goes straight to the search options.
            if (moduleContainerCallback.getSharedObjData(
                    "fnfConfig"
                ) != null &&
                "Y".equals((
                    moduleContainerCallback
                        .getSharedObjData("fnfConfig") as? MiscBuddyParamBean
                    )?.showAddExternalFnF, true)) {
                moduleContainerCallback.jumpTo(AddIntExtMember::class.java.simpleName)
            } else {
                moduleContainerCallback.jumpTo(FnFSearchOptions::class.java.simpleName)
            }
        }

        btnManageFnF?.setOnClickListener {
            moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            controller().hideRightMenuBtn()
            controller().hideLeftMenuBtn()
            moduleContainerCallback?.addWidgetSharedData("clear_fields_data", "Y")
            // This runs before the external-case setText below, so for external adds the message
            // text is what the label ends with.
            memberName?.applyProperties()
            moduleContainerCallback?.updateParentNavigation(activity, AddfnFSuccess::class.java.simpleName)
            moduleContainerCallback?.addData(SHOULD_REQUEST_FNF, "1")
            // Only a stored Boolean true counts; a missing key or any other type leaves the label
            // as applyProperties left it.
            if (moduleContainerCallback.getSharedObjData(FROM_EXTERNAL) as? Boolean == true) {
                var messageBody = RoomDataBaseUtil.getMessageText("13439")
                // \$ escapes Kotlin templating, so the literal token $MemberName$ is replaced:
                // "Welcome $MemberName$" with a stored "Sam" becomes "Welcome Sam".
                messageBody = messageBody.replace(
                    "\$MemberName$",
                    baseModuleCallBack.getWidgetSharedData("\$MemberName$")
                )
                memberName?.setText(messageBody)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys shared with other screens through the module container: FROM_EXTERNAL is read here and
     * SHOULD_REQUEST_FNF is written.
     */
    companion object {
        const val FROM_EXTERNAL = "fromExternal"
        const val SHOULD_REQUEST_FNF = "shouldRequestFnf"
    }
}
