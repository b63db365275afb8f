/*
 * Builds an amount field: a currency label beside a decimal number field, used as the input view
 * of the base input widget. Each text change goes to onInputChanged. applyProperties sets the
 * label from CURRENCY, sets the hint and reloads the bounds. validate runs the base checks, then
 * requires the trimmed text to parse as a BigDecimal within the inclusive bounds, calling
 * showError on failure. Bounds change only through applyProperties or resetMinMaxValues, so a
 * change in the cache's widget data waits for one of them.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;

import java.math.BigDecimal;

/**
 * Amount entry with the currency sign (CURRENCY, or set) in front; validate() also checks
 * MIN_VALUE..MAX_VALUE (a value that is not a number names an entry of the cache's widget data).
 */
public class NumberInputWidget extends AbstractInputWidget {

    private final TextView tvCurrency;
    private final EditText edInputField;
    private BigDecimal min;
    private BigDecimal max;

    public NumberInputWidget(Context context) {
        this(context, null);
    }

    public NumberInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        tvCurrency = new TextView(context);
        edInputField = new AppCompatEditText(context);
        // Without the signed flag the number keyboard offers no minus sign.
        edInputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        row.addView(tvCurrency);
        // Zero width with weight 1 gives the field all the space the currency label leaves.
        row.addView(edInputField, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setInputView(row);
        edInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            // told here, before the screen's own watchers, so that an error they show stays
            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) {
                onInputChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public String getWidgetTypeId() {
        return "NumberInputWgt";
    }

    public EditText getEdInputField() {
        return edInputField;
    }

    @Override
    public String getText() {
        // Always returns trimmed, non-null text, so callers and validate can test isEmpty
        // directly.
        return edInputField.getText() == null ? "" : edInputField.getText().toString().trim();
    }

    /** The amount typed, "0" when empty. */
    public String getInputText() {
        String t = getText();
        // Both "" and "  " trim to empty and yield "0".
        return t.isEmpty() ? "0" : t;
    }

    @Override
    public void setText(String text) {
        edInputField.setText(text);
    }

    public void setCurrencySign(String symbol, String code) {
        // A non-empty symbol wins, then the code, then an empty label.
        tvCurrency.setText(symbol != null && !symbol.isEmpty() ? symbol : (code != null ? code : ""));
    }

    public void setAmountWithCurrencySign(String symbol, String code, String amount) {
        setCurrencySign(symbol, code);
        setText(amount);
    }

    /** Reads MIN_VALUE and MAX_VALUE again. */
    public void resetMinMaxValues() {
        min = number(getPropertyValue(PropertyId.MIN_VALUE.getPropertyId()));
        max = number(getPropertyValue(PropertyId.MAX_VALUE.getPropertyId()));
    }

    private static BigDecimal number(String v) {
        // A blank or missing property means no bound on that side.
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            // A non-number is looked up in the cache's widget data. For example, a value "limit"
            // whose entry holds "500" gives a bound of 500.
            if (CacheManager.getInstance().getWidgetData() == null) return null;
            String shared = CacheManager.getInstance().getWidgetData().get(v.trim());
            try {
                return shared != null ? new BigDecimal(shared.trim()) : null;
            } catch (NumberFormatException e2) {
                // A missing entry or one that is not a number also means no bound.
                return null;
            }
        }
    }

    @Override
    public boolean validate() {
        if (!super.validate()) return false;
        String t = getText();
        // An empty field passes this step; only the base validate can reject it.
        if (t.isEmpty()) return true;
        BigDecimal v;
        try {
            // "12.5" parses; "1,000" throws and shows the error.
            v = new BigDecimal(t);
        } catch (NumberFormatException e) {
            showError();
            return false;
        }
        // Bounds are inclusive, and compareTo ignores scale. With min 10 and max 100, the values
        // 10 and 100.00 pass and 100.01 fails.
        if ((min != null && v.compareTo(min) < 0) || (max != null && v.compareTo(max) > 0)) {
            showError();
            return false;
        }
        return true;
    }

    @Override
    public void applyProperties() {
        super.applyProperties();
        if (isPropertyConfigured(PropertyId.CURRENCY.getPropertyId())) {
            // The raw CURRENCY value replaces any sign set earlier through setCurrencySign.
            tvCurrency.setText(getPropertyValue(PropertyId.CURRENCY.getPropertyId()));
        }
        String hint = getPropertyText(PropertyId.HINT);
        if (hint != null) edInputField.setHint(hint);
        // Bounds are read last, so every property pass refreshes them.
        resetMinMaxValues();
    }
}
