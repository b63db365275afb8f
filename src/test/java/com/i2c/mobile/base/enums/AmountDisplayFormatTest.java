package com.i2c.mobile.base.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AmountDisplayFormatTest {

    @Test
    public void formatsByPatternCaseInsensitivelyAndLeavesUnknownFormatsAlone() {
        assertEquals("10.00 USD", AmountDisplayFormat.Companion.getFormattedValue("$AMOUNT $CODE", "10.00", "$", "USD"));
        assertEquals("$10.00", AmountDisplayFormat.Companion.getFormattedValue("$symbol $amount", "10.00", "$", "USD"));
        assertEquals("10.00", AmountDisplayFormat.Companion.getFormattedValue(null, "10.00", "$", "USD"));
        assertEquals("10.00", AmountDisplayFormat.Companion.getFormattedValue("$code", "10.00", "$", "USD"));
    }

    @Test
    public void validOnlyForTheKnownPatterns() {
        assertTrue(AmountDisplayFormat.Companion.isValid("$amount $code"));
        assertFalse(AmountDisplayFormat.Companion.isValid(null));
        assertFalse(AmountDisplayFormat.Companion.isValid("amount"));
    }
}
