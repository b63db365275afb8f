package com.i2c.mcpcc.orderSupplementry.fragments;

/**
 * The vc id of the dialog that asks whether the card is shipped to the primary card's address
 * (a GenericInfoDialog: its texts and buttons "4" yes, "5" no are configured under this id).
 */
public final class OrderSuppCardShippingDialog {
    private OrderSuppCardShippingDialog() {
    }
}
