// Stand-in for the Thales wallet SDK (com.thales.thales_sdk.sdk, no registry serves it): the card
// that an enrolment is asked for, with the credential of the app's session.
package com.thales.thales_sdk.sdk;

public class CardData {
    private final String cardRefNo;
    private final String authToken;

    public CardData(String cardRefNo, String authToken) {
        this.cardRefNo = cardRefNo;
        this.authToken = authToken;
    }

    public String getCardRefNo() {
        return cardRefNo;
    }

    public String getAuthToken() {
        return authToken;
    }
}
