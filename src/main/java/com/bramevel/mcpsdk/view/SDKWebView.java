/*
 * A WebView subclass that loads a page, reports page-load events to a LoadingListener, and turns
 * navigations to the "mcpsdk" scheme into success, failure or cancel calls on a ProcessListener.
 * It decides which call to make by matching the URL against the redirect values held in a TaskInfo
 * payload. The constructor applies the settings and installs the inner WebClient, and the
 * setWebViewClient override ignores any other client. When the "sslVal" session parameter is "1",
 * each intercepted HTTPS request is first opened on a side connection with a certificate pin taken
 * from the payload. Callers should set the payload and listeners before loading, since the client
 * reads payload directly.
 */
package com.bramevel.mcpsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.bramevel.mcpsdk.utils.Methods;
import com.bramevel.mcpsdk.utils.SslPinning;

import mcp.sdk.core.config.CertificateSource;
import app.callback.LoadingListener;
import app.callback.ProcessListener;
import app.model.TaskInfo;
import app.session.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * A proxy Web View used only by the SDK.
 *
 *
 */
public final class SDKWebView extends WebView {

    /**
     * Supplies the start URL, the failure, success and cancel redirects and a pin for each.
     * WebClient reads it on mcpsdk navigations and, when "sslVal" is "1", on every HTTPS request.
     */
    private transient TaskInfo payload;

    /**
     * Kept only to pass to Methods.notifyFailure from the client callbacks.
     */
    private final transient Context context;

    /**
     * When null, mcpsdk URLs are not handled (handleMcpsdkUrl returns false) and onRetry is
     * skipped.
     */
    private transient ProcessListener mcpsdkCallback;

    /**
     * Optional; each start or finish notification is skipped while it is null.
     */
    private transient LoadingListener pageLoadingCallback;

    /**
     * Read only by handleBackPress; while null, back presses always stop loading instead of
     * navigating history.
     */
    private transient CertificateSource uiConfig;

