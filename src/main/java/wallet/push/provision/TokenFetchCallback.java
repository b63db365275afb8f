/*
 * First stage of fetchPushData: it keeps the request's card reference, auth token and listeners so
 * that later stages reach them through fetchCallback. When fetchActiveTokens supplies the matched
 * channels, it loads the device's tokens into a TokenListCallback; lookup errors go to the
 * ErrorListener, and the account is ignored.
 */
package wallet.push.provision;

import app.model.Channel;
import app.model.UserAccount;
import app.sdk.core.provision.listener.CardListListener;
import app.sdk.core.provision.listener.ErrorListener;
import wallet.push.callback.ProvisionListener;

import java.util.List;

class TokenFetchCallback implements CardListListener {
  final PushProvisionManager manager;
  final ErrorListener listener;
  final String cardRefNo;
  /**
   * Holds the comma-separated auth token as given; fetchCardDetail splits it into its two parts.
   */
  final String authPayload;
  final ProvisionListener provisionListener;

  TokenFetchCallback(PushProvisionManager manager, ErrorListener listener, String cardRefNo, String authPayload, ProvisionListener provisionListener) {
    this.manager = manager;
    this.listener = listener;
    this.cardRefNo = cardRefNo;
    this.authPayload = authPayload;
    this.provisionListener = provisionListener;
  }

  @Override
  public void onAccount(UserAccount userAccount) {

  }

  @Override
  public void onCards(List<Channel> channels) {
    manager.loadTokens(new TokenListCallback(this, channels));
  }

  @Override
  public void onError(String errorCode, String errorMessage) {
    listener.onError(errorCode, errorMessage);
  }
}
