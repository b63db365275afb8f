/*
 * Final stage of fetchPushData when no resumable token matched. When fetchCardDetail delivers card
 * details, it adds the pushToken action and the CardForm to the Intent that TokenListCallback
 * prepared and starts PushProvisionActivity; errors go to the original ErrorListener.
 */
package wallet.push.provision;

import android.content.Intent;

import app.model.CardForm;
import app.sdk.core.provision.listener.PushResultListener;

class PushResultCallback implements PushResultListener {
  final TokenListCallback tokenListCallback;
  final Intent webIntent;

  PushResultCallback(TokenListCallback tokenListCallback, Intent webIntent) {
    this.tokenListCallback = tokenListCallback;
    this.webIntent = webIntent;
  }

  @Override
  public void onError(String errorCode, String errorMessage) {
    tokenListCallback.fetchCallback.listener.onError(errorCode, errorMessage);
  }

  @Override
  public void onCardDetail(CardForm cardDetail) {
    webIntent.putExtra("action", "pushToken");
    webIntent.putExtra("responseObject", cardDetail);
    // The activity's static listener and client were already set by TokenListCallback before
    // fetchCardDetail began.
    tokenListCallback.fetchCallback.manager.context.startActivity(webIntent);
  }
}
