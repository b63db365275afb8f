package com.bramevel.mcpsdk.utils;

/**
 * Wallet token statuses. A token's status is the wallet's token state number as text
 * ("3" = needs identity verification, which resumes the push); "NA" is a card with no token.
 */
public final class CardStatus {
    private CardStatus() {
    }

    /** Feature switches of the SDK. */
    public static final class CardStatusFlags {
        /** Whether the SDK requests its client and server certificates from the server. */
        public static final boolean TRUE_VALUE = true;

        private CardStatusFlags() {
        }
    }

    /** The label stored for a status code: the code itself, "NA" when there is none. */
    public static String getStatusLabel(String code) {
        return Methods.isNullOrEmpty(code) ? "NA" : code;
    }
}
