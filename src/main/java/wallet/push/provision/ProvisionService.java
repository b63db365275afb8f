/*
 * Operations PushProvisionManager offers for a single card: fetchPushData starts push
 * provisioning, deleteCard starts token deletion, refreshTokens lists cards with their token
 * values and startCreate creates a wallet. Each one answers asynchronously through the listener
 * passed in.
 */
package wallet.push.provision;

import app.sdk.core.provision.listener.CreateListener;
import app.sdk.core.provision.listener.ErrorListener;
import app.sdk.core.provision.listener.TokenListener;
import wallet.push.callback.ProvisionListener;

import java.util.List;

public interface ProvisionService {
  void fetchPushData(String cardRefNo, String authToken, ErrorListener listener, ProvisionListener provisionListener);
  void deleteCard(String cardRefNo, String authToken, ErrorListener listener, ProvisionListener provisionListener);
  void refreshTokens(String cardId, List<String> deletedCards, String authToken, TokenListener callback);
  void startCreate(CreateListener listener);
}
