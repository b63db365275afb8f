package com.i2c.mobile.base.util;

import java.util.Locale;

/** Constants of the framework. */
public final class BaseConstants {
    /** Arguments key of a module's task id. */
    public static final String TASK_ID = "taskId";

    private BaseConstants() {
    }

    public static final class Values {
        /** Locale for case changes and date formats that must not follow the device language. */
        public static final Locale LOCALE = Locale.US;

        private Values() {
        }
    }
}
