/*
 * Draws a light-grey horizontal line across the widget's full width, one dp tall.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A thin line (BG_COLOR colours it). */
public class SeparatorWidget extends AbstractWidget {

    public SeparatorWidget(Context context) {
        this(context, null);
    }

    public SeparatorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        // Math.max keeps the line at least one pixel tall in case the dp conversion yields 0,
        // which would make it vanish.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1f))));
    }

    @Override
    public String getWidgetTypeId() {
        return "SeparatorWgt";
    }
}
