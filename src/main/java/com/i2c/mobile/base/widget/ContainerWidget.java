/*
 * When inflated with more than one child, moves the children into a vertical LinearLayout so they
 * stack instead of overlapping in the FrameLayout. Its properties then draw a box with a border or
 * rounded corners behind them. A plain background colour comes from the base class.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.i2c.mobile.base.databases.PropertyId;

/**
 * A container of other widgets, laid out one under the other; BG_COLOR, BORDER_COLOR,
 * BORDER_WIDTH and CONTAINER_CORNER_RADIUS draw its box.
 */
public class ContainerWidget extends AbstractWidget {

    public ContainerWidget(Context context) {
        this(context, null);
    }

    public ContainerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getWidgetTypeId() {
        return "ContainerWgt";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            while (getChildCount() > 0) {
                View child = getChildAt(0);
                // Children inflated into this FrameLayout carry FrameLayout params, so the cast
                // holds; their size and margins are copied to LinearLayout params, and any gravity
                // is dropped.
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Index 0 is always removed, so the children keep their original order in the
                // column.
                removeViewAt(0);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp.width, lp.height);
                llp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                column.addView(child, llp);
            }
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        Integer bg = parseColor(getPropertyValue(PropertyId.BG_COLOR.getPropertyId()));
        Integer border = parseColor(getPropertyValue(PropertyId.BORDER_COLOR.getPropertyId()));
        boolean radius = isPropertyConfigured(PropertyId.CONTAINER_CORNER_RADIUS.getPropertyId());
        // A drawable is needed only for a border or radius; a plain BG_COLOR was already set by
        // the base applyProperties.
        if (border != null || radius) {
            GradientDrawable box = new GradientDrawable();
            if (bg != null) box.setColor(bg);
            // The radius is in dp: 8 at density 2.0 gives 16 px.
            if (radius) box.setCornerRadius(intProperty(PropertyId.CONTAINER_CORNER_RADIUS, 0) * getResources().getDisplayMetrics().density);
            // The width defaults to 1 dp when missing or not a number, and negative values become
            // 0.
            if (border != null) box.setStroke(dp(Math.max(intProperty(PropertyId.BORDER_WIDTH, 1), 0)), border);
            setBackground(box);
        }
    }

    /** Greys the container out (e.g. a row that cannot be picked). */
    public void setAlternateBackground() {
        setBackgroundColor(0xFFE0E0E0);
    }
}
