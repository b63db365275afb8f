package com.i2c.mobile.base.dialog;

/** Told when a dialog shown over the screen has gone. */
public interface DialogListener {
    void onDialogDismissed();
}
