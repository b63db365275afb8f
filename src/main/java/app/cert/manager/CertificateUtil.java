/*
 * Fetches, decrypts and stores the client and server (public) certificates kept in secure
 * preferences, and checks when they expire. requestCertificate builds a request from the server
 * URL settings, the device id and the stored or bundled certificate ids and serial numbers, then
 * hands it to a background data task that reports through the callback. The response payload goes
 * to updateStoredCertificate, which loads the client PKCS12 keystore, derives a password from its
 * public key and the given secret, then decrypts and parses the payload. It writes the new key
 * material, ids, serial numbers and dates back to secure preferences and copies the keys into the
 * session. isCertificateExpiringSoon reads those same stored dates, or the bundled certificates
 * when none are stored, so its answer follows the latest successful update.
 */
package app.cert.manager;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.bramevel.mcpsdk.asynctask.DataTask;
import com.bramevel.mcpsdk.encutil.SDKAUtil;
import com.bramevel.mcpsdk.utils.CertificateConfig;
import com.bramevel.mcpsdk.utils.CertificateConfig.CertificateConfigBuilder;
import com.bramevel.mcpsdk.utils.Methods;

import app.callback.ResultCallback;
import app.cert.model.CertificateData;
import app.cert.model.CertificateInfo;
import app.cert.request.CertificateRequest;
import mcp.sdk.core.config.CertificateSource;
import app.request.BaseRequest;
import app.sdk.core.SslConfigManager;
import app.session.SessionManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Methods so its static helpers for preferences, URL building, logging and JSON reading
 * are called without a qualifier.
 */
public class CertificateUtil extends Methods {

    /**
     * Create certificate request object for the given type of certificate and the common params.
     */
    private static CertificateRequest buildCertificateRequest(Context context, CertificateSource source, boolean isPublic) {
        CertificateRequest request = new CertificateRequest();

        // When no client app URL can be derived from the configured server URL, buildServerUrl
        // makes the action URL; otherwise buildBaseUrl joins the action to that client URL.
        if (isNullOrEmpty(getClientAppUrl(SslConfigManager.getInstance().getServerUrl()))) {
            request.setUrl(buildServerUrl("fetchCertificateInfo.action"));
        } else {
            request.setUrl(buildBaseUrl("fetchCertificateInfo.action", getClientAppUrl(SslConfigManager.getInstance().getServerUrl())));
        }

        request.setSessionId(getAndroidId(context));
        request.setUserId("android " + Build.VERSION.RELEASE);
        // The source's locale name is sent in the token field, while the locale field below
        // carries the first token of the server URL.
        request.setToken(source != null ? source.getLocale().name() : "en"); // default is english when no source is given
        request.setLocale(getFirstToken(SslConfigManager.getInstance().getServerUrl()));
        request.setMerchant(SslConfigManager.getInstance().getClientKey());
        // The reference id is a fixed literal, not read from configuration.
        request.setReferenceId("2.2.7");
        // The same isPublic flag picks both the certificate type and whether the server ids are
        // added, so the two always match.
        request.setParams(buildRequestParams(isPublic, context));
        return request;
    }

