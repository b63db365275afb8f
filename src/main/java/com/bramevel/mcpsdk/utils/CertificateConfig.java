/*
 * Turns certificate text into JCA objects. bytes() keeps PEM text as UTF-8 and decodes anything
 * else from Base64. loadKeyManagers reads those bytes as a password-protected key store, and
 * loadCertificate reads them as one X.509 certificate. Both loaders write the same certificate
 * field, but loadKeyManagers fills it only while it is still null.
 */
package com.bramevel.mcpsdk.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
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
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A certificate given as text: a PEM certificate, or Base64 of a DER certificate or of a key store
 * (PKCS12 for the client certificate, with its password).
 */
public class CertificateConfig {
    private String certificateData;
    private String password;
    private String keystoreType;
    private Certificate certificate;

    public void setCertificateData(String certificateData) {
        this.certificateData = certificateData;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    /** The first certificate of the key store, once loadKeyManagers has run. */
    public Certificate getCertificate() {
        return certificate;
    }

    private byte[] bytes() {
        // Null data gives zero bytes here rather than an exception.
        if (certificateData == null)
            return new byte[0];
        // Only the presence of "-----BEGIN" anywhere in the text is checked.
        if (certificateData.contains("-----BEGIN"))
            return certificateData.getBytes(StandardCharsets.UTF_8);
        // Invalid Base64 throws IllegalArgumentException, which neither loader declares.
        return Base64.decode(certificateData, Base64.DEFAULT);
    }

    /** Loads the key store and returns its key managers; the store's first certificate is kept. */
    public KeyManager[] loadKeyManagers(Context context) throws KeyStoreException, IOException,
            NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {
        // A null password becomes an empty one. The same array unlocks the store here and its keys
        // in factory.init, so the store and key passwords must match.
        char[] secret = password == null ? new char[0] : password.toCharArray();
        // When no type has been set, the platform default key store type is used.
        KeyStore keyStore = KeyStore.getInstance(keystoreType == null ? KeyStore.getDefaultType() : keystoreType);
        keyStore.load(new ByteArrayInputStream(bytes()), secret);
        Enumeration<String> aliases = keyStore.aliases();
        // Takes the first alias that has a certificate, in the store's enumeration order. A
        // certificate already held from an earlier call keeps the loop from running at all.
        while (certificate == null && aliases.hasMoreElements())
            certificate = keyStore.getCertificate(aliases.nextElement());
        // A store whose aliases have no certificate fails here, before any key manager is built.
        if (certificate == null)
            throw new CertificateException("No certificate in the key store");
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, secret);
        return factory.getKeyManagers();
    }

    /** Reads the data as one X.509 certificate. */
    public X509Certificate loadCertificate(Context context, CertificateFactory factory) throws CertificateException {
        // Replaces any certificate already held. The cast throws ClassCastException if the factory
        // does not produce X.509 certificates.
        certificate = factory.generateCertificate(new ByteArrayInputStream(bytes()));
        return (X509Certificate) certificate;
    }

    /**
     * The builder sets only the data. Password and key store type still need the setters on the
     * instance that build() returns, which is the builder's own config.
     */
    public static class CertificateConfigBuilder {
        private final CertificateConfig config = new CertificateConfig();

        public CertificateConfigBuilder withCertificateData(String certificateData) {
            config.setCertificateData(certificateData);
            return this;
        }

        public CertificateConfig build() {
            return config;
        }
    }
}
