/*
 * Session contract that PushProvisionManager implements: init returns the ready session, startPush
 * checks whether a card can be provisioned, and resumeProvision launches wallet creation; the last
 * two report to a StatusListener.
 */
package wallet.push.provision;

import android.content.Context;

import app.sdk.core.provision.listener.StatusListener;
import app.sdk.core.provision.model.WalletConfig;

import java.util.List;

public interface PushSession {
  PushSession init(Context context, WalletConfig walletConfig);
  void startPush(String cardId, List<String> deletedCards, String authToken,StatusListener listener);
  void resumeProvision(StatusListener listener);
}