    /**
     * Builds the request params; stored ids fall back to the bundled ones.
     *
     * @param isPublic whether the server certificate ids are requested as well as the client certificate ids.
     */
    public static Map<String, String> buildRequestParams(boolean isPublic, Context context) {
        // ConcurrentHashMap rejects null values, so each id and serial number is put only after a
        // non-empty check. With isPublic false and nothing stored, the map ends with three
        // entries: type R, certificate id 19 and the bundled serial number. With isPublic true it
        // gains two more.
        Map<String, String> body = new ConcurrentHashMap<>();
        body.put("reqObj.certificateType", (isPublic ? "P" : "R"));

        // A stored id wins. The bundled literal is used only when the preference is missing or
        // empty.
        String ccId = getSecurePreference(context, "keyCcId");
        if (isNullOrEmpty(ccId) && !isNullOrEmpty("19"))
            ccId = "19";

        String ccSrNo = getSecurePreference(context, "keyCcSrNo");
        if (isNullOrEmpty(ccSrNo) && !isNullOrEmpty("ECFFC399EA83D892"))
            ccSrNo = "ECFFC399EA83D892";

        if (!isNullOrEmpty(ccId))
            body.put("reqObj.certificateId", ccId);
        if (!isNullOrEmpty(ccSrNo))
            body.put("reqObj.certificateSrNo", ccSrNo);

        // Server certificate ids are sent only for a public request, under their own keys.
        if (isPublic) {
            String scId = getSecurePreference(context, "keyScId");
            if (isNullOrEmpty(scId) && !isNullOrEmpty("122"))
                scId = "122";

            String scSrNo = getSecurePreference(context, "keyScSrNo");
            if (isNullOrEmpty(scSrNo) && !isNullOrEmpty("00e29a08f6c11e394ff6a982e04ca5904d"))
                scSrNo = "00e29a08f6c11e394ff6a982e04ca5904d";

            if (!isNullOrEmpty(scId))
                body.put("reqObj.publicCertificateId", scId);
            if (!isNullOrEmpty(scSrNo))
                body.put("reqObj.publicCertificateSrNo", scSrNo);
        }
        return body;
    }

    /**
     * Copies the stored certificate keys into the session parameters.
     */
    private static void storeCertificateKeys(Context context) {
        // Each key is copied only when non-empty, so a missing preference leaves that session
        // parameter untouched.
        String value = Methods.getSecurePreference(context, "scsKey");
        if (!Methods.isNullOrEmpty(value)) {
            SessionManager.getInstance().putParameter("serverCertificateKey", value);
        }
        value = Methods.getSecurePreference(context, "ccKey");
        if (!Methods.isNullOrEmpty(value)) {
            SessionManager.getInstance().putParameter("clientCertificateKey", value);
        }
        value = Methods.getSecurePreference(context, "keyCp");
        if (!Methods.isNullOrEmpty(value)) {
            SessionManager.getInstance().putParameter("clientPasswordKey", value);
        }
    }

    /**
     * Request for certificate from the server and receive certificate info via result callback.
     *
     * @param context         the context
     * @param source          gives the language of the request
     * @param isPublic        Type of certificate update.
     * @param resultCallback  request callback for receive certificate data
     */
    public static void requestCertificate(Context context, CertificateSource source, boolean isPublic, ResultCallback resultCallback) {
        // The result reaches the caller only through resultCallback; nothing is returned here.
        CertificateRequest request = buildCertificateRequest(context, source, isPublic);
        DataTask<?> task = new DataTask<>(resultCallback);
        task.execute(new BaseRequest[]{request});
    }

