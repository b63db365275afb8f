// Stand-in for Plaid Link's LinkSuccess (com.plaid.link:sdk-core, not served here): the user linked
// an account; the public token is what the bank's server exchanges for it.
package com.plaid.link.result;

public final class LinkSuccess extends LinkResult {
    private final String publicToken;

    public LinkSuccess(String publicToken) {
        this.publicToken = publicToken;
    }

    public String getPublicToken() {
        return publicToken;
    }
}
