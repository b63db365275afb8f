package app.model;

import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

/**
 * Chained builder: setters return this so calls can be strung together.
 */
public class PaymentRequest {
    private String merchantId;
    private String serviceId;
    private SpaySdk.Brand brand;
    private Bundle extras;
    private String transactionId;

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }


    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Ignores its argument. setServiceId is the method that stores the service id.
     */
    public void setReserved(String serviceId) {
    }

    public PaymentRequest setBrand(SpaySdk.Brand brand) {
        this.brand = brand;
        return this;
    }

    public PaymentRequest setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public PaymentRequest setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /**
     * The argument is stored as the service id.
     */
    public PaymentRequest setServiceId(String merchantName) {
        this.serviceId = merchantName;
        return this;
    }

    public PaymentRequest setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    /**
     * setNote, setRetryCount and setTimeoutSeconds only return this and keep no value.
     */
    public PaymentRequest setNote(String note) {
        return this;
    }

    public PaymentRequest setRetryCount(int retries) {
        return this;
    }

    public PaymentRequest setTimeoutSeconds(int seconds) {
        return this;
    }
}
