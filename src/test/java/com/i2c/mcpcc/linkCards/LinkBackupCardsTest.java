/*
 * Walks a user with several cards through linking a backup card. The user picks a card, accepts
 * the terms, confirms, and answers the dialog that states the amount. The test then reads the
 * server's seeded cards to check that the link was recorded. A user with fewer than two cards gets
 * the no-records view instead of the link form.
 */
package com.i2c.mcpcc.linkCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Link a backup card: terms accepted, confirmed, and the card linked on the server; no records with fewer than two cards. */
public class LinkBackupCardsTest extends AppTestBase {

    @Test
    public void thePickedCardBecomesTheBackupOfThePrimaryOnTheServer() {
        signIn("dlopez", "Backup123!");
        openMenu("m_LnkPriCrdAsBkupCrd");
        tap("sec_card_view");
        tap("text1");
        tap("toggleTermsCondition");
        tap("btnConfirm");
        // The confirmation dialog must name the amount $450.25 before the link is accepted.
        assertTrue(text("genericDlgMessage"), text("genericDlgMessage").contains("$450.25"));
        tap("genericDlgBtn7");
        assertEquals("Backup card linked", text("tvModuleTitle"));
        // This stays null if no seeded card has reference 100000000902, and the assert below then
        // fails with a NullPointerException rather than a message.
        JsonObject backup = null;
        for (JsonElement e : server.state().seedArray("cards")) {
            if ("100000000902".equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) backup = e.getAsJsonObject();
        }
        // The picked card now points at the primary card 100000000901 as its parent.
        assertEquals("100000000901", backup.get("parentCardReferenceNo").getAsString());

        tap("6");
        assertEquals("\"Link another card\" opens the link screen", "Link a backup card", text("tvModuleTitle"));
        // Linking again must not leave the progress overlay covering the new link screen.
        assertFalse("the loading overlay is left up", shown("base_progress_overlay"));
    }

    @Test
    public void withFewerThanTwoCardsTheNoRecordsViewShows() {
        signIn("amiller", "Secret123");
        openMenu("m_LnkPriCrdAsBkupCrd");
        assertTrue(shown("nrfContainer"));
        assertFalse(shown("llLinkCardView"));
    }
}
