/*
 * Opens the log-out menu as amiller, whose configuration triggers a rating prompt. The test checks
 * the prompt text, the server counter it updates, and what each of the two buttons does.
 */
package com.i2c.mcpcc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.activity.MCPPublicActivity;

import org.junit.Test;

/** The rating prompt that the log-out screen shows a user whose config asks for it (amiller). */
public class RatingPromptTest extends AppTestBase {

    private void openLogoutAsAnna() {
        signIn("amiller", "Secret123");
        openMenu("m_Logout");
    }

    @Test
    public void thePromptAsksForARatingAndItsSecondButtonLogsOut() {
        openLogoutAsAnna();
        assertEquals("Enjoying Cardholder?", text("genericDlgTitle"));
        assertEquals("Please take a moment to rate Cardholder in the store.", text("genericDlgMessage"));
        // Showing the prompt sets amiller's ratingResetCount on the server to 1.
        assertEquals(1, server.state().findUser("amiller").get("ratingResetCount").getAsInt());
        // genericDlgBtn5 logs out and returns to the public activity's sign-in screen.
        tap("genericDlgBtn5");
        assertEquals(MCPPublicActivity.class, device.activity().getClass());
        assertTrue(shown("btnSignIn"));
    }

    @Test
    public void rateTheAppOpensTheStoreAndKeepsTheLogOutScreen() {
        openLogoutAsAnna();
        // Drains earlier events so that only the tap's store link is checked.
        device.takeEvents();
        tap("genericDlgBtn4");
        String events = String.valueOf(device.takeEvents());
        assertTrue(events, events.contains("market://details"));
        // Rating leaves the log-out screen in place, so the user is not logged out.
        assertTrue(shown("btnLogout"));
    }
}
