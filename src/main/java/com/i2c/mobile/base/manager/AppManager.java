package com.i2c.mobile.base.manager;

import android.content.Context;

import com.i2c.mobile.R;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.ConfigurationManager;
import com.i2c.mobile.base.databases.IConfigurationManager;

/**
 * Entry point to the app-wide managers. The application context comes from {@link #init(Context)}
 * (the Application calls it) or, failing that, from the first Context any framework call is given,
 * or from the running application.
 */
public final class AppManager {
    /** SharedPreferences file of the app's settings. */
    public static final String SETTINGS_PREFS = "mcp_settings";
    /** Setting holding the server's base URL. */
    public static final String PREF_SERVER_URL = "server_url";

    private static volatile Context appContext;
    private static final ServiceManager SERVICE_MANAGER = new ServiceManager();
    private static final IConfigurationManager CONFIG_MANAGER = new ConfigurationManager();

    private AppManager() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Keeps the application context of the given one when none is known yet. */
    public static void setContextIfMissing(Context context) {
        if (appContext == null) {
            init(context);
        }
    }

    /** The application context (null only when no application runs). */
    public static Context getContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                init((Context) app);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // no application yet
            }
        }
        return appContext;
    }

    /**
     * The server's base URL: the "server_url" setting of "mcp_settings", else the string resource
     * server_url; always ending with '/'.
     */
    public static String getServerUrl(Context context) {
        setContextIfMissing(context);
        Context ctx = context != null ? context : getContext();
        String url = ctx.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).getString(PREF_SERVER_URL, null);
        if (url == null || url.trim().isEmpty()) {
            url = ctx.getString(R.string.server_url);
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static ServiceManager getServiceManager() {
        return SERVICE_MANAGER;
    }

    public static IConfigurationManager getConfigManager() {
        return CONFIG_MANAGER;
    }

    public static CacheManager getCacheManager() {
        return CacheManager.getInstance();
    }
}