    /**
     * After receiving from server, decrypt and preserve the data.
     *
     * @param isPublic    Type of certificate update
     * @param context     the context
     * @param payload     encrypted certificate info as base64, decrypted and stored.
     * @param secret      secret used with the client certificate's public key to derive the decryption password
     *                    <p>
     *                    Certificate and key store errors are swallowed and nothing further is stored.
     */
    public static void updateStoredCertificate(boolean isPublic, Context context, CertificateData payload, String secret) {
        String serverCert = "";
        try {
            CertificateConfig config = new CertificateConfig();
            String ccKey = getSecurePreference(context, "ccKey");
            String ccPass = getSecurePreference(context, "keyCp");

            // The stored client key and password are used only when both are present. Otherwise
            // both come from the bundled pair, so a key is never paired with another source's
            // password.
            if (!isNullOrEmpty(ccKey) && !isNullOrEmpty(ccPass)) {
                config.setCertificateData(ccKey);
                config.setPassword(ccPass);
            } else {
                config.setCertificateData(SDKAUtil.cc(context));config.setPassword(SDKAUtil.cp(context));
            }
            // The keystore type must be set before loadKeyManagers, which throws the checked
            // exceptions caught at the end.
            config.setKeystoreType("PKCS12");
            config.loadKeyManagers(context);

            Certificate certificate = config.getCertificate();
            // Base64.DEFAULT inserts line breaks, so they are stripped to get a single line.
            // computeKeyHash uses only the last 20 characters of it.
            String certOut = new String(Base64.encode(certificate.getPublicKey().getEncoded(), Base64.DEFAULT)).replaceAll("\n", "");
            // The password is a SHA-256 hex over the key tail, the decimal character codes of the
            // secret and the secret itself. For example, secret "ab" adds "9798ab". The first 32
            // of the 64 lowercase hex characters are then reversed.
            String digest = ClientUrlUtil.computeKeyHash(certOut, secret);

            // Must come before decryptString, which uses the singleton's shared password and
            // cipher. An empty digest keeps the previous password.
            ClientUrlUtil.getInstance().setPassword(digest);
            // Returns null for an empty payload or a failed decryption, and then parsing below is
            // skipped.
            String decrypt = ClientUrlUtil.getInstance().decryptString(payload.getPayload());

            CertificateInfo certificateInfo = null;
            if (!isNullOrEmpty(decrypt)) {
                try {
                    // On malformed JSON certificateInfo stays null, so nothing is saved, but
                    // storeCertificateKeys still runs.
                    certificateInfo = parseCertificateInfo(new JSONObject(decrypt));
                } catch (JSONException e) {
                    logError("JSONExp", e.getMessage());
                }
            }

            if (certificateInfo != null) {
                // The raw key bytes are Base64-encoded so they can be kept as a preference string.
                String encKey = new String(Base64.encode(certificateInfo.getKeyData(), Base64.DEFAULT), StandardCharsets.UTF_8);
                if (!isPublic) {
                    // These keys are what buildRequestParams, this method and
                    // isCertificateExpiringSoon read on their next call.
                    saveSecurePreference(context, "ccKey", encKey);
                    saveSecurePreference(context, "keyCcDate", certificateInfo.getValidTo());
                    saveSecurePreference(context, "keyCcId", certificateInfo.getCertificateId());
                    saveSecurePreference(context, "keyCcSrNo", certificateInfo.getCertificateSrNo());
                    saveSecurePreference(context, "keyCp", certificateInfo.getPassPhrase());
                } else {
                    // Decoding encKey back gives the raw key data as a string in the platform
                    // charset.
                    String deRypt = new String(Base64.decode(encKey, 0));

                    String cert = getSecurePreference(context, "scsKey");
                    // With no stored server certificates, the bundled ones seed the list before
                    // the new one is appended. For example, bundled A and B plus new C store
                    // "AñBñCñ".
                    if (isNullOrEmpty(cert)) {
                        String[] certs = SDKAUtil.getServerCertificates(context);
                        if (certs != null) {
                            for (String value : certs) {
                                serverCert = serverCert.concat(value).concat(String.valueOf('\u00f1'));
                            }
                            cert = serverCert;
                        }
                    }
                    cert = cert.concat(deRypt)
                            .concat(String.valueOf('\u00f1'));
                    saveSecurePreference(context, "scsKey", cert);
                    saveSecurePreference(context, "keyScDate", certificateInfo.getExpiryDate());
                    // The second write leaves keyScDate holding validTo, which is the value
                    // isCertificateExpiringSoon parses.
                    saveSecurePreference(context, "keyScDate", certificateInfo.getValidTo());
                    saveSecurePreference(context, "keyScId", certificateInfo.getCertificateId());
                    saveSecurePreference(context, "keyScSrNo", certificateInfo.getCertificateSrNo());
                }
            }
            // Runs whether or not a response was parsed, so the session mirrors whatever is stored
            // now.
            storeCertificateKeys(context);
        } catch (NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | IOException | KeyStoreException exception) {
            // The session is not updated either when the keystore fails to load.
            exception.getLocalizedMessage();
        }
    }

