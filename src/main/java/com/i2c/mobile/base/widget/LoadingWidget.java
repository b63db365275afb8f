/*
 * Shows a progress spinner centred by its layout gravity. show and hide switch the whole widget
 * between VISIBLE and GONE.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A spinner shown while something loads. */
public class LoadingWidget extends AbstractWidget {

    public LoadingWidget(Context context) {
        this(context, null);
    }

    public LoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    @Override
    public String getWidgetTypeId() {
        return "LoadingWgt";
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden widget takes no space in the layout.
        setVisibility(View.GONE);
    }
}
