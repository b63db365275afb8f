package com.i2c.mobile.base.databases;

import android.content.Context;

import com.i2c.mobile.base.manager.AppManager;

/**
 * Bookkeeping of the saved configuration (no database: the configuration is a JSON file).
 */
public class DatabaseHandler {
    /** Preference (file "mcp_settings") holding how many times a downloaded configuration was saved. */
    public static final String PREF_DB_COUNT = "config_save_count";

    private final Context context;

    public DatabaseHandler(Context context) {
        this.context = context != null ? context : AppManager.getContext();
    }

    /** Counts one more saved configuration. */
    public void saveDbCount() {
        if (context == null) {
            return;
        }
        android.content.SharedPreferences prefs =
                context.getSharedPreferences(AppManager.SETTINGS_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(PREF_DB_COUNT, prefs.getInt(PREF_DB_COUNT, 0) + 1).apply();
    }
}
