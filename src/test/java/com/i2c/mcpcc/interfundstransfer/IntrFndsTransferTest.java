/*
 * Checks the inter-funds transfer form against the stub server's seeded cards and transfer log. A
 * valid transfer changes both card balances and records one transfer, and refusals change neither.
 * Tests read that state through card and transfersMade. The seed can be altered mid-test, as when
 * the balance is lowered before the amount is sent again.
 */
package com.i2c.mcpcc.interfundstransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * Inter-funds transfer (m_IntrFndsTransfer): the user's beneficiaries and their purposes come from
 * the server, which checks and prices the transfer, then debits the card and credits the
 * beneficiary's card.
 */
public class IntrFndsTransferTest extends AppTestBase {

    private static final String JOHNS_DEBIT = "100000000001";
    private static final String ANNAS_CARD = "100000000003";

    /**
     * Throws AssertionError for an unknown reference, so a wrong reference fails with a clear
     * message instead of a NullPointerException.
     */
    private JsonObject card(String cardRef) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (cardRef.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no card " + cardRef);
    }

    private int transfersMade() {
        return server.state().seed("interfundstransfer").getAsJsonObject().getAsJsonArray("transfers").size();
    }

    /** Opens the transfer and fills it for Anna Miller (her account is in euros), paid in dollars. */
    private void openAndFill(String amount) {
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        tap("beneficiarySelector");
        tap("7001");
        tap("purposeSelector");
        tap("FAM");
        tap("currencySelector");
        tap("840");
        type("amountInput", amount);
        type("commentsWdgt", "Birthday");
    }

    /**
     * Checks the dialog's text and dismisses it, leaving the form open for the next attempt.
     */
    private void assertError(String message) {
        assertEquals(message, text("genericDlgMessage"));
        tap("genericDlgBtn4");
    }

    @Test
    public void aTransferDebitsTheCardAndCreditsTheBeneficiary() {
        openAndFill("100");
        // The per-transfer limit is shown as a hint on the amount field.
        assertTrue(text("amountInput"), text("amountInput").contains("You can send up to $1000.00 in one transfer."));
        tap("btnCont");

        String summary = text("llTransferSummary");
        assertTrue(summary, summary.contains("Amount $100.00"));
        assertTrue(summary, summary.contains("Exchange rate €0.92"));
        assertTrue(summary, summary.contains("Fee $2.50"));
        // The total debit is the amount plus the fee: 100 + 2.50 = 102.50.
        assertTrue(summary, summary.contains("Total debit $102.50"));
        assertTrue(text("llTransferDetails"), text("llTransferDetails").contains("Anna Miller"));

        tap("btnCont");
        assertEquals("IFT1001", text("iftTransferVal"));
        // Balances are read from the server's seeded cards, so they show what the transfer changed
        // on the server, not what the screen displays.
        assertEquals("1148.25", card(JOHNS_DEBIT).get("availableBalance").getAsString());
        assertEquals("179.00", card(ANNAS_CARD).get("availableBalance").getAsString());
        JsonObject made = server.state().seed("interfundstransfer").getAsJsonObject().getAsJsonArray("transfers").get(0).getAsJsonObject();
        assertEquals("FAM", made.get("purposeOfPayment").getAsString());
        assertEquals("Birthday", made.get("comments").getAsString());
    }

    @Test
    public void theServerChecksTheAmountAgainstTheLimitAndTheBalance() {
        // Each refused amount is dismissed and retyped on the same form, so all three checks run
        // in one session.
        openAndFill("0");
        tap("btnCont");
        assertError("Please enter an amount greater than zero.");

        type("amountInput", "1500");
        tap("btnCont");
        assertError("The amount cannot be more than $1000.00.");

        // Lowering the seeded balance between attempts shows that the server checks the current
        // balance: 50.00 is below 100 + 2.50.
        card(JOHNS_DEBIT).addProperty("availableBalance", "50.00");
        type("amountInput", "100");
        tap("btnCont");
        assertError("The amount and the fee ($102.50) are more than the card's available balance.");

        assertTrue(shown("amountInput"));
        assertEquals("50.00", card(JOHNS_DEBIT).get("availableBalance").getAsString());
        // None of the refusals recorded a transfer or changed the balance.
        assertEquals(0, transfersMade());
    }

    @Test
    public void theListsAreTheBeneficiarysAndAPurposeIsNeeded() {
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        tap("beneficiarySelector");
        tap("7002");
        tap("purposeSelector");
        // The purpose list holds only the purposes of the chosen beneficiary.
        assertTrue(shown("RNT"));
        assertFalse(shown("FAM"));
        device.back();
        waitIdle();
        // Carlos Diaz's account is in the card's currency: the list holds that one
        tap("currencySelector");
        assertFalse(shown("978"));
        tap("840");

        type("amountInput", "20");
        type("commentsWdgt", "Rent");
        tap("btnCont");
        // With no purpose chosen, the dialog stops the transfer before anything is recorded.
        assertError("Please enter your purpose of payment.");
        assertEquals(0, transfersMade());
    }
}
