/*
 * Asks the user to confirm cancelling a scheduled transfer. The dialog is built with the screen
 * that opened it and the transfer concerned. Tag "5" passes that transfer to cancelRecurringTrans
 * on whichever of the two history screens is the host, then dismisses. Tag "6" only dismisses, and
 * any other tag does nothing.
 */
package com.i2c.mcpcc.trasnferhistory.dialog

import android.content.Context
import com.i2c.mcpcc.model.TransferDAO
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistory
import com.i2c.mcpcc.trasnferhistory.fragments.SchTransferHistorySearchVC
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.fragment.BaseFragment

class SchTransferHistoryDeleteDialog : DynamicDialog, DialogCallback, com.i2c.mobile.base.dialog.DialogListener {

    private val fragment: BaseFragment
    /**
     * This can be null and is handed to cancelRecurringTrans without any check.
     */
    private val transferDAO: TransferDAO?

    constructor(context: Context, fragment: BaseFragment, transferDAO: TransferDAO?, dialogCallback: com.i2c.mobile.base.dialog.DialogListener?) : super(context) {
        this.fragment = fragment
        this.transferDAO = transferDAO
        // The caller's listener is kept in the inherited dialogListener field.
        dialogListener = dialogCallback
    }


    override fun getVcId(): String {
        return SchTransferHistoryDeleteDialog::class.java.simpleName
    }

    override fun onButtonClick(tag: String, vcid: String) {
        when (tag) {
            "5" -> {
                // If the host is neither history screen, nothing is cancelled, but the dialog
                // still closes.
                if (fragment is SchTransferHistorySearchVC) {
                    (fragment as SchTransferHistorySearchVC).cancelRecurringTrans(transferDAO)
                }else if (fragment is SchTransferHistory) {
                    (fragment as SchTransferHistory).cancelRecurringTrans(transferDAO)
                }
                dismiss()
            }
            "6" -> dismiss()
        }
    }

    override fun onTextChange(tag: String) {
    }

    override fun getViewResId(): Int {
        return R.layout.layout_bioauth_dialog
    }

    override fun onDialogDismissed() {
    }
}
