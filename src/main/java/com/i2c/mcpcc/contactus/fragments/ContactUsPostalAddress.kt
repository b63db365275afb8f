/*
 * Shows a contact postal-address page by loading HTML from the media-tile service into a web
 * widget placed by the dynamic form. onCreate fixes the view id and onCreateView inflates the
 * layout. onActivityCreated then binds the form to llMain and finds the web widget. Each
 * view-state restore updates parent navigation and fetches the HTML until one request has
 * succeeded. The isDataFetched flag and the widget reference are shared between the lifecycle
 * calls and the asynchronous callback.
 */
package com.i2c.mcpcc.contactus.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.contactus.response.HtmlMediaTileContent
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.fragment.DynamicFormFragment
import com.i2c.mcpcc.mediatile.api.MediaTileService
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.WebKitWidget

/**
 * This fragment is defined to display the contact us postal address page in a web view
 */
class ContactUsPostalAddress : DynamicFormFragment() {

    /**
     * Becomes true only in onSuccess, even when the content is empty, so only failed requests are
     * repeated on later restores.
     */
    private var isDataFetched = false
    /**
     * Null when the tagged view is missing or is not a WebKitWidget; all calls on it use ?. and
     * are skipped in that case.
     */
    private var mWebKitWv: WebKitWidget? = null
    private val tagWebView: String = "2"
    private val mTileId: String = "4"

    override fun getVCID(): String {
        return if (ServiceLocator.getInstance().secureToken != null)
            "SecureContactUsPostalAddress"
        else
            ContactUsPostalAddress::class.java.simpleName
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before the base onCreate so that the id from getVCID, which depends on whether
        // a secure token exists, is in place while it runs.
        vc_id = vcid
        super.onCreate(savedInstanceState)
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_contact_us_postal_address
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        contentView = inflater.inflate(viewResId, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setManualDataFL(R.id.llMain)
        initializeViews()
    }

    private fun initializeViews() {

        // Must run after setManualDataFL, since the search is made in the form's layout.
        mWebKitWv =
            (dynamicFormLayout.findViewWithTag<View>(tagWebView) as? BaseWidgetView)?.getWidgetView() as? WebKitWidget

    }

    override fun onVCStateRestored() {
        moduleContainerCallback!!.updateParentNavigation(activity, vcid)
        // The !! throws if moduleContainerCallback is null.
        if (!isDataFetched) getHtmlData()
    }


    /**
     * This function fetch html data from server to display on web view
     */
    private fun getHtmlData() {
        val mediaTileService = AppManager.getServiceManager().getService(MediaTileService::class.java)

        val fetchPublicMediaTileContentCall =
            mediaTileService.fetchPublicMediaTileContent(mTileId) // 4 is postal address
        showProgressDialog()
        fetchPublicMediaTileContentCall
            .enqueue(object : RetrofitCallback<ServerResponse<HtmlMediaTileContent>>(activity) {
                override fun onSuccess(fetchPublicMediaTileContentResponse: ServerResponse<HtmlMediaTileContent>?) {
                    hideProgressDialog()
                    isDataFetched = true
                    // A null response, null payload or empty content skips the three widget calls
                    // below.
                    if (!fetchPublicMediaTileContentResponse?.getResponsePayload()?.mediaTileContent.isNullOrEmpty()) {
                        mWebKitWv?.setHtml(
                            fetchPublicMediaTileContentResponse?.getResponsePayload()?.mediaTileContent
                        )
                        // Applied after setHtml and before setView, and only when content arrived.
                        mWebKitWv?.setAfterLoadSetting(1)
                        mWebKitWv?.setView()
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    // Dismisses the dialog shown before enqueue; the flag stays false, so the next
                    // restore retries.
                    hideProgressDialog()

                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
