/*
 * Lists the user's concurrent login sessions and lets the user end one or all of them through
 * ConcurrentSessionService. onCreate sets vc_id and onCreateView inflates the layout.
 * onActivityCreated then binds the widgets and reads the session list from ServiceLocator,
 * numbering the entries and handing them to a ConcurrentSessionAdapter that also receives this
 * fragment. Each kill request shows a progress dialog. On success it shows a blurred success
 * dialog, updates AppSession's session list and may switch to the no-session layout. isFromMenu
 * records whether the screen was opened normally or as a required login setup flag. It decides
 * whether keep-alive goes back or finishes the flag and goes home.
 */
package com.i2c.mcpcc.concurrentSession.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.concurrentSession.adapters.ConcurrentSessionAdapter
import com.i2c.mcpcc.concurrentSession.model.ConcurrentSessionDao
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.session.AppSession
import com.i2c.mcpcc.utils.MCPMethods
import com.i2c.mcpcc.utils.Methods
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mcpcc.services.session.ConcurrentSessionService
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.GenericInfoDialog
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseButton
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.InfoWgt

class ManageConSessions : MCPBaseFragment(), DialogCallback {

    /**
     * Holds the size of the fetched list. It starts at 0, so a null or empty list on first load
     * leaves it at 0 and the no-session layout is shown.
     */
    private var totalNoOfSession: Int? = 0
    private var btnKillAllSessions: ButtonWidget? = null
    private var btnKeepAlive: ButtonWidget? = null
    private var concurrentSessionInfo: InfoWgt? = null
    private var concurrentSessionsAdapter: ConcurrentSessionAdapter? = null
    private var rvSessionsList: EndlessRecyclerView? = null
    private var concurrentSessionList: MutableList<ConcurrentSessionDao>? = null
    private var sessionKillingSuccessDialog: GenericInfoDialog? = null
    /**
     * The 1-based number of the last entry labelled, written only by the numbering loop.
     */
    private var sessionNumber: Int = 0
    /**
     * Loaded at the end of initialize and used as the kill button label whenever exactly one
     * session remains.
     */
    private var singleSessionButtonText: String = ""
    /**
     * Stays true unless setMenuVisibility finds the required m_ConUserSes setup flag first in
     * line. disMissTopFlag sets it back to true.
     */
    private var isFromMenu = true

    companion object {
        private const val property_value_1 = "1"
        private const val property_value_2 = "2"
        /**
         * Compared case-insensitively with AppSession's SLE response code; a match hides the
         * keep-alive button.
         */
        private const val sleResponseCode: String = "SLE"
    }

    /**
     * This method handles left top button visibility of the Module
     */
    private fun handleVCLeftButton(isVisible: Boolean) {
        moduleContainerCallback.handleVCLeftBtn(isVisible)

        // A visible button sets upr_lft_btn_opts to "2" for this child VC, and a hidden one sets
        // it to "1".
        if (isVisible) {
            moduleContainerCallback.updateChildVCProperty(
                ManageConSessions::class.java.simpleName,
                "upr_lft_btn_opts", "2"
            )
        } else {
            moduleContainerCallback.updateChildVCProperty(
                ManageConSessions::class.java.simpleName,
                "upr_lft_btn_opts", "1"
            )
        }
    }

    /**
     * Fetches the concurrent sessions list, numbers the sessions
     * and sets up the sessions adapter
     */
    private fun fetchConcurrentSessions() {

        // Keeps the ServiceLocator list here. killAllSessions and killUserSession do nothing
        // unless this list is non-empty.
        concurrentSessionList = ServiceLocator.getInstance().concurrentSessions

        if (concurrentSessionList != null && concurrentSessionList!!.isNotEmpty()) {
            totalNoOfSession = (concurrentSessionList as? MutableList<*>)?.size
            totalNoOfSession?.let { sessionsLimitation ->
                for (sessionNo in 0 until sessionsLimitation) {
                    sessionNumber = sessionNo + 1
                    ServiceLocator.getInstance().concurrentSessions[sessionNo].sessionSerialNo =
                        "Session " + sessionNumber
                }
            }

            if (sleResponseCode.equals(
                    AppSession.getInstance().getSleResponseCode(), true
                )
            ) {
                btnKeepAlive?.visibility = View.GONE
            }

            // With a single session the kill-all button takes the single-session label, and its
            // click handler then ends only that session.
            if (totalNoOfSession == 1) {
                btnKillAllSessions?.text = singleSessionButtonText
            }

            initSessionsAdapter(concurrentSessionList)

        } else {
            // Reached for a null or empty list.
            if (totalNoOfSession == 0) {
                setupNoSessionFoundLayout()
            }
        }

    }

