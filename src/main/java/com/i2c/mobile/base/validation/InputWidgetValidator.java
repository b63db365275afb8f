package com.i2c.mobile.base.validation;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Checks of input texts. */
public final class InputWidgetValidator {
    private InputWidgetValidator() {
    }

    /** True when the whole text matches the regex; false for a null text, regex or a bad regex. */
    public static boolean isValidRegex(String regex, String text) {
        if (regex == null || text == null) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(text).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
