package com.i2c.mobile.base.manager;

import android.os.Handler;
import android.os.Looper;

import com.i2c.mobile.base.networking.cookie.NetworkCookieHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the app's Retrofit service interfaces on the server URL setting. One OkHttp client with one
 * cookie jar serves all calls, so the session cookie survives between them. When the server URL
 * setting changes, the next getService builds on the new URL.
 */
public class ServiceManager {
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .cookieJar(new NetworkCookieHandler())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Retrofit retrofit;
    private final Map<Class<?>, Object> services = new HashMap<>();

    ServiceManager() {
    }

    /** The shared client (with the session cookies). */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> serviceClass) {
        String baseUrl = AppManager.getServerUrl(AppManager.getContext());
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers are handed to the callbacks on the main thread, where they touch views
                    .callbackExecutor(mainThread::post)
                    .build();
            services.clear();
        }
        Object service = services.get(serviceClass);
        if (service == null) {
            service = retrofit.create(serviceClass);
            services.put(serviceClass, service);
        }
        return (T) service;
    }
}
