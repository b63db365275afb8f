/*
 * A dialog whose only handled button, tagged "4", dismisses it, which runs the dismiss listener
 * ChangePassword sets to continue login setup; other tags and text changes are ignored.
 */
package com.i2c.mcpcc.changepassword.fragments

import android.content.Context
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DynamicDialog

class EnforcePwdSuccessDialog(context: Context)
    : DynamicDialog(context), DialogCallback {

    companion object{
        private const val TAG_CONTINUE_BUTTON="4"
    }

    override fun getVcId(): String = EnforcePwdSuccessDialog::class.java.simpleName

    override fun getViewResId(): Int = R.layout.fragment_enforce_pwd_success_dialog

    override fun onTextChange(tag: String) {

    }
    override fun onButtonClick(tag: String, vcid: String) {
        when (tag) {
            TAG_CONTINUE_BUTTON -> {
                dismiss()
            }
        }

    }
}
