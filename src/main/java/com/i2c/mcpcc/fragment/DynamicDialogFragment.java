package com.i2c.mcpcc.fragment;

import com.i2c.mobile.base.dialog.DialogCallback;

/**
 * A dialog-like screen of a module (a form over the module's background): a DynamicFormFragment
 * whose buttons report like a dialog's (onButtonClick / onTextChange). Its layout and vc id
 * default to the ones the subclass inflates and sets itself.
 */
public abstract class DynamicDialogFragment extends DynamicFormFragment implements DialogCallback {

    @Override
    public int getViewResId() {
        return 0;
    }

    @Override
    public String getVCID() {
        return vc_id;
    }

    @Override
    public void onButtonClick(String tag, String vcId) {
    }

    @Override
    public void onTextChange(String text) {
    }
}
