/*
 * A FrameLayout wraps an inner AppCompatButton that cannot be clicked and only mirrors the
 * wrapper's state. Every tap therefore lands on the wrapper's single click handler, which checks
 * the enable flag and then dispatches to the stored listeners. applyProperties applies the base
 * properties first and then the text, image and enabled state, so IS_ENABLED here also sets the
 * flag and the alpha.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.listener.IWidgetTouchListener;

/**
 * A button: text from BTN_MSG_ID or TEXT, image from IMG_NAME. A tap reaches the touch listener
 * (setTouchListener) and any View.OnClickListener set on the widget, only while enabled; without
 * either, the tap goes to the wrapper (a listener set on its BaseWidgetView).
 */
public class ButtonWidget extends AbstractWidget {

    protected final AppCompatButton button;
    private IWidgetTouchListener touchListener;
    private View.OnClickListener clickListener;
    private boolean enable = true;

    public ButtonWidget(Context context) {
        this(context, null);
    }

    public ButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new AppCompatButton(context);
        // The inner button is not clickable or focusable, so taps reach the wrapper; duplicate
        // parent state lets it show the wrapper's pressed and selected look.
        button.setClickable(false);
        button.setFocusable(false);
        button.setDuplicateParentStateEnabled(true);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The handler is registered through super because the override below only stores a
        // listener; this lambda is the one real click listener.
        super.setOnClickListener(v -> {
            if (!enable) return;
            if (touchListener != null) touchListener.onClick(this);
            if (clickListener != null) clickListener.onClick(this);
            // The tap goes to the parent only when neither listener is set, for example to reach a
            // listener on the BaseWidgetView.
            if (touchListener == null && clickListener == null && getParent() instanceof View) ((View) getParent()).performClick();
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "ButtonWgt";
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The override stores the listener instead of replacing the dispatcher, so the enable
        // check still guards it.
        clickListener = l;
    }

    public void setTouchListener(IWidgetTouchListener listener) {
        this.touchListener = listener;
    }

    public IWidgetTouchListener getTouchListener() {
        return touchListener;
    }

    public void setEnable(boolean enabled) {
        this.enable = enabled;
        button.setEnabled(enabled);
        // A disabled button shows at half opacity; the flag, not View.setEnabled, is what blocks
        // taps.
        setAlpha(enabled ? 1f : 0.5f);
    }

    public boolean isEnable() {
        return enable;
    }

    /** -1 disabled, 0 enabled, 1 enabled and selected. */
    public void setButtonState(int state) {
        // Example: -1 gives disabled and unselected, 0 gives enabled and unselected, and 2 acts
        // like 1.
        setEnable(state >= 0);
        setSelected(state > 0);
    }

    public void setText(String text) {
        button.setText(text);
    }

    public String getText() {
        return button.getText() == null ? null : button.getText().toString();
    }

    public void setImage(int resId) {
        button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Makes the tappable area at least 48dp high. */
    public void adjustTouchTarget() {
        setMinimumHeight(dp(48));
        button.setMinHeight(dp(48));
        button.setGravity(Gravity.CENTER);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String text = getPropertyText(PropertyId.BTN_MSG_ID);
        // TEXT is read only when BTN_MSG_ID yields null, for example when BTN_MSG_ID has no value.
        if (text == null) text = getPropertyText(PropertyId.TEXT);
        if (text != null) setText(text);
        int img = drawableId(getPropertyValue(PropertyId.IMG_NAME.getPropertyId()));
        if (img != 0) setImage(img);
        // This repeats the base IS_ENABLED check so that the enable flag and alpha follow it as
        // well, not only View.setEnabled.
        if (isPropertyConfigured(PropertyId.IS_ENABLED.getPropertyId())) setEnable(!isFalse(PropertyId.IS_ENABLED));
    }
}
