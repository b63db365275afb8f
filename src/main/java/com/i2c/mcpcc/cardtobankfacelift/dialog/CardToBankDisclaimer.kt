/*
 * Shows a dynamic dialog with a web widget that renders a stored disclaimer message, and a tagged
 * cancel button that closes the dialog. The constructor passes the given listener to the base
 * dialog's listener field. updateUI then walks the dynamic form layout's children. For each one it
 * finds the disclaimer web widget and loads the HTML into it, and finds the cancel button and
 * wires it to dismiss.
 */
package com.i2c.mcpcc.cardtobankfacelift.dialog

import android.content.Context
import android.view.View

import com.i2c.mcpcc.myClinCard.R
import com.i2c.mobile.base.dialog.DialogCallback
import com.i2c.mobile.base.dialog.DialogListener
import com.i2c.mobile.base.dialog.DynamicDialog
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil
import com.i2c.mobile.base.widget.BaseWidgetView
import com.i2c.mobile.base.widget.WebKitWidget

class CardToBankDisclaimer(context: Context, dialogCallback: DialogListener) :
    DynamicDialog(context), DialogCallback, DialogListener {
    private var cancelButton: BaseWidgetView? = null

    init {
        dialogListener = dialogCallback
    }

    override fun getViewResId(): Int {
        return R.layout.layout_card_to_bank_disclaimer_dialog
    }

    /**
     * The base UI is built first so that the dynamic form layout has children to scan. Any child
     * that lacks one of the widgets is passed over by the safe calls.
     */
    override fun updateUI() {
        super.updateUI()

        val count = dynamicFormLayout.childCount
        var view: View?
        var disclaimerText : BaseWidgetView?
        var webView: WebKitWidget?
        for (i in 0..count) {
            view  = dynamicFormLayout?.getChildAt(i)
            disclaimerText = view?.findViewById<BaseWidgetView>(R.id.disclaimer_text)
            webView = disclaimerText?.widgetView as? WebKitWidget
            val cancel = view?.findViewWithTag<View>("4")
            // Children are matched by the string tag "4". The click listener is attached to each
            // matching child as it is found.
            if (cancel != null) {
                cancelButton = view?.findViewWithTag<View>("4") as BaseWidgetView
                setListener()
            }
            webView?.setHtml(RoomDataBaseUtil.getMessageText("11833"))
            webView?.setView()
        }
    }

    private fun setListener() {
        cancelButton?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Dismissal, text-change and button-click callbacks are accepted but ignored, so only the
     * cancel button acts.
     */
    override fun onDialogDismissed() {
    // nothing to do here
    }

    override fun getVcId(): String = CardToBankDisclaimer::class.java.simpleName

    override fun onTextChange(tag: String) {
    // nothing to do here
    }

    override fun onButtonClick(tag: String, vcid: String) {
    // nothing to do here
    }
}
