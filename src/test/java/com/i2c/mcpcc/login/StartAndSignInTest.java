/*
 * Covers the launch path to the public activity's sign-in screen, the country dial codes fetched
 * during start, and signing in and out. Some tests check against server data, such as the cards
 * listed and the wrong-password message. The empty user ID is caught by the field itself.
 */
package com.i2c.mcpcc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.activity.MCPPublicActivity;
import com.i2c.mobile.base.cache.CacheManager;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The start chain to the sign-in screen, signing in and out. */
public class StartAndSignInTest extends AppTestBase {

    @Test
    public void startShowsTheIntroThenTheSignInScreen() {
        // No sign-in happens here; the test reads the screen as launch leaves it.
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        // the splash screen has gone once the start chain finished
        assertFalse(shown("progressBar"));
        assertEquals("Sign in", text("btnLogin"));
        tap("btnLogin");
        assertTrue(shown("etUserId"));
        assertTrue(shown("etPassword"));
    }

    @Test
    public void theStartFetchesTheCountryDialCodes() {
        // The CacheManager singleton is filled during start with three entries, and the second has
        // dial code 44.
        List<?> codes = CacheManager.getInstance().getCountryDetails();
        assertEquals(3, codes.size());
        assertEquals("44", ((Map<?, ?>) codes.get(1)).get("dialCode"));
    }

    @Test
    public void signingInShowsTheUsersCardsFromTheServer() {
        signInAsJohn();
        // Reads the whole screen's text, so card numbers and the balance can be found without
        // knowing their widget ids.
        String cards = device.screen();
        assertTrue(cards, cards.contains("4111 **** **** 1111"));
        assertTrue(cards, cards.contains("5500 **** **** 0004"));
        assertTrue(cards, cards.contains("$1250.75"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysOnSignIn() {
        signIn("jsmith", "wrong");
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        // The message is the server's text, and the app stays in the public activity.
        assertEquals("The password you entered is incorrect.", text("genericDlgMessage"));
        assertTrue(shown("btnSignIn"));
    }

    @Test
    public void anEmptyUserIdShowsTheFieldsOwnMessage() {
        signIn("", "Passw0rd!");
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        // An empty user ID puts the message on the etUserId field.
        assertTrue(text("etUserId"), text("etUserId").contains("Please enter your user ID."));
    }

    @Test
    public void loggingOutReturnsToSignIn() {
        signInAsJohn();
        openMenu("m_Logout");
        // Opening m_Logout alone does not log the user out; btnLogout must be tapped.
        tap("btnLogout");
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        assertTrue(shown("btnSignIn"));
    }
}
