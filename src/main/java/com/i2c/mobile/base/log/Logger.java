package com.i2c.mobile.base.log;

import android.util.Log;

/** Error log of the framework. */
public final class Logger {
    private Logger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
