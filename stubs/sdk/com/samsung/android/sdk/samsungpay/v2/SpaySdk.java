// Stand-in for Samsung Pay SDK's SpaySdk (com.samsung.android.sdk.samsungpay.v2.SpaySdk): only the
// card brands that the app's PaymentRequest holds.
package com.samsung.android.sdk.samsungpay.v2;

public abstract class SpaySdk {
    public enum Brand {
        AMERICANEXPRESS,
        MASTERCARD,
        VISA,
        DISCOVER,
        CHINAUNIONPAY,
        NONE
    }
}
