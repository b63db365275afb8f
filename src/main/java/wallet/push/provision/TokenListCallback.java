/*
 * Second stage of fetchPushData: it matches the device's tokens against the card's channels. It
 * either resumes a matched token directly in PushProvisionActivity or asks the backend for card
 * details, leaving PushResultCallback to start the activity.
 */
package wallet.push.provision;

import android.content.Intent;

import app.model.Channel;
import app.model.ChannelItem;
import app.model.PaymentRequest;
import com.bramevel.mcpsdk.pushprovisioning.activity.PushProvisionActivity;
import app.sdk.core.provision.listener.TokenListListener;

import java.util.List;

class TokenListCallback implements TokenListListener {
  final TokenFetchCallback fetchCallback;
  final List<Channel> channels;

  TokenListCallback(TokenFetchCallback fetchCallback, List<Channel> channels) {
    this.fetchCallback = fetchCallback;
    this.channels = channels;
  }

  @Override
  public void onTokens(List<PaymentRequest> paymentInfo) {
    // findToken writes the matching device token's serviceId into the item's label, so the check
    // below compares that value rather than the backend tokenStatus.
    ChannelItem matchedItem = fetchCallback.manager.findToken(paymentInfo, channels);

    // Set before either branch, because both end in starting the activity, the second one later
    // from PushResultCallback.
    PushProvisionActivity.listener = fetchCallback.listener;
    PushProvisionActivity.tapAndPayClient = fetchCallback.manager.tapAndPayClient;
    Intent webIntent = new Intent(fetchCallback.manager.context, PushProvisionActivity.class);
    // Only a matched item whose label is "3" is resumed; no match, or any other label, takes the
    // card-detail path.
    if (matchedItem != null && matchedItem.getLabel().equals("3")) {
      webIntent.putExtra("action", "resumePushToken");
      webIntent.putExtra("responseObject", matchedItem);
      fetchCallback.manager.context.startActivity(webIntent);
    } else {
      // Requests details with cryptoType "ALL" and walletType "GOOGLE", using the ids that
      // checkIdentity and verifyDevice stored; without them, fetchCardDetail reports MWI to
      // PushResultCallback.
      fetchCallback.manager.fetchCardDetail(fetchCallback.cardRefNo, fetchCallback.authPayload, fetchCallback.manager.walletAccountId, fetchCallback.manager.deviceId, "ALL", "GOOGLE", fetchCallback.provisionListener, new PushResultCallback(this, webIntent));
    }
  }

  @Override
  public void onError(String errorCode, String errorMessage) {
    fetchCallback.listener.onError(errorCode, errorMessage);
  }
}
