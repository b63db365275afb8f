/*
 * Dynamic dialog that uses the fragment_enforce_pwd_success_dialog layout and reports its simple
 * class name as its id.
 */
package com.i2c.mcpcc.Logout.fragments

import android.content.Context
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DynamicDialog

class RateAppDialog(context: Context) : DynamicDialog(context) {
    override fun getViewResId(): Int = R.layout.fragment_enforce_pwd_success_dialog

    override fun getVcId(): String = RateAppDialog::class.java.simpleName


}
