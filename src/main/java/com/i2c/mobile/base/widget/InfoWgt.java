/*
 * Holds one full-width text view for an information message. applyProperties copies TEXT into it
 * after the base properties, and setInfoText can replace it at any time.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;

/** An information box (TEXT, or the text set with setInfoText). */
public class InfoWgt extends AbstractWidget {

    private final TextView text;

    public InfoWgt(Context context) {
        this(context, null);
    }

    public InfoWgt(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "InfoWgt";
    }

    public void setInfoText(String info) {
        text.setText(info);
    }

    public String getInfoText() {
        return text.getText().toString();
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String t = getPropertyText(PropertyId.TEXT);
        // A missing TEXT keeps the text set earlier through setInfoText.
        if (t != null) setInfoText(t);
    }
}
