package com.i2c.mobile.base.listener;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/** Events of the boxes of a SeparatedInputWidget; index is the box's position. */
public interface SIWidgetListener {
    boolean onEditorAction(TextView v, int actionId, KeyEvent event, int index);

    void onFocusChangeListener(View view, boolean hasFocus, int index);
}
