package com.bramevel.mcpsdk.pushprovisioning.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

import app.model.CardForm;
import app.model.ChannelItem;
import app.sdk.core.provision.listener.ErrorListener;
import g.i.a.c.g.e_2;

/**
 * Runs one Google Pay operation that needs the user, given by the "action" extra: createWallet,
 * pushToken (the "responseObject" extra is the CardForm from fetchSDKWalletProvPayload),
 * resumePushToken or deleteToken (the "responseObject" extra is the wallet token's ChannelItem,
 * whose value is the issuer token id). The caller sets listener and tapAndPayClient before it
 * starts the activity. The listener gets the token's new state on success ("5" active, "1" no
 * longer tokenized) or the error; the activity then finishes.
 */
public class PushProvisionActivity extends Activity {
    public static ErrorListener listener;
    public static e_2 tapAndPayClient;

    /** TapAndPay network and token service provider codes. */
    static final int NETWORK_VISA = 3, NETWORK_MASTERCARD = 4, NETWORK_AMEX = 1, NETWORK_DISCOVER = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ErrorListener result = listener;
        String action = getIntent().getStringExtra("action");
        if (result == null || tapAndPayClient == null || action == null) {
            if (result != null)
                result.onError("GE", "Some Error Occurred");
            finish();
            return;
        }
        switch (action) {
            case "createWallet":
                tapAndPayClient.createWallet(this, (accepted, walletId) ->
                        done(result, accepted, walletId, "Wallet creation canceled"));
                break;
            case "pushToken": {
                CardForm card = (CardForm) getIntent().getSerializableExtra("responseObject");
                // CardForm keeps cardholderName in cvv, cardSuffix in zipExtension, networkId in
                // cityName and paymentCryptoData (the opaque payment card) in stateName.
                int network = network(card.getCityName());
                tapAndPayClient.pushTokenize(this, card.getStateName(), card.getCvv(), card.getZipExtension(),
                        network, network, (accepted, tokenId) ->
                                done(result, accepted, String.valueOf(TokenInfo.TOKEN_STATE_ACTIVE), "Card was not added to Google Pay"));
                break;
            }
            case "resumePushToken": {
                ChannelItem item = (ChannelItem) getIntent().getSerializableExtra("responseObject");
                tapAndPayClient.tokenize(this, item.getValue(), (accepted, tokenId) ->
                        done(result, accepted, String.valueOf(TokenInfo.TOKEN_STATE_ACTIVE), "Card was not verified"));
                break;
            }
            case "deleteToken": {
                ChannelItem item = (ChannelItem) getIntent().getSerializableExtra("responseObject");
                tapAndPayClient.requestDeleteToken(this, item.getValue(), (accepted, tokenId) ->
                        done(result, accepted, String.valueOf(TokenInfo.TOKEN_STATE_UNTOKENIZED), "Card was not removed from Google Pay"));
                break;
            }
            default:
                result.onError("GE", "Unknown action " + action);
                finish();
        }
    }

    private static int network(String networkId) {
        if (networkId == null)
            return 0;
        switch (networkId.toUpperCase(java.util.Locale.ENGLISH)) {
            case "VISA": return NETWORK_VISA;
            case "MASTERCARD": return NETWORK_MASTERCARD;
            case "AMEX": return NETWORK_AMEX;
            case "DISCOVER": return NETWORK_DISCOVER;
            default: return 0;
        }
    }

    private void done(ErrorListener result, boolean accepted, String token, String canceledMessage) {
        if (accepted)
            result.onSuccess(token);
        else
            result.onError("CANCELED", canceledMessage);
        finish();
    }
}
