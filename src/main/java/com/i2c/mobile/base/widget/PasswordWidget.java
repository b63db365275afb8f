package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Password-strength meter. validate(password) gives 0..100: up to 40 for the length (5 a
 * character, full at 8) and 20 for each character class present (lower case, upper case, digit,
 * other), at most 60; so 8+ characters of three classes give 100.
 */
public class PasswordWidget extends AbstractWidget {

    private final ProgressBar meter;

    public PasswordWidget(Context context) {
        this(context, null);
    }

    public PasswordWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        meter = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        meter.setMax(100);
        addView(meter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "PasswordWgt";
    }

    /** The strength of the password (0..100), also shown on the meter. */
    public int validate(String password) {
        int strength = strength(password);
        meter.setProgress(strength);
        return strength;
    }

    public static int strength(String password) {
        if (password == null || password.isEmpty()) return 0;
        int length = Math.min(password.length(), 8) * 5;
        boolean lower = false, upper = false, digit = false, other = false;
        for (char c : password.toCharArray()) {
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else other = true;
        }
        int classes = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        return length + Math.min(classes * 20, 60);
    }
}
