/*
 * Shows a titled dialog built from the generic_error_dialog layout and passes its events on to
 * callbacks supplied by the caller. Each constructor hands the title to DynamicDialog and stores
 * the listener in the inherited field. A button click goes to the optional click callback first,
 * and then the dialog closes. Edited text content is passed straight to the editor callback.
 */
package com.i2c.mobile.base.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.i2c.mobile.R;
import com.i2c.mobile.base.model.KeyValuePair;

import java.util.List;

public class GenericInfoDialog extends DynamicDialog implements DialogCallback,
        DialogListener, DynamicDialog.DialogTextEditorCallback {

    /**
     * Optional and may be null. It can be replaced later through setClickCallBack, and
     * onButtonClick checks it for null before use.
     */
    DialogCallback clickCallBack;

    public GenericInfoDialog(@NonNull Context context, String title,
                             DialogListener dialogListener) {
        super(context, title);
        this.dialogListener = dialogListener;
    }

    public GenericInfoDialog(@NonNull Context context, String title, DialogListener dialogListener,
                             DialogCallback clickCallBack) {
        super(context, title);
        this.dialogListener = dialogListener;
        this.clickCallBack = clickCallBack;
    }

    public GenericInfoDialog(@NonNull Context context, String title, DialogListener dialogListener,
                             DialogCallback clickCallBack, DialogTextEditorCallback textEditorCallback) {
        // Also gives the editor callback to the superclass, then stores it in the inherited field
        // that textUpdated reads.
        super(context, title, textEditorCallback);
        this.dialogListener = dialogListener;
        this.clickCallBack = clickCallBack;
        this.textEditorCallback = textEditorCallback;
    }

    @Override
    protected int getViewResId() {
        return R.layout.generic_error_dialog;
    }

    @Override
    protected String getVcId() {
        return null;
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onTextChange(String text) {

    }

    @Override
    public void onButtonClick(String key, String value) {
        if (clickCallBack != null)
            clickCallBack.onButtonClick(key, value);
        // Runs after the forward, so the dialog closes on every button click whether or not a
        // callback is set.
        dismiss();
    }

    public void setClickCallBack(DialogCallback clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public void textUpdated(List<KeyValuePair> content) {
        // Passes the list on unchanged to the editor callback held in the inherited field, which
        // only the third constructor fills.
        textEditorCallback.textUpdated(content);
    }

    @Override
    protected void updateUI() {
        super.updateUI();
    }
}
