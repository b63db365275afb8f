/*
 * Drives the card reissue flow through the app against the test server, then checks both the
 * screens and what the server now holds. The card helper reads a card from the server's "cards"
 * seed by serial number, so the assertions check stored state, not only the screen. The first test
 * runs the reissue to success. The second picks a shipping method whose fee exceeds the user's
 * balance and expects a refusal.
 */
package com.i2c.mcpcc.block_reissue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Reissue card: the confirmation with the server's card design and fee, then the reissue on the server. */
public class ReissueCardTest extends AppTestBase {

    /**
     * Returns the first seeded card whose cardSerialNo equals serialNo, skipping entries without
     * that field; null comes back when nothing matches, so a chained get then throws
     * NullPointerException.
     */
    private JsonObject card(String serialNo) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (e.getAsJsonObject().has("cardSerialNo") && serialNo.equals(e.getAsJsonObject().get("cardSerialNo").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void theConfirmationShowsTheDesignAndFeeAndTheServerReissuesTheCard() {
        signInAsJohn();
        openMenu("m_ReissueCard");
        tap("btnContinue");
        String confirmation = device.screen();
        assertTrue(confirmation, confirmation.contains("Card design: Classic blue"));
        assertTrue(confirmation, confirmation.contains("Shipping: Standard mail"));
        assertTrue(confirmation, confirmation.contains("Fee: $5.00"));
        tap("btnSubmit");
        assertEquals("Card reissued", text("tvModuleTitle"));
        // After the submit, the server has moved card 5001 to status R.
        assertEquals("R", card("5001").get("statusCode").getAsString());
        JsonArray cards = server.state().seedArray("cards");
        // The reissued card is appended, so it is read as the last element of the seed array; its
        // balance is the one the screen reports in lblNewCard.
        assertEquals("1245.75", cards.get(cards.size() - 1).getAsJsonObject().get("availableBalance").getAsString());
        assertTrue(text("lblNewCard"), text("lblNewCard").contains("balance 1245.75"));
    }

    @Test
    public void aFeeAboveTheBalanceIsRefused() {
        signIn("amiller", "Secret123");
        openMenu("m_ReissueCard");
        // Picking shipping method S2 makes the fee €95.00, which this user's balance does not
        // cover.
        tap("selShippingMethod");
        tap("S2");
        tap("btnContinue");
        tap("btnSubmit");
        assertEquals("Your balance does not cover the reissue fee of €95.00.", text("genericDlgMessage"));
        // The refused reissue leaves card 5003 at status B.
        assertEquals("B", card("5003").get("statusCode").getAsString());
    }
}
