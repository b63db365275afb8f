/*
 * Checks that the PIN shown after password verification comes from the server, and that a wrong
 * password, a locked PIN or a card without a PIN gives the server's dialog text and no PIN label.
 * revealWith opens the menu and verifies the password, and it needs a signed-in session first.
 */
package com.i2c.mcpcc.revealpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Reveal PIN: the password verification, then the card's PIN from the server. */
public class RevealPinTest extends AppTestBase {

    private void revealWith(String password) {
        openMenu("m_RevealPin");
        type("verifyPassword", password);
        tap("btnVerify");
    }

    @Test
    public void theVerifiedCardsPinFromTheServerIsShown() {
        signInAsJohn();
        revealWith("Passw0rd!");
        assertEquals("1357", text("lblRevealedPin"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndNoPin() {
        signInAsJohn();
        revealWith("wrong");
        assertEquals("The password you entered is incorrect.", text("genericDlgMessage"));
        assertFalse(shown("lblRevealedPin"));
    }

    @Test
    public void aLockedPinIsNotRevealed() {
        // A different seeded user whose card PIN is locked; the password given is that user's own.
        signIn("amiller", "Secret123");
        revealWith("Secret123");
        assertEquals("The PIN of this card is locked. Unlock it first.", text("genericDlgMessage"));
        assertFalse(shown("lblRevealedPin"));
    }

    @Test
    public void aCardWithNoPinOnFileGetsTheBanksMessage() {
        signInAsJohn();
        openMenu("m_RevealPin");
        // The third picker entry, a card without a PIN, is picked before verifying, so revealWith
        // cannot be used here.
        tap("cardPicker");
        tap("text1#3"); // 4111 **** **** 2222
        type("verifyPassword", "Passw0rd!");
        tap("btnVerify");
        assertEquals("This card has no PIN yet. Please set one first.", text("genericDlgMessage"));
    }
}
