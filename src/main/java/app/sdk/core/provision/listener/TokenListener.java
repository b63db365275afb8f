package app.sdk.core.provision.listener;

import app.sdk.core.provision.model.WalletCard;

import java.util.List;

/** The cards with their wallet token status. */
public interface TokenListener {
    void onSuccess(List<WalletCard> cards);

    void onError(String errorCode, String errorMessage);
}
