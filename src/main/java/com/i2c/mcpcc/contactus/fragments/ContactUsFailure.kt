/*
 * Dialog shown after a failed contact submission, built from its own layout with the class name as
 * VC id. It closes only when the button tagged "6" is clicked, and ignores text changes.
 */
package com.i2c.mcpcc.contactus.fragments

import android.content.Context
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DynamicDialog

class ContactUsFailure(context: Context) : DynamicDialog(context), DialogCallback {

    private val tagContBtn = "6"

    override fun getViewResId(): Int = R.layout.fragment_contact_us_failure

    override fun getVcId(): String = ContactUsFailure::class.java.simpleName

    override fun onButtonClick(tag: String?, vcid: String?) {
        if (tagContBtn == tag) {
            this.dismiss()
        }
    }

    override fun onTextChange(tag: String?) {

    }
}
