/*
 * Fills the bank-to-card form through its numbered field tags. It then checks the review, the
 * success text, the server's transfer history and the debit card balance. openForm signs in, picks
 * the bank ACH101 and the card, enters 50 and chooses a frequency. The server starts with fresh
 * data in each test, so a transfer made now raises the balance from 1250.75 to 1300.75, while a
 * scheduled one leaves it at 1250.75.
 */
package com.i2c.mcpcc.autoreload;

import static com.i2c.mcpcc.cardtobankfacelift.CardToBankTransferTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.i2c.mcpcc.cards.CardsTestBase;

import org.junit.Test;

/** Bank-to-card transfer (BankToCardTransfer, its review and success): once or recurring, made on the server. */
public class BankToCardTransferTest extends CardsTestBase {

    /**
     * Tag 2 opens the bank list, 3 the card picker, 4 is the amount and 5 the frequency picker.
     * frequency is the tag of the option tapped, such as O, W or M.
     */
    private void openForm(String frequency) {
        signInAsJohn();
        openMenu("m_LoadFunds");
        tap("2");
        tap("ACH101");
        tap("3");
        tapText("4111 **** **** 1111");
        type("4", "50");
        tap("5");
        tap(frequency);
    }

    /**
     * The newest transfer is the last entry of the history, and an empty history fails with an
     * index error.
     */
    private JsonObject lastTransfer() {
        var history = server.state().seedArray("transferhistory");
        return history.get(history.size() - 1).getAsJsonObject();
    }

    @Test
    public void aTransferNowShowsTheServersFeeAndCreditsTheCard() {
        openForm("O");
        tap("bankToCardContinueBtn");
        String review = device.screen();
        // The fee is added on top of the amount, so 50 plus 1.25 gives 51.25 taken from the bank.
        assertTrue(review, review.contains("Fee: $ 1.25") && review.contains("Taken from your bank: 51.25"));
        assertTrue(review, review.contains("Business days to process: 3"));
        tap("b2cReviewContinueBtn");

        assertEquals("Transfer ID: " + lastTransfer().get("transferId").getAsString(), text("transferId"));
        assertEquals("a single transfer tells its processing days",
                "Your transfer has been set up. Your bank takes 3 business days to process it.", text("4"));
        assertEquals("1300.75", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    @Test
    public void makeAnotherTransferOpensTheFormAgainForASecondTransfer() {
        openForm("O");
        tap("bankToCardContinueBtn");
        tap("b2cReviewContinueBtn");
        tap("bankToCardAnotherTransferBtn");

        tap("3");
        tapText("4111 **** **** 1111");
        type("4", "20");
        tap("5");
        tap("O");
        tap("bankToCardContinueBtn");
        tap("b2cReviewContinueBtn");
        assertEquals("Transfer ID: " + lastTransfer().get("transferId").getAsString(), text("transferId"));
        // The second transfer adds 20, so 1300.75 plus 20 gives 1320.75.
        assertEquals("both transfers credited the card", "1320.75", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    @Test
    public void theFrequencyAndTheDurationShowTheFieldsTheyNeed() {
        // A weekly transfer shows the date and duration fields but no threshold field.
        openForm("W");
        assertTrue("date", shown("6"));
        assertTrue("duration", shown("8"));
        assertFalse("threshold", shown("7"));
        tap("8");
        // Each duration option shows only its own field: C shows field 9, D shows field 10 and A
        // shows field 11.
        tap("C");
        assertTrue(shown("9"));
        assertFalse(shown("10") || shown("11"));
        tap("8");
        tap("D");
        assertTrue(shown("10"));
        assertFalse(shown("9") || shown("11"));
        tap("8");
        tap("A");
        assertTrue(shown("11"));

        tap("5");
        // DT swaps the date for the threshold, OD keeps the date without a duration, and O needs
        // none of the three.
        tap("DT");
        assertTrue("threshold", shown("7"));
        assertFalse("no date: the balance decides", shown("6"));
        tap("5");
        tap("OD");
        assertTrue(shown("6"));
        assertFalse("one date: no duration", shown("8"));
        tap("5");
        tap("O");
        assertFalse(shown("6") || shown("7") || shown("8"));
    }

    @Test
    public void aMonthlyTransferIsScheduledForItsNumberOfTransfers() {
        openForm("M");
        type("6", day(3));
        tap("8");
        tap("C");
        // Field 9 takes the number of transfers, stored as transferCount 6, while day(3) is stored
        // as daysAhead 3.
        type("9", "6");
        tap("bankToCardContinueBtn");
        tap("b2cReviewContinueBtn");

        JsonObject made = lastTransfer();
        assertEquals("Transfer ID: " + made.get("recurringTransId").getAsString(), text("transferId"));
        assertEquals("a recurring transfer tells no processing days", "Your transfer has been set up. ", text("4"));
        assertTrue(made.get("scheduled").getAsBoolean());
        assertEquals("6", made.get("transferCount").getAsString());
        assertEquals(3, made.get("daysAhead").getAsInt());
        assertEquals("1250.75", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    @Test
    public void aDateNotAfterTodayIsRefused() {
        openForm("OD");
        // Both day(-1) and day(0) keep the form from reaching the review, and only the first check
        // reads the message.
        type("6", day(-1));
        tap("bankToCardContinueBtn");
        assertTrue(text("6"), text("6").contains("Please pick a date after today."));
        assertFalse(shown("b2cReviewContinueBtn"));
        type("6", day(0));
        tap("bankToCardContinueBtn");
        assertFalse("today is refused too", shown("b2cReviewContinueBtn"));
    }
}
