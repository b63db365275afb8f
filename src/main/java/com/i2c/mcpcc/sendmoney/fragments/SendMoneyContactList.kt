/*
 * Shows the phone numbers of a picked contact in two lists and hands the chosen number back to the
 * previous page. initialize gives both lists a layout manager. On each visit, setMenuVisibility
 * reads the contact image, the name and the primary and other number lists from the module's
 * shared objects, then binds new ContactInfoListAdapters that receive this fragment.
 * adapterItemClicked stores the chosen text under sendMoneyContact, the key SendMoneyConfirmation
 * reads when building its request, and then goes back one page.
 */
package com.i2c.mcpcc.sendmoney.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.sendmoney.adapter.ContactInfoListAdapter
import com.i2c.mcpcc.view.EndlessRecyclerView
import com.i2c.mobile.base.bo.PhoneBO
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.ImageWidget
import com.i2c.mobile.base.widget.LabelWidget

class SendMoneyContactList : MCPBaseFragment() {

    private lateinit var primaryRecyclerView: EndlessRecyclerView
    private lateinit var otherRecyclerView: EndlessRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, as in SendMoneyConfirmation.
        vc_id = SendMoneyContactList::class.java.simpleName
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_phone_contacts, container, false)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initialize() {
        primaryRecyclerView = contentView.findViewById(R.id.rvPrimaryContacts)
        // A LinearLayoutManager with only a context lays items out vertically.
        primaryRecyclerView.setLayoutManager(
            LinearLayoutManager(
                activity
            )
        )
        otherRecyclerView = contentView.findViewById(R.id.rvOtherContacts)
        otherRecyclerView.setLayoutManager(
            LinearLayoutManager(
                activity
            )
        )
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            moduleContainerCallback.updateParentNavigation(context, SendMoneyContactList::class.java.simpleName)
            // The image and name are set only when their keys are present. A value of the wrong
            // type passes null to the widget.
            if (moduleContainerCallback.getSharedObjData("contactDisplayImg") != null) ((contentView.findViewById<View>(R.id.imgContact) as? BaseWidgetView)?.getWidgetView() as? ImageWidget)?.setBitmapImageCircular(
                moduleContainerCallback.getSharedObjData("contactDisplayImg") as? Bitmap
            )
            if (moduleContainerCallback.getSharedObjData("contactName") != null) ((contentView.findViewById<View>(R.id.txtName) as? BaseWidgetView)?.getWidgetView() as? LabelWidget)?.setText(
                moduleContainerCallback.getSharedObjData("contactName") as? String
            )
            // When the key is absent, any adapter set on an earlier visit stays in place.
            // Otherwise a new adapter replaces it on every visit.
            if (moduleContainerCallback.getSharedObjData("primaryPhoneContacts") != null) {
                // The as? cast checks only that the value is a List; the element type is not
                // checked at runtime.
                val primaryContacts = moduleContainerCallback.getSharedObjData("primaryPhoneContacts") as? List<PhoneBO>
                val adapter = ContactInfoListAdapter(activity, primaryContacts, appWidgetsProperties, this)
                primaryRecyclerView.setAdapter(adapter)
            }
            if (moduleContainerCallback.getSharedObjData("otherPhoneContacts") != null) {
                val otherContacts = moduleContainerCallback.getSharedObjData("otherPhoneContacts") as? List<PhoneBO>
                // only an empty list hides the section; a missing list keeps it visible
                if (otherContacts?.isEmpty() == true) {
                    contentView.findViewById<View>(R.id.otherContacts).visibility = View.GONE
                    contentView.findViewById<View>(R.id.otherContactText).visibility = View.GONE
                } else {
                    contentView.findViewById<View>(R.id.otherContacts).visibility = View.VISIBLE
                    contentView.findViewById<View>(R.id.otherContactText).visibility = View.VISIBLE
                }
                // The adapter is set even when the list is empty or the cast returned null.
                val adapter = ContactInfoListAdapter(activity, otherContacts, appWidgetsProperties, this)
                otherRecyclerView.setAdapter(adapter)
            }
        }
    }

    /**
     * Handle adapter item click from contact list
     *
     * @param editContactText contact to send money to
     */
    fun adapterItemClicked(editContactText: String?) {
        // Null or empty text is ignored, and the page stays open.
        if (!editContactText.isNullOrEmpty()) {
            // The same value is written to both shared stores under one key, so either store can
            // supply it.
            baseModuleCallBack.addWidgetSharedData("sendMoneyContact", editContactText)
            moduleContainerCallback.addWidgetSharedData("sendMoneyContact", editContactText)
            moduleContainerCallback.goPrev()
        }
    }
}
