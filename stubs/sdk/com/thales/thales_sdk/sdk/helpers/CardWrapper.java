// Stand-in for the Thales wallet SDK: one enrolled card's payment keys. The stand-in's cards pay
// without keys, so there is nothing to replenish.
package com.thales.thales_sdk.sdk.helpers;

public class CardWrapper {
    /** Told when a contactless payment with the card is done. */
    public interface CardPaymentDelegate {
        void onPaymentDone();
    }

    public CardWrapper(String cardId) {
    }

    public void replenishKeysIfNeeded(boolean force) {
    }
}