    private fun initSessionsAdapter(concurrentSessionList: MutableList<ConcurrentSessionDao>?) {
        // Creates and attaches an adapter only for a non-empty list; otherwise the RecyclerView
        // keeps whatever adapter it had.
        if (concurrentSessionList != null && concurrentSessionList.isNotEmpty()) {

            concurrentSessionsAdapter =
                ConcurrentSessionAdapter(concurrentSessionList, this@ManageConSessions)
            rvSessionsList?.adapter = concurrentSessionsAdapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The RecyclerView and its layout manager must be set before fetchConcurrentSessions
        // attaches the adapter. initialize must also run first so the buttons that the fetch hides
        // or relabels, and the single-session text, are ready.
        rvSessionsList = contentView.findViewById(R.id.rvSessionsList)
        rvSessionsList?.layoutManager = LinearLayoutManager(activity)

        initialize()
        fetchConcurrentSessions()

    }

    private fun initialize() {
        // Each widget sits inside a BaseWidgetView. The safe casts leave the field null if the
        // view or its inner widget is of another type.
        btnKillAllSessions = (contentView.findViewById<View>(R.id.btnKillAllSessions) as? BaseWidgetView)
            ?.widgetView as? ButtonWidget
        concurrentSessionInfo =
            (contentView.findViewById<View>(R.id.tvSessionInfo) as? BaseWidgetView)?.widgetView as? InfoWgt

        btnKillAllSessions?.setOnClickListener {

            // Branches on the current ServiceLocator list size: one entry ends just that session,
            // and any other size ends all of them.
            if (ServiceLocator.getInstance().concurrentSessions.size == 1) {
                killUserSession(ServiceLocator.getInstance().concurrentSessions[0])
            } else {
                killAllSessions()
            }
        }

        btnKeepAlive = (contentView.findViewById<View>(R.id.btnKeepAlive) as? BaseWidgetView)
            ?.widgetView as? ButtonWidget
        btnKeepAlive?.setOnClickListener {
            // When opened from the menu this acts as back. In the required setup flow it completes
            // the flag and goes home.
            if (isFromMenu) {
                onBackPressed()
            } else {
                disMissTopFlag()
            }
        }
        singleSessionButtonText = BaseMethods.getMessages(getActivity(), "11726")
    }


    /**
     * This Method is used to Kill all Concurrent Session against user
     * */
    private fun killAllSessions() {
        // Does nothing when the fetched list is null or empty.
        if (concurrentSessionList != null && concurrentSessionList!!.isNotEmpty()) {
            val service = AppManager.getServiceManager()
                .getService(ConcurrentSessionService::class.java)
            val call = service.killAllSessions()
            this@ManageConSessions.showProgressDialog()
            call?.enqueue(object : RetrofitCallback<ServerResponse<Any>>(activity) {

                // Both failure paths only hide the progress dialog and leave every session list
                // unchanged.
                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(responseCode)
                }

                override fun showFailureError(responseCode: ResponseCodes) {
                    super.showFailureError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<Any>?) {
                    hideProgressDialog()
                    // The dialog is built with this fragment as its callback, and setClickCallBack
                    // below then passes it sessionKillingDialogClickCallback.
                    sessionKillingSuccessDialog = GenericInfoDialog(
                        activity,
                        "KillSessionSuccessDialog",
                        this@ManageConSessions
                    )

                    // The success text is stored in CacheManager under success_msg before the
                    // dialog is shown.
                    CacheManager.getInstance()
                        .addWidgetData(
                            "success_msg",
                            BaseMethods.getMessages(activity, "11875")
                        )
                    (activity as BaseActivity).showBlurredDialog(sessionKillingSuccessDialog)

                    // Clearing AppSession's list makes the empty check below true, so the
                    // no-session layout appears whenever isFromMenu is set.
                    AppSession.getInstance().concurrentSessions.clear()
                    sessionKillingSuccessDialog?.setClickCallBack(
                        sessionKillingDialogClickCallback
                    )
                    if (AppSession.getInstance().concurrentSessions.isEmpty() && isFromMenu) {
                        setupNoSessionFoundLayout()
                    }
                }
            })
        }
    }

    /**
     * Reacts only to the button with tag "4". With no AppSession sessions left it calls
     * disMissTopFlag, which acts only in the login setup flow. Otherwise it refreshes the adapter
     * from AppSession. In both cases the dialog is dismissed.
     */
    private val sessionKillingDialogClickCallback = object : DialogCallback {
        override fun onButtonClick(tag: String?, dialogVCId: String?) {
            if ("4" == tag) {
                if (AppSession.getInstance().concurrentSessions.isEmpty()) {
                    disMissTopFlag()
                } else {
                    concurrentSessionsAdapter?.updateDataSet(AppSession.getInstance().concurrentSessions)
                }
                sessionKillingSuccessDialog?.dismiss()
            }
        }

        override fun onTextChange(tag: String?) {
        }
    }

