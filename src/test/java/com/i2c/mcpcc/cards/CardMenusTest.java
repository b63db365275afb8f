package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cards sub menu and the screens it reaches. */
public class CardMenusTest extends CardsTestBase {

    @Test
    public void theSubMenuOpensTheComingSoonScreen() {
        signInAsJohn();
        openMenu("m_CardMenus");
        assertTrue(shown("m_CardSummary"));
        tap("m_CardStatements");
        assertTrue(device.screen(), text("lblComingSoon").contains("coming soon"));
    }
}
