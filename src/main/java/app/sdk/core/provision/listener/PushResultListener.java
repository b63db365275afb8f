package app.sdk.core.provision.listener;

import app.model.CardForm;

/** The card details the server gives for pushing a card to the wallet. */
public interface PushResultListener {
    void onCardDetail(CardForm cardDetail);

    void onError(String errorCode, String errorMessage);
}
