/*
 * Stacks a SeekBar above a text that shows its value. The bar's own range is 0..(MAX_VALUE −
 * MIN_VALUE), and the shown value adds MIN_VALUE back: with MIN_VALUE 10 and MAX_VALUE 50 the bar
 * max is 40, and progress 15 shows 25. Every change, from the user or from code, goes through
 * onProgressChanges, which keeps bar and text in step. The configured range applies only after
 * applyProperties; until then it is 0..100.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;

/** A seek bar between MIN_VALUE and MAX_VALUE (default 0..100) with the current value shown. */
public class SliderProgressWidget extends AbstractWidget {

    private final SeekBar seekBar;
    private final TextView value;

    public SliderProgressWidget(Context context) {
        this(context, null);
    }

    public SliderProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        value = new TextView(context);
        column.addView(seekBar);
        column.addView(value);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                onProgressChanges(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "SliderProgressWgt";
    }

    /** Moves the bar to the progress and shows the value (MIN_VALUE + progress). */
    public void onProgressChanges(int progress) {
        // When called from the seek-bar listener the bar already holds this progress, so only the
        // text is refreshed. Calls from code move the bar, which fires the listener once more with
        // equal values.
        if (seekBar.getProgress() != progress) seekBar.setProgress(progress);
        value.setText(String.valueOf(getCurrentProgress()));
    }

    public int getCurrentProgress() {
        // With no MIN_VALUE the offset is 0, so the shown value equals the raw progress.
        return intProperty(PropertyId.MIN_VALUE, 0) + seekBar.getProgress();
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        int min = intProperty(PropertyId.MIN_VALUE, 0);
        int max = intProperty(PropertyId.MAX_VALUE, 100);
        // Kept at least 1, so equal or inverted bounds (min 50, max 50) still give a range of one
        // step.
        seekBar.setMax(Math.max(max - min, 1));
        // Re-runs with the current progress because setMax may have clamped it and MIN_VALUE may
        // have changed, so the shown value is recomputed.
        onProgressChanges(seekBar.getProgress());
    }
}
