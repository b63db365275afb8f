/*
 * Drives beneficiary editing and registration through the UI and checks the server's seeded
 * beneficiary map, keyed by user ID, after each step. The transfer helper fills the form and
 * presses Continue twice. A refusal therefore shows as a dialog whose dismissal leads into the
 * edit screens, and a success shows the reference IFT1001. Tests that change seed data, such as
 * removing a field, do so before sign-in so the app loads the changed record.
 */
package com.i2c.mcpcc.iftmanagebnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * The beneficiaries of inter-funds transfers (m_IftMngBeneficiary). Editing one from the transfer
 * review: the server refuses a transfer to a beneficiary whose details lack a field (A3); the user
 * edits the details on the personal and account screens, the server keeps them, and the next
 * transfer goes through. A new one is added in a country the server takes, gets that country's
 * currency and purposes of payment, is listed and can be sent money; a listed one opens its
 * details to edit.
 */
public class IftBeneficiaryEditTest extends AppTestBase {

    private JsonObject beneficiary(String recipientSrNo) {
        // Searches only the user's own array; an unknown serial number fails the test with an
        // AssertionError instead of returning null.
        for (JsonElement e : server.state().seed("interfundstransfer_beneficiaries").getAsJsonObject().getAsJsonArray("jsmith")) {
            if (recipientSrNo.equals(e.getAsJsonObject().get("recipientSrNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no beneficiary " + recipientSrNo);
    }

    /** Sends a transfer of 20 in the card's currency to the beneficiary from the review. */
    private void transfer(String recipientSrNo, String purpose) {
        // Each selector option is tapped by its code: the beneficiary's serial number, the purpose
        // code, then the currency code.
        tap("beneficiarySelector");
        tap(recipientSrNo);
        tap("purposeSelector");
        tap(purpose);
        tap("currencySelector");
        tap("840");
        type("amountInput", "20");
        type("commentsWdgt", "Rent");
        // The first Continue moves to the review and the second sends the transfer from it.
        tap("btnCont");
        tap("btnCont");
    }

    @Test
    public void anEditedBeneficiaryKeepsItsDetailsForTheNextTransfer() {
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        transfer("7002", "RNT");
        // The server refuses the transfer to the incomplete beneficiary, and dismissing the dialog
        // opens the edit screens instead of the form.
        assertEquals("The beneficiary's details are incomplete. Please update them and send the transfer again.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        assertEquals("Beneficiary's details", text("tvModuleTitle"));
        // A field's text holds its label before the value, so endsWith checks the prefilled value.
        assertTrue(text("givenName"), text("givenName").endsWith("Carlos"));
        type("familyName", "Diaz Lopez");
        tap("btnContinue");

        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        assertTrue("the missing field shows at once", text("routingNo").endsWith("Please enter the 9 digits of the routing number."));
        // Five digits break the nine-digit rule, so Continue stays on the account screen.
        type("routingNo", "12345");
        tap("btnContinue");
        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        type("routingNo", "021000021");
        tap("btnContinue");

        assertEquals("Inter-funds transfer", text("tvModuleTitle"));
        JsonObject details = beneficiary("7002").getAsJsonObject("details");
        assertEquals("021000021", details.get("routingNo").getAsString());
        // The address was not edited yet is still stored, so saving keeps the fields the user did
        // not touch.
        assertEquals("55 Oak Avenue", details.get("addressLine1").getAsString());
        transfer("7002", "RNT");
        assertEquals("IFT1001", text("iftTransferVal"));
        // The account title is rebuilt from the edited given and family names.
        assertEquals("Carlos Diaz Lopez", beneficiary("7002").get("accountTitle").getAsString());
    }

    @Test
    public void aBeneficiaryWithFewPersonalFieldsIsEditedOnTheAccountScreenAlone() {
        // Removing the bic before sign-in makes this beneficiary's details incomplete when the app
        // loads them.
        beneficiary("7001").getAsJsonObject("details").remove("bic");
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        transfer("7001", "FAM");
        tap("genericDlgBtn4");

        // With few personal fields the details screen is skipped, and the name shows on the
        // account screen.
        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        assertTrue(text("givenName"), text("givenName").endsWith("Anna"));
        type("bic", "COBADEFFXXX");
        tap("btnContinue");
        assertEquals("COBADEFFXXX", beneficiary("7001").getAsJsonObject("details").get("bic").getAsString());
    }

    @Test
    public void aNewUsersBeneficiariesOfTwoCountriesAreListedAndPaid() {
        signInAsJohn();
        openMenu("m_IftUserRegister");
        tap("6");
        tap("5");
        tap("276");
        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        type("givenName", "Maria");
        type("familyName", "Schulz");
        type("iban", "DE44500105175407324931");
        tap("btnContinue");
        // BIC is required for this country, so leaving it empty keeps the form open with the
        // generic message.
        assertTrue(text("bic"), text("bic").endsWith("This field is required"));
        type("bic", "COBADEFFXXX");
        tap("btnContinue");
        // The new row shows the name, the last four digits of the IBAN and the country.
        assertTrue(text("llBeneficiaries"), text("llBeneficiaries").contains("Maria Schulz ••••4931 Germany"));
        // The new beneficiary gets the next serial, 7003, after the seeded 7001 and 7002, along
        // with its country's currency and purpose list.
        assertEquals("978", beneficiary("7003").get("currencyCode").getAsString());
        assertEquals("GFT", beneficiary("7003").getAsJsonArray("purposeOfPaymentList").get(1).getAsJsonObject().get("code").getAsString());

        tap("btnAddBeneficiary");
        tap("840");
        // This option opens on the details screen, which asks for an address before the account.
        assertEquals("Beneficiary's details", text("tvModuleTitle"));
        type("givenName", "John");
        type("familyName", "Parker");
        type("addressLine1", "12 Elm Street");
        type("city", "Denver");
        type("province", "CO");
        tap("btnContinue");
        type("accountNo", "000555667788");
        type("routingNo", "021000021");
        tap("btnContinue");

        // Reopening the module reloads the list, which now holds the seeded beneficiaries and both
        // new ones.
        openMenu("m_IftUserRegister");
        String listed = text("llBeneficiaries");
        assertTrue(listed, listed.contains("Anna Miller") && listed.contains("Carlos Diaz") && listed.contains("Maria Schulz")
                && listed.contains("John Parker ••••7788 United States"));

        openMenu("m_IntrFndsTransfer");
        transfer("7003", "GFT");
        assertEquals("IFT1001", text("iftTransferVal"));
    }

    @Test
    public void aListedBeneficiaryOpensItsDetailsToEdit() {
        signInAsJohn();
        openMenu("m_IftUserRegister");
        tap("6");
        // Reopening the module shows the beneficiary list, where a row is tapped by its serial
        // number.
        openMenu("m_IftUserRegister");
        tap("7002");
        assertTrue(text("givenName"), text("givenName").endsWith("Carlos"));
        tap("btnContinue");
        type("routingNo", "021000021");
        tap("btnContinue");
        // An edit started from the list is saved just like one started from the transfer review.
        assertEquals("021000021", beneficiary("7002").getAsJsonObject("details").get("routingNo").getAsString());
        assertTrue(text("llBeneficiaries"), text("llBeneficiaries").contains("Carlos Diaz"));
    }
}
