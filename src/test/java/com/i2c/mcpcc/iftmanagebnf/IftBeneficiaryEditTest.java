package com.i2c.mcpcc.iftmanagebnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * Editing a beneficiary from the inter-funds transfer review (m_IftMngBeneficiary): the server
 * refuses a transfer to a beneficiary whose details lack a field (A3); the user edits the details
 * on the personal and account screens, the server keeps them, and the next transfer goes through.
 */
public class IftBeneficiaryEditTest extends AppTestBase {

    private JsonObject beneficiary(String recipientSrNo) {
        for (JsonElement e : server.state().seed("interfundstransfer_beneficiaries").getAsJsonObject().getAsJsonArray("jsmith")) {
            if (recipientSrNo.equals(e.getAsJsonObject().get("recipientSrNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no beneficiary " + recipientSrNo);
    }

    /** Sends a transfer of 20 in the card's currency to the beneficiary from the review. */
    private void transfer(String recipientSrNo, String purpose) {
        tap("beneficiarySelector");
        tap(recipientSrNo);
        tap("purposeSelector");
        tap(purpose);
        tap("currencySelector");
        tap("840");
        type("amountInput", "20");
        type("commentsWdgt", "Rent");
        tap("btnCont");
        tap("btnCont");
    }

    @Test
    public void anEditedBeneficiaryKeepsItsDetailsForTheNextTransfer() {
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        transfer("7002", "RNT");
        assertEquals("The beneficiary's details are incomplete. Please update them and send the transfer again.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        assertEquals("Beneficiary's details", text("tvModuleTitle"));
        assertTrue(text("givenName"), text("givenName").endsWith("Carlos"));
        type("familyName", "Diaz Lopez");
        tap("btnContinue");

        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        assertTrue("the missing field shows at once", text("routingNo").endsWith("Please enter the 9 digits of the routing number."));
        type("routingNo", "12345");
        tap("btnContinue");
        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        type("routingNo", "021000021");
        tap("btnContinue");

        assertEquals("Inter-funds transfer", text("tvModuleTitle"));
        JsonObject details = beneficiary("7002").getAsJsonObject("details");
        assertEquals("021000021", details.get("routingNo").getAsString());
        assertEquals("55 Oak Avenue", details.get("addressLine1").getAsString());
        transfer("7002", "RNT");
        assertEquals("IFT1001", text("iftTransferVal"));
        assertEquals("Carlos Diaz Lopez", beneficiary("7002").get("accountTitle").getAsString());
    }

    @Test
    public void aBeneficiaryWithFewPersonalFieldsIsEditedOnTheAccountScreenAlone() {
        beneficiary("7001").getAsJsonObject("details").remove("bic");
        signInAsJohn();
        openMenu("m_IntrFndsTransfer");
        transfer("7001", "FAM");
        tap("genericDlgBtn4");

        assertEquals("Beneficiary's account", text("tvModuleTitle"));
        assertTrue(text("givenName"), text("givenName").endsWith("Anna"));
        type("bic", "COBADEFFXXX");
        tap("btnContinue");
        assertEquals("COBADEFFXXX", beneficiary("7001").getAsJsonObject("details").get("bic").getAsString());
    }
}
