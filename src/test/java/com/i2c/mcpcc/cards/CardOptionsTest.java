/*
 * Opens the options of a card summary and checks three things: the benefit details from the
 * server, the error view of a card without benefits, and a backup card's detail with its recent
 * transactions. The last test empties the server's transactions between two visits to show that
 * the first fetch is kept for the session.
 */
package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card options: benefit details, a child card's detail and its recent transactions. */
public class CardOptionsTest extends CardsTestBase {

    @Test
    public void theBenefitOptionShowsTheServersBenefitsOfTheCard() {
        openCardSummaryFromHome(0);
        tapText("Benefit details");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Child benefit"));
        assertTrue(screen, screen.contains("State Family Office"));
        assertFalse(shown("benefitDetailErrorWrapper"));
    }

    @Test
    public void aCardWithoutBenefitsShowsTheErrorView() {
        // amiller's summary card has no benefits on the server.
        signIn("amiller", "Secret123");
        tapText("Card summary");
        tapText("Benefit details");
        assertTrue(shown("benefitDetailErrorWrapper"));
        assertFalse(shown("benefitDetailRecyclerView"));
    }

    @Test
    public void aBackupCardPickedInTheOptionsShowsItsRecentTransactions() {
        openCardSummaryFromHome(0);
        tapText("Backup cards");
        // Picking the backup card 2222 opens its detail with its own transactions.
        tapText("4111 **** **** 2222");
        String screen = device.screen();
        assertTrue(screen, screen.contains("Backup card"));
        assertTrue(screen, screen.contains("Books"));
        assertTrue(screen, screen.contains("$-19.99"));
        assertFalse(shown("nrfContainer"));
    }

    @Test
    public void theFirstFetchOfRecentTransactionsIsCachedForTheSession() {
        // This test reaches the backup cards from home, without the card summary.
        signInAsJohn();
        tapText("Backup cards");
        tapText("4111 **** **** 2222");
        assertTrue(device.screen().contains("Parking"));
        // the server's statement empties; the card detail opened again shows the session's copy
        for (int i = server.state().seedArray("cards_transactions").size() - 1; i >= 0; i--) {
            server.state().seedArray("cards_transactions").remove(i);
        }
        device.back();
        waitIdle();
        tapText("Backup cards");
        tapText("4111 **** **** 2222");
        // Parking is still listed although the server now has no transactions, so this list comes
        // from the session's copy.
        assertTrue(device.screen(), device.screen().contains("Parking"));
        assertFalse(shown("nrfContainer"));
    }
}
