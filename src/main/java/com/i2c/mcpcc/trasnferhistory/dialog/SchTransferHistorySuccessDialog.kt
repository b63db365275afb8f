/*
 * Shown over a scheduled transfer history screen. A press on any of its buttons has the host
 * screen redraw its list through updateAdapterView, after which the dialog closes. The constructor
 * stores the host fragment and passes the caller's listener to the inherited dialogListener field.
 */
package com.i2c.mcpcc.trasnferhistory.dialog

import android.content.Context
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistory
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistorySearchVC
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.fragment.BaseFragment

class SchTransferHistorySuccessDialog : DynamicDialog, DialogCallback, com.i2c.mobile.base.dialog.DialogListener {

    /**
     * Only a SchTransferHistory or SchTransferHistorySearchVC host gets refreshed. With any other
     * fragment, a button press just closes the dialog.
     */
    private var fragment: BaseFragment

    constructor(context: Context, fragment: BaseFragment, dialogListener: com.i2c.mobile.base.dialog.DialogListener?) : super(context) {
        this.fragment = fragment
        this.dialogListener = dialogListener
    }


    override fun getVcId(): String {
        return SchTransferHistorySuccessDialog::class.java.simpleName
    }

    override fun onButtonClick(tag: String, vcid: String) {
        // any button refreshes the list behind the dialog and closes it
        if (fragment is SchTransferHistory) {
            (fragment as SchTransferHistory).updateAdapterView()
        }else if (fragment is SchTransferHistorySearchVC) {
            (fragment as SchTransferHistorySearchVC).updateAdapterView()
        }
        // Dismiss runs for every tag, including when no refresh took place.
        dismiss()
    }

    override fun onTextChange(tag: String) {
    }

    override fun getViewResId(): Int {
        return R.layout.layout_bioauth_dialog
    }

    override fun onDialogDismissed() {
    }
}
