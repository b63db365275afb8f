package app.model;

import java.io.Serializable;

/**
 * Serializable card form. Every field is a plain string with no format check here.
 */
public class CardForm implements Serializable {

    /**
     * All fields start null, and getters return null for anything not set.
     */
    private String fullName;
    private String cardNumber;
    private String expiryDate;
    private String birthDate;
    private String cvv;
    private String postalCode;
    private String cityName;
    private String stateName;
    private String countryCode;
    private String zipExtension;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getZipExtension() {
        return zipExtension;
    }

    public void setZipExtension(String zipExtension) {
        this.zipExtension = zipExtension;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * setLabel, setMask and setFormat accept a value but keep nothing.
     */
    public void setLabel(String label) {
    }

    public void setMask(String mask) {
    }

    public String getStateName() {
        return stateName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setFormat(String format) {
    }
}
