/*
 * Info dialog that writes the text handed to setText into its label widget, the one tagged
 * MESSAGE_TAG. updateUI lets the parent draw the form first and only then sets the text, so
 * setText must be called before the UI updates or the label gets null.
 */
package com.i2c.mcpcc.appprovisioning.fragments;

import android.content.Context;

import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.LabelWidget;

/** The result of a phone (NFC) wallet action: the text given with setText and an OK button. */
public class NFCSuccessDialog extends GenericInfoDialog {
    private static final String MESSAGE_TAG = "3";
    private String text;

    public NFCSuccessDialog(Context context, DialogListener listener) {
        super(context, NFCSuccessDialog.class.getSimpleName(), listener);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void updateUI() {
        super.updateUI();
        BaseWidgetView label = dynamicFormLayout.findViewWithTag(MESSAGE_TAG);
        ((LabelWidget) label.getWidgetView()).setText(text);
    }
}
