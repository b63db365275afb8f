/*
 * Walks the card enrolment that starts before sign-in, against the test server. The SSN last four
 * chosen in startEnrollment decides the path: 6789 passes the identity check and reaches the
 * deposit screen, while 1111 shows the failure screen. The deposit is stored on the server when
 * the user continues. A payment by card or through a bank account linked via Plaid then makes the
 * secured card. The tests read the newest enrolment and the newest card as the last entries of
 * their seed arrays. Refusals and both ways of leaving the enrolment are covered too.
 */
package com.i2c.mcpcc.cardenrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * Card enrolment before sign-in: the identity check decides the next screen, the security deposit is
 * kept by the server and paid by card, which makes the secured card; or the enrolment is left.
 */
public class CardEnrollmentTest extends AppTestBase {

    /**
     * btnLogin is tapped only when it is shown, so the helper works both from the first screen and
     * from the sign-in screen a test returns to. The date of birth is fixed, so only the SSN
     * digits vary.
     */
    private void startEnrollment(String ssnLast4) {
        if (shown("btnLogin")) tap("btnLogin");
        tap("btnCardEnrollment");
        type("ssnLast4", ssnLast4);
        type("dateOfBirth", "07/21/1990");
        tap("btnVerify");
    }

    /**
     * The newest enrolment is the last one in the seed array.
     */
    private JsonObject enrollment() {
        JsonArray enrollments = server.state().seedArray("cardenrollment_enrollments");
        return enrollments.get(enrollments.size() - 1).getAsJsonObject();
    }

    @Test
    public void theDepositIsKeptAndPaidByCardAndTheServerMakesTheSecuredCard() {
        startEnrollment("6789");
        assertEquals("Security deposit", text("tvModuleTitle"));
        type("mblDepositAmount", "500");
        tap("btnContinue");
        // The server keeps the deposit as 500.00 as soon as Continue is tapped, before any
        // payment.
        assertEquals("500.00", enrollment().get("deposit").getAsString());
        assertEquals("Your security deposit of 500 USD is due.", text("lblDepositDue"));
        tap("btnPayDeposit");
        assertEquals("Pay from a bank account", text("btnPaymentFromBank"));
        tap("btnPaymentFromDebit");
        type("payCardNo", "4111111111111111");
        type("payCardExpiry", "12/30");
        type("payCardCvv", "123");
        tap("btnVerify");

        JsonArray cards = server.state().seedArray("cards");
        // The secured card is appended, so it is the last card in the seed.
        JsonObject made = cards.get(cards.size() - 1).getAsJsonObject();
        assertEquals("Maria Jones", made.get("cardHolderName").getAsString());
        assertEquals("500.00", made.get("creditLimit").getAsString());
        assertEquals("card ending 1111", enrollment().get("paidWith").getAsString());
        // The card view shows the masked number and the holder on two lines.
        assertEquals(made.get("maskedCardNo").getAsString() + "\nMaria Jones", text("card_view"));
        tap("btnDone");
        assertTrue(shown("btnSignIn"));
    }

    @Test
    public void theDepositAndItsFeesArePaidFromTheBankLinkedThroughPlaid() {
        startEnrollment("6789");
        type("mblDepositAmount", "500");
        tap("btnContinue");
        tap("btnPayDeposit");
        tap("btnPaymentFromBank");
        tap("plaidSaving");
        // The service fee is what remains of the total: 504.25 − 500 − 1.00 − 0.75 = 2.50 USD.
        assertEquals("Your security deposit of 500 USD and the fees of paying from a bank (bank 1.00 USD, card 0.75 USD"
                + " and the service fee) come to 504.25 USD, taken from the account you pick.", text("lblPlaidFee"));
        // Picking the linked account PLAID1 pays and completes the enrolment.
        tap("PLAID1");

        assertEquals("504.25", enrollment().get("amountTaken").getAsString());
        assertEquals("bank account ending 1111", enrollment().get("paidWith").getAsString());
        JsonArray cards = server.state().seedArray("cards");
        JsonObject made = cards.get(cards.size() - 1).getAsJsonObject();
        assertEquals("500.00", made.get("creditLimit").getAsString());
        assertEquals(made.get("maskedCardNo").getAsString() + "\nMaria Jones", text("card_view"));
    }

    @Test
    public void aWrongDepositAndADeclinedCardAreRefused() {
        // Setting secureCardPaymntMthds to C leaves only card payment, which is why the bank
        // button shows no text further down.
        server.state().seed("cardenrollment").getAsJsonObject().addProperty("secureCardPaymntMthds", "C");
        // The card count is taken before the enrolment to prove that the declined card creates no
        // card.
        int cards = server.state().seedArray("cards").size();
        startEnrollment("6789");
        type("mblDepositAmount", "50");
        tap("btnContinue");
        // A deposit of 50 is below the $200.00 minimum.
        assertEquals("The security deposit must be between $200.00 and $5000.00.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        // A refused deposit is not stored on the enrolment.
        assertFalse(enrollment().has("deposit"));

        type("mblDepositAmount", "250");
        tap("btnContinue");
        tap("btnPayDeposit");
        assertEquals("", text("btnPaymentFromBank"));
        tap("btnPaymentFromDebit");
        // This number differs from the accepted one only in its last digit, and the server
        // declines it.
        type("payCardNo", "4111111111111112");
        type("payCardExpiry", "12/30");
        type("payCardCvv", "123");
        tap("btnVerify");
        assertEquals("The card was declined. Please check its details.", text("genericDlgMessage"));
        assertEquals(cards, server.state().seedArray("cards").size());
    }

    @Test
    public void aFailedIdentityCheckShowsItsScreenAndTheEnrolmentCanBeLeft() {
        startEnrollment("1111");
        assertEquals("We could not verify your identity, so your enrolment cannot go on. Please call us.", text("lblKbaFailure"));
        // The view named 5 leaves the failure screen for the sign-in screen.
        tap("5");
        assertTrue(shown("btnSignIn"));

        startEnrollment("6789");
        tap("btnCancel");
        assertEquals("Cancel your card enrolment?", text("genericDlgMessage"));
        // genericDlgBtn5 keeps the enrolment going, while genericDlgBtn4 confirms the cancel
        // further down.
        tap("genericDlgBtn5");
        assertEquals("Security deposit", text("tvModuleTitle"));
        tap("btnCancel");
        tap("genericDlgBtn4");
        assertTrue(shown("btnSignIn"));
    }
}
