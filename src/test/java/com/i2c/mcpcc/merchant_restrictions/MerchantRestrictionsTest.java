/*
 * Switches merchant categories on a card and saves them, then checks the server's per-card
 * restriction rows. The test also checks that the bottom menu is hidden while the copy selector is
 * open, and that choosing another card shows that card's categories and amounts.
 */
package com.i2c.mcpcc.merchant_restrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.cardrestrictions.RestrictionsTestBase;

import org.junit.Test;

/** Merchant restrictions (MerchantRestrictions): a card's merchant categories switched on and off, kept by the server. */
public class MerchantRestrictionsTest extends RestrictionsTestBase {

    @Test
    public void aSwitchedRestrictionIsSavedOnTheServer() {
        signInAsJohn();
        openMenu("m_MerchantRestrictions");
        assertEquals("Gambling", text("lblRestrictionName"));
        // Save stays hidden until a toggle changes.
        assertFalse("nothing changed yet", widgetShown("saveBtn"));

        tap("tglRestrictionAllowed");
        tap("saveBtn");

        assertEquals("Your merchant restrictions have been saved.", text("genericDlgMessage"));
        // After one tap and a save, category G on card 100000000001 is stored as allowed, "Y".
        assertEquals("Y", row(merchantRestrictions("100000000001"), "G").get("restrictionAllowed").getAsString());
    }

    @Test
    public void theBottomMenuComesBackWhenTheCopySelectorCloses() {
        signInAsJohn();
        openMenu("m_MerchantRestrictions");
        tap("Copy");
        // The bottom menu is hidden while the copy selector is open; picking a card brings it back
        // along with the Copy button.
        assertFalse(shown("m_MyCards"));
        pick("5500 **** **** 0004");
        assertTrue(shown("m_MyCards"));
        assertTrue(shown("Copy"));
        openMenu("m_MyCards");
        // Opening m_MyCards from the restored menu still offers m_MerchantRestrictions.
        assertTrue(shown("m_MerchantRestrictions"));
    }

    @Test
    public void anotherCardShowsThatCardsRestrictions() {
        signInAsJohn();
        openMenu("m_MerchantRestrictions");
        tap("MerchantRestrictionsbg");
        pick("5500 **** **** 0004");

        assertEquals("Travel agencies", text("lblRestrictionName#3"));
        // $40.00 and the 3000.00 budget limit belong to the second card, so finding them shows the
        // data was switched.
        assertTrue(device.screen(), device.screen().contains("$40.00"));
        assertTrue(text("budgetLimit"), text("budgetLimit").contains("3000.00"));
    }
}
