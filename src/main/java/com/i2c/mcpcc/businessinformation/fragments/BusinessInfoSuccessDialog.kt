/*
 * Shows a success dialog after business data is saved and, when OK is pressed, tells the editing
 * fragment that opened it to move on. The constructor keeps the fragment only if it is an
 * EditBusinessInfo or an EditBusinessAddress, and stores the given listener as the dialog
 * listener. updateUI fills the title label from a stored message. onButtonClick calls updateData
 * on whichever fragment was kept and then dismisses the dialog.
 */
package com.i2c.mcpcc.businessinformation.fragments

import android.content.Context

import com.i2c.mcpcc.fragment.MCPBaseFragment
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mcpcc.utils.Methods
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class BusinessInfoSuccessDialog(
    context: Context,
    fragment: MCPBaseFragment?,
    dialogCallback: DialogListener?
) : DynamicDialog(context), DialogCallback, DialogListener {

    private var editBusinessInfo: EditBusinessInfo? = null
    private var editBusinessAddress: EditBusinessAddress? = null

    init {
        if (fragment is EditBusinessInfo) {
            editBusinessInfo = fragment as? EditBusinessInfo
        } else if (fragment is EditBusinessAddress) {
            editBusinessAddress = fragment as? EditBusinessAddress
        }
        dialogListener = dialogCallback
    }

    companion object {
        private const val OK_BUTTON_TAG = "4"

        private const val TITLE_TAG = "3"
    }

    override fun getViewResId(): Int {
        return R.layout.generic_error_dialog
    }

    override fun getVcId(): String {
        return "GenericSuccessDialog"
    }

    override fun onTextChange(tag: String) {

    }

    override fun updateUI() {
        super.updateUI()
        var i = 0
        val paramSize = dynamicFormLayout.childCount
        // The loop visits indices 0 through childCount inclusive and stops by setting i to -1.
        // getChildAt returns null past the last child, and the safe call then skips that index.
        while (i >= 0) {
            val currentChildView = dynamicFormLayout.getChildAt(i)

            val changePwdTitle =
                currentChildView?.findViewWithTag<BaseWidgetView>(TITLE_TAG)
            if (changePwdTitle != null) {
                val title = Methods.getDynamicMessages(
                    BaseMethods.getMessages(
                        context,
                        "10928"
                    ), null
                )
                (changePwdTitle.widgetView as LabelWidget).text = title
            }
            if (i == paramSize) {
                i = -1
            } else {
                i++
            }
        }
    }

    override fun onButtonClick(tag: String, dialogVCId: String) {
        // Any tag other than OK is ignored, so the dialog stays open for other buttons.
        if (OK_BUTTON_TAG == tag) {
            if (editBusinessInfo != null) {
                editBusinessInfo?.updateData()
            } else if (editBusinessAddress != null) {
                editBusinessAddress?.updateData()
            }
            this.dismiss()
        }
    }

    override fun onDialogDismissed() {
    }
}
