/*
 * Checks the income screen against the seeded income record. The read-only view shows labels with
 * the stored values, and the edit form saves changes back to the server. Invalid or cancelled
 * edits leave the stored value as it was. The stored helper reads the server's copy and value
 * reads the form's copy, so each assertion shows which side it checks.
 */
package com.i2c.mcpcc.incomeinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

/** Income info (m_IncomeInfo): the income fields from the server, edited and saved there. */
public class IncomeInfoTest extends AppTestBase {

    /** The value the server keeps for one of John's income fields. */
    private String stored(String procFieldId) {
        // Only the first group in the user's list is searched; a field in a later group fails with
        // an AssertionError.
        JsonElement groups = server.state().seed("incomeinfo").getAsJsonObject().getAsJsonObject("incomeInfo").get("jsmith");
        for (JsonElement f : groups.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("procOptFieldList")) {
            if (procFieldId.equals(f.getAsJsonObject().get("procFieldId").getAsString())) {
                return f.getAsJsonObject().get("fieldValue").getAsString();
            }
        }
        throw new AssertionError("no field " + procFieldId);
    }


    private String value(String field) {
        // Reads the value held by the input widget behind the view found by id.
        return ((AbstractInputWidget) ((BaseWidgetView) device.require(field)).getWidgetView()).getText();
    }

    private void openIncomeInfo() {
        signInAsJohn();
        openMenu("m_IncomeInfo");
        // The fields arrive after a server call, so the test waits for the occupation view before
        // reading anything.
        waitUntil(() -> shown("vOccupation"));
    }

    @Test
    public void theIncomeInfoShowsAndAnEditIsSaved() {
        openIncomeInfo();
        assertEquals("Occupation: Engineering", text("vOccupation"));
        // The progress overlay is gone once the values show, so loading has finished.
        assertFalse(shown("base_progress_overlay"));
        assertEquals("Employment status: Employed", text("vEmploymentStatus"));
        assertEquals("Annual income: 85000", text("vAnnualIncome"));

        tap("editIncomeBtn");
        assertEquals("Engineering", value("mblOccupation"));
        assertEquals("85000", value("mblAnnualIncome"));
        tap("mblOccupation");
        // EDU is the code the server stores; the view later shows its label, Education.
        tap("EDU");
        type("mblAnnualIncome", "91000");
        tap("incomeInfoSaveBtn");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("Your income information has been updated.", text("genericDlgMessage"));
        assertEquals("EDU", stored("mblOccupation"));
        assertEquals("91000", stored("mblAnnualIncome"));

        tap("genericDlgBtn4");
        // Dismissing the dialog reloads the view; waiting for the new label keeps the test from
        // reading the old one.
        waitUntil(() -> shown("vOccupation") && text("vOccupation").equals("Occupation: Education"));
        assertEquals("Occupation: Education", text("vOccupation"));
        assertEquals("Annual income: 91000", text("vAnnualIncome"));
    }

    @Test
    public void anEmptyIncomeOrOneThatIsNoAmountIsRefusedAndCancelKeepsTheInfo() {
        openIncomeInfo();
        tap("editIncomeBtn");
        type("mblAnnualIncome", "");
        // An empty income disables Save, so that value can never be submitted.
        assertFalse(((ButtonWidget) ((BaseWidgetView) device.require("incomeInfoSaveBtn")).getWidgetView()).isEnable());
        // Text that is not an amount leaves Save enabled but is refused with a dialog, and the
        // stored value stays 85000.
        type("mblAnnualIncome", "a lot");
        tap("incomeInfoSaveBtn");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("Please enter your annual income as an amount, e.g. 52000.", text("genericDlgMessage"));
        assertEquals("85000", stored("mblAnnualIncome"));
        tap("genericDlgBtn4");

        // Cancel leaves the form without saving, and the view shows the stored amount again.
        tap("incomeInfoCancelBtn");
        waitUntil(() -> shown("vAnnualIncome"));
        assertEquals("Annual income: 85000", text("vAnnualIncome"));
    }
}
