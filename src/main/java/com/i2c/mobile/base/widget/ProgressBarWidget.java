/*
 * Wraps a horizontal ProgressBar that fills the widget's width. Its max is fixed at 100, and
 * setProgress and getProgress pass straight through, so values are on a 0..100 scale.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar, 0..100. */
public class ProgressBarWidget extends AbstractWidget {

    private final ProgressBar bar;

    public ProgressBarWidget(Context context) {
        this(context, null);
    }

    public ProgressBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With max 100, setProgress(50) shows the bar half full. ProgressBar clamps values outside
        // 0..max.
        bar.setMax(100);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "ProgressBarWgt";
    }

    public void setProgress(int value) {
        bar.setProgress(value);
    }

    public int getProgress() {
        return bar.getProgress();
    }
}
