// Stand-in for the Thales wallet SDK's operations (no registry serves the SDK). There is no Thales
// token service here: the phone wallet is kept in memory, one per device (Settings.Secure.ANDROID_ID).
// An enrolment takes the bank server's enrolment data: paymentCryptoData is Base64 of a JSON object
// naming the card ({"cardLastFour": ...}), and a jwt must come with it. The wallet then shows its
// terms, and the card is enrolled only when the user accepts them (termsAndConditionAction(true)).
// Each change is announced as the wallet's push: an enrolment through the receiver of
// registerNotificationBroadCast, a card's new status through FcmService.
package com.thales.thales_sdk.sdk.operations;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.thales.thales_sdk.sdk.enrollment.TshEnrollmentState;
import com.thales.thales_sdk.sdk.helpers.CardWrapper;
import com.thales.thales_sdk.sdk.operations.listener.EnrollmentOperationListener;
import com.thales.thales_sdk.sdk.operations.model.Card;
import com.thales.thales_sdk.sdk.push.FcmService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MCPWalletOperations {
    private static final String ACTION_ENROLMENT_PUSH = "com.thales.thales_sdk.ENROLMENT_PUSH";
    private static final String TERMS_HTML = "<h3>Phone wallet terms</h3><p>Your card is added to this phone. "
            + "Payments made with the phone are charged to the card. Keep the phone locked.</p>";
    private static final Map<String, Wallet> WALLETS = new HashMap<>();

    /** One phone's wallet. */
    private static final class Wallet {
        final List<Card> cards = new ArrayList<>();
        String defaultCardId;
        Context appContext;
        EnrollmentOperationListener listener;
        /** the card of an enrolment that waits for the user's answer to the terms */
        String pendingLastFour;
        MutableLiveData<TshEnrollmentState> pendingState;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Wallet current;

    private Wallet wallet(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        synchronized (WALLETS) {
            Wallet w = WALLETS.computeIfAbsent(device == null ? "" : device, d -> new Wallet());
            w.appContext = context.getApplicationContext();
            current = w;
            return w;
        }
    }

    private static Card find(Wallet w, String cardId) {
        for (Card card : w.cards)
            if (card.getCardId().equals(cardId))
                return card;
        return null;
    }

    public LiveData<List<Card>> getAlreadyEnrolledCards(Activity activity) {
        return new MutableLiveData<>(new ArrayList<>(wallet(activity).cards));
    }

    public void activateCard(Activity activity, String cardId) {
        setState(wallet(activity), cardId, Card.CardState.ACTIVE);
    }

    public void suspendEnrolledCard(Activity activity, String cardId) {
        setState(wallet(activity), cardId, Card.CardState.SUSPENDED);
    }

    private void setState(Wallet w, String cardId, Card.CardState state) {
        Card card = find(w, cardId);
        if (card != null)
            card.setCardState(state);
        FcmService.getFcmService().push(state.name());
    }

    public void makeCardDefault(Activity activity, String cardId) {
        wallet(activity).defaultCardId = cardId;
    }

    public void deleteEnrolledCard(Activity activity, String cardId) {
        Wallet w = wallet(activity);
        w.cards.remove(find(w, cardId));
        FcmService.getFcmService().push("DELETED");
    }

    /** A contactless payment with an active card (the phone held to a terminal). */
    public void invokePayment(String cardId, Context context, CardWrapper.CardPaymentDelegate delegate) {
        Card card = find(wallet(context), cardId);
        if (card != null && card.getCardStates() == Card.CardState.ACTIVE)
            main.post(delegate::onPaymentDone);
    }

    /** This wallet never asks for identity verification, so there is no channel to take. */
    public void submitIdvSelectedChannel(int channelId) {
    }

    /** The user's answer to the terms of the waiting enrolment. */
    public void termsAndConditionAction(boolean accepted) {
        Wallet w = current;
        if (w == null || w.pendingLastFour == null)
            return;
        String lastFour = w.pendingLastFour;
        w.pendingLastFour = null;
        if (!accepted) {
            w.pendingState.setValue(TshEnrollmentState.FAILED);
            w.listener.onEnrollmentError("The card was not added: the wallet's terms were declined.");
            return;
        }
        w.cards.add(new Card(UUID.randomUUID().toString(), lastFour, String.format("%04d", new Random().nextInt(10000))));
        w.pendingState.setValue(TshEnrollmentState.ENROLLED);
        w.appContext.sendBroadcast(new Intent(ACTION_ENROLMENT_PUSH).setPackage(w.appContext.getPackageName()));
    }

    public boolean checkIsDeviceHasNFC(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public BroadcastReceiver registerNotificationBroadCast(Activity activity, EnrollmentOperationListener listener) {
        Wallet w = wallet(activity);
        w.listener = listener;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onEnrollmentPushReceived();
            }
        };
        w.appContext.registerReceiver(receiver, new IntentFilter(ACTION_ENROLMENT_PUSH), Context.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    public void unRegisterNotificationBroadCast(BroadcastReceiver receiver) {
        if (current != null)
            current.appContext.unregisterReceiver(receiver);
    }

    public LiveData<TshEnrollmentState> startEnrollment(Activity activity, String paymentCryptoData, String jwt) {
        Wallet w = wallet(activity);
        MutableLiveData<TshEnrollmentState> state = new MutableLiveData<>();
        String lastFour = cardLastFour(paymentCryptoData);
        EnrollmentOperationListener listener = w.listener;
        if (lastFour == null || jwt == null || jwt.isEmpty()) {
            state.setValue(TshEnrollmentState.FAILED);
            main.post(() -> listener.onEnrollmentError("The card's enrolment data is not valid."));
            return state;
        }
        for (Card card : w.cards) {
            if (card.getCardLastFour().equals(lastFour)) {
                state.setValue(TshEnrollmentState.FAILED);
                main.post(() -> listener.onEnrollmentError("The card is in the phone wallet already."));
                return state;
            }
        }
        w.pendingLastFour = lastFour;
        w.pendingState = state;
        state.setValue(TshEnrollmentState.WAITING_FOR_TERMS);
        main.post(() -> listener.showTermsAndConditionPage(TERMS_HTML));
        return state;
    }

    private static String cardLastFour(String paymentCryptoData) {
        try {
            String json = new String(Base64.decode(paymentCryptoData, Base64.DEFAULT), StandardCharsets.UTF_8);
            return new JSONObject(json).getString("cardLastFour");
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
