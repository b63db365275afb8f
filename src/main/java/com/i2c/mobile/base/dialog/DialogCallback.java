package com.i2c.mobile.base.dialog;

/**
 * Button and text callback of the dynamic dialogs: tag is the tag of the tapped button widget
 * (android:tag in the dialog's layout), vcId the dialog's vc id. onTextChange reports typing in
 * an input of the dialog; implementers without inputs need not override it.
 */
public interface DialogCallback {
    void onButtonClick(String tag, String vcId);

    default void onTextChange(String text) {
    }
}
