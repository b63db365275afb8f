/*
 * Builds a vertical column of an image above a text inside the widget, and makes the whole widget
 * clickable. applyProperties fills the text from BTN_MSG_ID, falling back to TEXT, and the image
 * from the drawable resolved from IMG_NAME. Either is left unchanged when nothing resolves.
 * setText and setImageIcon set them directly.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.i2c.mobile.base.databases.PropertyId;

/** A selectable tile: image (IMG_NAME) and text (BTN_MSG_ID or TEXT); View.setSelected marks it. */
public class SelectorButtonWidget extends AbstractWidget {

    private final LinearLayout column;
    private final ImageView image;
    private final TextView text;

    public SelectorButtonWidget(Context context) {
        this(context, null);
    }

    public SelectorButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Makes the column's drawable state follow the widget's state, so a state-based background
        // on the column reflects selected or pressed on the tile.
        column.setDuplicateParentStateEnabled(true);
        image = new AppCompatImageView(context);
        text = new TextView(context);
        column.addView(image);
        column.addView(text);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Clickable so the tile receives clicks and pressed state as one unit, rather than through
        // the image or the text.
        setClickable(true);
    }

    @Override
    public String getWidgetTypeId() {
        return "SelectorButtonWgt";
    }

    public void setItemsCenterAlign() {
        column.setGravity(Gravity.CENTER);
        text.setGravity(Gravity.CENTER);
    }

    /** Height in dp. */
    public void setHeight(String dp) {
        // A value that is not a number is ignored and the minimum height stays as it was. For
        // example, "48" sets a minimum of 48 dp converted to pixels.
        try {
            setMinimumHeight(dp(dp));
        } catch (NumberFormatException ignored) {
            // not a number
        }
    }

    public String getText() {
        return text.getText().toString();
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setImageIcon(android.graphics.drawable.Drawable icon) {
        image.setImageDrawable(icon);
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        String t = getPropertyText(PropertyId.BTN_MSG_ID);
        // BTN_MSG_ID takes precedence; TEXT is read only when BTN_MSG_ID gives null.
        if (t == null) t = getPropertyText(PropertyId.TEXT);
        if (t != null) text.setText(t);
        int id = drawableId(getPropertyValue(PropertyId.IMG_NAME.getPropertyId()));
        // 0 is never a valid resource id, so it means no drawable was found and the current image
        // is kept.
        if (id != 0) image.setImageResource(id);
    }
}
