package com.i2c.mcpcc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.i2c.mcpcc.activity.MCPPublicActivity;
import com.i2c.mcpcc.api.ApiService;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.List;
import java.util.Map;

/** App-wide helpers: stored preferences, app properties, menus, cards and sign-out. */
public final class Methods {

    /** Name of the configuration menu listing the signed-in area's modules. */
    public static final String SECURE_MENU = "secure";
    public static final String PREF_FRAMEWORK_VERSION = "app_framework_version";

    private Methods() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A stored preference; null when not stored. */
    public static String readPreference(Context context, String key) {
        return context == null ? null : prefs(context).getString(key, null);
    }

    public static void writePreference(Context context, String key, String value) {
        if (context != null) prefs(context).edit().putString(key, value).apply();
    }

    /** Same store as readPreference (values kept across runs, e.g. "skipLoginIntroScreen"). */
    public static String readFromStorage(Context context, String key) {
        return readPreference(context, key);
    }

    public static String getPreferenceString(Context context, String key) {
        return readPreference(context, key);
    }

    /** An app property of the configuration ("appProperties"); null when missing. */
    public static String getAppProperty(String key) {
        Map<String, String> props = CacheManager.getInstance().getAppProperties();
        if (props == null || props.isEmpty()) {
            props = AppManager.getConfigManager().getAppProperties();
        }
        return props == null ? null : props.get(key);
    }

    /** Caches the signed-in area's menu (configuration menu "secure"). */
    public static void loadAppMenus() {
        CacheManager.getInstance().setSecureMenus(AppManager.getConfigManager().getMenu(SECURE_MENU));
    }

    /**
     * No framework version is stored yet: stores the configuration's ("app_framework_version",
     * else classic) and starts the activity again so that the start-up chain runs with it.
     */
    public static void handleMissingFrameworkVersion(Activity activity) {
        if (activity == null) {
            return;
        }
        String version = getAppProperty(PREF_FRAMEWORK_VERSION);
        if (BaseMethods.isNullOrEmptyString(version)) {
            version = FrameworkVariant.CLASSIC.getValue();
        }
        prefs(activity).edit().putString(PREF_FRAMEWORK_VERSION, version).commit();
        activity.recreate();
    }

    /** True while the activity is started and not finishing. */
    public static boolean isActivityActive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }
        return true;
    }

    /** The user's card with this reference number; null when none. */
    public static CardDao getCardByReferenceNo(String cardReferenceNo) {
        if (cardReferenceNo == null) return null;
        for (CardDao card : AppSession.getInstance().getCardList()) {
            if (cardReferenceNo.equalsIgnoreCase(card.getCardReferenceNo())) return card;
        }
        return null;
    }

    /** The user's card with this serial number; null when none. */
    public static CardDao getCardBySerialNo(String cardSerialNo) {
        if (cardSerialNo == null) return null;
        for (CardDao card : AppSession.getInstance().getCardList()) {
            if (cardSerialNo.equalsIgnoreCase(card.getCardSerialNo())) return card;
        }
        return null;
    }

    /** True when the app-rating prompt is switched off on this device (app property "disable_rating_prompt" "Y"). */
    public static boolean isRatingPromptDisabled() {
        return "Y".equalsIgnoreCase(getAppProperty("disable_rating_prompt"));
    }

    /** A configuration value of the app (its app properties), "" when it has none. */
    public static String getConfigValue(Context context, String key) {
        String value = getAppProperty(key);
        return value == null ? "" : value;
    }

    /** True when the menus (or their sub menus) hold an item of that task. */
    public static boolean isSecureMenuAvailable(String taskId, List<DashboardMenuItem> menus) {
        if (menus == null || taskId == null) {
            return false;
        }
        for (DashboardMenuItem item : menus) {
            if (taskId.equalsIgnoreCase(item.getTaskId()) || isSecureMenuAvailable(taskId, item.getSubMenus())) {
                return true;
            }
        }
        return false;
    }

    /** The balance shown for a card: its available balance. */
    public static String getCardBalance(CardDao card) {
        return card == null ? null : card.getAvailableBalance();
    }

    /** True for a string of digits (at least one). */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    /** Signs out: tells the server, forgets the session and opens the pre-login activity. */
    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        AppManager.getServiceManager().getService(ApiService.class).signOut()
                .enqueue(new RetrofitCallback<ServerResponse<Object>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<Object> response) {
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                    }

                    @Override
                    public void showFailureError(ResponseCodes responseCodes) {
                    }
                });
        AppSession.clear();
        MCPMethods.setLoginPending(true);
        Intent intent = new Intent(activity, MCPPublicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
