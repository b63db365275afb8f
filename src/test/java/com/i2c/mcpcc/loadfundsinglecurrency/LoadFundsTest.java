/*
 * Loads funds onto a card and checks the result both on screen and in the server's seeded
 * balances. enterAmount and enterCreditCard fill one screen each and press Continue, so they must
 * be called in that order. A credit-card load passes through the card-details screen before the
 * review; a saved-card load skips it. Invalid input is stopped either on the screen or by the
 * server, and in both cases the balance stays as it was.
 */
package com.i2c.mcpcc.loadfundsinglecurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.i2c.mcpcc.cards.CardsTestBase;

import org.junit.Test;

/**
 * Load funds (m_LoadFundsSingleCurrency): the card's program offers one way to pay; a credit card
 * ("c") asks for its details first, a saved card ("s") goes straight to the review; the server adds
 * the amount to the card.
 */
public class LoadFundsTest extends CardsTestBase {

    /**
     * Scans the seeded cards linearly by reference and returns the balance as a string, so
     * comparisons keep both decimals. An unknown reference throws AssertionError, which fails the
     * test instead of returning null.
     */
    private String balance(String cardRef) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (cardRef.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString()))
                return e.getAsJsonObject().get("availableBalance").getAsString();
        }
        throw new AssertionError("no card " + cardRef);
    }

    /**
     * Types the amount and turns on the terms before Continue, because Continue stays disabled
     * without the toggle.
     */
    private void enterAmount(String amount) {
        type("amountInputWgt", amount);
        tap("agreementToggle");
        tap("btnContinue");
    }

    /**
     * The security code is always 123; only the number and expiry vary between tests.
     */
    private void enterCreditCard(String number, String expiry) {
        type("creditCardNo", number);
        type("expiryDate", expiry);
        type("cvv", "123");
        tap("btnContinue");
    }

    @Test
    public void aCreditCardLoadAddsTheAmountToTheCard() {
        signInAsJohn();
        openMenu("m_LoadFundsSingleCurrency");
        enterAmount("50");
        enterCreditCard("4111111111111111", "1230");
        assertEquals("Amount $50.00\nFrom Credit card ****1111\nTo card 4111 **** **** 1111", text("loadFundsDetailDLayout"));

        // This second Continue confirms the review and sends the load to the server.
        tap("btnContinue");
        assertEquals("$50.00 was loaded onto your card 4111 **** **** 1111. Reference: LF1011.", text("genericDlgMessage"));
        // The debit card starts at 1250.75, and 1250.75 + 50.00 = 1300.75.
        assertEquals("1300.75", balance(DEBIT));
        tap("genericDlgBtn4");
        assertEquals("My cards", text("tvModuleTitle"));
    }

    @Test
    public void aSavedCardLoadGoesStraightToTheReview() {
        signInAsJohn();
        openMenu("m_LoadFundsSingleCurrency");
        tap("cardBg");
        tapText("5500 **** **** 0004");
        enterAmount("100");
        assertEquals("From Saved Visa card ****4242", text("LF_FUNDING_SOURCE"));

        tap("btnContinue");
        // The credit card's balance of 4679.90 plus the 100 loaded gives 4779.90.
        assertEquals("4779.90", balance(CREDIT));
    }

    @Test
    public void theCreditCardsDetailsAreChecked() {
        signInAsJohn();
        openMenu("m_LoadFundsSingleCurrency");
        enterAmount("50");
        enterCreditCard("4111", "1230");
        // "4111" has four digits, so the screen rejects it before anything is sent.
        assertTrue(text("creditCardNo"), text("creditCardNo").endsWith("Please enter the card's 13 to 19 digits."));

        // an expired card passes the screen's checks; the server refuses it and the balance stays
        enterCreditCard("4111111111111111", "0120");
        tap("btnContinue");
        assertEquals("Please check the card number, expiry date and security code.", text("genericDlgMessage"));
        // The refused load leaves the debit card at its starting 1250.75.
        assertEquals("1250.75", balance(DEBIT));
    }
}
