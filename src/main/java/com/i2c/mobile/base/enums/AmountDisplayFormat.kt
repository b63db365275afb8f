package com.i2c.mobile.base.enums

enum class AmountDisplayFormat(var value: String) {

    AMOUNT_CODE("\$amount \$code"),
    SYMBOL_AMOUNT("\$symbol \$amount");

    companion object {
        /**
         *
         * @param format Display amount format
         * @param amount amount to be displayed
         * @param currSymbol currency symbol. can be empty too.
         * @param currCode currency code to be displayed. can be empty too.
         * @return Formatted amount value with currency.
         */
        fun getFormattedValue(
            format: String?,
            amount: String,
            currSymbol: String,
            currCode: String
        ): String {
            // The format is matched against the pattern strings case-insensitively. A null or
            // unknown format returns the amount unchanged.
            if (AMOUNT_CODE.value.equals(format, ignoreCase = true)) {
                return "$amount $currCode"
            } else if (SYMBOL_AMOUNT.value.equals(format, ignoreCase = true)) {
                // No space between symbol and amount, e.g. "$" and "10.00" give "$10.00".
                return "$currSymbol$amount"
            }
            return amount
        }

        /**
         * Returns false for null.
         */
        fun isValid(displayFormat: String?): Boolean {
            for (value in AmountDisplayFormat.values()) {
                if (value.value.equals(displayFormat, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }
    }
}
