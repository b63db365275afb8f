/*
 * This is a placeholder fragment that inflates a fixed layout. Once its activity exists, it
 * retitles the top bar with the name of the DashboardMenuItem that the container shared under
 * "parent_menu_name". onCreate sets vc_id before the base call, and changeModuleTitle needs that
 * id to fetch and push the view-controller properties. Nothing is retitled when the shared object
 * is missing or is not a DashboardMenuItem, or when vc_id is empty.
 */
package com.i2c.mcpcc.comingsoonmenu.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.menu.DashboardMenuItem

class ComingSoonMenu : MCPBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.fragment_coming_soon, container, false)
        return contentView
    }

    /**
     * This method is to change the TopBar title based on Menu Name
     */
    private fun changeModuleTitle(menuItem: DashboardMenuItem) {
        if (!vc_id.isNullOrEmpty()) {
            var mVCId = vc_id
            // The fetched property map is changed in place and then handed back whole to
            // updateParentNavigation.
            var properties = moduleContainerCallback.getUpdatedVCProps(mVCId)
            var valueModel = ViewControllerDao()
            valueModel.valueType = "value"
            valueModel.propertyValue = menuItem.menuName
            // The vc_title_msg_id entry is replaced by a ViewControllerDao whose valueType is
            // "value" and whose value is the menu name.
            properties["vc_title_msg_id"] = valueModel
            moduleContainerCallback.updateParentNavigation(
                this.context,
                properties,
                mVCId,
                true,
                true
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        moduleContainerCallback?.getSharedObjData("parent_menu_name").also {
            if (it is DashboardMenuItem) {
                changeModuleTitle(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate so that it is already set while the base
        // onCreate runs.
        vc_id = ComingSoonMenu::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
