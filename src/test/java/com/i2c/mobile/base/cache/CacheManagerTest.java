package com.i2c.mobile.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheManagerTest {

    @Test
    public void fillsKnownPlaceholdersAndLeavesUnknownOnes() {
        CacheManager cache = CacheManager.getInstance();
        cache.addWidgetData("$AppName$", "MyCard");
        cache.addWidgetData("$pwdExpireDays$", "5");

        assertEquals("Welcome to MyCard, 5 days left, $Unknown$ stays",
                cache.replacePlaceholders("Welcome to $AppName$, $pwdExpireDays$ days left, $Unknown$ stays"));
        assertNull(cache.replacePlaceholders(null));

        cache.removeWidgetData("$AppName$");
        assertEquals("Hi $AppName$", cache.replacePlaceholders("Hi $AppName$"));
    }
}
