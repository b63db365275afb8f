/*
 * getDeviceId prefers the platform's Android id and, when that is null or empty, falls back to a
 * random UUID kept in private preferences, so repeated calls on one install give the same value.
 */
package com.i2c.mcpcc.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/** This device's id for the server: the Android id, else a random id kept for the install. */
public final class DeviceIdHelper {
    private static final String PREFS = "device_id";
    private static final String KEY = "generated_device_id";

    private DeviceIdHelper() {
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        // Only the first fallback call generates and stores the UUID; apply() writes it in the
        // background while the value is returned at once.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
