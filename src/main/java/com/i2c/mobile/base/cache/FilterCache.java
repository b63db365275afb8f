package com.i2c.mobile.base.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Collections;

/** The filters chosen on the list screens (history filters), kept until cleared. */
public final class FilterCache {
    private static final Map<String, Object> FILTERS = Collections.synchronizedMap(new HashMap<>());

    private FilterCache() {
    }

    public static void putFilter(String key, Object value) {
        if (value == null) {
            FILTERS.remove(key);
        } else {
            FILTERS.put(key, value);
        }
    }

    public static Object getFilter(String key) {
        return FILTERS.get(key);
    }

    /** Forgets every filter. */
    public static void clearFilters() {
        FILTERS.clear();
    }
}
