/*
 * Puts a pinning check in front of one HttpsURLConnection. applyPinning wraps the platform's
 * default X509 trust manager in a PinningTrustManager, builds a TLS SSLContext around it, and
 * installs that context's socket factory on the connection. It has to run before the connection is
 * opened. During the handshake, checkServerTrusted runs the platform check first and then asks
 * matches whether any certificate's key hash is among the pins.
 */
package com.bramevel.mcpsdk.utils;

import android.util.Base64;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Certificate pinning of one HTTPS connection: the server chain must pass the platform's trust
 * check and one of its certificates must have a public key whose SHA-256 (Base64, with or without
 * the "sha256/" prefix) is among the pins. Pins come from the SDK's settings; none means no pinning.
 */
public final class SslPinning {
    private SslPinning() {
    }

    public static void applyPinning(Set<String> pins, HttpsURLConnection connection)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // A null or empty pin set leaves the connection's socket factory as it was, so only the
        // usual platform trust applies.
        if (pins == null || pins.isEmpty())
            return;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust anchors.
        factory.init((KeyStore) null);
        X509TrustManager platform = null;
        // When several X509TrustManagers are returned, the loop keeps the last one.
        for (TrustManager tm : factory.getTrustManagers())
            if (tm instanceof X509TrustManager)
                platform = (X509TrustManager) tm;
        if (platform == null)
            throw new KeyStoreException("No X509TrustManager");
        SSLContext context = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is offered, and the null SecureRandom
        // means the default source is used.
        context.init(null, new TrustManager[]{new PinningTrustManager(platform, pins)}, null);
        connection.setSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * Hashes the encoded public key of each certificate the server sent, in chain order, so a pin
     * can name the leaf, an intermediate or a root. An empty chain returns false. digest() resets
     * the instance after each call, so one MessageDigest serves every certificate.
     */
    static boolean matches(X509Certificate[] chain, Set<String> pins) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (X509Certificate certificate : chain) {
            String hash = Base64.encodeToString(sha256.digest(certificate.getPublicKey().getEncoded()), Base64.NO_WRAP);
            // Both pin forms are accepted: a computed hash "abc=" matches the pin "abc=" or the
            // pin "sha256/abc=".
            if (pins.contains(hash) || pins.contains("sha256/" + hash))
                return true;
        }
        return false;
    }

    private static final class PinningTrustManager implements X509TrustManager {
        private final X509TrustManager platform;
        private final Set<String> pins;

        PinningTrustManager(X509TrustManager platform, Set<String> pins) {
            this.platform = platform;
            this.pins = pins;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The platform check runs first, so an untrusted chain fails there even if a pin
            // matches. A pin match adds to chain trust and never replaces it.
            platform.checkServerTrusted(chain, authType);
            try {
                if (!matches(chain, pins))
                    throw new CertificateException("Certificate pinning failure");
            } catch (NoSuchAlgorithmException e) {
                // Wraps the missing-algorithm error so the handshake fails with a certificate
                // error.
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}
