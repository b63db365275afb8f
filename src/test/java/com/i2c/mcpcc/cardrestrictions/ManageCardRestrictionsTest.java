/*
 * Edits a card's restrictions screen against the test server and checks the restriction rows it
 * stores. The rows come from the "restrictions_card" seed under John's debit card reference. Save
 * buttons and amount inputs are reached through shownWidget, because each row keeps hidden copies
 * of them. The tests cover a changed alert channel, copying another card's restrictions, and
 * amount limits with their error messages. A card with no restrictions shows its own view.
 */
package com.i2c.mcpcc.cardrestrictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

/** Card restrictions (ManageCardRestrictions): alert channels and amount limits of a card, kept by the server. */
public class ManageCardRestrictionsTest extends RestrictionsTestBase {

    /**
     * The reference of John's debit card, which keys its entry in the restrictions_card seed.
     */
    private static final String JOHNS_DEBIT = "100000000001";

    private void open() {
        signInAsJohn();
        openMenu("m_ManageCardRestrictions");
    }

    private boolean saveEnabled() {
        // Several button_save views exist, one per row, so the first visible one is the one read.
        return ((ButtonWidget) ((BaseWidgetView) device.require(shownWidget("button_save"))).getWidgetView()).isEnable();
    }

    @Test
    public void aChangedAlertChannelIsSavedOnTheServer() {
        open();
        assertEquals("ATM withdrawals", text("tv_restriction_name"));
        assertFalse("nothing changed yet", saveEnabled());

        // Changing the e-mail channel of the first restriction makes Save enabled; after saving,
        // the server holds N for that row.
        tap("email_selector");
        assertTrue(saveEnabled());
        tap(shownWidget("button_save"));

        assertEquals("Your card restrictions have been saved.", text("genericDlgMessage"));
        assertEquals("N", row(cardRestrictions(JOHNS_DEBIT), "1").get("cardNotifyViaEmail").getAsString());
        // the recipient preselected from the server's toggles went with it
        assertEquals("Y", cardRestrictions(JOHNS_DEBIT).get("enableCardholderToggle").getAsString());
    }

    @Test
    public void copyingTakesTheOtherCardsRestrictions() {
        open();
        // Copy, then picking the 0004 card, replaces this card's restrictions with that card's, so
        // row 1's maximum becomes 350.
        tap("Copy");
        pick("5500 **** **** 0004");

        assertEquals("350", row(cardRestrictions(JOHNS_DEBIT), "1").get("cardParamMaxVal").getAsString());
        assertTrue(device.screen(), device.screen().contains("$350"));
    }

    @Test
    public void anAmountWithinTheLimitIsSavedAndABadOneShowsTheMessageText() {
        open();
        // ATM withdrawals: a maximum, at most 500
        tap("btn_edit_amount");
        // 600 is over the 500 maximum of ATM withdrawals, so the save is refused and the message
        // is shown in the input itself.
        type(shownWidget("et_edit_amount_one"), "600");
        tap(shownWidget("button_save"));
        assertTrue(text(shownWidget("et_edit_amount_one")), text(shownWidget("et_edit_amount_one")).contains("The amount cannot be more than $500.00."));

        type(shownWidget("et_edit_amount_one"), "250");
        tap(shownWidget("button_save"));
        // International transactions: both; an amount of zero
        tap("btn_edit_amount#3");
        type(shownWidget("et_edit_amount_one"), "0");
        type(shownWidget("et_edit_amount_two"), "10");
        tap(shownWidget("button_save"));
        String error = text(shownWidget("et_edit_amount_one"));
        assertTrue(error, error.contains("Please enter an amount greater than zero.") && !error.contains("2628"));

        // Cancelling drops the refused edit of row 3. The final save therefore stores 250 on row 1
        // and leaves row 3's minimum at 5.
        tap(shownWidget("button_cancel"));
        tap(shownWidget("button_save"));
        assertEquals("250", row(cardRestrictions(JOHNS_DEBIT), "1").get("cardParamMaxVal").getAsString());
        assertEquals("5", row(cardRestrictions(JOHNS_DEBIT), "3").get("cardParamMinVal").getAsString());
    }

    @Test
    public void aCardWithoutRestrictionsShowsTheNoRecordsView() {
        signIn("amiller", "Secret123");
        openMenu("m_ManageCardRestrictions");
        // amiller's card has no restriction rows on the server.
        assertEquals("No restrictions are set up for this card.", text("nrf_container"));
        assertFalse(shown("rv_restrictions"));
    }
}
