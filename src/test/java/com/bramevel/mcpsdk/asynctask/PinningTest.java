/*
 * Checks that the SDK reaches the server only when the pin setting matches the key of the
 * certificate it is shown. Before each test, an HTTPS front starts on a free localhost port. It
 * uses the key store of the second seeded server certificate, relays each request to the stub
 * server as a POST and returns the answer with status 200. The JVM trust store properties point at
 * a temporary PKCS12 file holding that one certificate, so the handshake succeeds and only the pin
 * decides. After each test, the properties are cleared, the front is stopped and the file is
 * deleted.
 */
package com.bramevel.mcpsdk.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.bramevel.mcpsdk.SdkTestBase;
import com.bramevel.mcpsdk.utils.Methods;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.callback.ResultCallback;
import app.sdk.core.response.ServerResponse2;

/**
 * The SDK's requests pin the server's certificate with the pins of the setting sdk_ssl_pins (each
 * Base64, as the device's native library gives them). The stub server is reached here over HTTPS,
 * through a front that holds the server certificate of the stub server's data and that the phone
 * trusts.
 */
public class PinningTest extends SdkTestBase {
    /**
     * The temporary trust store is written with this password, and the same password is handed to
     * the JVM through javax.net.ssl.trustStorePassword.
     */
    private static final char[] TRUST_PASSWORD = "changeit".toCharArray();
    private HttpsServer front;
    private X509Certificate certificate;
    private File trustStore;

    @Before
    public void startHttpsFront() throws Exception {
        // Index 1 picks the second entry of serverCertificates. Its keyStore is a Base64 PKCS12,
        // and its passPhrase opens both the store and its key.
        JsonObject current = server.state().seed("sdk").getAsJsonObject().getAsJsonArray("serverCertificates").get(1).getAsJsonObject();
        char[] pass = current.get("passPhrase").getAsString().toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(current.get("keyStore").getAsString())), pass);
        // The certificate under the store's first alias is kept for both the trust store and the
        // pin hash.
        certificate = (X509Certificate) keys.getCertificate(keys.aliases().nextElement());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back for the server URL
        // setting.
        front = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        front.setHttpsConfigurator(new HttpsConfigurator(tls));
        front.createContext("/", ex -> {
            // The request path loses its leading slash before it is appended to the stub server's
            // URL.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI().toString().substring(1)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            try (OutputStream out = c.getOutputStream()) {
                out.write(ex.getRequestBody().readAllBytes());
            }
            // The stub server's body is sent back whole with its exact length, so the SDK gets the
            // same payload as without the front.
            byte[] answer = c.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        front.start();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", certificate);
        trustStore = File.createTempFile("trust", ".p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, TRUST_PASSWORD);
        }
        // These properties are set before initSdk, so the SDK's first TLS connection finds the
        // front's certificate trusted.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(TRUST_PASSWORD));
        setting("sdk_server_url", "https://localhost:" + front.getAddress().getPort() + "/");
    }

    @After
    public void stopHttpsFront() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        if (front != null) front.stop(0);
        if (trustStore != null) trustStore.delete();
    }

    /** The pin of that public key hash in the setting (Base64, as the device's native library gives it). */
    private void pin(byte[] keyHash) {
        // Builds "sha256/" followed by the Base64 hash, then Base64-encodes that whole text again
        // for the setting. A 32-byte hash gives a 44-character pin body inside the doubly encoded
        // value.
        String pin = "sha256/" + Base64.encodeToString(keyHash, Base64.NO_WRAP);
        setting("sdk_ssl_pins", Base64.encodeToString(pin.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private ServerResponse2 redirectEnvironment() {
        // A one-element array lets the callback lambda hand back its response, and waitFor polls
        // until it is set.
        ServerResponse2[] answer = new ServerResponse2[1];
        Methods.executeRedirectRequest(app, (ResultCallback<ServerResponse2>) response -> answer[0] = response);
        waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void theSdkReachesTheServerOnlyWhenTheSettingPinsItsCertificate() throws Exception {
        // The hash is taken over the public key's encoded form, which is the X.509
        // SubjectPublicKeyInfo.
        byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
        pin(keyHash);
        initSdk();
        assertEquals("STUB", redirectEnvironment().getPayload());

        // Adding one always changes the first byte, since 127 wraps to -128. The second request
        // runs without a new initSdk.
        keyHash[0]++;
        pin(keyHash);
        ServerResponse2 refused = redirectEnvironment();
        // A refused connection comes back as a response whose code and payload are both null.
        assertNull(refused.getResponseCode());
        assertNull(refused.getPayload());
    }
}
