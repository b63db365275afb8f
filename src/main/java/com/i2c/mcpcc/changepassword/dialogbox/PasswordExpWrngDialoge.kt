/*
 * Shows a dialog with a heading and a message in which the cached $pwdExpireDays$ value fills its
 * placeholder. updateUI walks the form's children, finds the labels tagged 2 and 3, and sets their
 * text from messages 10995 and 10994. A click on tag 4 is passed to the click callback before the
 * dialog is dismissed. Any other tag only dismisses it.
 */
package com.i2c.mcpcc.changepassword.dialogbox

import android.content.Context
import android.view.View

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.cache.CacheManager
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.util.BaseMethods
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class PasswordExpWrngDialoge(context: Context, dialogCallback: DialogListener?, clickCallback: DialogCallback?) : DynamicDialog(context), DialogCallback, DialogListener {
    /**
     * Set in init from the constructor argument; onButtonClick dereferences it with !! on tag 4,
     * so a null callback throws there.
     */
    private var dialogClickCallback: DialogCallback? = null
    override fun onDialogDismissed() {}
    override fun getViewResId() = R.layout.layout_bioauth_dialog
    override fun getVcId() = PasswordExpWrngDialoge::class.java.simpleName
    override fun updateUI() {
        super.updateUI()
        val total = dynamicFormLayout!!.childCount
        // Inclusive range: the last index yields no child, so both labels stay null there
        for (i in 0..total) {
            val childAt = dynamicFormLayout!!.getChildAt(i)
            var tvBankingHead: BaseWidgetView? = null
            var tvDescBanking: BaseWidgetView? = null
            if (childAt != null) {
                tvBankingHead = childAt.findViewWithTag<View>("2") as BaseWidgetView?
                tvDescBanking = childAt.findViewWithTag<View>("3") as BaseWidgetView?
            }
            // Built on every pass, even for a child where neither label was found.
            val str = BaseMethods.getMessages(context, "10994")
            // Throws if the cache has no $pwdExpireDays$ entry, and the cast on the next line
            // fails if the value is not a String.
            val str1 = CacheManager.getInstance().widgetData["\$pwdExpireDays\$"]!!
            // Example: with 30 cached, each $pwdExpireDays$ in the message becomes 30.
            val name = str.replace("\$pwdExpireDays\$", str1 as String, false)
            if (tvBankingHead != null) (tvBankingHead.widgetView as LabelWidget).setText(BaseMethods.getMessages(context, "10995"))

            if (tvDescBanking != null) (tvDescBanking.widgetView as LabelWidget).setText(name)
            if (i == total) break
        }
    }

    override fun onButtonClick(tag: String, vcid: String) {
        if (tag == "4") {
            // Reports tag 4 under this dialog's own vcId, then closes.
            dialogClickCallback!!.onButtonClick("4", getVcId())
            dismiss()
        } else {
            dismiss()
        }
    }

    override fun onTextChange(tag: String) {}

    /**
     * Runs after the property initializer above, so dialogClickCallback starts as null and is
     * replaced here.
     */
    init {
        this.dialogListener = dialogCallback
        dialogClickCallback = clickCallback
    }
}
