/*
 * Shows an about screen. Once the activity is created, it looks up label and button widgets by id
 * in the inflated about_us layout. It fills them with fixed build, version and revision strings
 * and with message texts from RoomDataBaseUtil. When the session's showUpdate flag is "Y", the
 * status label is swapped for an update button that opens the session's updateUrl. The left button
 * navigates back.
 */
package com.i2c.mcpcc.aboutus.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.LabelWidget

class AboutUs : MCPBaseFragment() {
    /**
     * All fields are nullable because each lookup uses safe casts, and every later use is
     * null-safe.
     */
    private var buildNoValue: LabelWidget? = null
    private var versionNoValue: LabelWidget? = null
    private var codeRevisionValue: LabelWidget? = null
    private var appStatus: LabelWidget? = null
    private var appName: LabelWidget? = null
    private var updateRevisionBtn: ButtonWidget? = null

    /**
     * This relies on contentView being set in onCreateView, which is why it is called from
     * onActivityCreated.
     */
    private fun initUi() {
        buildNoValue = (contentView.findViewById<View>(R.id.buildNoValue) as? BaseWidgetView)?.widgetView as? LabelWidget
        codeRevisionValue = (contentView.findViewById<View>(R.id.codeRevisionValue) as? BaseWidgetView)?.widgetView as? LabelWidget
        versionNoValue = (contentView.findViewById<View>(R.id.versionNoValue) as? BaseWidgetView)?.widgetView as? LabelWidget
        appStatus = (contentView.findViewById<View>(R.id.appStatus) as? BaseWidgetView)?.widgetView as? LabelWidget
        appName = (contentView.findViewById<View>(R.id.appName) as? BaseWidgetView)?.widgetView as? LabelWidget
        updateRevisionBtn = (contentView.findViewById<View>(R.id.updateRevisionBtn) as? BaseWidgetView)?.widgetView as? ButtonWidget
        setValues()
    }

    private fun setValues() {
        // These three values are hard-coded literals, not read from build metadata at runtime.
        buildNoValue?.text = "12d606412"
        versionNoValue?.text = "3.1.5"
        codeRevisionValue?.text = "3.2.10.21"
        appStatus?.text = RoomDataBaseUtil.getMessageText("12632")
        // The app name string is joined with a space to a message text.
        appName?.text = getString(R.string.app_name) + " " + RoomDataBaseUtil.getMessageText("12639")
        val session = AppSession.getInstance()
        // The comparison ignores case, so "y" also counts. A null session or flag compares as
        // false, leaving the layout's default visibility.
        if ("Y".equals(session?.showUpdate, ignoreCase = true)) {
            updateRevisionBtn?.visibility = View.VISIBLE
            // The status label is hidden so that only one of the status and the update button is
            // shown.
            appStatus?.visibility = View.GONE
            updateRevisionBtn?.setOnClickListener { _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppSession.getInstance().updateUrl))
                startActivity(intent)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the base onCreate already sees this id.
        vc_id = AboutUs::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.about_us, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
