package com.i2c.mobile.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.i2c.mobile.R;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog built from a layout (getViewResId()) whose widgets take the properties of the dialog's
 * vc id: getVcId(), or, when that is null, the id given to the constructor (GenericInfoDialog
 * callers pass it as "title"). The layout is inflated into {@link #dynamicFormLayout} when the
 * dialog is first shown; then each ButtonWidget reports its tap as onButtonClick(its android:tag,
 * vc id) to this dialog when it is a DialogCallback (else the tap dismisses), typing in an input
 * reports onTextChange / DialogTextEditorCallback.textUpdated, and updateUI() runs last.
 * In layout generic_error_dialog, the widgets that start GONE (title, buttons 5-7) are shown when
 * the dialog's vc configures them; one configured with IS_VISIBLE 0 (e.g. button 4) stays hidden.
 * Dismissing tells {@link #dialogListener}.
 */
public abstract class DynamicDialog extends Dialog {

    /** Told the (key, text) of every input of the dialog when one changes. */
    public interface DialogTextEditorCallback {
        void textUpdated(List<KeyValuePair> content);
    }

    protected DialogListener dialogListener;
    protected DialogTextEditorCallback textEditorCallback;
    /** Holds the dialog's layout; built when the dialog is first shown. */
    protected LinearLayout dynamicFormLayout;
    protected Map<String, Map<String, String>> appWidgetsProperties = new HashMap<>();
    private final String title;

    public DynamicDialog(@NonNull Context context) {
        this(context, null, null);
    }

    public DynamicDialog(@NonNull Context context, String title) {
        this(context, title, null);
    }

    public DynamicDialog(@NonNull Context context, String title, DialogTextEditorCallback textEditorCallback) {
        super(context);
        this.title = title;
        this.textEditorCallback = textEditorCallback;
        dynamicFormLayout = new LinearLayout(context);
        dynamicFormLayout.setOrientation(LinearLayout.VERTICAL);
    }

    protected abstract int getViewResId();

    protected abstract String getVcId();

    /** The vc id whose properties configure the widgets. */
    public String getDialogVcId() {
        String vcId = getVcId();
        return vcId != null ? vcId : title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater.from(getContext()).inflate(getViewResId(), dynamicFormLayout, true);
        setContentView(dynamicFormLayout);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        String vcId = getDialogVcId();
        if (vcId != null) {
            Map<String, Map<String, String>> props = AppManager.getConfigManager().getVCProperties(vcId);
            if (props != null) {
                for (Map.Entry<String, Map<String, String>> e : props.entrySet()) {
                    appWidgetsProperties.put(e.getKey(), e.getValue() == null ? new HashMap<>() : new HashMap<>(e.getValue()));
                }
            }
        }
        BaseFragment.assignProperties(dynamicFormLayout, appWidgetsProperties);
        boolean generic = getViewResId() == R.layout.generic_error_dialog;
        for (BaseWidgetView view : BaseFragment.findWidgetViews(dynamicFormLayout)) {
            String key = BaseFragment.getWidgetKey(view);
            if (generic && key != null && appWidgetsProperties.containsKey(key)
                    && view.getWidgetView() != null && view.getWidgetView().getVisibility() == View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (view.getWidgetView() instanceof ButtonWidget) {
                final String tag = view.getTag() instanceof String ? (String) view.getTag() : key;
                ((ButtonWidget) view.getWidgetView()).setTouchListener(v -> onDialogButton(tag));
            } else if (view.getWidgetView() instanceof AbstractInputWidget) {
                watchInput(view.getWidgetView());
            }
        }
        updateUI();
    }

    private void onDialogButton(String tag) {
        if (this instanceof DialogCallback) {
            ((DialogCallback) this).onButtonClick(tag, getDialogVcId());
        } else {
            dismiss();
        }
    }

    private void watchInput(View view) {
        if (view instanceof EditText) {
            ((EditText) view).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onInputChanged(s.toString());
                }
            });
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watchInput(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void onInputChanged(String text) {
        if (this instanceof DialogCallback) {
            ((DialogCallback) this).onTextChange(text);
        }
        if (textEditorCallback != null) {
            List<KeyValuePair> content = new ArrayList<>();
            for (BaseWidgetView view : BaseFragment.findWidgetViews(dynamicFormLayout)) {
                if (view.getWidgetView() instanceof AbstractInputWidget) {
                    content.add(new KeyValuePair(BaseFragment.getWidgetKey(view),
                            ((AbstractInputWidget) view.getWidgetView()).getText()));
                }
            }
            textEditorCallback.textUpdated(content);
        }
    }

    /** Runs after the widgets are configured; subclasses fill in texts and listeners here. */
    protected void updateUI() {
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && dialogListener != null) {
            dialogListener.onDialogDismissed();
        }
    }
}
