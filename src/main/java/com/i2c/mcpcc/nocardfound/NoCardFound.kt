/*
 * Shows the screen used when no card is available, filling its logo description and message from
 * app properties and module container data. The layout is inflated into the base contentView, and
 * onActivityCreated then pulls the two widgets out of their BaseWidgetView wrappers. Whenever the
 * fragment becomes visible, setMenuVisibility reports its vc_id to the parent navigation.
 */
package com.i2c.mcpcc.nocardfound

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.NRFWidget

class NoCardFound : MCPBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set during the base onCreate.
        vc_id = NoCardFound::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is kept in the base contentView field because onActivityCreated looks up both
        // widgets from it.
        contentView = inflater.inflate(R.layout.no_card_found, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both lookups use safe casts; a missing or differently typed view gives null, and every
        // later assignment through ?. is then skipped.
        val nrf_widget = (contentView.findViewById<View>(R.id.nrfNoCards) as? BaseWidgetView)?.widgetView as? NRFWidget
        val iw_app_logo = (contentView.findViewById<View>(R.id.ivAppLogo) as? BaseWidgetView)?.widgetView as? ImageWidget

        // The logo description changes only when the property has text; otherwise the value from
        // the layout stays.
        if (!BaseMethods.getAppProperty(PropertyId.APP_LOGO_DESCRIPTION.propertyId).isNullOrEmpty())
            iw_app_logo?.setContentDescription(BaseMethods.getAppProperty(PropertyId.APP_LOGO_DESCRIPTION.propertyId))

        // "errorMessage" takes priority over "messageId". Both the branch and the text come from
        // the module container data, and a messageId is resolved to
        // text through RoomDataBaseUtil.
        if (!moduleContainerCallback?.getData("errorMessage").isNullOrEmpty())
            nrf_widget?.description =
                moduleContainerCallback?.getData("errorMessage")
        else if (!moduleContainerCallback?.getData("messageId").isNullOrEmpty()) {
            // When neither key has a value, the widget keeps the description it was inflated with.
            nrf_widget?.description = moduleContainerCallback?.getData("messageId")
                ?.let { RoomDataBaseUtil.getMessageText(it) }
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // vc_id is restored if it is null here, so updateParentNavigation always receives this
            // screen's name.
            if (vc_id == null)
                vc_id = NoCardFound::class.java.simpleName

            moduleContainerCallback?.updateParentNavigation(activity, vc_id)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
