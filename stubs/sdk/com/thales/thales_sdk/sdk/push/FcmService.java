// Stand-in for the Thales wallet SDK: its push service, which tells the app when the status of an
// enrolled card changed (the stand-in's MCPWalletOperations sends these pushes itself).
package com.thales.thales_sdk.sdk.push;

import android.os.Handler;
import android.os.Looper;

public class FcmService {
    public interface CardStatusDelegate {
        void onCardStatusChanged(String status);
    }

    private static final FcmService INSTANCE = new FcmService();
    private CardStatusDelegate cardStatusDelegate;

    public static FcmService getFcmService() {
        return INSTANCE;
    }

    public void setCardStatusDelegate(CardStatusDelegate delegate) {
        this.cardStatusDelegate = delegate;
    }

    /** A push about a card's new status arrives (on the main thread, after the current work). */
    public void push(String status) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cardStatusDelegate != null)
                cardStatusDelegate.onCardStatusChanged(status);
        });
    }
}
