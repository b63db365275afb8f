/*
 * Callback contract for the provisioning flow, with three nested single-method callbacks. In the
 * shown code, fetchCardDetail calls onFailure for an ADAUHE response code and onMessage for any
 * other unsuccessful card check.
 */
package wallet.push.callback;

import app.verify.ChannelOption;
import app.verify.ChannelType;

public interface ProvisionListener {
  interface VoidCallback {
    void run();
  }

  interface MessageCallback {
    void onText(String message);
  }

  interface CardCallback {
    void onResult(ChannelType type);
  }

  void onMessage(String message);
  void onCardCallback(CardCallback callback);
  void onDone();
  void onProvisionData(MessageCallback messageCallback, String walletAccountId, String deviceId, String cryptoType, ChannelOption channelOption);
  void onRequest(VoidCallback action);
  void onTimeout(long seconds);
  void onFailure(String errCode, String errMsg);
}
