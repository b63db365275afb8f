package com.i2c.mobile.base.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.i2c.mobile.R;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.LabelWidget;

/**
 * Error popup: the message in the label tagged "3" of generic_error_dialog and one OK button
 * (tagged "4"), which closes it. Its vc id, for texts and looks, is "GenericErrorDialog".
 */
public class GenericErrorDialog extends DynamicDialog implements DialogCallback {
    static final String MESSAGE_TAG = "3";
    private final String message;
    private View.OnClickListener onButton;

    public GenericErrorDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
    }

    /** listener is told when the dialog has gone. */
    public GenericErrorDialog(@NonNull Context context, String message, DialogListener listener) {
        this(context, message);
        this.dialogListener = listener;
    }

    /** Runs onButton (with the tapped view) before the dialog closes. */
    void setOnButtonClick(View.OnClickListener onButton) {
        this.onButton = onButton;
    }

    @Override
    protected int getViewResId() {
        return R.layout.generic_error_dialog;
    }

    @Override
    protected String getVcId() {
        return GenericErrorDialog.class.getSimpleName();
    }

    @Override
    protected void updateUI() {
        BaseWidgetView label = dynamicFormLayout.findViewWithTag(MESSAGE_TAG);
        if (label != null && label.getWidgetView() instanceof LabelWidget && message != null) {
            ((LabelWidget) label.getWidgetView()).setText(message);
        }
    }

    @Override
    public void onButtonClick(String tag, String vcId) {
        if (onButton != null) {
            onButton.onClick(dynamicFormLayout.findViewWithTag(tag));
        }
        dismiss();
    }

    @Override
    public void onTextChange(String text) {
    }
}
