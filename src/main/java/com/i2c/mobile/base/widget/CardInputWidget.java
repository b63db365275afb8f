/*
 * A DefaultInputWidget switched into card format at construction, so typed digits are grouped and
 * getText returns them without spaces. validate adds a length check after the inherited one.
 * applyProperties can resize the fonts after the inherited styling.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.i2c.mobile.base.databases.PropertyId;

/**
 * Card-number entry: digits grouped by four; validate() also checks CARD_LENGTHS ("16,19": the
 * allowed numbers of digits). FONT_SIZE and LBL_FONT_SIZE size the input and label when
 * overrideFontSizes(true) was called.
 */
public class CardInputWidget extends DefaultInputWidget {

    private boolean overrideFontSizes;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so the input field and its watcher already exist.
        setCardFormat();
    }

    @Override
    public String getWidgetTypeId() {
        return "CardInputWgt";
    }

    /** Shows the info line (FIELD_INFO_MSG). */
    public void showInfoIcon() {
        setBottomHintMessage();
    }

    public void overrideFontSizes(boolean flag) {
        overrideFontSizes = flag;
    }

    @Override
    public boolean validate() {
        if (!super.validate()) return false;
        String lengths = getPropertyValue(PropertyId.CARD_LENGTHS.getPropertyId());
        String text = getText();
        // An unset CARD_LENGTHS or an empty input passes; emptiness is left to the inherited
        // validation.
        if (lengths == null || lengths.trim().isEmpty() || text.isEmpty()) return true;
        for (String l : lengths.split(",")) {
            // Example: with CARD_LENGTHS "16, 19", 16 digits match the first entry after trimming;
            // 15 digits match none and show the error.
            if (l.trim().equals(String.valueOf(text.length()))) return true;
        }
        showError();
        return false;
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        // The flag is off by default, so FONT_SIZE is ignored until overrideFontSizes(true) is
        // called and the properties are applied again.
        if (overrideFontSizes) {
            size(edInputField, PropertyId.FONT_SIZE);
            size(tvLabel, PropertyId.LBL_FONT_SIZE);
        }
    }

    private void size(View v, PropertyId id) {
        if (!(v instanceof android.widget.TextView) || !isPropertyConfigured(id.getPropertyId())) return;
        try {
            ((android.widget.TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Float.parseFloat(getPropertyValue(id.getPropertyId())));
        } catch (NumberFormatException ignored) {
            // not a size
        }
    }
}
