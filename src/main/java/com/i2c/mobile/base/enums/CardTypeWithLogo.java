package com.i2c.mobile.base.enums;

import com.i2c.mobile.R;

/** Card network codes and the drawable of their logo. */
public enum CardTypeWithLogo {
    V(R.drawable.ic_card_visa),
    M(R.drawable.ic_card_mastercard),
    A(R.drawable.ic_card_amex),
    D(R.drawable.ic_card_discover);

    private final int logo;

    CardTypeWithLogo(int logo) {
        this.logo = logo;
    }

    /** The logo drawable of a card type code ("V", "M", "A", "D", any case); 0 when unknown. */
    public static int getEnum(String cardType) {
        for (CardTypeWithLogo e : values()) {
            if (e.name().equalsIgnoreCase(cardType)) {
                return e.logo;
            }
        }
        return 0;
    }
}
