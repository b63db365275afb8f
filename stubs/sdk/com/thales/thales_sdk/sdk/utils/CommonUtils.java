// Stand-in for the Thales wallet SDK: its device checks.
package com.thales.thales_sdk.sdk.utils;

import android.app.KeyguardManager;
import android.content.Context;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Whether the phone is locked by a PIN, pattern, password or biometric. */
    public static boolean checkSecurity(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure();
    }
}
