/*
 * Opens the transaction history of the summary's chosen card and counts the list rows against the
 * server's "cards_transactions" seed. The tests grow or empty that seed before sign-in. One checks
 * that every page of transactions is listed, another that a card without transactions shows the
 * no-records message.
 */
package com.i2c.mcpcc.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Card activity (m_TransHistory): the chosen card's transactions as the server pages them, or a message. */
public class CardActivityTest extends CardsTestBase {

    private int rows() {
        // Counts the adapter's items, not the views on screen, so rows scrolled out of sight are
        // included.
        return ((RecyclerView) device.require("rvCardActivity")).getAdapter().getItemCount();
    }

    @Test
    public void cardActivityOnTheSummaryListsThatCardsTransactions() {
        openCardSummaryFromHome(0);
        tapText("Card activity");
        assertEquals("Card activity", text("tvModuleTitle"));
        assertEquals("4111 **** **** 1111", text("lblCardNo"));
        // The debit card has four seeded transactions.
        assertEquals(4, rows());
        assertEquals("Reversal", text("transactionTitle"));
        assertEquals("$-12.40", text("transactionAmount#4"));
        assertFalse(shown("nrfContainer"));
    }

    @Test
    public void moreThanAPageOfTransactionsAreAllListed() {
        JsonArray all = server.state().seedArray("cards_transactions");
        // Twelve copies of the second transaction are appended with daysAgo 20 to 31. With the
        // four seeded ones that makes 16 rows, more than one page, so all pages must be fetched.
        for (int i = 0; i < 12; i++) {
            JsonObject t = all.get(1).getAsJsonObject().deepCopy();
            t.addProperty("daysAgo", 20 + i);
            all.add(t);
        }
        openCardSummaryFromHome(0);
        tapText("Card activity");
        assertEquals(16, rows());
    }

    @Test
    public void aCardWithoutTransactionsShowsTheMessage() {
        JsonArray all = server.state().seedArray("cards_transactions");
        // The loop walks a copy, so removing from the live array does not disturb it; remove drops
        // the first element equal to t.
        for (JsonElement t : all.deepCopy()) {
            if (DEBIT.equals(t.getAsJsonObject().get("cardReferenceNo").getAsString())) all.remove(t);
        }
        openCardSummaryFromHome(0);
        tapText("Card activity");
        assertEquals(0, rows());
        assertTrue(text("nrfContainer"), text("nrfContainer").contains("no transactions"));
    }
}
