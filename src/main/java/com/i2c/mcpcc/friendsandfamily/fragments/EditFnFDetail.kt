/*
 * Shows the friends-and-family contact chosen on an earlier screen and lets the user change its
 * nickname. When the page becomes visible, setMenuVisibility reads the shared "selectedBuddy" and
 * publishes an address text for the widgets. onActivityCreated binds the widgets and attaches the
 * button handlers. Continue validates the nickname and calls editBuddy, which sends the update to
 * the server. On a usable reply, editBuddy replaces the session's buddy list, shares the updated
 * buddy and moves to EditFnFSuccess.
 */
package com.i2c.mcpcc.friendsandfamily.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.friendsandfamily.service.FnfService
import com.i2c.mcpcc.friendsandfamily.response.UpdateResponse
import com.i2c.mcpcc.locator.ServiceLocator
import com.i2c.mcpcc.model.BuddyDao
import com.i2c.mcpcc.model.CardDao
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.manager.AppManager
import com.i2c.mobile.base.networking.callback.RetrofitCallback
import com.i2c.mobile.base.networking.response.ResponseCodes
import com.i2c.mobile.base.networking.response.ServerResponse
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget
import com.i2c.mobile.base.widget.DefaultInputWidget
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget
import retrofit2.Call
import java.util.concurrent.ConcurrentHashMap

class EditFnFDetail : MCPBaseFragment() {
    private var buddySelected: BuddyDao? = null
    private var selectedBuddyProfileImage: ImageWidget? = null
    private var buddyTitle: LabelWidget? = null
    private var buddyAddress: LabelWidget? = null
    var btnContinue: ButtonWidget? = null
    var btnCancel: ButtonWidget? = null
    private var etNickName: DefaultInputWidget? = null


    /**
     * Returns without a request or progress dialog when the buddy or its serial number is null.
     * Otherwise it sends the typed nickname and the serial number as request parameters.
     */
    private fun editBuddy(buddy: BuddyDao?) {
        val params: MutableMap<String, String?> = ConcurrentHashMap()
        if (buddy?.buddySerialNo == null)
            return
        params["appReqBean.fnfNick"] = etNickName?.text
        params["appReqBean.fnfSrNo"] = buddy.buddySerialNo

        val serverCall: Call<ServerResponse<UpdateResponse>> = AppManager.getServiceManager()
            .getService(FnfService::class.java)
            .updateFnf(params)

        // The dialog is shown before the call is queued, and each of the three callbacks below
        // hides it, so no outcome leaves it on screen.
        showProgressDialog()
        serverCall.enqueue(object :
            RetrofitCallback<ServerResponse<UpdateResponse>>(activity) {
            override fun onError(responseCode: ResponseCodes) {
                super.onError(responseCode)
                hideProgressDialog()
            }

            override fun showFailureError(responseCode: ResponseCodes) {
                super.showFailureError(responseCode)
                hideProgressDialog()
            }

            override fun onSuccess(arrayListServerResponse: ServerResponse<UpdateResponse>?) {

                hideProgressDialog()

                // A null payload or an empty account list ends here with the dialog hidden and no
                // navigation, so the user stays on this page.
                val fnfAccounts = arrayListServerResponse?.responsePayload?.fnfAccounts
                if (fnfAccounts.isNullOrEmpty())
                    return

                fnfAccounts.let {
                    // Update the cached buddy with the new nickname and refresh the cached accounts
                    for (i in 0 until ServiceLocator.getAppSession().buddies.size) {
                        if (buddy.buddySerialNo.equals(
                                ServiceLocator.getAppSession().buddies[i].buddySerialNo,
                                ignoreCase = true
                            )
                        ) {
                            // Prefers the server's entry for this serial and falls back to the
                            // cached one. Either way, the nickname is set to the typed text, so
                            // the next screen shows what the user entered.
                            val updatedBuddy = fnfAccounts.firstOrNull {
                                buddy.buddySerialNo.equals(it.buddySerialNo, ignoreCase = true)
                            } ?: ServiceLocator.getAppSession().buddies[i]
                            updatedBuddy.buddyNick = etNickName?.text
                            // The whole session list becomes the server's list. The buddy at index
                            // i was read from the old list, so the loop must stop right after
                            // this.
                            ServiceLocator.getAppSession().buddies = fnfAccounts
                            // The buddy is shared before jumpTo so the success screen can read it
                            // under "selectedBuddy".
                            moduleContainerCallback.addSharedDataObj(
                                "selectedBuddy",
                                updatedBuddy
                            )
                            moduleContainerCallback.jumpTo(EditFnFSuccess::class.java.simpleName)
                            break
                        }
                    }
                }

            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each widget sits inside a BaseWidgetView. If a cast fails, the field stays null and
        // every later use is skipped by the safe calls.
        btnContinue = (contentView.findViewById<View>(R.id.btnFnFDetailContinue) as? BaseWidgetView)?.widgetView as? ButtonWidget
        btnCancel = (contentView.findViewById<View>(R.id.btnFnFDetailCancel) as? BaseWidgetView)?.widgetView as? ButtonWidget
        etNickName =
            (contentView.findViewById<View>(R.id.etFnFNickName) as? BaseWidgetView)?.widgetView as? DefaultInputWidget
        buddyTitle =
            (contentView.findViewById<View>(R.id.tvSelectedBuddyTitle) as? BaseWidgetView)?.widgetView as? LabelWidget
        buddyAddress =
            (contentView.findViewById<View>(R.id.tvSlectedBuddyAddress) as? BaseWidgetView)?.widgetView as? LabelWidget
        selectedBuddyProfileImage =
            (contentView.findViewById<View>(R.id.img_selecedFnfProfileImage) as? BaseWidgetView)?.widgetView as? ImageWidget



        btnContinue?.setTouchListener { _ ->
            if (etNickName?.validate() == true)
            editBuddy(buddySelected)

        }


        btnCancel?.setTouchListener { _ ->
            moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        }

    }


    override fun onCardLoad(card: CardDao?) {
        super.onCardLoad(card)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        vc_id = EditFnFDetail::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        contentView =
            inflater.inflate(R.layout.fragment_edit_fnf_detail, container, false)
        return contentView
    }

    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(FnFList::class.java.simpleName)
        // Returning true follows the jump back to the list.
        return true
    }

    override fun onRefreshUI() {
        super.onRefreshUI()
    }


    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(
                activity,
                EditFnFDetail::class.java.simpleName
            )

            // Read again each time the page becomes visible, so it follows the latest shared
            // selection.
            buddySelected =
                moduleContainerCallback.getSharedObjData("selectedBuddy") as? BuddyDao
            buddySelected?.let {
                selectedBuddyProfileImage?.imageView?.setImageResource(it.profileImage)
            }

            // A null or empty address shows a stored message text instead of the address.
            if (buddySelected?.address.isNullOrEmpty())
                baseModuleCallBack.addWidgetSharedData(
                    "FnFAddedInfo",
                    RoomDataBaseUtil.getMessageText("11462")
                )
            else
                baseModuleCallBack.addWidgetSharedData("FnFAddedInfo", buddySelected?.address)

            // Runs after "FnFAddedInfo" is stored, every time the page becomes visible.
            etNickName?.applyProperties()
            buddyTitle?.applyProperties()
            buddyAddress?.applyProperties()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
