/*
 * Runs share transfers to an own card, to a friend in another currency and to an external friend,
 * an overdraft refused at the quote, and transfers repeated or edited from the history screens.
 * openTo signs in and picks a destination from the picker. continueWith enters an amount, picks
 * frequency option O and taps Continue, which fetches the quote and shows the review; a second
 * Continue then makes the transfer. serverRow finds rows in the server's seeded files, so balances
 * and transfer fields are checked in stored data.
 */
package com.i2c.mcpcc.sharefunds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.session.AppSession;

import org.junit.Test;

import stubs.server.Json;

/**
 * Share funds: card to card and to friends and family (with the server's quote and currency
 * conversion), repeated and edited from the transfer history, on the server's balances.
 */
public class ShareFundsTest extends AppTestBase {

    private static final String DEBIT = "100000000001";
    private static final String CREDIT = "100000000002";
    /** Anna's card (euro), one of John's friends and family */
    private static final String ANNA = "100000000003";

    /**
     * Returns the first row whose key field equals value, or null when no row matches.
     */
    private JsonObject serverRow(String file, String key, String value) {
        for (JsonElement e : server.state().seedArray(file)) {
            if (value.equals(Json.str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private String balance(String card) {
        return Json.str(serverRow("cards", "cardReferenceNo", card), "availableBalance");
    }

    /** From the signed-in menu to the share transfer, to the card picker's n-th entry. */
    private void openTo(int pickerEntry) {
        signInAsJohn();
        openMenu("m_ShareTransfer");
        tap("toCardPicker");
        tap("text1#" + pickerEntry);
    }

    /** The amount, now, then Continue (the server's quote, then the review). */
    private void continueWith(String amount) {
        type("edAmount", amount);
        tap("frequencySelector");
        tap("O");
        tap("btnContinue");
    }

    @Test
    public void aTransferToAnOwnCardMovesBothBalances() {
        openTo(2);
        continueWith("25");
        // 25 plus a 0.50 fee is the 25.5 debited, and 1250.75 - 25.50 = 1225.25.
        assertEquals("Total debited 25.5", text("lblTotalDebitAmount"));
        tap("btnContinue");
        assertEquals("Your transfer T5001 has been made.", text("lblC2cTransferId"));
        assertEquals("1225.25", balance(DEBIT));
        assertEquals("4704.90", balance(CREDIT));
        assertEquals("Y", Json.str(serverRow("transferhistory", "transferId", "T5001"), "ownerACHType"));
    }

    @Test
    public void anOwnCardPickedAsToDoesNotBecomeTheCurrentCardButOnePickedAsFromDoes() {
        openTo(2);
        continueWith("25");
        tap("btnContinue");
        // A destination picked in the to-picker leaves the session's selected card at the debit
        // card.
        assertEquals(DEBIT, AppSession.getInstance().getSelectedCard().getCardReferenceNo());
        tap("btnMakeAnotherTransfer");
        assertEquals("4111 **** **** 1111", text("lblCardNo"));

        tap("llCardsView");
        // Picking the second entry in the from-card view does change the session's selected card.
        tap("text1#2");
        assertEquals(CREDIT, AppSession.getInstance().getSelectedCard().getCardReferenceNo());
    }

    @Test
    public void aFriendInAnotherCurrencyGetsTheQuotedConversionAndTheFeeIsAddedToTheDebit() {
        signInAsJohn();
        openMenu("m_ManageFnF");
        // Opens the first friend and starts a transfer from it, which preselects that friend's
        // card as the destination.
        tap("llTopView#1");
        tap("btnTransfer#1");
        assertTrue(text("toCardPicker"), text("toCardPicker").contains("4000 **** **** 0002"));
        assertEquals("from the card's currency to the friend's", "1.0 840", text("tvAmountFrom"));
        assertEquals("0.92 978", text("tvAmountTo"));
        continueWith("100");
        assertEquals("Exchange rate 0.92", text("lblExchangeRate"));
        assertEquals("Fee 1.00", text("lblTransferFee"));
        // 100 plus the 1.00 fee gives 101.0 debited, and 100 at the 0.92 rate gives 92.00
        // received; 1250.75 - 101.00 = 1149.75.
        assertEquals("Total debited 101.0", text("lblTotalDebitAmount"));
        assertEquals("Amount received 92.00", text("lblTotalTransferAmount"));
        tap("btnContinue");
        assertEquals("1149.75", balance(DEBIT));
        assertEquals("179.00", balance(ANNA));
    }

    @Test
    public void anExternalFriendsTransferIsMadeWithTheTypeItWasQuotedFor() {
        openTo(6);
        // Picker entry 6 is an external friend: 50 plus the 2.50 fee leaves 1250.75 - 52.50 =
        // 1198.25.
        continueWith("50");
        assertEquals("Fee 2.50", text("lblTransferFee"));
        tap("btnContinue");
        assertTrue(shown("lblC2cTransferId"));
        assertEquals("1198.25", balance(DEBIT));
        // The stored transfer carries the external reference it was quoted with.
        assertEquals("EXT503", Json.str(serverRow("transferhistory", "transferId", "T5001"), "toReferenceId"));
    }

    @Test
    public void aTransferAboveTheAvailableBalanceIsRefusedByTheQuote() {
        openTo(2);
        // 1250.50 plus the 0.50 fee is 1251.00, more than 1250.75, so the quote is refused and no
        // review appears.
        continueWith("1250.50");
        assertEquals("The amount and the fee (1251.00) are more than the card's available balance.", text("genericDlgMessage"));
        assertFalse(shown("lblTotalDebitAmount"));
        assertEquals("1250.75", balance(DEBIT));
    }

    @Test
    public void aTransferRepeatedFromTheHistoryIsMadeAgain() {
        signInAsJohn();
        openMenu("m_TransferHistory");
        // History row 4 is repeated with its recipient and comment already filled in, so the two
        // Continues are all that is needed.
        tap("topLinear#4");
        tap("btnRepeatTransaction");
        assertTrue(text("toCardPicker"), text("toCardPicker").contains("5500 **** **** 0004"));
        tap("btnContinue");
        tap("btnContinue");
        assertEquals("Your transfer T5001 has been made.", text("lblC2cTransferId"));
        assertEquals("Lunch money", Json.str(serverRow("transferhistory", "transferId", "T5001"), "comments"));
        // The same 25.50 debit as the own-card transfer leaves 1225.25.
        assertEquals("1225.25", balance(DEBIT));
    }

    @Test
    public void aScheduledTransferEditedFromTheHistoryIsChangedOnTheServer() {
        signInAsJohn();
        openMenu("m_SchTransferHistory");
        // The first Edit in the scheduled history opens the transfer form for T2003, and the new
        // amount of 40 replaces the stored one.
        tap("btnEditTransfer");
        type("edAmount", "40");
        tap("btnContinue");
        tap("btnContinue");
        JsonObject t = serverRow("transferhistory", "transferId", "T2003");
        assertEquals("40.00", Json.str(t, "amount"));
        // The transfer stays scheduled with status S, so no money moves and the balance stays at
        // 1250.75.
        assertEquals("S", Json.str(t, "status"));
        assertEquals("1250.75", balance(DEBIT));
    }
}
