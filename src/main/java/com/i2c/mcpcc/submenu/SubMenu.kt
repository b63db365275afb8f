package com.i2c.mcpcc.submenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.i2c.mcpcc.activity.MCPPublicActivity
import com.i2c.mcpcc.activity.MCPSecureActivity
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.application.BaseApplication
import com.i2c.mobile.base.dashboard.DashboardConfig
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.menu.DashboardMenuItem
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.util.WidgetVCUtil

/**
 * A simple [Fragment] subclass.
 */
class SubMenu : MCPBaseFragment() {
    /*used for handling clicks to open specific menu*/
    private val menuClickListener = View.OnClickListener { v -> openMenu(v.tag as String) }

    /*fetches submenus of the current DashboardMenuItem
    * here we keep a submenu only if showMenuOpts is 5 i.e. view menu*/
    private fun getSubmenus(): List<DashboardMenuItem> {
        // Returns an empty list when there is no current menu item or it has no submenus.
        val submenus: MutableList<DashboardMenuItem> = ArrayList()
        val dashboardMenuItem = dashboardMenuItem
        if (dashboardMenuItem != null) {
            val list = dashboardMenuItem.subMenus
            if (!list.isNullOrEmpty()) {
                list.forEach{
                    // The ignoreCase comparison returns false for a null showMenuOpts, so such
                    // items are skipped.
                    if (it.showMenuOpts.equals("5",true)) {
                        submenus.add(it)
                    }
                }
            }
        }
        return submenus
    }

    /*fetches configurations to open specific menu*/
    private fun openMenu(taskId: String?) {
        // If the activity is neither type, the config stays null and no selected menu is recorded.
        val activity = activity
        var dashboardConfig: DashboardConfig? = null
        if (activity is MCPPublicActivity) {
            dashboardConfig = activity.dashboardConfig
        } else if (activity is MCPSecureActivity) {
            dashboardConfig = activity.dashboardConfig
        }
        if (dashboardConfig != null) {
            // The selection is recorded before the taskId check, so it is set even when nothing is
            // opened.
            dashboardConfig.selectedMenu = dashboardMenuItem
        }
        // A null or empty tag opens nothing.
        if (taskId.isNullOrEmpty()) return

        // This local shadows the fragment's own dashboardMenuItem; only taskId is carried over,
        // with menuEnable forced to false.
        val dashboardMenuItem = DashboardMenuItem()
        dashboardMenuItem.menuEnable=false
        dashboardMenuItem.taskId=taskId
        addFragmentOnTopWithFadeAnimation(BaseMethods.getFragmentForTaskId(activity, dashboardMenuItem))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        vc_id = SubMenu::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_sub_menu, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        /*initiate container view for vc*/
        val llContentView = contentView.findViewById<LinearLayout>(R.id.llContentView)
        /*get Submenus */
        val dashboardMenuItems = getSubmenus()
        // With no matching submenus the container is left empty.
        if (!dashboardMenuItems.isNullOrEmpty()) {
            dashboardMenuItems.forEach {
                // Shared data is overwritten on every iteration, right before each createWidgetVC
                // call, so the row built next gets this item's icon and title.
                moduleContainerCallback?.addWidgetSharedData("taskImage", BaseApplication.getMenuIconNameResIdForTaskId(it.taskId))
                moduleContainerCallback?.addWidgetSharedData("taskTitle", it.menuName)
                // when submenu items are retreived, its visual container is created dynamically
                WidgetVCUtil.createWidgetVC(llContentView, R.layout.item_vc_sub_menu, null, this, appWidgetsProperties, menuClickListener, it.taskId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // fetching parent properties for current fragment for updating rigth menu and titles as parent modules conatains their own titles
            val fragmentProperties = moduleContainerCallback.getUpdatedVCProps(SubMenu::class.java.simpleName)
            // storing updated values of properties
            val viewControllerDao = ViewControllerDao()
            viewControllerDao.valueType = "value"
            // assigning updated title for submenu
            viewControllerDao.propertyValue = dashboardMenuItem.menuName
            // Replaces the title property with this submenu's menuName, because the parent
            // properties would otherwise supply the parent's title.
            viewControllerDao.propertyId = "vc_title_msg_id"
            // property for vc id
            viewControllerDao.vcId = SubMenu::class.java.simpleName
            //property for task id
            viewControllerDao.taskId = dashboardMenuItem.taskId
            // add viewcontroller Property dao to hashmap
            fragmentProperties["vc_title_msg_id"] = viewControllerDao
            // Sends the merged properties, including the replaced title, to the parent navigation.
            moduleContainerCallback.updateParentNavigation(context, fragmentProperties, SubMenu::class.java.simpleName, true, false)
        }
    }
}
