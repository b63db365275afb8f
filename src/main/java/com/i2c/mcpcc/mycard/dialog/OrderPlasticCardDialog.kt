/*
 * Shows a confirmation dialog whose description label shows the given message. It passes only the
 * continue button's press on to the caller's callback. Any button press dismisses the dialog and
 * tells the host activity it was dismissed. The context must be a non-null BaseActivity: it is
 * force-unwrapped here and cast back when the dialog is dismissed.
 */
package com.i2c.mcpcc.mycard.dialog

import android.app.Activity
import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.activities.BaseActivity
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.LabelWidget

class OrderPlasticCardDialog(context: BaseActivity?, label: String, dialogCallback: DialogCallback?) : DynamicDialog(
    context!!
), DialogCallback {

    /**
     * Widget tag of the button whose press is passed on; other tagged buttons only close the
     * dialog.
     */
    private val tagContinue = "4"
    /**
     * Widget tag of the label that receives labelMsg in updateUI.
     */
    private val tagDesc = "3"
    private var labelMsg: String = ""

    private var dialogCallback: DialogCallback? = null
    private var parentFragment: Activity? = null

    init {
        this.labelMsg = label
        this.dialogCallback = dialogCallback
        parentFragment = context
    }

    override fun getVcId(): String {
        return OrderPlasticCardDialog::class.java.simpleName
    }

    override fun onTextChange(tag: String) {
    }

    /**
     * Passes the press on before dismissing, so the callback runs even if dismissal tears down the
     * view.
     */
    override fun onButtonClick(tag: String, vcid: String) {
        if (tagContinue == tag && dialogCallback != null) {
            dialogCallback?.onButtonClick(tag, vcid)
        }
        dismiss()
        (parentFragment as BaseActivity?)?.onDialogDismissed()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_retail_reward_failure
    }

    override fun updateUI() {
        super.updateUI()
        val errorLableWidgetContainer = dynamicFormLayout.findViewWithTag<BaseWidgetView>(tagDesc)
        // An empty message leaves the layout's own label text in place.
        if (labelMsg.length > 0) {
            val labelWidget = errorLableWidgetContainer?.widgetView as? LabelWidget
            labelWidget?.setText(labelMsg)
        }
    }
}
