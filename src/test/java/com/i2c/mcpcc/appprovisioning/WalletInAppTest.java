/*
 * Exercises the wallet screen for two seeded users. The first user is not offered the phone wallet
 * and adds a card to Google Pay after a one-time code. The second user's session shows the phone
 * wallet and hides Google Pay. Results are checked on screen through dialogs, and for Google Pay
 * also in the server's wallet_tokens list. The server starts with fresh data in each test, so that
 * list holds only what the test added.
 */
package com.i2c.mcpcc.appprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Wallets: a card pushed to Google Pay after its one-time code, and removed; the phone
 * (NFC) wallet of a session that enables it: enrol, status change with its confirmation, delete.
 */
public class WalletInAppTest extends AppTestBase {

    /** John's wallets; the phone's Google Pay (each test's is new) asks to create its wallet first, and John agrees. */
    private void openJohnsWallets() {
        signInAsJohn();
        openMenu("m_WalletInApp");
        // Each test's new phone asks to create the wallet, and the system dialog's first button
        // accepts.
        assertEquals("Create a Google Pay wallet on this device?", text("message"));
        tap("button1");
    }

    /** Rina's wallets: her session enables the phone wallet; Google Pay is not offered to her. */
    private void openRinasWallets() {
        signIn("rkhan", "Tap2Pay!");
        openMenu("m_WalletInApp");
    }

    /** From the list: Google Pay for the first card, its code sent by SMS. */
    private void askCodeForFirstCard() {
        tap("btnAddGooglePay");
        tap("btnOtpSms");
    }

    private JsonArray serverTokens() {
        return server.state().seedArray("wallet_tokens");
    }

    @Test
    public void aCardGoesToGooglePayAfterItsCodeAndIsRemovedAgain() {
        openJohnsWallets();
        assertFalse(shown("btnAddNfcWallet"));
        askCodeForFirstCard();
        // The hint shows the masked phone number and email address the code went to.
        assertEquals("Enter the code we sent to ******0101 or j****@example.com.", text("lblOtpInfo"));
        // The full six-digit code that the verification accepts for this user.
        type("etOtpCode", "246810");
        tap("btnOtpVerify");
        assertEquals("Add John Smith (\u2022\u2022\u2022\u2022 1111) to Google Pay?", text("message"));
        tap("button1");
        assertEquals("Your card was added to Google Pay.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        assertEquals(1, serverTokens().size());
        JsonObject token = serverTokens().get(0).getAsJsonObject();
        assertEquals("100000000001", token.get("cardReferenceNo").getAsString());
        // The token is bound to the phone's ANDROID_ID, read through the same application the app
        // runs in.
        String phone = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(phone, token.get("boundDeviceIdx").getAsString());
        assertEquals("Remove from Google Pay", text("btnRemoveGooglePay"));

        tap("btnRemoveGooglePay");
        assertEquals("Remove the card \u2022\u2022\u2022\u2022 1111 from Google Pay?", text("message"));
        tap("button1");
        assertFalse(shown("btnRemoveGooglePay"));
        // After removal, an add button shows again, here under the tag with suffix #3.
        assertTrue(shown("btnAddGooglePay#3"));
    }

    @Test
    public void theCardGoesNowhereWithoutItsWholeAndRightCode() {
        openJohnsWallets();
        askCodeForFirstCard();
        // A four-digit code gets the whole-code message and a full wrong code gets the
        // incorrect-code message. Neither leaves a token on the server.
        type("etOtpCode", "2468");
        tap("btnOtpVerify");
        assertEquals("Please enter the whole verification code.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        type("etOtpCode", "111111");
        tap("btnOtpVerify");
        assertEquals("The verification code you entered is incorrect.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertTrue(shown("btnOtpVerify"));
        assertEquals(0, serverTokens().size());
    }

    @Test
    public void aCardIsEnrolledInThePhoneWalletSuspendedOnConfirmationAndDeleted() {
        openRinasWallets();
        assertFalse(shown("btnAddGooglePay"));
        tap("btnAddNfcWallet");
        tap("btnAcceptTerms");
        assertEquals("Your card was added to the phone wallet.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals("ACTIVE", text("lblNfcStatus"));

        // Picking SUSPENDED opens a confirmation. Its first button leaves the status ACTIVE, and
        // only the second applies the suspension.
        tap("btnNfcStatus");
        tap("SUSPENDED");
        assertEquals("Suspend this card in the phone wallet? It cannot pay until you make it active again.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals("ACTIVE", text("lblNfcStatus"));
        tap("btnNfcStatus");
        tap("SUSPENDED");
        tap("genericDlgBtn5");
        assertEquals("Your card is suspended in the phone wallet.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals("SUSPENDED", text("lblNfcStatus"));
        // A suspended card no longer offers the pay button.
        assertFalse(shown("btnPayNfc"));

        tap("btnRemoveNfcWallet");
        assertEquals("Your card was removed from the phone wallet.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertFalse(shown("lblNfcStatus"));
        assertTrue(shown("btnAddNfcWallet#2"));
    }

    @Test
    public void noCardIsEnrolledForABlockedCardDeclinedTermsOrAnUnlockedPhone() {
        openRinasWallets();
        // The card under the tag with suffix #2 is not active, so enrolment stops with the
        // not-active message.
        tap("btnAddNfcWallet#2");
        assertEquals("This card cannot be added to a wallet while it is not active.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        tap("btnAddNfcWallet");
        tap("btnDeclineTerms");
        assertEquals("The card was not added: the wallet's terms were declined.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        // Marking the keyguard as not secure makes the device unsuitable, so the third attempt is
        // refused.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        tap("btnAddNfcWallet");
        assertTrue(text("genericDlgMessage").startsWith("Device is not suitable for this application"));
        tap("genericDlgBtn4");
        // None of the three attempts leaves an enrolled card.
        assertFalse(shown("lblNfcStatus"));
        assertTrue(shown("btnAddNfcWallet#2"));
    }
}
