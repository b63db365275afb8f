/*
 * Success dialog for the income-info update, built on DynamicDialog with the generic_error_dialog
 * layout. The listener passed in becomes dialogListener when the dialog is constructed. A click on
 * the button tagged "4" dismisses the dialog and calls goPrev on the owning fragment's
 * moduleContainerCallback. Every other tag, as well as the dismiss and text-change callbacks, does
 * nothing.
 */
package com.i2c.mcpcc.incomeinfo.fragments

import android.content.Context

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog

class IncomeInfoSuccessDialog(
    context: Context,
    private val fragment: MCPBaseFragment,
    listener: DialogListener
) : DynamicDialog(context),
    DialogCallback,
    DialogListener {
    private val tagNxtBtn = "4"

    init {
        dialogListener = listener
    }

    override fun onButtonClick(tag: String, vcid: String) {
        when (tag) {
            tagNxtBtn -> {
                dismiss();
                fragment.moduleContainerCallback.goPrev()
            }
        }
    }

    override fun getVcId(): String {
        return IncomeInfoSuccessDialog::class.java.simpleName
    }

    override fun getViewResId(): Int = R.layout.generic_error_dialog

    override fun onDialogDismissed() {
    }

    override fun onTextChange(tag: String) {
    }
}
