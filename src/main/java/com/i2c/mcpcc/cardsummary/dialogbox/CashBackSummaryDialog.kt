/*
 * A dialog that inflates the bioauth dialog layout, makes the hosting activity its dialog
 * listener, and closes itself only when a button tagged "6" is clicked.
 */
package com.i2c.mcpcc.cardsummary.dialogbox

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog

class CashBackSummaryDialog(context: BaseActivity) : DynamicDialog(context), DialogCallback,
    DialogListener {
    init {
        dialogListener = context
    }

    override fun getViewResId(): Int {
        return R.layout.layout_bioauth_dialog
    }

    override fun onDialogDismissed() {

    }

    override fun getVcId(): String = CashBackSummaryDialog::class.java.simpleName

    override fun onButtonClick(tag: String, vcid: String) {
        // Other tags are ignored, and dismissal and text changes do nothing here.
        if ("6" == tag) {
            dismiss()
        }
    }

    override fun onTextChange(tag: String) {
    }
}
