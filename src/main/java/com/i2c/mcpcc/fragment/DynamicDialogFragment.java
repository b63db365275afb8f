package com.i2c.mcpcc.fragment;

import android.view.ViewGroup;

import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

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

    /** The form part's buttons report their taps as onButtonClick(their tag, vc id). */
    @Override
    public void setManualDataFL(ViewGroup container) {
        super.setManualDataFL(container);
        for (BaseWidgetView view : findWidgetViews(container)) {
            if (view.getWidgetView() instanceof ButtonWidget && view.getTag() instanceof String) {
                String tag = (String) view.getTag();
                ((ButtonWidget) view.getWidgetView()).setTouchListener(v -> onButtonClick(tag, getVCID()));
            }
        }
    }

    @Override
    public void onTextChange(String text) {
    }
}
