/*
 * Links a bank account through the Plaid screen opened from the bank-to-card transfer, then checks
 * the server's seeded accounts. Picking the checking account adds a fourth account owned by
 * jsmith. That account's serial number doubles as the widget id of its row, and the account then
 * appears in the transfer's bank list. Leaving Plaid adds nothing and returns to the transfer.
 */
package com.i2c.mcpcc.manage_bank_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/** Linking a bank account through Plaid (PlaidParent) from the bank-to-card transfer's bank list. */
public class PlaidLinkTest extends AppTestBase {

    /**
     * Opens the transfer from m_LoadFunds, opens the bank list at "2", then presses CustomButton
     * to start the link.
     */
    private void openPlaid() {
        signInAsJohn();
        openMenu("m_LoadFunds");
        tap("2");
        tap("CustomButton");
    }

    @Test
    public void theAccountPickedInPlaidIsLinkedOnTheServerAndOffered() {
        openPlaid();
        assertEquals("First Platypus Bank", text("plaidInstitution"));
        tap("plaidChecking");

        // The seed holds three accounts, as the last test asserts, so the new one is appended at
        // index 3.
        JsonObject linked = server.state().seedArray("bank_accounts").get(3).getAsJsonObject();
        assertEquals("jsmith", linked.get("userId").getAsString());
        assertEquals("****0000", linked.get("maskedAccountNo").getAsString());
        // The serial comes from the server, and the new row is looked up by it.
        String serial = linked.get("accountSerialNo").getAsString();
        assertFalse("no fees to pay for a link", shown("lblPlaidFee"));
        // The row's label combines the institution, the account name and the last four digits
        // 0000.
        assertEquals("First Platypus Bank Plaid Checking 0000", text(serial));
        tap(serial);

        // back on the transfer, whose bank list opens again with the new account in it
        tap(serial);
        assertTrue(text("2"), text("2").contains("First Platypus Bank 0000"));
    }

    @Test
    public void leavingPlaidLinksNothing() {
        openPlaid();
        tap("plaidExit");
        assertEquals("You left without linking a bank account.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        // Leaving Plaid keeps the seed at its three accounts.
        assertEquals(3, server.state().seedArray("bank_accounts").size());
        assertTrue(shown("bankToCardContinueBtn"));
        assertFalse(shown("plaidInstitution"));
    }
}
