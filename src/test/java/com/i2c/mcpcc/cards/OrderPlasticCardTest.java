/*
 * Signs in as John, orders the plastic card from home and confirms it, then checks the success
 * screen, the server's record of the debit card and the home screen reached again.
 */
package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ordering the plastic of a virtual card from home, and home refreshed after it. */
public class OrderPlasticCardTest extends CardsTestBase {

    @Test
    public void anOrderedPlasticCardLeavesHomeWithoutTheOrderButton() {
        signInAsJohn();
        tap("btnOrderPlasticCard");
        tap("rrfDlgBtn4");
        String success = device.screen();
        assertTrue(success, success.contains("Your plastic card has been ordered."));
        assertTrue(success, success.contains("Plastic card ordered"));
        assertEquals("John Smith", text("plasticName"));
        // The server keeps the virtual flag as a string, so "N" shows that the server took the
        // order, not only the screen.
        assertEquals("N", serverCard(DEBIT).get("isVirtualCard").getAsString());
        tap("btnGotoHome");
        assertTrue(shown("vpCards"));
        assertFalse(shown("btnOrderPlasticCard"));
    }
}
