/*
 * Shows social media contacts from the shared object "socialMediaContacts"; tapping one with
 * non-empty text stores it as "sendMoneyContact" and returns to the SendMoney screen. Views are
 * inflated in onCreateView and bound in onActivityCreated, and the adapter is filled in
 * setMenuVisibility. Unlike the customer list, this page rebuilds its adapter on every visible
 * pass when contacts exist. Cancel clears the stored data, while back and a contact tap keep it.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.sendmoney.adapter.FriendListAdapter
import com.i2c.mcpcc.sendmoney.response.SocialMediaContact
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ButtonWidget

class SendMoneyFriendList : MCPBaseFragment() {

    /**
     * lateinit and bound in initialize, so setMenuVisibility must not reach it before
     * onActivityCreated.
     */
    private lateinit var recyclerView : EndlessRecyclerView
    private var btnCancel: ButtonWidget? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_social_media_contacts, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
        setClickListeners()
    }


    private fun initialize(){
        recyclerView  =contentView.findViewById(R.id.rvContacts)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val btnCanceln = contentView.findViewById<View>(com.i2c.mobile.R.id.btnCancel) as? BaseWidgetView
        btnCancel = btnCanceln?.widgetView as? ButtonWidget
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if(menuVisible){
            moduleContainerCallback.updateParentNavigation(context, this.javaClass.simpleName)
            // Rebuilt on every visible pass while contacts exist; with no contacts the previous
            // adapter, if any, stays in place.
            if( moduleContainerCallback.getSharedObjData("socialMediaContacts") != null) {
                val adapter = FriendListAdapter(
                        activity, moduleContainerCallback.getSharedObjData("socialMediaContacts") as? List<SocialMediaContact>,
                        appWidgetsProperties, this
                )
                recyclerView.adapter = adapter
                // Closes the progress dialog after the new list's first layout and then
                // unregisters itself, so it fires once per rebuild.
                recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        hideProgressDialog()
                        recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
                recyclerView.scrollTo(0,0)
            }

        }
    }

    //region Click Listeners

    private fun setClickListeners() {
        // Same reset as the customer list: clear container data if present, clear shared widget
        // data, set "clearData" and go back to SendMoney.
        btnCancel?.setOnClickListener {
            if(moduleContainerCallback.data!=null)
                moduleContainerCallback.clearData()
            baseModuleCallBack.clearSharedData()
            moduleContainerCallback.addSharedDataObj("clearData",true)
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        }
    }

    /**
     * A null or empty text is ignored and the user stays on the list; otherwise the text becomes
     * the shared "sendMoneyContact" before the jump back.
     */
    fun adapterItemClicked(editContactText: String?) {
        if(!editContactText.isNullOrEmpty()) {
            baseModuleCallBack.addWidgetSharedData("sendMoneyContact",editContactText)
            moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        }
    }

    /**
     * Back returns to SendMoney keeping all stored data and reports the press as handled.
     */
    override fun onLeftButtonClicked(): Boolean {
        moduleContainerCallback.jumpTo(SendMoney::class.java.simpleName)
        return true;
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // vc_id is set to the class's simple name before super.onCreate runs.
        vc_id = this.javaClass.simpleName
        super.onCreate(savedInstanceState)
    }
    //endregion
}
