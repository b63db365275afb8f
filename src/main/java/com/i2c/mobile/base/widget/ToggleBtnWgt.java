/*
 * A row with the label taking the free width and a SwitchCompat at its end. The switch's change
 * listener passes only user changes to the SwitchStateChangeListener, because setState raises a
 * flag around its own change. applyProperties sets the label from TEXT.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.listener.SwitchStateChangeListener;

/** An on/off switch with its label (TEXT); a switch by the user is told to the listener. */
public class ToggleBtnWgt extends AbstractWidget {

    private final SwitchCompat toggle;
    private final TextView label;
    private SwitchStateChangeListener listener;
    private boolean settingState;

    public ToggleBtnWgt(Context context) {
        this(context, null);
    }

    public ToggleBtnWgt(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        label = new TextView(context);
        // Zero width with weight 1 gives the label all the width the switch leaves.
        row.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        toggle = new SwitchCompat(context);
        row.addView(toggle);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggle.setOnCheckedChangeListener((b, checked) -> {
            // Changes made inside setState are dropped here, as is any change made while no
            // listener is set.
            if (!settingState && listener != null) listener.onSwitchStateChanged(checked);
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "ToggleBtnWgt";
    }

    public void setStateChangeListener(SwitchStateChangeListener l) {
        listener = l;
    }

    /** Sets the state without telling the listener. */
    public void setState(boolean on) {
        // The flag is up only around setChecked, which calls the change listener synchronously, so
        // the listener sees the flag. Setting the state the switch already has fires nothing at
        // all.
        settingState = true;
        toggle.setChecked(on);
        settingState = false;
    }

    public boolean getState() {
        return toggle.isChecked();
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    /** true draws the widget dimmed (a switch the user may not change), false at full strength. */
    public void setAlpha(boolean dimmed) {
        // Overloads View.setAlpha(float), giving 0.5 when dimmed and 1 otherwise. It does not
        // disable the switch; setToggleBtnEnable does that.
        setAlpha(dimmed ? 0.5f : 1f);
    }

    public void setToggleBtnEnable(boolean enabled) {
        toggle.setEnabled(enabled);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String text = getPropertyText(PropertyId.TEXT);
        // A null TEXT keeps the label's previous text.
        if (text != null) label.setText(text);
    }
}
