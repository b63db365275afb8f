package com.bramevel.mcpsdk.encutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's server address and bundled certificates. They are settings, kept in the
 * "mcp_settings" preferences, never fixed in code:
 * sdk_server_url (else the app's server_url); an unset one reads "", sdk_client_certificate (Base64 PKCS12),
 * sdk_client_password, sdk_server_certificates (PEM or Base64 DER certificates, each
* followed by the separator '\u00f1').
 */
public final class SDKAUtil {
    private static final String PREFS = "mcp_settings";

    private SDKAUtil() {
    }

    private static String setting(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /** The SDK server url. */
    public static String su(Context context) {
        String url = setting(context, "sdk_server_url");
        if (url.isEmpty())
            url = setting(context, "server_url");
        if (url.isEmpty()) {
            int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
            url = id == 0 ? "" : context.getString(id);
        }
        return url;
    }

    /** The client certificate. */
    public static String cc(Context context) {
        return setting(context, "sdk_client_certificate");
    }

    /** The client certificate's password. */
    public static String cp(Context context) {
        return setting(context, "sdk_client_password");
    }

    /** The server certificates, or null when none is set. */
    public static String[] getServerCertificates(Context context) {
        String value = setting(context, "sdk_server_certificates");
        if (value.isEmpty())
            return null;
        return value.split(String.valueOf('\u00f1'));
    }
}
