package com.i2c.mcpcc.utils;

import android.app.Activity;
import android.content.Intent;

import com.i2c.mcpcc.activity.MCPSecureActivity;

/** App-wide steps of the sign-in flow. */
public final class MCPMethods {

    private static boolean loginPending;

    private MCPMethods() {
    }

    /** True when the next start should go straight to the Login screen (set e.g. after sign-out). */
    public static boolean isLoginPending() {
        return loginPending;
    }

    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    /** Opens the signed-in area (home) and closes the pre-login activity. */
    public static void navigateToHomeScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof MCPSecureActivity) {
            ((MCPSecureActivity) activity).goToHome();
            return;
        }
        Intent intent = new Intent(activity, MCPSecureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
