package app.device.info.core.utils;

import android.content.Context;
import android.provider.Settings;

/** Identity of this device for the wallet SDKs. */
public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    /** The device's id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
