/*
 * Second stage of deleteCard: it receives the channels that fetchActiveTokens matched for the
 * card, has the manager load the device's tokens, and hands both to DeleteListCallback. Errors
 * from the card lookup go straight to the caller's ErrorListener, and the account is ignored.
 */
package wallet.push.provision;

import app.model.Channel;
import app.model.UserAccount;
import app.sdk.core.provision.listener.CardListListener;
import app.sdk.core.provision.listener.ErrorListener;

import java.util.List;

class DeleteFetchCallback implements CardListListener {
  final PushProvisionManager manager;
  final ErrorListener listener;

  DeleteFetchCallback(PushProvisionManager manager, ErrorListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void onAccount(UserAccount userAccount) {

  }

  @Override
  public void onCards(List<Channel> channels) {
    manager.loadTokens(new DeleteListCallback(this, channels));
  }

  @Override
  public void onError(String errorCode, String errorMessage) {
    listener.onError(errorCode, errorMessage);
  }
}
