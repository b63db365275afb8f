package app.sdk.core.provision.listener;

import app.model.PaymentRequest;

import java.util.List;

/** The tokens the device wallet holds, one PaymentRequest per token. */
public interface TokenListListener {
    void onTokens(List<PaymentRequest> paymentInfo);

    void onError(String errorCode, String errorMessage);
}
