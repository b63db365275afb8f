package com.i2c.mobile.base.util;

import android.content.Context;

/** App resource helpers. */
public final class AppUtil {
    private AppUtil() {
    }

    /** The drawable id of a resource name (0 when there is none). */
    public static int getDrawableId(Context context, String name) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
