package com.bramevel.mcpsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.bramevel.mcpsdk.asynctask.RedirectEnvTask;
import com.bramevel.mcpsdk.asynctask.RedirectTask;

import app.callback.ProcessListener;
import app.callback.ResultCallback;
import app.model.TaskInfo;
import app.request.AuthRequest;
import app.request.ParamRequest;
import app.request.ServiceRequest;
import app.sdk.core.SslConfigManager;
import app.sdk.core.response.ResponseType;
import app.sdk.core.response.TaskResult;
import app.session.SessionManager;
import mcp.sdk.core.config.CertificateSource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the SDK: logging, request building, JSON reads, secure storage and urls.
 * CertificateUtil extends it to call the helpers unqualified.
 */
public class Methods {
    /** Version of the SDK sent with every request. */
    public static final String SDK_VERSION = "2.2.7";
    private static final String TAG = "MCPSDK";
    private static final String SECURE_PREFS = "mcp_sdk_secure";
    private static final String REDIRECT_ENV_ACTION = "fetchSdkRedirectEnvironment.action";
    private static final String TASK_ACTION = "fetchSdkTaskInfo.action";

    protected Methods() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static void log(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    public static void logError(String tag, Object message) {
        Log.e(TAG, tag + " " + message);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(TAG, tag, e);
    }

    /** "key=value", both URL-encoded; a null value is sent empty. */
    public static String encodeQueryParam(String key, String value) {
        try {
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends the non-empty pairs of values to an already encoded query string. */
    public static String buildQueryString(String query, Map<String, String> values) {
        StringBuilder sb = new StringBuilder(query == null ? "" : query);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (isNullOrEmpty(entry.getKey()) || isNullOrEmpty(entry.getValue()))
                continue;
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&')
                sb.append('&');
            sb.append(encodeQueryParam(entry.getKey(), entry.getValue()));
        }
        return sb.toString();
    }

    /** The part before the first comma ("appId,clientPart" gives "appId"); null stays null. */
    public static String getFirstToken(String value) {
        if (value == null)
            return null;
        int comma = value.indexOf(',');
        return comma < 0 ? value : value.substring(0, comma);
    }

    /** The url of action on the SDK server (the "serverUrlKey" setting), or null when none is known. */
    public static String buildServerUrl(String action) {
        String base = SessionManager.getInstance().getParameter("serverUrlKey");
        return isNullOrEmpty(base) ? null : buildBaseUrl(action, base);
    }

    public static String buildBaseUrl(String action, String baseUrl) {
        return baseUrl.endsWith("/") ? baseUrl + action : baseUrl + "/" + action;
    }

    /** The client app url that init decoded from the server url, or null when it had none. */
    public static String getClientAppUrl(String serverUrl) {
        return serverUrl == null ? null : SessionManager.getInstance().getParameter("clientAppUrl");
    }

    private static String actionUrl(String action) {
        String clientAppUrl = getClientAppUrl(SslConfigManager.getInstance().getServerUrl());
        return isNullOrEmpty(clientAppUrl) ? buildServerUrl(action) : buildBaseUrl(action, clientAppUrl);
    }

    public static String formatUrl(String url) {
        return url == null ? "" : url.trim().replace(" ", "%20");
    }

    /**
     * A session request for action: posted to the SDK server with the device fields, the given
     * values as extra parameters and token as the session cookie.
     */
    public static ServiceRequest buildRequestParams(String action, String token, Map<String, String> values) {
        ServiceRequest request = new ServiceRequest();
        request.setPageName(actionUrl(action));
        request.setCallbackUrl(token);
        request.setUserId("android " + Build.VERSION.RELEASE);
        request.setBody(Build.MODEL);
        request.setEndpoint("android");
        request.setHeaders(values == null ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(values));
        return request;
    }

    /** Asks the server for the redirect environment; the callback gets a ServerResponse2. */
    public static void executeRedirectRequest(Context context, ResultCallback callback) {
        AuthRequest request = new AuthRequest();
        request.setAuthCode(actionUrl(REDIRECT_ENV_ACTION));
        fillDeviceFields(request, context, "en");
        new RedirectEnvTask<>(callback).execute(request);
    }

    /** Fetches the task info of taskId with its params; the callback gets the task or the error. */
    public static void executeTask(Context context, String taskId, Map<String, String> params,
                                   CertificateSource uiConfig, ResultCallback<ResponseType> callback) {
        ParamRequest request = new ParamRequest();
        request.setFileName(actionUrl(TASK_ACTION));
        request.setPath(taskId);
        request.setParams(params);
        fillDeviceFields(request, context, uiConfig != null && uiConfig.getLocale() != null ? uiConfig.getLocale().name() : "en");
        new RedirectTask<>((ResultCallback<TaskResult>) result -> {
            TaskInfo info = result == null ? null : result.getPayload();
            callback.onResult(info != null ? new ResponseType(info, null, null)
                    : new ResponseType(null, result == null ? "GE" : result.getResponseCode(),
                    result == null ? "Some Error Occurred" : result.getResponseDescription()));
        }).execute(request);
    }

    /** Device fields of the environment and task requests, in the order the tasks send them. */
    private static void fillDeviceFields(app.request.BaseRequest request, Context context, String locale) {
        request.setSessionId(context == null ? null : getAndroidId(context));       // IMEI
        request.setUserId("android " + Build.VERSION.RELEASE);                      // mobileOSVersion
        request.setToken(locale);                                                   // request_locale
        request.setLocale(getFirstToken(SslConfigManager.getInstance().getServerUrl())); // mobileApplicationId
        request.setDeviceId(SslConfigManager.getInstance().getToken());             // mobileApplicationVersion
        request.setSignature(SDK_VERSION);                                          // sdKVersion
        request.setMerchant(SslConfigManager.getInstance().getClientKey());         // clientKey
        request.setReferenceId(SDK_VERSION);                                        // versionNo
    }

    public static void notifyFailure(Context context, ProcessListener callback, String code, String message) {
        if (callback != null)
            callback.onFailure(code, message);
        else
            logError("notifyFailure", code + " " + message);
    }

    public static String getStringOrEmpty(JSONObject object, String key) {
        return object.optString(key, "");
    }

    /** The Base64 value of key as bytes; a missing key throws. */
    public static byte[] getByteArray(JSONObject object, String key) throws JSONException {
        return Base64.decode(object.getString(key), Base64.DEFAULT);
    }

    public static boolean getBooleanOrFalse(JSONObject object, String key) {
        return object.optBoolean(key, false);
    }

    private static SharedPreferences securePreferences(Context context) {
        return context.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE);
    }

    public static String getSecurePreference(Context context, String key) {
        return securePreferences(context).getString(key, null);
    }

    public static void saveSecurePreference(Context context, String key, String value) {
        securePreferences(context).edit().putString(key, value).apply();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String sha256Hex(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
