/*
 * Holds the Base64-encoded encrypted payload that updateStoredCertificate decrypts.
 */
package app.cert.model;

import java.io.Serializable;

public class CertificateData implements Serializable {
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
