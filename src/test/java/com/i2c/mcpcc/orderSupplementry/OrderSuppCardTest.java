/*
 * Orders supplementary cards and checks both the server's new card record and the primary card's
 * balance after the shipping fee is paid. enterHolder covers the menu through the holder's name.
 * The tests then fill or copy the shipping address, and chooseShippingMethod picks a row. Continue
 * leads to the review and btnSubmit files the order. lastCard reads the appended card and card
 * reads a card by reference. Refusals for a missing state or a fee above the balance add no card.
 */
package com.i2c.mcpcc.orderSupplementry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * Order a supplementary card: the fields of the server's screens, the shipping address entered or
 * the primary card's, the shipping method; the card ordered on the server.
 */
public class OrderSuppCardTest extends AppTestBase {

    /**
     * Returns null for an unknown reference, so a caller that chains get then throws
     * NullPointerException.
     */
    private JsonObject card(String ref) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (ref.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Assumes the order just submitted is the last seeded card.
     */
    private JsonObject lastCard() {
        JsonArray cards = server.state().seedArray("cards");
        return cards.get(cards.size() - 1).getAsJsonObject();
    }

    /** From the menu to the shipping address screen: a supplementary card of the program for Jane Smith. */
    private void enterHolder(String program) {
        openMenu("m_OrderSuppCard");
        // linkTypeS is the choice later stored as cardLinkType "S".
        tap("linkTypeS");
        tap("mblCardProgram");
        tap(program);
        type("mblFirstName", "Jane");
        type("mblLastName", "Smith");
        tap("btnContinue");
    }

    /**
     * Rows are addressed as "cvContainerWidget#" plus the row number. Row 2 is Express courier at
     * $95.00, stored as SM2; row 1 costs 5.00.
     */
    private void chooseShippingMethod(int row) {
        tap("btn_shipping_method");
        tap("cvContainerWidget#" + row);
        tap("btnContinue");
    }

    @Test
    public void theCardIsOrderedToTheAddressEnteredAndTheFeePaidOnTheServer() {
        signInAsJohn();
        enterHolder("P100");
        assertEquals("Shipping address", text("tvModuleTitle"));
        chooseShippingMethod(2);
        assertEquals("Express courier\n2 business days\n$95.00", text("llSelectedShippingMethod"));
        type("mblShipAddressLine1", "5 Oak Road");
        type("mblShipCity", "Fresno");
        tap("mblCountry");
        tap("US");
        tap("mblShipState");
        tap("CA");
        type("mblShipZip", "93650");
        tap("btnContinue");
        String review = text("llReviewDetails");
        // The review shows the program's name and the state's full name, not its code.
        assertTrue(review, review.contains("Program: Everyday supplementary") && review.contains("State: California"));
        tap("btnSubmit");

        JsonObject ordered = lastCard();
        assertEquals("Your new card " + ordered.get("maskedCardNo").getAsString() + " is on its way. Activate it when it arrives.",
                text("lblSuccessMessage"));
        // The new card's parent is the signed-in user's card 100000000001.
        assertEquals("100000000001", ordered.get("parentCardReferenceNo").getAsString());
        assertEquals("S", ordered.get("cardLinkType").getAsString());
        assertEquals("Jane Smith", ordered.get("cardHolderName").getAsString());
        assertEquals("SM2", ordered.get("shippingMethod").getAsString());
        JsonObject address = ordered.getAsJsonObject("shippingAddress");
        assertEquals("5 Oak Road|Fresno|CA|US|93650", address.get("address1").getAsString() + "|" + address.get("city").getAsString() + "|"
                + address.get("state").getAsString() + "|" + address.get("country").getAsString() + "|" + address.get("zipCode").getAsString());
        // The fee comes off that card: 1250.75 - 95.00 = 1155.75.
        assertEquals("1155.75", card("100000000001").get("availableBalance").getAsString());
    }

    @Test
    public void shippingToTheCardsAddressIsAskedAndTheServerShipsThere() {
        signInAsJohn();
        enterHolder("P100");
        tap("mblAddressSameAsPrimary");
        assertEquals("Ship the new card to the address of your card?", text("genericDlgMessage"));
        tap("genericDlgBtn5");
        // genericDlgBtn5 declines the copy, and once the field's label is removed the field is
        // empty.
        assertEquals("", text("mblShipAddressLine1").replace("Address line 1", "").trim());

        tap("mblAddressSameAsPrimary");
        // Accepting with genericDlgBtn4 fills the fields from the card's address in Albany, New
        // York.
        tap("genericDlgBtn4");
        assertTrue(text("mblShipAddressLine1"), text("mblShipAddressLine1").contains("12 Main Street"));
        assertTrue(text("mblShipCity"), text("mblShipCity").contains("Albany"));
        assertTrue(text("mblShipState"), text("mblShipState").contains("New York"));
        chooseShippingMethod(1);
        tap("btnContinue");
        tap("btnSubmit");

        JsonObject address = lastCard().getAsJsonObject("shippingAddress");
        assertEquals("12 Main Street", address.get("address1").getAsString());
        assertEquals("12207", address.get("zipCode").getAsString());
        // Row 1's fee: 1250.75 - 1245.75 = 5.00.
        assertEquals("1245.75", card("100000000001").get("availableBalance").getAsString());
    }

    @Test
    public void aProgramThatAsksForIdentificationShowsItsStepWithTheProgramsTypes() {
        signInAsJohn();
        enterHolder("P300");
        assertEquals("Identification", text("tvModuleTitle"));
        tap("mblIdentificationType");
        // P300 offers only its own identification types: DL and SSN, but not FI.
        assertTrue(shown("DL") && shown("SSN"));
        assertFalse(shown("FI"));
    }

    @Test
    public void aMissingStateAndAFeeAboveTheBalanceAreRefused() {
        signIn("amiller", "Secret123");
        // The card count is taken before ordering, so the refusals can be shown to add nothing.
        int cards = server.state().seedArray("cards").size();
        enterHolder("P100");
        type("mblShipAddressLine1", "5 Oak Road");
        type("mblShipCity", "Fresno");
        type("mblShipZip", "93650");
        tap("mblCountry");
        tap("US");
        chooseShippingMethod(2);
        tap("btnContinue");
        tap("btnSubmit");
        // The missing state is refused only when submitted, not on the address screen.
        assertEquals("Please choose the state of the shipping address.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        tap("btnCancel");
        // btnCancel returns to the address screen with the typed values kept.
        assertTrue(text("mblShipAddressLine1"), text("mblShipAddressLine1").contains("5 Oak Road"));
        tap("mblShipState");
        tap("NY");
        tap("btnContinue");
        tap("btnSubmit");
        // The €95.00 fee exceeds amiller's balance of 87.00, so the order is refused and both the
        // count and the balance stay unchanged.
        assertEquals("Your balance does not cover the shipping fee of €95.00.", text("genericDlgMessage"));
        assertEquals(cards, server.state().seedArray("cards").size());
        assertEquals("87.00", card("100000000003").get("availableBalance").getAsString());
    }
}
