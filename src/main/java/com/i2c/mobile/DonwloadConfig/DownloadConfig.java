/*
 * Starts one asynchronous GET of the configuration through the app's OkHttp client and reports the
 * result on the main thread. fetchDownloadConfig reports progress 0 at once on the calling thread;
 * the OkHttp callback then runs on another thread. A network failure, an unsuccessful status, a
 * missing body, malformed JSON, a code other than success, or a payload that is not an object all
 * end in report(false). Only a success envelope with an object payload passes the payload's JSON
 * text to the configuration manager. report posts progress 100 and the outcome together.
 */
package com.i2c.mobile.DonwloadConfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.response.ResponseCodes;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the configuration: GET {serverUrl}api/config, whose envelope's responsePayload is the
 * configuration. A good one is handed to the configuration manager (to be saved by
 * saveConfigurationLocally) and reported as onDBDownload(true); any failure as onDBDownload(false),
 * the app then goes on with the configuration saved before.
 */
public class DownloadConfig {
    private static final String TAG = "DownloadConfig";
    static final String CONFIG_PATH = "api/config";

    private final Activity activity;
    private final DownloadConfigInterface callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadConfig(Activity activity, DownloadConfigInterface callback) {
        this.activity = activity;
        this.callback = callback;
        // fetchDownloadConfig falls back to AppManager.getContext() when activity is null.
        AppManager.setContextIfMissing(activity);
    }

    public void fetchDownloadConfig() {
        // The path is appended as is, so the server URL must end with a slash; e.g. "base/" gives
        // "base/api/config".
        String url = AppManager.getServerUrl(activity != null ? activity : AppManager.getContext()) + CONFIG_PATH;
        callback.onProgressChange(0);
        Request request = new Request.Builder().url(url).get().build();
        AppManager.getServiceManager().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "config download failed: " + e);
                report(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean downloaded = false;
                // try-with-resources closes the body on every path, including parse failures.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        // Malformed text makes the parser throw a RuntimeException, which the
                        // catch below turns into false.
                        JsonElement element = JsonParser.parseString(body.string());
                        if (element.isJsonObject()) {
                            JsonObject envelope = element.getAsJsonObject();
                            JsonElement code = envelope.get("responseCode");
                            JsonElement payload = envelope.get("responsePayload");
                            // getAsString throws on a code that is an array or object; that also
                            // ends as false.
                            if (code != null && ResponseCodes.SUCCESS.getCode().equals(code.getAsString())
                                    && payload != null && payload.isJsonObject()) {
                                // Only the payload goes on, written out again as JSON text; the
                                // envelope's other fields are dropped.
                                AppManager.getConfigManager().setDownloadedConfiguration(payload.toString());
                                downloaded = true;
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Logger.e(TAG, "config not read: " + e);
                }
                report(downloaded);
            }
        });
    }

    private void report(boolean downloaded) {
        // OkHttp calls back off the main thread, so the outcome is posted to the main looper
        // before the callback, which may touch views, runs.
        mainHandler.post(() -> {
            callback.onProgressChange(100);
            callback.onDBDownload(downloaded);
        });
    }
}
