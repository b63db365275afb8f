/*
 * Shows each concurrent login session as a card row and lets the user end any session except when
 * only one is listed. onBindViewHolder fills the labels from the session object and picks icons by
 * searching the lowercased osVersion and browserUserAgent for fixed substrings, where a later
 * match replaces an earlier one. Tapping the top area opens or closes a bottom action panel, and
 * the open state is kept in the dao's actionMenuVisible flag. The kill button casts parentFragment
 * to ManageConSessions, so a different fragment type throws ClassCastException on click. The
 * widget property map for "SessionSelectionView" is loaded in onCreateViewHolder and shared by
 * every holder.
 */
package com.i2c.mcpcc.concurrentSession.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.concurrentSession.fragments.ManageConSessions
import com.i2c.mcpcc.concurrentSession.model.ConcurrentSessionDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.adapter.BaseRecycleViewHolder
import com.i2c.mobile.base.fragment.BaseFragment
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.util.BaseConstants.Values
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class ConcurrentSessionAdapter(
    private var concurrentSessionList: List<ConcurrentSessionDao?>?,
    private val parentFragment: BaseFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Widget property map handed to every view holder. It is fetched in onCreateViewHolder only
     * while it is null or empty, so an empty result is fetched again when the next holder is
     * created.
     */
    private var appWidgetsPropertiesItemFnFList: Map<String, Map<String, String>>? = null

    override fun getItemCount(): Int {
        // Returns 0 for a null or empty list, so the !! is reached only when the list holds at
        // least one entry.
        return if (!concurrentSessionList.isNullOrEmpty()) concurrentSessionList?.size!! else 0
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A null entry returns before any view is touched, so the holder keeps whatever it last
        // showed.
        val dao = concurrentSessionList?.get(position) ?: return
        // This cast always succeeds because onCreateViewHolder returns only
        // ViewHolderMyConSessions.
        val sessions = viewHolder as ViewHolderMyConSessions
        // Every bind closes the action panel and clears the flag, so a row that scrolls away and
        // back shows a closed panel.
        dao.actionMenuVisible = false
        sessions.llBottomView.visibility = View.GONE
        // Set Session Title
        if (dao.userId != null && sessions.tvSessionTitle != null) sessions.tvSessionTitle?.text =
            dao.sessionSerialNo
        // Set Session Date
        if (dao.loginDate != null) sessions.tvSessionDate?.text =
            dao.loginDate
        // Set Sessiomn Time
        if (dao.loginTime != null) {
            // Each label is written only when its source value is non-null; a null leaves the
            // label's current text unchanged. The title is written only when userId is set, but it
            // shows sessionSerialNo.
            sessions.tvSessionTime?.text = dao.loginTime
        }
        // Set Iop Address
        if (dao.userAgentBean != null && dao.userAgentBean?.loginIp != null) sessions.tvIpAddress?.text =
            dao.userAgentBean?.loginIp
        // Get User Agent
        if (dao.mobileAppId != null) {
            // A mobile app id takes priority over any browser user agent, so the label gets fixed
            // text instead.
            sessions.tvUserAgentValue?.text = "Mobile App"
        } else if (dao.userAgentBean != null && dao.userAgentBean?.browserUserAgent != null) sessions.tvUserAgentValue?.text =
            dao.userAgentBean?.browserUserAgent
        // Get Device Type
        if (dao.userAgentBean != null && dao.userAgentBean?.osVersion != null) sessions.tvDeviceTypeValue?.text =
            dao.userAgentBean?.osVersion
        // set Default image
        sessions.deviceTypeImg?.setImageResource(R.drawable.ic_default_devive_type)
        // set Devive Type image
        if ((dao.userAgentBean?.osVersion != null && (dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)?.contains("iphone") == true || dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)?.contains("android") == true)) || dao.mobileAppId != null
        ) sessions.deviceTypeImg?.setImageResource(R.drawable.ic_mobile)
        // This check runs after the mobile check and wins when both match. For example, an
        // osVersion of "Windows NT 10.0" lowercases to text containing "windows" and gets the
        // computer icon, even when mobileAppId is set.
        if (dao.userAgentBean != null && dao.userAgentBean?.osVersion != null && (dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("windows") == true || dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("mac os") == true)
        ) sessions.deviceTypeImg?.setImageResource(R.drawable.ic_computer)

        // Set Default image
        sessions.imgDeviceTypeValue?.setImageResource(R.drawable.ic_default_devive_type_small)
        // The small OS icon comes from independent checks where the last match wins. For example,
        // an osVersion containing both "iphone" and "mac os" gets the apple icon, and one that
        // also contains "windows" ends with the windows icon.
        if (dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("iphone") == true || dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("mac os") == true
        ) sessions.imgDeviceTypeValue?.setImageResource(R.drawable.ic_apple)
        // An osVersion containing "android" replaces the apple or default icon chosen above.
        if (dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("android") == true
        ) sessions.imgDeviceTypeValue?.setImageResource(R.drawable.ic_android)
        // Checked last, so "windows" overrides every earlier OS icon choice.
        if (dao.userAgentBean?.osVersion
                ?.lowercase(Values.LOCALE)
                ?.contains("windows") == true
        ) sessions.imgDeviceTypeValue?.setImageResource(R.drawable.ic_windows)
        // Resets to the default browser icon on each bind so a recycled row does not keep the
        // previous session's icon.
        sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_default_browser)
        // Browser icons are chosen only for non-app sessions that have a user agent string.
        if (dao.mobileAppId == null && dao.userAgentBean != null && dao.userAgentBean?.browserUserAgent != null) {
            if (dao.userAgentBean?.browserUserAgent
                    ?.lowercase(Values.LOCALE)
                    ?.contains("chrome") == true
            ) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_chrome)
            // These checks are independent and the last match wins, so a user agent containing
            // both "chrome" and "firefox" shows the firefox icon.
            if (dao.userAgentBean?.browserUserAgent
                    ?.lowercase(Values.LOCALE)
                    ?.contains("firefox") == true
            ) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_firefox)
            if (dao.userAgentBean?.browserUserAgent
                    ?.lowercase(Values.LOCALE)
                    ?.contains("internet explorer") == true
            ) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_internet_explorer)
            // A user agent containing both "chrome" and "safari" ends with the safari icon,
            // because this check comes after chrome.
            if (dao.userAgentBean?.browserUserAgent
                    ?.lowercase(Values.LOCALE)
                    ?.contains("safari") == true
            ) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_safari)
            // Checked last among browsers, so "opera" overrides any earlier browser match.
            if (dao.userAgentBean?.browserUserAgent
                    ?.lowercase(Values.LOCALE)
                    ?.contains("opera") == true
            ) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_opera)
        }
        // App sessions always end with the small mobile icon, whatever was set before.
        if (dao.mobileAppId != null) sessions.imgUserAgentValue?.setImageResource(R.drawable.ic_mobile_small)

        // The kill button is hidden when the list holds exactly one session. Visibility is set in
        // both branches because recycled holders keep the last state.
        if (concurrentSessionList != null && concurrentSessionList!!.size == 1) {
            sessions.btnKillSession?.visibility = View.GONE
        } else {
            sessions.btnKillSession?.visibility = View.VISIBLE
        }

        // Set On CLick Listerner
        sessions.btnKillSession?.setOnClickListener {
            (parentFragment as ManageConSessions).killUserSession(dao)
            // After the kill request is handed to the fragment, the panel is hidden; the dao flag
            // is not changed here.
            sessions.llBottomView.visibility = View.GONE
        }
        // Toggles the panel and records the state on the dao, so the flag and the view stay
        // matched for this row.
        sessions.llTopView.setOnClickListener {
            if (dao.actionMenuVisible == true) {
                sessions.llBottomView.visibility = View.GONE
                dao.actionMenuVisible = false
            } else {
                sessions.llBottomView.visibility = View.VISIBLE
                dao.actionMenuVisible = true
            }
        }
        // While the panel is open from the top row the flag is true, so this listener changes
        // nothing then; it hides the panel only when the flag is false.
        sessions.llBottomView.setOnClickListener {
            if (dao.actionMenuVisible == false) {
                sessions.llBottomView.visibility = View.GONE
                dao.actionMenuVisible = false
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        // The inflater comes from the parent's context, so the row uses that context's theme.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view: View = inflater.inflate(
            R.layout.item_concurrent_session,
            viewGroup, false
        )
        // Loaded once and reused for every later holder, so all rows share the same property map.
        if (appWidgetsPropertiesItemFnFList.isNullOrEmpty()) appWidgetsPropertiesItemFnFList =
            RoomDataBaseUtil.getVcPropertiesMapAwait("SessionSelectionView")
        return ViewHolderMyConSessions(
            view, appWidgetsPropertiesItemFnFList,
            parentFragment
        )
    }

    /**
     * Replaces the whole list and redraws every row; each bind closes its action panel again.
     */
    fun updateDataSet(concurrentSessionList: List<ConcurrentSessionDao?>?) {
        this.concurrentSessionList = concurrentSessionList
        notifyDataSetChanged()
    }


    /**
     * Resolves the row's widgets once at creation. Each optional field is set only when the found
     * view is a BaseWidgetView whose inner widgetView has the expected type; otherwise it stays
     * null and the safe calls in onBindViewHolder skip it.
     */
    private inner class ViewHolderMyConSessions  constructor(
        itemView: View,
        appWidgetsProperties: Map<String, Map<String, String>>?,
        fragment: BaseFragment
    ) : BaseRecycleViewHolder<Any?>(itemView, appWidgetsProperties, fragment) {
        var tvSessionTitle: LabelWidget? = null
        var tvSessionDate: LabelWidget? = null
        var tvSessionTime: LabelWidget? = null
        var tvIpAddress: LabelWidget? = null
        var deviceTypeImg: ImageWidget? = null
        var tvUserAgent: LabelWidget? = null
        var tvUserAgentValue: LabelWidget? = null
        var tvDeviceType: LabelWidget? = null
        var tvDeviceTypeValue: LabelWidget? = null
        var btnKillSession: ButtonWidget? = null
        var imgDeviceTypeValue: ImageWidget? = null
        var imgUserAgentValue: ImageWidget? = null
        /**
         * The two containers are typed as non-null and used in onBindViewHolder without null
         * checks, so the layout must contain both ids.
         */
        var llTopView: LinearLayout
        var llBottomView: LinearLayout

        init {
            // Get session Title TextWidget
            val sesTitle = itemView.findViewById<View>(R.id.tvSessionTitle)
            // A view that is not a BaseWidgetView, or that wraps a different widget type, leaves
            // the field null and the title is never shown.
            if (sesTitle is BaseWidgetView) tvSessionTitle = (sesTitle as BaseWidgetView).widgetView as? LabelWidget
            // Get session Date TextWidget
            val sesDate = itemView.findViewById<View>(R.id.tvSessionDate)
            if (sesDate is BaseWidgetView) tvSessionDate = (sesDate as BaseWidgetView).widgetView as? LabelWidget
            // Get session Time TextWidget
            val sesTime = itemView.findViewById<View>(R.id.tvSessionTime)
            if (sesTime is BaseWidgetView) tvSessionTime = (sesTime as BaseWidgetView).widgetView as? LabelWidget
            // Get IP Address TextWidget
            val ipAddress = itemView.findViewById<View>(R.id.tvIpAddress)
            if (ipAddress is BaseWidgetView) tvIpAddress = (ipAddress as BaseWidgetView).widgetView as? LabelWidget
            // Device Type Image Widget
            val devType = itemView.findViewById<View>(R.id.img_deviceTypeImg)
            if (devType is BaseWidgetView) deviceTypeImg = (devType as BaseWidgetView).widgetView as? ImageWidget
            // Get User Agent Text Widget
            val userAgent = itemView.findViewById<View>(R.id.tvUserAgent)
            if (userAgent is BaseWidgetView) tvUserAgent = (userAgent as BaseWidgetView).widgetView as? LabelWidget
            // Get User Agent Value Text Widget
            val userAgentValue = itemView.findViewById<View>(R.id.tvUserAgentValue)
            if (userAgentValue is BaseWidgetView) tvUserAgentValue =
                (userAgentValue as BaseWidgetView).widgetView as? LabelWidget
            // Get Device Type Text Widget
            val deviceType = itemView.findViewById<View>(R.id.tvDeviceType)
            if (deviceType is BaseWidgetView) tvDeviceType = (deviceType as BaseWidgetView).widgetView as? LabelWidget
            // Get Device Type Value Text Widget
            val deviceTypeValue = itemView.findViewById<View>(R.id.tvDeviceTypeValue)
            if (deviceTypeValue is BaseWidgetView) tvDeviceTypeValue =
                (deviceTypeValue as BaseWidgetView).widgetView as? LabelWidget
            // Get Btn KillSession Widget
            val killSession = itemView.findViewById<View>(R.id.btnKillSession)
            if (killSession is BaseWidgetView) btnKillSession =
                (killSession as BaseWidgetView).widgetView as? ButtonWidget
            // Get Image Device Type Value Widget
            val devieTypeImgValue = itemView
                .findViewById<View>(R.id.ImgDeviceTypeValue)
            if (devieTypeImgValue is BaseWidgetView) imgDeviceTypeValue =
                (devieTypeImgValue as BaseWidgetView).widgetView as? ImageWidget
            // Get Image User Agetn Value Widget
            val imgUserAgent = itemView
                .findViewById<View>(R.id.ImgUserAgentValue)
            if (imgUserAgent is BaseWidgetView) imgUserAgentValue =
                (imgUserAgent as BaseWidgetView).widgetView as? ImageWidget
            // get Top container
            val llTop = itemView.findViewById<LinearLayout>(R.id.llTopView)
            // Assigned in init because the property has no initial value and must be set before
            // construction ends.
            llTopView = llTop
            // get Bottom View
            val llBottom = itemView.findViewById<LinearLayout>(R.id.llBottomView)
            llBottomView = llBottom
        }
    }
}
