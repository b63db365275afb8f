package app.sdk.core.provision.listener;

import app.model.Channel;
import app.model.UserAccount;

import java.util.List;

/** Answer of the active-card-tokens request: the account flags and the cards with their tokens. */
public interface CardListListener {
    void onAccount(UserAccount userAccount);

    void onCards(List<Channel> channels);

    void onError(String errorCode, String errorMessage);
}
