/*
 * Checks the cards sub menu, whose statements entry opens a coming-soon screen, and the home
 * screen of a user with no cards, which shows a message instead of the card pager.
 */
package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cards sub menu and the screens it reaches; home of a user without cards. */
public class CardMenusTest extends CardsTestBase {

    @Test
    public void theSubMenuOpensTheComingSoonScreen() {
        signInAsJohn();
        openMenu("m_CardMenus");
        assertTrue(shown("m_CardSummary"));
        tap("m_CardStatements");
        assertTrue(device.screen(), text("lblComingSoon").contains("coming soon"));
    }

    @Test
    public void aUserWithoutCardsIsToldSoAtHome() {
        signIn("lgreen", "Summer24!");
        // bioDlgBtn5 dismisses the dialog shown after this user signs in.
        tap("bioDlgBtn5");
        assertEquals(device.screen(), "No cards were found for you.", text("nrfNoCards"));
        assertFalse(shown("vpCards"));
        // Going back keeps the no-cards message and still offers no plastic card order.
        device.back();
        assertEquals(device.screen(), "No cards were found for you.", text("nrfNoCards"));
        assertFalse(shown("btnOrderPlasticCard"));
    }
}
