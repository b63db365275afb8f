package com.i2c.mobile.base.listener;

/** Taps on a label's reveal/mask toggle: the new state, or a tap while the toggle is neutral. */
public interface MultiStateWidgetClickListener {
    void onToggleState(boolean state);

    void onNeutralStateClick();
}
