package com.i2c.mobile.base.listener;

/** Told with the new text each time an input widget's text changes. */
public interface TextChangeCallback {
    void onTextChanged(String text);
}
