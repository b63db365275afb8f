/*
 * Pays supplementary cards from the payment screen. Each row is opened and given an amount option,
 * the bank tagged 7001 and tomorrow's date; the payment is then reviewed, the terms are ticked and
 * it is confirmed. Results are read back from the server's card record, whose
 * supplementeryCardsList holds one statement per supplementary card reference.
 */
package com.i2c.mcpcc.additionalcardpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.cards.CardsTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Paying the supplementary cards of the credit card from a bank account: rows, review, the server's balances. */
public class AdditionalCardPaymentTest extends CardsTestBase {
    /**
     * Reference numbers of two supplementary cards, as they appear in the server's card list.
     */
    private static final String MARY = "100000000021";
    private static final String LUCY = "100000000023";

    /** From the home screen's credit card: its summary, the payment page's Pay. */
    private void openPayment() {
        openCardSummaryFromHome(1);
        tap("makePaymentArrow");
    }

    /** Opens the row's payment fields, fills them (the amount option's key, the first bank, tomorrow) and saves. */
    private void fillRow(String row, String amountKey, String otherAmount) {
        // The row is opened and given an amount option, a source and a date, then saved. amountKey
        // is the option's tag, and otherAmount is typed only when given, as it is with F.
        tap(row);
        tap("pmtAmountSelector");
        tap(amountKey);
        if (otherAmount != null) type("inputPmtAmount", otherAmount);
        tap("payFromSelector");
        tap("7001");
        // One day ahead, typed in the pattern MMM d, yyyy with US English month names, which is
        // what the date field takes.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        type("pmtDateSelector", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(tomorrow.getTime()));
        tap("saveBtn");
    }

    /**
     * Searches the list by reference number. An unknown reference fails the test instead of
     * returning null.
     */
    private JsonObject statementOf(String ref) {
        for (JsonElement e : serverCard(CREDIT).getAsJsonArray("supplementeryCardsList")) {
            if (ref.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) return e.getAsJsonObject().getAsJsonObject("creditCardStatementVo");
        }
        throw new AssertionError("no supplementary card " + ref);
    }

    @Test
    public void payingTheCurrentBalanceOfASupplementaryCardClearsItOnTheServer() {
        openPayment();
        fillRow("addCardSelectionContainer", "C", null);
        // The first Continue leads to the review, and the second submits only after the terms
        // toggle is tapped.
        tap("addCardPmtContBtn");
        assertEquals("Mary Smith", text("lblName"));
        assertEquals("$120.50", text("lblAmount"));
        tap("tcToggleBtn");
        tap("addCardPmtContBtn");
        assertTrue(shown("lblAddCardPmtSuccess"));
        // Paying the whole current balance leaves 0.00 owed and the full 1000.00 limit available.
        assertEquals("0.00", statementOf(MARY).get("outStandingLedgerBalance").getAsString());
        assertEquals("1000.00", statementOf(MARY).get("availableCreditLimit").getAsString());
        tap("4");
        assertTrue(shown("crBalance"));
    }

    @Test
    public void fromTheMenuTheCardPickedInThePickerHasItsSupplementaryCardsPaid() {
        signInAsJohn();
        openMenu("m_CrMakePayment");
        // Coming from the menu, no rows show until a card is picked in the picker.
        assertFalse(shown("addCardSelectionContainer"));
        tap("cardBg");
        tapText("5500 **** **** 0004");
        assertEquals("5500 **** **** 0004", text("lblCardNo"));
        fillRow("addCardSelectionContainer", "C", null);
        // The row tagged with suffix #3 uses option F with a typed amount of 25 instead of a
        // current balance.
        fillRow("addCardSelectionContainer#3", "F", "25");
        tap("addCardPmtContBtn");
        tap("tcToggleBtn");
        tap("addCardPmtContBtn");
        assertTrue(shown("lblAddCardPmtSuccess"));
        assertEquals("0.00", statementOf(MARY).get("outStandingLedgerBalance").getAsString());
        assertEquals("35.00", statementOf(LUCY).get("outStandingLedgerBalance").getAsString());
    }

    @Test
    public void aCardWithoutBalanceAndAnAmountAboveTheBalanceAreRefused() {
        openPayment();
        // Peter's card owes nothing: its current balance may not be paid
        fillRow("addCardSelectionContainer#2", "C", null);
        assertTrue(text("genericDlgMessage").contains("no balance to pay"));
        tap("genericDlgBtn4");
        // Mary's card owes 120.50: the server refuses 500
        fillRow("addCardSelectionContainer", "F", "500");
        tap("addCardPmtContBtn");
        tap("tcToggleBtn");
        tap("addCardPmtContBtn");
        assertTrue(text("genericDlgMessage").contains("at most its balance"));
        // The refused amount leaves the balance unchanged at 120.50.
        assertEquals("120.50", statementOf(MARY).get("outStandingLedgerBalance").getAsString());
        assertFalse(shown("lblAddCardPmtSuccess"));
    }
}
