// Stand-in for Google Play services' TapAndPay TokenInfo (com.google.android.gms.tapandpay.issuer.TokenInfo),
// with the getter names of the app's shrunk build: Y0 issuer token id, W0 last four digits, b1 token
// state, X0 display name, V0 issuer name, Z0 token service provider, a1 network.
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
    /** TapAndPay token states. */
    public static final int TOKEN_STATE_UNTOKENIZED = 1;
    public static final int TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION = 3;
    public static final int TOKEN_STATE_ACTIVE = 5;

    private final String issuerTokenId;
    private final String lastFour;
    private final String displayName;
    private final String issuerName;
    private final int tokenServiceProvider;
    private final int network;
    private int state;

    public TokenInfo(String issuerTokenId, String lastFour, String displayName, String issuerName,
                     int tokenServiceProvider, int network, int state) {
        this.issuerTokenId = issuerTokenId;
        this.lastFour = lastFour;
        this.displayName = displayName;
        this.issuerName = issuerName;
        this.tokenServiceProvider = tokenServiceProvider;
        this.network = network;
        this.state = state;
    }

    public String Y0() { return issuerTokenId; }
    public String W0() { return lastFour; }
    public int b1() { return state; }
    public String X0() { return displayName; }
    public String V0() { return issuerName; }
    public int Z0() { return tokenServiceProvider; }
    public int a1() { return network; }

    public void setState(int state) {
        this.state = state;
    }
}
