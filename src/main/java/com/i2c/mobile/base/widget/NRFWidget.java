/*
 * Shows the "no record found" message in one full-width text view. applyProperties fills it from
 * TEXT after the base properties, and setDescription can change it later.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;

/** The "no record found" panel: its description (TEXT or set). */
public class NRFWidget extends AbstractWidget {

    private final TextView text;

    public NRFWidget(Context context) {
        this(context, null);
    }

    public NRFWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "NRFWgt";
    }

    public String getDescription() {
        // getDescription returns whatever the view shows, whether it came from TEXT or
        // setDescription.
        return text.getText().toString();
    }

    public void setDescription(String description) {
        text.setText(description);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String t = getPropertyText(PropertyId.TEXT);
        // A missing TEXT keeps the description set earlier.
        if (t != null) setDescription(t);
    }
}
