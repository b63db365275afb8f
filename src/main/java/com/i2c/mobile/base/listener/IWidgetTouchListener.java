package com.i2c.mobile.base.listener;

import android.view.View;

/** Click hook of a widget (ButtonWidget and others): called with the tapped view. */
public interface IWidgetTouchListener {
    void onClick(View v);
}