    /**
     * Instance initializer.
     *
     * @param context Activity context
     * @param attrs   Attribute set
     */
    public SDKWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Called after context is stored, so the client created here can use it.
        initWebSettings();
    }

    private Map<String, String> parseQuery(final String query) {
        final Map<String, String> responseParams = new ConcurrentHashMap<>();
        String url;
        final String[] urlArr = query.split("\\?");
        if (urlArr.length > 1) {
            url = urlArr[1];
            final String[] params = url.split("&");
            for (String param : params) {
                // will handle both scenarios if params value is empty or not
                final String[] keyValue = param.split("=", 2);
                if (keyValue.length > 1) {
                    responseParams.put(
                            TextUtils.isEmpty(keyValue[0]) ? "" : keyValue[0],
                            TextUtils.isEmpty(keyValue[1]) ? "" : Html.fromHtml(keyValue[1]).toString());
                }
            }
        }

        return responseParams;
    }

    private void initWebSettings() {
        // Scripts run, but form data is not saved and file URLs cannot be read.
        getSettings().setJavaScriptEnabled(true);
        // setAppCacheEnabled(false) is gone since API 33: the web view has no application cache any more.
        getSettings().setSaveFormData(false);
        getSettings().setAllowFileAccess(false);
        getSettings().setLoadWithOverviewMode(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // Passes a WebClient, the only type the overridden setWebViewClient accepts.
        setWebViewClient(new WebClient());
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Returning true consumes the long press, so the default long-press handling never
                // runs.
                return true;
            }
        });
        setLongClickable(false);
    }

    /**
     * Executes a post at the given url with the given data.
     *
     * @param url  Url to connect to
     * @param data String data to post
     */
    public void postData(final String url, final String data) {
        // The body is sent as UTF-8 bytes, so data must not be null.
        postUrl(Methods.formatUrl(url), data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Smartly handles the back button press. If the uiConfig says we can navigate back
     * and the current Web View can navigate back in history, goes back in history.
     * In all other cases, stops the loading of the current loading Web View.
     *
     * @return true if loading was stopped instead of navigating back.
     */
    public boolean handleBackPress() {
        // goBack is used only when uiConfig is set, allows back navigation and there is history;
        // every other case stops loading and returns true.
        if (uiConfig != null
                && !uiConfig.isBackNavigationDisabled() && canGoBack()) {
            goBack();
            return false;
        } else {
            stopLoading();
            return true;
        }
    }

    /**
     * Sets the external callback that will be notified of SDK processes.
     *
     * @param mcpsdkCallback external callback that will be notified of SDK processes
     */
    public void setMcpsdkCallback(final ProcessListener mcpsdkCallback) {
        this.mcpsdkCallback = mcpsdkCallback;
    }

    /**
     * Sets the external callback that will be notified of page loading events.
     *
     * @param pageLoadingCallback used to notify on page loading/loaded events
     */
    public void setPageLoadingCallback(final LoadingListener pageLoadingCallback) {
        this.pageLoadingCallback = pageLoadingCallback;
    }

    /**
     * sets the transient payload object.
     *
     * @param payload object containing the redirect urls and their pins
     */
    public void setPayload(final TaskInfo payload) {
        this.payload = payload;
    }

    /**
     * sets the transient UI configuration object.
     *
     * @param uiConfig object containing UI configuration elements
     */
    public void setUIConfig(final CertificateSource uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Any client that is not a WebClient, including null, is ignored without error, so the
     * monitoring client cannot be replaced.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // Only the internal client may be set.
        if (client instanceof WebClient) {
            super.setWebViewClient(client);
        }
    }

    /**
     * Web View client which monitors MCPSDK callback urls.
     */
    class WebClient extends WebViewClient {
        /**
         * Returns true for every mcpsdk URL while a callback is set, even when no redirect
         * matches, so the WebView never tries to load it. The checks run in the order failure,
         * success, cancel, and the first match wins. Redirect values are trimmed and lower-cased,
         * but the URL is compared as received.
         */
        private boolean handleMcpsdkUrl(String scheme, String url) {
            if ("mcpsdk".equalsIgnoreCase(scheme.trim())
                    && mcpsdkCallback != null) {
                Map<String, String> responseParams = new ConcurrentHashMap<>();
                // Without a '?', onSuccess gets an empty map and notifyFailure gets null for the
                // code and description.
                if (url.contains("?")) {
                    responseParams = parseQuery(url);
                }

                if (payload.getFailureRedirect() != null
                        && url.contains(payload.getFailureRedirect().trim()
                        .toLowerCase(Locale.ENGLISH))) {
                    Methods.notifyFailure(context, mcpsdkCallback, responseParams.get("responseCode"),
                            responseParams.get("responseDescription"));
                } else if (payload.getSuccessRedirect() != null
                        && url.contains(
                        payload.getSuccessRedirect().trim().toLowerCase(Locale.ENGLISH))) {
                    mcpsdkCallback.onSuccess(responseParams);
                } else if (payload.getCancelRedirect() != null
                        && url.contains(
                        payload.getCancelRedirect().trim().toLowerCase(Locale.ENGLISH))) {
                    mcpsdkCallback.onCancel();
                }

                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(final WebView v, final String url) {
            // Runs on every finished page, so onRetry fires before onLoadingFinished each time.
            if (mcpsdkCallback != null) {
                mcpsdkCallback.onRetry();
            }

            if (pageLoadingCallback != null) {
                pageLoadingCallback.onLoadingFinished();
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (pageLoadingCallback != null) {
                pageLoadingCallback.onLoadingStarted();
            }
        }

        /**
         * Older error callback: reports the numeric code as text, then stops the load.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            Methods.notifyFailure(context, mcpsdkCallback, String.valueOf(errorCode), description);
            stopLoading();
        }

        /**
         * This overload also reports failed subresources, so any failed resource stops the whole
         * page.
         */
        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);

            // A missing description is sent as null instead of being converted.
            Methods.notifyFailure(context, mcpsdkCallback, String.valueOf(error.getErrorCode()),
                    error.getDescription() == null ? null : error.getDescription().toString());
            stopLoading();
        }

        /**
         * Runs off the main thread. It opens its own connection to the URL only to check the pin,
         * then returns the default response, so the WebView still fetches the resource itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {

            String url = request.getUrl().toString();
            URLConnection urlConnection = null;
            try {
                urlConnection = new URL(url).openConnection();
                urlConnection.connect();

                // Pin certificates only when SSL validation is enabled
                if ("1".equalsIgnoreCase(SessionManager.getInstance().getParameter("sslVal"))) {
                    // Plain HTTP connections are never pinned; only HttpsURLConnection reaches the
                    // pin lookup.
                    if (!TextUtils.isEmpty(url) && urlConnection instanceof HttpsURLConnection) {
                        Set<String> pinnedCertsHashes = new HashSet<>();

                        // The pin comes from the first payload entry the URL contains, in the
                        // order start URL, failure, success, cancel. Each set holds one hash, and
                        // the raw values are matched without trimming or lower-casing.
                        if (!TextUtils.isEmpty(payload.getUrl()) && url.contains(payload.getUrl())
                                && !TextUtils.isEmpty(payload.getUrlPin())) {
                            pinnedCertsHashes.add(payload.getUrlPin());
                            SslPinning.applyPinning(pinnedCertsHashes,
                                    (HttpsURLConnection) urlConnection);
                        } else if (!TextUtils.isEmpty(payload.getFailureRedirect())
                                && url.contains(payload.getFailureRedirect())
                                && !TextUtils.isEmpty(payload.getFailureRedirectPin())) {
                            pinnedCertsHashes.add(payload.getFailureRedirectPin());
                            SslPinning.applyPinning(pinnedCertsHashes,
                                    (HttpsURLConnection) urlConnection);
                        } else if (!TextUtils.isEmpty(payload.getSuccessRedirect()) &&
                                url.contains(payload.getSuccessRedirect())
                                && !TextUtils.isEmpty(payload.getSuccessRedirectPin())) {
                            pinnedCertsHashes.add(payload.getSuccessRedirectPin());
                            SslPinning.applyPinning(pinnedCertsHashes,
                                    (HttpsURLConnection) urlConnection);
                        } else if (!TextUtils.isEmpty(payload.getCancelRedirect()) &&
                                url.contains(payload.getCancelRedirect())
                                && !TextUtils.isEmpty(payload.getCancelRedirectPin())) {
                            pinnedCertsHashes.add(payload.getCancelRedirectPin());
                            SslPinning.applyPinning(pinnedCertsHashes,
                                    (HttpsURLConnection) urlConnection);
                        }
                    }
                }
            } catch (IOException | NoSuchAlgorithmException | KeyStoreException |
                    KeyManagementException e) {
                // Every caught exception, including an ordinary network IOException, is reported
                // with the same "PCF" code.
                Methods.logError("Error", e);
                // Posted to the main looper because this method runs on a background thread and
                // stopLoading belongs on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        Methods.notifyFailure(context, mcpsdkCallback, "PCF",
                                "Peer certificate failed");
                    }
                });
            } finally {
                // HttpsURLConnection extends HttpURLConnection, so this one check disconnects both
                // HTTP and HTTPS side connections.
                if (urlConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }

            // The default response lets the WebView load the request normally.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // Older overload: the scheme comes from Uri.parse so both overloads share
            // handleMcpsdkUrl.
            return handleMcpsdkUrl(Uri.parse(url).getScheme(), url);
        }

        @RequiresApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest req) {
            // API 24+ overload: the scheme and URL come from the request's Uri.
            return handleMcpsdkUrl(req.getUrl().getScheme(), req.getUrl().toString());
        }
    }
}
