/*
 * Last stage of deleteCard: it pairs the device's tokens with the card's channels. On a match it
 * starts PushProvisionActivity with the deleteToken action and the matched item; otherwise, or on
 * a token-loading error, it reports to the ErrorListener held by DeleteFetchCallback.
 */
package wallet.push.provision;

import android.content.Intent;

import app.model.Channel;
import app.model.ChannelItem;
import app.model.PaymentRequest;
import com.bramevel.mcpsdk.pushprovisioning.activity.PushProvisionActivity;
import app.sdk.core.provision.listener.TokenListListener;

import java.util.List;

class DeleteListCallback implements TokenListListener {
  final DeleteFetchCallback fetchCallback;
  final List<Channel> channels;

  DeleteListCallback(DeleteFetchCallback fetchCallback, List<Channel> channels) {
    this.fetchCallback = fetchCallback;
    this.channels = channels;
  }

  @Override
  public void onTokens(List<PaymentRequest> paymentInfo) {
    // findToken returns the first match in device token order and has already written that token's
    // serviceId into the item's label before the item is sent.
    ChannelItem matchedItem = fetchCallback.manager.findToken(paymentInfo, channels);
    if (matchedItem != null) {
      Intent webIntent = new Intent(fetchCallback.manager.context, PushProvisionActivity.class);
      webIntent.putExtra("action", "deleteToken");
      webIntent.putExtra("responseObject", matchedItem);
      // The static fields are assigned before startActivity, so they hold this request's listener
      // and client when the activity is started; a later request replaces them.
      PushProvisionActivity.listener = fetchCallback.listener;
      PushProvisionActivity.tapAndPayClient = fetchCallback.manager.tapAndPayClient;
      fetchCallback.manager.context.startActivity(webIntent);
    } else {
      // Also reached when the device has no tokens or the card's channels have no items.
      fetchCallback.listener.onError("NRF", "No recode found against provided token");
    }
  }

  @Override
  public void onError(String errorCode, String errorMessage) {
    fetchCallback.listener.onError(errorCode, errorMessage);
  }
}
