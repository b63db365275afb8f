// Stand-in for Plaid Link's LinkTokenConfiguration (com.plaid.link:sdk-core, not served here): the
// link token Plaid Link is opened with, made by its Builder.
package com.plaid.link.configuration;

public final class LinkTokenConfiguration {
    private final String token;

    private LinkTokenConfiguration(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static final class Builder {
        private String token;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public LinkTokenConfiguration build() {
            return new LinkTokenConfiguration(token);
        }
    }
}
