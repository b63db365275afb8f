/*
 * Signs in as John and opens Change PIN, then checks PINs against the server's security_pins
 * object, which maps each card reference number to its PIN. The usual path is current PIN,
 * Continue, new PIN with its confirmation, then the success screen. Rules on PIN length and runs
 * of digits depend on the card picked. The forgot-PIN path replaces the current PIN with a
 * date-of-birth check before the same new-PIN step.
 */
package com.i2c.mcpcc.changepin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.SeparatedInputWidget;

import org.junit.Test;

import stubs.server.Json;

/** Change PIN (current PIN, new PIN, success) and forgot PIN, on the server's PINs of John's cards. */
public class ChangePinTest extends AppTestBase {

    /**
     * Card reference numbers that key the server's security_pins seed.
     */
    private static final String DEBIT = "100000000001";
    private static final String CREDIT = "100000000002";

    /**
     * The PIN entry widget behind a field id, read for its value rather than its on-screen text.
     */
    private SeparatedInputWidget pinField(String id) {
        return (SeparatedInputWidget) ((BaseWidgetView) device.require(id)).getWidgetView();
    }

    /**
     * Reads the card's PIN straight from the server's seed, so a check sees what the server
     * stored.
     */
    private String storedPin(String card) {
        return Json.str(server.state().seed("security_pins").getAsJsonObject(), card);
    }

    private void setNewPin(String pin, String confirm) {
        type("edtNewPin", pin);
        type("edtConfirmNewPin", confirm);
        tap("btnChangePin");
    }

    private void openChangePin() {
        signInAsJohn();
        openMenu("m_ChangePin");
    }

    @Test
    public void theNewPinIsStoredForTheCard() {
        openChangePin();
        // The debit card is the one picked when the screen opens.
        assertTrue(text("cardBg"), text("cardBg").contains("4111 **** **** 1111"));
        type("edtCurrentPin", "1357");
        tap("btnContinue");
        setNewPin("2468", "2468");
        assertEquals("Your card's PIN has been changed.", text("lblChangePinSuccess"));
        assertEquals("2468", storedPin(DEBIT));
        tap("btnChangePinSuccessDone");
        assertFalse(shown("lblChangePinSuccess"));
    }

    @Test
    public void aWrongCurrentPinIsRefused() {
        openChangePin();
        type("edtCurrentPin", "1111");
        tap("btnContinue");
        assertEquals("The PIN you entered is incorrect.", text("genericDlgMessage"));
        // After a refused PIN the field is emptied for a new try.
        assertEquals("", pinField("edtCurrentPin").getText());
    }

    @Test
    public void aSequencedMismatchedOrShortNewPinIsRefused() {
        openChangePin();
        type("edtCurrentPin", "1357");
        tap("btnContinue");
        // the debit card blocks sequenced PINs, and says so
        assertTrue(shown("iwInfoBox"));
        setNewPin("4321", "4321");
        // The descending run 4321 is refused on the new PIN field.
        assertTrue(text("edtNewPin"), text("edtNewPin").contains("Your PIN may not be a run of consecutive digits."));
        setNewPin("2468", "2469");
        // A mismatch is reported on the confirmation field.
        assertTrue(text("edtConfirmNewPin"), text("edtConfirmNewPin").contains("The new PIN and its confirmation do not match."));
        setNewPin("246", "246");
        // The three-digit PIN is refused with a dialog, because the debit card takes four digits.
        assertEquals("Your PIN must have 4 digits.", text("genericDlgMessage"));
        // No attempt reached storage, so the debit card keeps 1357.
        assertEquals("1357", storedPin(DEBIT));
    }

    @Test
    public void theCardsPinLengthAndRulesFollowThePickedCard() {
        openChangePin();
        tap("cardBg");
        // Opens the card picker from the card image and picks its second row, the credit card.
        tap("text1#2");
        assertTrue(text("cardBg"), text("cardBg").contains("5500 **** **** 0004"));
        type("edtCurrentPin", "246813");
        // The field took all six digits, which shows its length follows the card picked.
        assertEquals("246813", pinField("edtCurrentPin").getText());
        tap("btnContinue");
        // the credit card has six-digit PINs and allows sequences
        assertFalse(shown("iwInfoBox"));
        setNewPin("123456", "123456");
        // The ascending run 123456 is accepted and stored for the credit card, not the debit one.
        assertEquals("123456", storedPin(CREDIT));
    }

    @Test
    public void aForgottenPinIsSetAfterTheIdentityIsVerified() {
        openChangePin();
        tap("btnForgotPin");
        // The date of birth must match the server's record before a new PIN can be set; the next
        // test types one that does not.
        type("dateOfBirth", "1985-04-12");
        tap("btnVerify");
        setNewPin("8642", "8642");
        assertEquals("Your card's PIN has been changed.", text("lblChangePinSuccess"));
        assertEquals("8642", storedPin(DEBIT));
    }

    @Test
    public void aWrongDateOfBirthDoesNotVerify() {
        openChangePin();
        tap("btnForgotPin");
        type("dateOfBirth", "1990-01-01");
        tap("btnVerify");
        assertEquals("The details you entered do not match our records.", text("genericDlgMessage"));
        assertFalse(shown("edtNewPin"));
    }
}
