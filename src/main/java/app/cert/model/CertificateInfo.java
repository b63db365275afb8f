/*
 * Carries the fields of the decrypted certificate response: id, serial number, valid-to date,
 * passphrase, raw key bytes and expiry date. Only these six are kept. The setters for the update
 * flag, the encrypted passphrase, the description and valid-from accept a value and discard it.
 */
package app.cert.model;

import java.io.Serializable;

public class CertificateInfo implements Serializable {
    private String certificateId;
    private String certificateSrNo;
    /**
     * isCertificateExpiringSoon parses this with the English "MMM dd, yyyy" pattern and treats an
     * unparsable value as expiring.
     */
    private String validTo;
    private String passPhrase;
    /**
     * The array passed in is stored and returned as the same reference.
     */
    private byte[] keyData;
    private String expiryDate;

    public String getCertificateSrNo() {
        return certificateSrNo;
    }

    public void setCertificateSrNo(String certificateSrNo) {
        this.certificateSrNo = certificateSrNo;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public byte[] getKeyData() {
        return this.keyData;
    }

    public String getPassPhrase() {
        return this.passPhrase;
    }

    public String getCertificateId() {
        return this.certificateId;
    }

    public String getValidTo() {
        return this.validTo;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public void setCertificateUpdated(boolean certificateUpdated) {
    }

    public void setPassPhraseEnc(String passPhraseEnc) {
    }

    public void setSslCertificateDesc(String sslCertificateDesc) {
    }

    public void setValidFrom(String validFrom) {
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
