/*
 * Shows a contact phone-number page by loading HTML from the media-tile service into a web widget
 * created by the dynamic form. onActivityCreated binds the form to llMain before looking up the
 * widget, because the lookup searches that form's layout. Each time the view state is restored,
 * the fragment updates parent navigation and fetches the HTML until one fetch has succeeded.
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
 * This fragment is defined to display the contact us phone number page in a web view
 */
class ContactUsPhoneNumber : DynamicFormFragment() {

    /**
     * Set to true only in onSuccess, so a failed request is retried on the next restore, while a
     * successful reply with empty content is not fetched again.
     */
    private var isDataFetched = false
    /**
     * Stays null if no view carries the tag or it is not a WebKitWidget; every later use goes
     * through ?. and then does nothing.
     */
    private var mWebKitWv: WebKitWidget? = null
    private val tagWebView: String = "2"
    private val mTileId: String = "3"

    override fun getVCID(): String {
        return if (ServiceLocator.getInstance().secureToken != null)
            "SecureContactUsPhoneNumber"
        else
            ContactUsPhoneNumber::class.java.simpleName
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the base onCreate runs so that code there sees the id chosen by getVCID,
        // which differs when a secure token is present.
        vc_id = vcid
        super.onCreate(savedInstanceState)
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_contact_us_phone_number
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

        mWebKitWv = (dynamicFormLayout.findViewWithTag<View>(tagWebView) as? BaseWidgetView)?.getWidgetView() as? WebKitWidget
        mWebKitWv?.setAfterLoadSetting(1)
    }


    override fun onVCStateRestored() {
        // The !! throws if moduleContainerCallback is null, before any fetch starts.
        moduleContainerCallback!!.updateParentNavigation(activity, vcid)
        if (!isDataFetched)
            getHtmlData()
        // Runs on every restore, even while a fetch is still in flight, because the request
        // completes asynchronously.
        mWebKitWv?.scrollToTop()

    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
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
                    // Only non-empty content replaces the widget's HTML; a null response, null
                    // payload or empty string leaves the view unchanged.
                    if (!fetchPublicMediaTileContentResponse?.getResponsePayload()?.mediaTileContent.isNullOrEmpty()) {
                        mWebKitWv?.setHtml(
                            fetchPublicMediaTileContentResponse?.getResponsePayload()?.mediaTileContent
                        )
                        mWebKitWv?.setView()
                    }
                }

                override fun onError(responseCode: ResponseCodes) {
                    super.onError(responseCode)
                    // The base error handling runs first; isDataFetched stays false.
                    hideProgressDialog()

                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