    /**
     * This method is use to set different view in case if no user session found
     * */
    private fun setupNoSessionFoundLayout() {
        // Hides the info text, both buttons and the list, re-enables the left button and shows
        // llNoSessionFound. The hard cast requires that view to be a BaseWidgetView.
        concurrentSessionInfo?.visibility = View.GONE
        btnKillAllSessions?.visibility = View.GONE
        rvSessionsList?.visibility = View.GONE
        btnKeepAlive?.visibility = View.GONE
        moduleContainerCallback.handleVCLeftBtn(true)
        (contentView.findViewById<View>(R.id.llNoSessionFound) as BaseWidgetView).visibility =
            View.VISIBLE
    }

    /**
     * This is the fragment's own DialogCallback, and any button on such a dialog simply dismisses
     * it.
     */
    override fun onButtonClick(tag: String?, dialogVCId: String?) {
        dismissDialog()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set before super.onCreate so that it is already in place while the base
        // onCreate runs.
        vc_id = ManageConSessions::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(R.layout.manage_con_sessions_list, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(button: BaseButton) {
        activity.onBackPressed()
    }

    /**
     * Updates the navigation and the left top button when the VC is visible
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, vc_id)

            if (vc_id == null) {
                vc_id = ManageConSessions::class.java.simpleName
            }
            if (menuVisible) {
                handleVCLeftButton(true)
            }

            // If the first login setup flag is m_ConUserSes and it is required, the left button
            // shown just above is hidden again and isFromMenu is cleared. Keep-alive then finishes
            // the flag instead of going back, and ending the last session no longer swaps in the
            // no-session layout.
            if (("m_ConUserSes").equals(
                    ServiceLocator.getInstance().loginSetupFlags.flagsList.firstOrNull()?.taskId, true
                )
            ) {
                if (ServiceLocator.getInstance().loginSetupFlags.flagsList[0].isRequired) {
                    handleVCLeftButton(false)
                    isFromMenu = false
                }

            }
        }
    }

    /**
     * This method is use to open Dashboard screen when user comes
     * from login/setup flags
     * */
    private fun disMissTopFlag() {
        // Outside the login setup flow nothing happens. Inside it the top flag is marked done, the
        // flags are stored back on ServiceLocator and the user is sent to the home screen.
        if (Methods.isLoginSetupFlow()) {
            val loginSetupFlags = ServiceLocator.getInstance().loginSetupFlags
            loginSetupFlags.markTopFlagDone()
            ServiceLocator.getInstance().loginSetupFlags = loginSetupFlags
            isFromMenu = true

            MCPMethods.navigateToHomeScreen(activity)
        }
    }

    /**
     * This Method is used to Kill single Session against user
     * */
    fun killUserSession(sessionDetail: ConcurrentSessionDao?) {
        // Needs a non-empty fetched list. A null sessionDetail sends an empty login serial number.
        if (concurrentSessionList != null && concurrentSessionList!!.isNotEmpty()) {
            val service = AppManager.getServiceManager()
                .getService(ConcurrentSessionService::class.java)
            val call = service.killSession(sessionDetail?.loginSerialNo ?: "")
            this@ManageConSessions.showProgressDialog()
            call?.enqueue(object : RetrofitCallback<ServerResponse<Any>>(activity) {

                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                    super.onError(responseCode)
                }

                override fun showFailureError(responseCode: ResponseCodes) {
                    super.showFailureError(responseCode)
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<Any>?) {
                    hideProgressDialog()
                    sessionKillingSuccessDialog = GenericInfoDialog(
                        activity,
                        "KillSessionSuccessDialog",
                        this@ManageConSessions
                    )

                    CacheManager.getInstance()
                        .addWidgetData(
                            "success_msg",
                            BaseMethods.getMessages(activity, "11874")
                        )
                    (activity as BaseActivity).showBlurredDialog(sessionKillingSuccessDialog)

                    sessionKillingSuccessDialog?.setClickCallBack(
                        sessionKillingDialogClickCallback
                    )
                    // Removes the ended entry from AppSession's list. For example, 2 entries minus
                    // the ended one leaves 1, so the kill button switches to the single-session
                    // label.
                    AppSession.getInstance().concurrentSessions.remove(sessionDetail)
                    if (AppSession.getInstance().concurrentSessions.size == 1) {
                        btnKillAllSessions?.text = singleSessionButtonText
                    }

                    // Keep-alive is made visible again while the ServiceLocator list is non-empty,
                    // even if the SLE check had hidden it.
                    if (ServiceLocator.getInstance().concurrentSessions != null &&
                        ServiceLocator.getInstance().concurrentSessions.size > 0
                    ) {
                        btnKeepAlive?.visibility = View.VISIBLE
                    }
                    // From the menu the last session ended shows the empty layout, as ending all does.
                    if (AppSession.getInstance().concurrentSessions.isEmpty() && isFromMenu) {
                        setupNoSessionFoundLayout()
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
