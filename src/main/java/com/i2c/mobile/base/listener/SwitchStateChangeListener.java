package com.i2c.mobile.base.listener;

/** Told when a ToggleBtnWgt is switched by the user. */
public interface SwitchStateChangeListener {
    void onSwitchStateChanged(boolean isChecked);
}
