/*
 * Shows a friend picked on the search screen, collects a nickname and optional comments, and
 * registers the friend through FnfService. onActivityCreated finds the widgets and wires the
 * buttons. setMenuVisibility refills the screen from shared data each time it becomes visible.
 * saveBuddy sends the request, replaces the session's friend list with the returned one, finds the
 * new entry by card reference number and moves to the success screen. Screens pass values to each
 * other through string keys in the module container's shared data.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.SearchFnFDao
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.FnfAccountsResponse
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.databases.PropertyId
import com.i2c.mobile.base.dialog.DialogManager
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import com.i2c.mcpcc.locator.ServiceLocator

class AddFnFDetail : MCPBaseFragment() {
    var btnContinue: ButtonWidget? = null
    var btnCancel: ButtonWidget? = null
    private var selectedBuddyTitle: LabelWidget? = null
    private var buddyAddress: LabelWidget? = null
    private var selectedBuddyProfileImage: ImageWidget? = null
    private var etNickName: DefaultInputWidget? = null
    private var buddyComments: DefaultInputWidget? = null
    /**
     * Read from "selectedBuddySearched" in setMenuVisibility; its cardReferenceNo is what
     * saveBuddy matches against the refreshed list.
     */
    private var buddySelected: SearchFnFDao? = null
    /**
     * Set to the matching entry of the refreshed session list after a successful add, or left null
     * when nothing matches.
     */
    private var buddySelectedForTransferFunds: BuddyDao? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each lookup casts the view to BaseWidgetView and then unwraps widgetView; if either cast
        // fails the field stays null and every later use of it is skipped.
        btnContinue = (contentView.findViewById<View>(R.id.btnAddFnFDetailContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnCancel = (contentView.findViewById<View>(R.id.btnAddFnFDetailCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget
        etNickName = (contentView.findViewById<View>(R.id.etAddedFnFNickName) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        selectedBuddyTitle = (contentView.findViewById<View>(R.id.tvSelectedAddedBuddyTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
        buddyAddress = (contentView.findViewById<View>(R.id.tvSlectedAddedBuddyAddress) as? BaseWidgetView)?.widgetView as? LabelWidget
        buddyComments = (contentView.findViewById<View>(R.id.fnfAddDetailComments) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        selectedBuddyProfileImage =
            (contentView.findViewById<View>(R.id.img_selectedAddedFnfProfileImage) as? BaseWidgetView)?.widgetView as? ImageWidget

        if (btnContinue != null) {
            btnContinue!!.setTouchListener { saveBuddy() }
        }
        if (btnCancel != null) {
            btnCancel!!.setTouchListener { moduleContainerCallback.jumpTo(FnFSearchResults::class.java.simpleName) }
        }
        if (selectedBuddyTitle != null) {
            // setWidgetMargin is given the same property id, so the margin value is stored under
            // it first.
            selectedBuddyTitle!!.putPropertyValue(PropertyId.WIDGET_MARGIN.propertyId, "20,20,20,20")
        }
        if (selectedBuddyTitle != null) {
            selectedBuddyTitle!!.setWidgetMargin(PropertyId.WIDGET_MARGIN.propertyId)
        }
        // The image uses 0 as its third margin value where the title uses 20.
        if (selectedBuddyProfileImage != null) selectedBuddyProfileImage!!.putPropertyValue(
            PropertyId.WIDGET_MARGIN.propertyId,
            "20,20,0,20"
        )
        if (selectedBuddyProfileImage != null) {
            selectedBuddyProfileImage!!.setWidgetMargin(PropertyId.WIDGET_MARGIN.propertyId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate so it is already set when the base onCreate
        // runs.
        vc_id = AddFnFDetail::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_add_fnf_detail, container, false)
        return contentView
    }

    private fun saveBuddy() {
        // Nothing is sent when the nickname widget is missing or its validate() fails; this method
        // shows no message in that case.
        if (etNickName != null && etNickName!!.validate()) {
            val comments: String? = buddyComments?.text
            val fnfService: FnfService = AppManager.getServiceManager().getService(FnfService::class.java)
            // The card reference comes from the shared key "buddyCardReferenceNo", not from
            // buddySelected; comments may be null when the widget is missing.
            val call = fnfService.addBuddy(
                etNickName?.text,
                moduleContainerCallback.getWidgetSharedData("buddyCardReferenceNo"), comments
            )
            // The progress dialog opens before enqueue, and each of the three callbacks closes it.
            showProgressDialog()
            call.enqueue(object : RetrofitCallback<ServerResponse<FnfAccountsResponse>>(activity) {
                override fun onFailure(responseCodes: ResponseCodes) {
                    hideProgressDialog()
                    DialogManager.showDialog(this@AddFnFDetail.activity, responseCodes)
                }

                // Unlike onFailure, no dialog is shown here and the user stays on this screen.
                override fun onError(responseCode: ResponseCodes) {
                    hideProgressDialog()
                }

                override fun onSuccess(response: ServerResponse<FnfAccountsResponse>?) {
                    hideProgressDialog()
                    // The session list is replaced even when the payload list is null.
                    ServiceLocator.getSession().buddies = response?.responsePayload?.fnfAccounts
                    // The backslash stops Kotlin from reading $MemberName as a string template, so
                    // the key is literally "$MemberName$".
                    baseModuleCallBack.addWidgetSharedData("\$MemberName$", etNickName?.text)
                    buddySelectedForTransferFunds = null
                    // Find the added buddy in the refreshed list by card reference number
                    if (response?.responsePayload?.fnfAccounts != null && response.responsePayload?.fnfAccounts!!.isNotEmpty()) {
                        // The loop runs over the response's indices but reads the session list,
                        // which was set to that same list just above. Matching ignores case, so
                        // "ab12" matches "AB12", and the first match wins.
                        for (i in response.responsePayload?.fnfAccounts!!.indices) {
                            if (ServiceLocator.getSession().buddies[i].cardReffrenceNo.equals(
                                    buddySelected?.cardReferenceNo,
                                    ignoreCase = true
                                )
                            ) {
                                buddySelectedForTransferFunds = ServiceLocator.getSession().buddies[i]
                                break
                            }
                        }
                    }
                    // When nothing matches, this stores null.
                    moduleContainerCallback.addSharedDataObj("selectedBuddy", buddySelectedForTransferFunds)
                    // FROM_EXTERNAL is stored as false before the jump, so the success screen
                    // finds it set.
                    moduleContainerCallback.addSharedDataObj(AddfnFSuccess.FROM_EXTERNAL, false)
                    moduleContainerCallback.jumpTo(AddfnFSuccess::class.java.simpleName)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The left navigation button goes back to the search results, and returning true reports the
     * click as handled.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFSearchResults::class.java.simpleName)
        return true
    }

    override fun onRefreshUI() {
        super.onRefreshUI()
    }

    /**
     * Runs each time the fragment's visibility changes. The screen is refilled only when it
     * becomes visible, so a newly chosen friend replaces the previous one.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(activity, AddFnFDetail::class.java.simpleName)
            if (selectedBuddyProfileImage != null && selectedBuddyProfileImage?.getImageView() != null) {
                val selectedBudddy = moduleContainerCallback.getWidgetSharedData("selectedBuddyProfileImage")
                // The shared value is used as an image resource id. It is set first and then
                // overwritten below when the friend has a non-empty byte image.
                selectedBuddyProfileImage!!.imageView!!.setImageResource(selectedBudddy.toInt())
            }
            buddySelected = moduleContainerCallback.getSharedObjData("selectedBuddySearched") as? SearchFnFDao
            if (selectedBuddyTitle != null) {
                selectedBuddyTitle!!.setText(buddySelected?.fullName)
            }
            // The bitmap is decoded over the whole byte array and drawn as a circle only when the
            // bytes are present and not empty.
            if (buddySelected != null && buddySelected?.byteImage != null && buddySelected!!.byteImage!!.isNotEmpty()) {
                if (selectedBuddyProfileImage != null) {
                    selectedBuddyProfileImage?.setBitmapImageCircular(
                        BitmapFactory.decodeByteArray(buddySelected?.byteImage,
                            0, buddySelected!!.byteImage!!.size))
                }
            }
            // The address label is hidden every time, whatever friend is shown.
            if (buddyAddress != null) {
                buddyAddress?.setVisibility(View.GONE)
            }
            // Both inputs are cleared so text typed for an earlier friend does not carry over when
            // the screen is shown again.
            if (etNickName != null) {
                etNickName?.setText("")
            }
            if (buddyComments != null) {
                buddyComments?.setText("")
            }
        }
    }
}
