package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.listener.TextChangeCallback;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Base of the input widgets: a label (LBL_MSG_ID), the input, an error line and a bottom hint
 * (FIELD_INFO_MSG). validate() checks IS_MANDATORY, MIN_LENGTH/MAX_LENGTH, ALLOWED_CHARACTER_SET and
 * REGEX_ANDROID and shows the error (ERROR_MSG_ID, else a default text). The request parameter name
 * of an input is its WIDGET_PLACEHOLDER property (getParameterName()).
 */
public abstract class AbstractInputWidget extends AbstractWidget {

    /** Told when the input's value changes, so the screen can re-check its mandatory fields. */
    public interface MandatoryInputWidgetListener {
        void onMandatoryInputChanged();
    }

    protected final LinearLayout body;
    protected final TextView tvLabel;
    protected final TextView tvError;
    protected final TextView tvBottomHint;
    protected MandatoryInputWidgetListener mandatoryInputWidgetListener;
    protected TextChangeCallback textChangeCallback;
    protected MultiStatesWidget multiStatesWidget;
    protected boolean isMandatoryMultiWgt;

    public AbstractInputWidget(Context context) {
        this(context, null);
    }

    public AbstractInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tvLabel = new TextView(context);
        tvLabel.setVisibility(View.GONE);
        body.addView(tvLabel);
        tvError = new TextView(context);
        tvError.setTextColor(Color.RED);
        tvError.setVisibility(View.GONE);
        tvBottomHint = new TextView(context);
        tvBottomHint.setVisibility(View.GONE);
    }

    /** Adds the input row between the label and the error line (called once by subclasses). */
    protected void setInputView(View input) {
        body.addView(input, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body.addView(tvError);
        body.addView(tvBottomHint);
    }

    public abstract String getText();

    public abstract void setText(String text);

    public void clear() {
        setText("");
        hideError();
    }

    public boolean isMandatory() {
        return isTrue(PropertyId.IS_MANDATORY);
    }

    /** The request parameter name: WIDGET_PLACEHOLDER, else the widget key. */
    public String getParameterName() {
        String p = getPropertyValue(PropertyId.WIDGET_PLACEHOLDER.getPropertyId());
        return p != null && !p.isEmpty() ? p : getWidgetId();
    }

    public MultiStatesWidget getMultiStatesWidget() {
        return multiStatesWidget;
    }

    public boolean isMandatoryMultiWgt() {
        return isMandatoryMultiWgt;
    }

    public void setMandatoryInputWidgetListener(MandatoryInputWidgetListener l) {
        this.mandatoryInputWidgetListener = l;
    }

    public void setCallback(TextChangeCallback cb) {
        this.textChangeCallback = cb;
    }

    /** Subclasses call this when the value changes. */
    protected void onInputChanged(String text) {
        if (tvError.getVisibility() == View.VISIBLE) hideError();
        if (textChangeCallback != null) textChangeCallback.onTextChanged(text);
        if (mandatoryInputWidgetListener != null) mandatoryInputWidgetListener.onMandatoryInputChanged();
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String label = getPropertyText(PropertyId.LBL_MSG_ID);
        tvLabel.setText(label);
        tvLabel.setVisibility(label == null || label.isEmpty() ? View.GONE : View.VISIBLE);
        setBottomHintMessage();
    }

    public void setBottomHintMessage() {
        String info = getPropertyText(PropertyId.FIELD_INFO_MSG);
        tvBottomHint.setText(info);
        setBottomHintVisibility(info != null && !info.isEmpty());
    }

    public void setBottomHintVisibility(boolean visible) {
        tvBottomHint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Checks the value against the configured rules; shows the error and returns false on a failure. */
    public boolean validate() {
        String text = getText();
        if (text == null || text.trim().isEmpty()) {
            if (isMandatory()) {
                showError();
                return false;
            }
            hideError();
            return true;
        }
        int min = intProperty(PropertyId.MIN_LENGTH, -1);
        int max = intProperty(PropertyId.MAX_LENGTH, -1);
        boolean ok = (min < 0 || text.length() >= min) && (max <= 0 || text.length() <= max)
                && matchesAllowedCharacters(text, getPropertyValue(PropertyId.ALLOWED_CHARACTER_SET.getPropertyId()))
                && matchesRegex(text, getPropertyValue(PropertyId.REGEX_ANDROID.getPropertyId()));
        if (!ok) {
            showError();
            return false;
        }
        hideError();
        return true;
    }

    /** True when every character is in the set (a regex character-class body such as "a-zA-Z0-9@#"). */
    public static boolean matchesAllowedCharacters(String text, String set) {
        if (set == null || set.isEmpty()) return true;
        String body = set.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]")
                .replace("&", "\\&").replace("^", "\\^");
        try {
            return Pattern.compile("[" + body + "]*").matcher(text).matches();
        } catch (PatternSyntaxException e) {
            for (char c : text.toCharArray()) if (set.indexOf(c) < 0) return false;
            return true;
        }
    }

    protected static boolean matchesRegex(String text, String regex) {
        if (regex == null || regex.isEmpty()) return true;
        try {
            return Pattern.compile(regex).matcher(text).matches();
        } catch (PatternSyntaxException e) {
            return true;
        }
    }

    /** Shows the configured error message (ERROR_MSG_ID), else a default one. */
    public void showError() {
        String msg = getPropertyText(PropertyId.ERROR_MSG_ID);
        if (msg == null || msg.isEmpty()) {
            String text = getText();
            msg = getContext().getString(text == null || text.trim().isEmpty()
                    ? com.i2c.mobile.R.string.widget_error_required : com.i2c.mobile.R.string.widget_error_invalid);
        }
        showError(msg);
    }

    public void showError(String message) {
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        tvError.setText(null);
        tvError.setVisibility(View.GONE);
    }

    /** The error text shown now, null when none. */
    public String getErrorText() {
        return tvError.getVisibility() == View.VISIBLE ? String.valueOf(tvError.getText()) : null;
    }
}
