// Stand-in for the Thales wallet SDK: a card enrolled in the phone wallet.
package com.thales.thales_sdk.sdk.operations.model;

public class Card {
    public enum CardState {
        ACTIVE,
        SUSPENDED
    }

    private final String cardId;
    private final String cardLastFour;
    private final String panLastFour;
    private CardState cardState = CardState.ACTIVE;

    public Card(String cardId, String cardLastFour, String panLastFour) {
        this.cardId = cardId;
        this.cardLastFour = cardLastFour;
        this.panLastFour = panLastFour;
    }

    public String getCardId() {
        return cardId;
    }

    /** The last digits of the card as its issuer names it. */
    public String getCardLastFour() {
        return cardLastFour;
    }

    /** The last four digits of the number the phone pays with (the wallet's token). */
    public String getPanLastFour() {
        return panLastFour;
    }

    public CardState getCardStates() {
        return cardState;
    }

    public void setCardState(CardState cardState) {
        this.cardState = cardState;
    }
}