    /**
     * Check whether the server (public) or client certificate expires in less than 60 days.
     * Stored dates are used first, otherwise the bundled certificates are read.
     *
     * @param isPublic    Type of certificate update
     * @param context     store certificate dates
     * @return true if the certificate expires in less than 60 days or no expiry date is known
     */
    public static boolean isCertificateExpiringSoon(boolean isPublic, Context context) {
        Date currentDate = new Date();
        Date expiryDate = null;
        // Stored dates must match this English month-abbreviation, day, comma, year pattern; any
        // other form fails to parse.
        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        try {
            String scDate = getSecurePreference(context, "keyScDate");
            String ccDate = getSecurePreference(context, "keyCcDate");

            // A stored date for the requested type is used first. Then come the bundled server
            // certificates, or for the client case the bundled keystore.
            if (isPublic && !isNullOrEmpty(scDate)) {
                expiryDate = formatter.parse(scDate);
            } else if (!isPublic && !isNullOrEmpty(ccDate)) {
                expiryDate = formatter.parse(ccDate);
            } else if (isPublic) {
                String[] certs = SDKAUtil.getServerCertificates(context);
                if (certs != null) {
                    List<Date> dates = new ArrayList<>();
                    for (String value : certs) {
                        CertificateConfigBuilder builder = new CertificateConfigBuilder();
                        builder.withCertificateData(value);
                        CertificateConfig config = builder.build();
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        keyStore.load(null);
                        X509Certificate certificate = config.loadCertificate(context, certificateFactory);
                        Date expirationDate = certificate.getNotAfter();
                        dates.add(expirationDate);
                    }
                    // The latest notAfter among the bundled server certificates counts as the
                    // expiry.
                    expiryDate = Collections.max(dates);
                }
            } else {
                CertificateConfig config = new CertificateConfig();
                config.setCertificateData(SDKAUtil.cc(context));
                config.setPassword(SDKAUtil.cp(context));
                config.setKeystoreType("PKCS12");
                config.loadKeyManagers(context);
                // Same bundled keystore loading as in updateStoredCertificate, read here only for
                // its notAfter date.
                expiryDate = ((X509Certificate) config.getCertificate()).getNotAfter();
            }
        } catch (CertificateException | NoSuchAlgorithmException | UnrecoverableKeyException | ParseException | KeyStoreException | IOException e) {
            // A parse or keystore failure leaves expiryDate null, which the next check treats as
            // expiring.
            e.getLocalizedMessage();
        }
        if (expiryDate == null) {
            // An unknown expiry is reported as expiring, so callers request a new certificate.
            return true;
        }
        long diff = expiryDate.getTime() - currentDate.getTime();
        // The day length, 86,400,000 ms, fits in an int, and the division truncates. So 59.9 days
        // gives 59 and returns true, 60.5 days gives 60 and returns false, and a past date gives a
        // negative count and returns true.
        int expireDays = (int) (diff / (1000 * 60 * 60 * 24));
        return expireDays < 60;
    }

    /**
     * Returns null for null input or when any field reader throws JSONException, and callers treat
     * that as no update.
     */
    private static CertificateInfo parseCertificateInfo(JSONObject result) {
        if (result != null) {
            try {
                CertificateInfo certificateInfo = new CertificateInfo();
                certificateInfo.setCertificateId(getStringOrEmpty(result, "sslCertificateId"));
                certificateInfo.setCertificateSrNo(getStringOrEmpty(result, "certificateSrNo"));
                certificateInfo.setValidFrom(getStringOrEmpty(result, "validFrom"));
                certificateInfo.setValidTo(getStringOrEmpty(result, "validTo"));
                certificateInfo.setPassPhrase(getStringOrEmpty(result, "passPhrase"));
                certificateInfo.setKeyData(getByteArray(result, "keyData"));
                certificateInfo.setCertificateUpdated(getBooleanOrFalse(result, "isCertificateUpdated"));
                certificateInfo.setPassPhraseEnc(getStringOrEmpty(result, "passPhraseEnc"));
                certificateInfo.setSslCertificateDesc(getStringOrEmpty(result, "sslCertificateDesc"));
                certificateInfo.setExpiryDate(getStringOrEmpty(result, "expiryDate"));
                return certificateInfo;
            } catch (JSONException exp) {
                logException("Error", exp);
            }
        }
        return null;
    }
}
