/*
 * Keeps one shared instance that stores the SDK's server URL, client key, app version and caller
 * listeners, and prepares session parameters when init runs. init records its inputs, reads the
 * app's version name into token, then parseServerUrl splits an optional encoded suffix off the URL
 * and writes "sslVal" (and possibly "clientAppUrl") to SessionManager. When sslVal is "2",
 * configureSsl stores certificate parameters and may chain certificate renewal requests. init ends
 * with a redirect request whose non-empty payload becomes the session redirect URL.
 */
package app.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bramevel.mcpsdk.activity.MCPSDKBaseActivity;
import com.bramevel.mcpsdk.encutil.SDKAUtil;
import com.bramevel.mcpsdk.utils.CardStatus;
import com.bramevel.mcpsdk.utils.Methods;

import app.sdk.core.result.certificate.CertificateResult;
import app.callback.ProcessListener;
import app.callback.ResultCallback;
import app.cert.model.CertificateData;
import app.cert.manager.CertificateUtil;
import app.cert.manager.ClientUrlUtil;
import mcp.sdk.core.config.CertificateSource;
import app.sdk.core.response.ServerResponse2;
import app.session.SessionManager;

public final class SslConfigManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SslConfigManager instance;

    private transient String serverUrl;
    private transient Context context;
    private transient CertificateSource certSource;
    private transient ProcessListener configSource;
    private transient MCPSDKBaseActivity activity;
    private transient String token;
    private transient String clientKey;
    private transient boolean initialized = false;
    private ProcessListener overrideConfig;

    static {
        // Runs once when the class is initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    public static SslConfigManager getInstance() {
        if (instance == null)
            instance = new SslConfigManager();
        return instance;
    }

    /**
     * Leaves serverUrl, token, clientKey and initialized unchanged, so isInitialized still returns
     * true after a reset.
     */
    public void reset(){
        this.overrideConfig = null;
        this.configSource = null;
        this.activity = null;
        this.certSource = null;
    }

    @SuppressWarnings("unused")
    public String getServerUrl() {
        return serverUrl;
    }

    @SuppressWarnings("unused")
    public String getToken() {
        return token;
    }

    public String getClientKey() {
        return clientKey;
    }

    public ProcessListener getConfig(){
        // A non-null overrideConfig always takes precedence over the listener given to setConfig.
        return this.overrideConfig == null ? configSource : overrideConfig;
    }

    /**
     * The caller's listener for the next web view task: its result, failure, cancel and close.
     */
    public void setConfig(ProcessListener config) {
        this.configSource = config;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Initializes the SDK.
     *
     * @param context   A context application context
     * @param serverUrl Server URL, optionally followed by a comma and an encoded client app part
     * @param clientKey Client key
     */
    @SuppressWarnings("unused")
    public final void init(final Context context, final String serverUrl, final String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
        this.serverUrl = serverUrl;
        // The application version, sent as mobileApplicationVersion
        try {
            // If the package lookup fails, the exception is only logged, token keeps its previous
            // value (null on a first init) and initialization continues.
            this.token = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Methods.logException("Error", e);
        }
        this.initialized = true;
        // Must run before the check below, because it is what writes the "sslVal" parameter; with
        // no encoded suffix it writes "2", so configureSsl then runs.
        parseServerUrl();
        if ("2".equalsIgnoreCase(SessionManager.getInstance().getParameter("sslVal")))
            configureSsl();
        // Uses the activity field, which is null unless setActivity was called before init.
        fetchServerConfig();
    }

    @SuppressWarnings("unused")
    public void setActivity(MCPSDKBaseActivity activity) {
        this.activity = activity;
    }

    private void configureSsl() {
        SessionManager.getInstance().putParameter("serverUrlKey", SDKAUtil.su(this.context));
        SessionManager.getInstance().putParameter("clientCertificateKey", SDKAUtil.cc(this.context));
        SessionManager.getInstance().putParameter("clientPasswordKey", SDKAUtil.cp(this.context));
        SessionManager.getInstance().putParameter("serverCertificateKey", collectServerCertificates());
        // The non-OCES certificate is checked first; if it is renewed, the response handler checks
        // the OCES one afterwards, so both can be renewed in sequence, otherwise the OCES one is
        // checked directly.
        if (CardStatus.CardStatusFlags.TRUE_VALUE){
            if (CertificateUtil.isCertificateExpiringSoon(false, this.context))
                requestCertificates(false, this.certSource);
            else if(CertificateUtil.isCertificateExpiringSoon(true, this.context))
                requestCertificates(true, this.certSource);
        }
    }

    private void requestCertificates(boolean isOCES, CertificateSource certSource) {
        CertificateUtil.requestCertificate(this.context, certSource, isOCES, response -> onCertificateResponse(isOCES, certSource, (CertificateResult) response));
    }

    private void onCertificateResponse(boolean isOCES, CertificateSource certSource, CertificateResult result) {
        // The certificate is stored only when both the result and its payload are present, but the
        // fallback below runs either way, so a failed non-OCES request still leads to the OCES
        // check.
        if (result != null && result.getPayload() != null) {
            final CertificateData certData = result.getPayload();
            Methods.log("certificateResp:", certData.getPayload());
            CertificateUtil.updateStoredCertificate(isOCES, this.context, certData, this.serverUrl);
        }
        fallbackCertificates(isOCES, certSource);
    }

    private void fallbackCertificates(boolean isOCES, CertificateSource certSource) {
        // Acts only after a non-OCES response, so an OCES response ends the chain and at most two
        // requests follow one configureSsl call.
        if (!isOCES && CertificateUtil.isCertificateExpiringSoon(true, this.context))
            requestCertificates(true, certSource);
    }

    private void fetchServerConfig() {
        Methods.executeRedirectRequest(this.activity, (ResultCallback<ServerResponse2>) response -> storeServerResponse(response));
    }

    private static void storeServerResponse(final ServerResponse2 response) {
        String url;
        // A null or empty payload leaves the stored redirect URL unchanged.
        if (response.getPayload() != null) {
            url = response.getPayload();
            if (!Methods.isNullOrEmpty(url))
                SessionManager.getInstance().setRedirectUrl(url);
        }
    }

    private void parseServerUrl() {
        String sslVal = "";
        if (this.serverUrl.contains(",")) {
            String serverUrl = this.serverUrl.substring(0, this.serverUrl.indexOf(','));
            // First character of the decoded part is the SSL value, the rest is the client app URL
            String cpUrl = ClientUrlUtil.decryptWithPassword(this.serverUrl.substring(this.serverUrl.indexOf(',') + 1), serverUrl);
            String clientApp;
            if (!Methods.isNullOrEmpty(cpUrl)) {
                // If the decoded text were "1abc", sslVal becomes "1" and clientAppUrl "abc"; when
                // decoding yields nothing, serverUrl keeps the full string including the comma.
                sslVal += cpUrl.charAt(0);
                clientApp = cpUrl.substring(1);
                SessionManager.getInstance().putParameter("clientAppUrl", clientApp);
                this.serverUrl = serverUrl;
            }
        }
        if (Methods.isNullOrEmpty(sslVal))
            sslVal = "2";
        SessionManager.getInstance().putParameter("sslVal", sslVal);
    }

    private String collectServerCertificates() {
        String serverCerts = "";
        String[] certs = SDKAUtil.getServerCertificates(this.context);
        // Each certificate is followed by a '\u00f1' separator
        if (certs != null)
            for (String cert : certs) {
                serverCerts = serverCerts.concat(cert).concat(String.valueOf('\u00f1'));
            }
        return serverCerts;
    }


}
