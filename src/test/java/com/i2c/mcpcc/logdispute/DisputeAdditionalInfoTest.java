/*
 * Files disputes through the additional-information step and inspects the record the server
 * appends. startDispute chooses a transaction, a dispute type and a note, then continues to that
 * step. The tests then set the block or reissue choice, shipping, consent and e-mail before file()
 * submits. lastDispute reads the newest entry from the server's seed, and field turns JSON nulls
 * into Java nulls. The tests cover which fields are sent as null depending on the dispute type,
 * the choice made and the consent.
 */
package com.i2c.mcpcc.logdispute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.AbstractWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

/**
 * Log dispute, additional-information step: from the dispute menu a transaction, a dispute type
 * and a note, then the block or reissue choice and the contact e-mail; filing it records the
 * dispute on the server.
 */
public class DisputeAdditionalInfoTest extends AppTestBase {

    /** Opens the dispute of a transaction of the current card as that type; the additional-info step shows. */
    private void startDispute(String transId, String type) {
        // Passes an empty note; the second test shows that an empty note reaches the server as
        // null.
        startDispute(transId, type, "");
    }

    /**
     * The order matters: each selector must be opened before its option can be tapped, and
     * Continue is pressed only after the note is typed.
     */
    private void startDispute(String transId, String type, String note) {
        openMenu("m_LogDispute");
        tap("transactionSelector");
        tap(transId);
        tap("disputeTypeSelector");
        tap(type);
        type("etAdditionalNote", note);
        tap("btnContinue");
    }

    /**
     * Presses Continue, then genericDlgBtn5 in the confirmation dialog; only after that dialog is
     * the dispute recorded.
     */
    private void file() {
        tap("btnContinue");
        tap("genericDlgBtn5");
    }

    /**
     * Assumes the dispute just filed is the last entry. On an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private JsonObject lastDispute() {
        JsonArray disputes = server.state().seed("logdispute").getAsJsonObject().getAsJsonArray("disputes");
        return disputes.get(disputes.size() - 1).getAsJsonObject();
    }

    /**
     * A JSON null becomes Java null so the asserts can compare against null. A key missing
     * altogether makes get return null, and the call then throws NullPointerException.
     */
    private static String field(JsonObject dispute, String name) {
        return dispute.get(name).isJsonNull() ? null : dispute.get(name).getAsString();
    }

    @Test
    public void aDisputeWithAReissueAndTheContactEmailIsFiled() {
        signInAsJohn();
        startDispute("D5001", "FR", "The shop says it never charged me.");
        // Choosing the yes button means reissue, which brings up the shipping method. Method "E"
        // sets the total shown to $20.0.
        tap("select_yes_btn");
        tap("llSelectedShippingMethod");
        tap("E");
        assertEquals("$20.0", text("tvTotalAmount"));
        tap("tglConsent");
        type("edtEmail", "john.smith@example.com");
        tap("btnEmailSave");
        file();
        assertTrue(text("lblDisputeCase"), text("lblDisputeCase").contains("Your case number is CS4001."));
        JsonObject dispute = lastDispute();
        assertEquals("D5001", dispute.getAsJsonArray("transIds").get(0).getAsString());
        assertEquals("FR", field(dispute, "dispTypeCode"));
        assertEquals("E", field(dispute, "shippingMethod"));
        // With a reissue chosen, isBlockCard goes out as null and shippingMethod carries "E";
        // channel "Y" follows from the consent being tapped.
        assertEquals(null, field(dispute, "isBlockCard"));
        assertEquals("Y", field(dispute, "channel"));
        assertEquals("john.smith@example.com", field(dispute, "email"));
        assertEquals("The shop says it never charged me.", field(dispute, "additionalNote"));
    }

    @Test
    public void blockIsTheChoiceShownFirstAndTheOneSent() {
        signIn("amiller", "Secret123");
        startDispute("D5101", "FR");
        // For type FR the no button is selected first, and filing without changing it sends
        // isBlockCard "Y".
        assertTrue(widget("select_no_btn").isSelected());
        assertFalse(widget("select_yes_btn").isSelected());
        file();
        JsonObject dispute = lastDispute();
        assertEquals("Y", field(dispute, "isBlockCard"));
        assertEquals(null, field(dispute, "shippingMethod"));
        // No e-mail was typed, yet amiller's address is sent, so it comes from the user's stored
        // details.
        assertEquals("anna.miller@example.com", field(dispute, "email"));
        assertEquals("no note typed, none sent", null, field(dispute, "additionalNote"));
    }

    @Test
    public void withoutConsentNoEmailIsSent() {
        signIn("amiller", "Secret123");
        startDispute("D5102", "DC");
        // Type DC shows neither block nor reissue, so both of those fields are sent as null.
        assertFalse(shown("select_no_btn"));
        assertFalse(shown("select_yes_btn"));
        // For amiller, tapping the consent toggle here turns the channel to "N" and drops the
        // e-mail.
        tap("tglConsent");
        file();
        JsonObject dispute = lastDispute();
        assertEquals("N", field(dispute, "channel"));
        assertEquals(null, field(dispute, "email"));
        assertEquals(null, field(dispute, "isBlockCard"));
        assertEquals(null, field(dispute, "shippingMethod"));
    }

    @Test
    public void theEmailIsSavedOnlyWhenItIsAnAddressAndIsNeededToContinue() {
        signInAsJohn();
        startDispute("D5002", "DC");
        // For jsmith, Continue is off until consent is given and an e-mail is saved.
        assertFalse(enabled("btnContinue"));
        tap("tglConsent");
        // "john.smith" has no domain part, so Save stays disabled.
        type("edtEmail", "john.smith");
        assertFalse(enabled("btnEmailSave"));
        type("edtEmail", "john.smith@example.com");
        assertTrue(enabled("btnEmailSave"));
        tap("btnEmailSave");
        assertTrue(enabled("btnContinue"));
    }

    private AbstractWidget widget(String id) {
        return ((BaseWidgetView) device.require(id)).getWidgetView();
    }

    /**
     * The cast holds only for ids whose widget is a ButtonWidget; any other widget throws
     * ClassCastException.
     */
    private boolean enabled(String id) {
        return ((ButtonWidget) widget(id)).isEnable();
    }
}
