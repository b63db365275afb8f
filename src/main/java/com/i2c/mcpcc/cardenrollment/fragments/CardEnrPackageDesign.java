package com.i2c.mcpcc.cardenrollment.fragments;

/**
 * The vc id of the enrolment's package design screen, which follows the type screen when a card
 * type has several designs; the card type offered here has one, so the screen is never shown
 * (CardEnrType.isPackageDesignDisplayed()).
 */
public final class CardEnrPackageDesign {
    private CardEnrPackageDesign() {
    }
}
