/*
 * Strips every non-digit and matches the leading digits in a fixed order: 4 first, then 34/37,
 * 51–55 or 22–27, then 6011, 65 or 644–649; null or unmatched input is UNKNOWN.
 */
package com.i2c.mobile.base.util;

/** Card network of a card number by its leading digits. */
public final class CardNumberUtil {
    public enum CardType { VISA, MASTERCARD, AMEX, DISCOVER, UNKNOWN }

    private CardNumberUtil() {
    }

    public static CardType findCardType(String cardNo) {
        String digits = cardNo == null ? "" : cardNo.replaceAll("[^0-9]", "");
        if (digits.startsWith("4")) {
            return CardType.VISA;
        }
        if (digits.matches("^(34|37).*")) {
            return CardType.AMEX;
        }
        if (digits.matches("^(5[1-5]|2[2-7]).*")) {
            return CardType.MASTERCARD;
        }
        if (digits.matches("^(6011|65|64[4-9]).*")) {
            return CardType.DISCOVER;
        }
        return CardType.UNKNOWN;
    }
}
