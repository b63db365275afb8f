package com.i2c.mobile.base.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/** The small toggle icon of an input or label (e.g. reveal/mask): on or off, flipped on tap. */
public class MultiStatesWidget extends AppCompatImageView {

    private boolean onStateActive;
    private Runnable onToggle;

    public MultiStatesWidget(Context context) {
        super(context);
        setImageResource(com.i2c.mobile.R.drawable.widget_toggle_icon);
        setOnClickListener(v -> {
            onStateActive = !onStateActive;
            setSelected(onStateActive);
            if (onToggle != null) onToggle.run();
        });
    }

    public boolean isOnStateActive() {
        return onStateActive;
    }

    public void setOnStateActive(boolean active) {
        onStateActive = active;
        setSelected(active);
    }

    void setOnToggle(Runnable r) {
        onToggle = r;
    }
}
