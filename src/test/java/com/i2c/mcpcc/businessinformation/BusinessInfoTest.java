/*
 * Edits the business profile screen against the test server and checks what the server keeps for
 * each field. Values are checked twice: on screen, through the form inputs, and on the server,
 * through the stored helper. That helper walks the seeded profile groups of the "jsmith" user down
 * to a field's procFieldId. Each test opens the profile first and waits for it to load. It then
 * changes fields, saves, and either reads the success dialog and the refreshed profile or reads
 * the server's refusal.
 */
package com.i2c.mcpcc.businessinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

/** Business info (m_BusinessInfo): the profile from the server, its info and address edited there. */
public class BusinessInfoTest extends AppTestBase {

    /** The value the server keeps for a field of John's business profile. */
    private String stored(String procFieldId) {
        // Looks in every group of John's profile, then in each group's procOptFieldList, and
        // returns the fieldValue of the first field with that procFieldId.
        JsonObject profiles = server.state().seed("businessinformation").getAsJsonObject().getAsJsonObject("profiles");
        for (JsonElement g : profiles.getAsJsonArray("jsmith")) {
            for (JsonElement f : g.getAsJsonObject().getAsJsonArray("procOptFieldList")) {
                if (procFieldId.equals(f.getAsJsonObject().get("procFieldId").getAsString())) {
                    return f.getAsJsonObject().get("fieldValue").getAsString();
                }
            }
        }
        // A misspelt field id fails the test here instead of returning null.
        throw new AssertionError("no field " + procFieldId);
    }


    private void openProfile() {
        signInAsJohn();
        openMenu("m_BusinessInfo");
        // Waiting for the role view makes sure the profile has loaded before any test reads it.
        waitUntil(() -> shown("vRoleInCompany"));
    }

    /** The value shown by the input (or selector) of a form field. */
    private String value(String field) {
        // Reads the text of the input inside the field's wrapper view; a field that is not backed
        // by an AbstractInputWidget throws ClassCastException.
        return ((AbstractInputWidget) ((BaseWidgetView) device.require(field)).getWidgetView()).getText();
    }

    /** Picks the item of that key in the selector of that field. */
    private void pick(String field, String key) {
        // Tapping the field opens its selector, and the key is the id of the item to tap there.
        tap(field);
        tap(key);
    }

    @Test
    public void theProfileShowsAndEditedInfoIsSaved() {
        openProfile();
        assertEquals("Smith Trading LLC", text("lblBusinessInfoTitle"));
        assertFalse(shown("base_progress_overlay"));
        assertEquals("office@smithtrading.example.com", text("lblBusinessInfoEmail"));
        assertEquals("Role in company: Owner", text("vRoleInCompany"));
        assertEquals("12 Harbor Street, Albany, NY 12207, United States", text("lblBusinessAddress"));

        tap("editBtn");
        assertEquals("Smith Trading LLC", value("mblLegalBusinessName"));
        type("mblLegalBusinessName", "Smith & Sons Trading");
        pick("mblRoleInCompany", "DIR");
        tap("btnSave");
        // The save goes to the server, so the dialog is awaited before the stored values are read.
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("Your business information has been updated.", text("genericDlgMessage"));
        assertEquals("Smith & Sons Trading", stored("mblLegalBusinessName"));
        assertEquals("DIR", stored("mblRoleInCompany"));

        // Dismissing the dialog shows the profile again. The wait until the role reads Director
        // (the label of key DIR) keeps the checks below from seeing the old values.
        tap("genericDlgBtn4");
        waitUntil(() -> text("vRoleInCompany").equals("Role in company: Director"));
        assertEquals("Smith & Sons Trading", text("lblBusinessInfoTitle"));
        assertEquals("Role in company: Director", text("vRoleInCompany"));
    }

    @Test
    public void anEmptiedRequiredFieldCannotBeSaved() {
        openProfile();
        tap("editBtn");
        // Emptying the required legal name disables Save; any non-empty name enables it again.
        type("mblLegalBusinessName", "");
        assertFalse(saveEnabled());
        type("mblLegalBusinessName", "Smith Holdings");
        assertTrue(saveEnabled());

        // a new country empties the state until one of its states is picked
        tap("btnEditAddress");
        pick("mblCountry", "CAN");
        assertFalse(saveEnabled());
        pick("mblState", "ON");
        assertTrue(saveEnabled());
    }

    private boolean saveEnabled() {
        // Reads the enabled state of the ButtonWidget inside btnSave's wrapper.
        return ((ButtonWidget) ((BaseWidgetView) device.require("btnSave")).getWidgetView()).isEnable();
    }

    @Test
    public void theAddressMovesToAStateOfTheNewCountry() {
        openProfile();
        tap("editBtn");
        tap("btnEditAddress");
        // The address editor starts from the stored United States / New York address.
        assertEquals("United States", value("mblCountry"));
        assertEquals("New York", value("mblState"));

        pick("mblCountry", "CAN");
        pick("mblState", "ON");
        type("mblCity", "Toronto");
        type("mblZip", "M5H 2N2");
        tap("btnSave");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("CAN", stored("mblCountry"));
        assertEquals("ON", stored("mblState"));

        tap("genericDlgBtn4");
        waitUntil(() -> shown("lblBusinessAddress") && text("lblBusinessAddress").contains("Toronto"));
        // The Canadian address is laid out as city, then state code and postal code, then country.
        assertEquals("12 Harbor Street, Toronto, ON M5H 2N2, Canada", text("lblBusinessAddress"));
    }

    @Test
    public void theServerRefusesAnInvalidEmail() {
        openProfile();
        tap("editBtn");
        type("mblEmail", "office-at-smithtrading");
        tap("btnSave");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("Please enter a valid e-mail address.", text("genericDlgMessage"));
        // The refused e-mail never reaches the stored profile.
        assertEquals("office@smithtrading.example.com", stored("mblEmail"));
    }
}
