package app.cert.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramevel.mcpsdk.SdkTestBase;
import com.bramevel.mcpsdk.utils.Methods;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.session.SessionManager;

/**
 * SslConfigManager.init renews the SDK's client and server certificates from the stub server when
 * they expire within 60 days; the answer is decrypted with the client certificate the app holds
 * (settings sdk_client_certificate, sdk_client_password, sdk_server_certificates) and kept.
 */
public class CertificateRenewalTest extends SdkTestBase {

    private JsonObject issued(String list, int index) {
        JsonArray certificates = server.state().seed("sdk").getAsJsonObject().getAsJsonArray(list);
        return certificates.get(index).getAsJsonObject();
    }

    /** The app holds client certificate {@code client} and server certificate {@code server} of the seed. */
    private void holds(int client, int server) {
        setting("sdk_client_certificate", issued("clientCertificates", client).get("keyStore").getAsString());
        setting("sdk_client_password", issued("clientCertificates", client).get("passPhrase").getAsString());
        setting("sdk_server_certificates", issued("serverCertificates", server).get("certificate").getAsString() + '\u00f1');
    }

    private String kept(String key) {
        return Methods.getSecurePreference(app, key);
    }

    /** Inits the SDK and waits for its last request at start, the redirect environment. */
    private void initAndSettle() {
        SessionManager.getInstance().setRedirectUrl("");
        initSdk();
        waitFor("the redirect environment", () -> "STUB".equals(SessionManager.getInstance().getRedirectUrl()));
    }

    @Test
    public void initRenewsCertificatesThatExpireSoon() {
        holds(0, 0);

        initSdk();

        waitFor("the server certificate", () -> "123".equals(kept("keyScId")));
        assertEquals("20", kept("keyCcId"));
        assertEquals(issued("clientCertificates", 1).get("keyStore").getAsString(), kept("ccKey").replaceAll("\\s", ""));
        assertEquals("client20-pass", kept("keyCp"));
        assertTrue(kept("keyCcDate"), kept("keyCcDate").matches("[A-Z][a-z]{2} \\d{2}, 2036"));
        String serverCertificate = issued("serverCertificates", 1).get("certificate").getAsString();
        assertTrue(kept("scsKey").endsWith(serverCertificate + '\u00f1'));
        assertEquals(kept("scsKey"), SessionManager.getInstance().getParameter("serverCertificateKey"));
    }

    @Test
    public void certificatesFarFromExpiryAreNotRenewed() {
        holds(1, 1);

        initAndSettle();

        assertNull(kept("keyCcId"));
        assertNull(kept("keyScId"));
    }

    @Test
    public void aCertificateTheServerDidNotIssueIsNotReplaced() {
        holds(0, 0);
        Methods.saveSecurePreference(app, "keyCcId", "7");

        initAndSettle();

        assertEquals("7", kept("keyCcId"));
        assertNull(kept("ccKey"));
        assertNull(kept("keyScId"));
    }
}
