package app.model;

import java.util.List;

/**
 * OtpSender reads merchantId as a channel option code and takes the first credential's value.
 */
public class PaymentDetails {

    /**
     * Null until set. OtpSender reads element 0, so this list must hold at least one credential.
     */
    private List<Credential> credentials = null;
    private String merchantId;
    private String reference;
    private String tokenRef;

    public List<Credential> getCredentials() {
        return credentials;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setCredentials(List<Credential> credentials) {
        this.credentials = credentials;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setTokenRef(String tokenRef) {
        this.tokenRef = tokenRef;
    }

    public String getTokenRef() {
        return tokenRef;
    }

    public static class Credential {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
