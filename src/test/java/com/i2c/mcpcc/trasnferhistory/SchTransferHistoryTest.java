/*
 * Checks the scheduled-transfer list: its order, a recurring transfer's statistics, where Edit
 * hands each transfer over, and cancelling a transfer from the list or from search results.
 * amounts, field, serverTransfer, search, picked and topModule come from TransferHistoryTestBase,
 * and after each cancel the server state is checked through serverTransfer.
 */
package com.i2c.mcpcc.trasnferhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel;

import org.junit.Test;

import java.util.Arrays;

/** Scheduled transfers: the list, a recurring transfer's details, editing and cancelling. */
public class SchTransferHistoryTest extends TransferHistoryTestBase {

    private void openScheduled() {
        signInAsJohn();
        openMenu("m_SchTransferHistory");
    }

    @Test
    public void aRecurringTransfersDetailsComeFromTheServerAndEditingHandsTheTransferOver() {
        openScheduled();
        // soonest first
        assertEquals(Arrays.asList("$30.00", "$75.00", "$100.00"), amounts());

        tap("llMainContainer#3");
        tap("btnShowMoreLess");
        assertEquals("Transfers made: 2", field("NumofTransferDesc"));
        assertEquals("Transfers failed: 1", field("tranferFailedDesc"));
        assertEquals("Amount transferred: 100.00", field("totalAmtDesc"));
        assertEquals("Amount failed: 100.00", field("failedAmtDesc"));

        // Edit on the first row opens m_ShareTransfer with a TransferEditDetailsModel under the
        // key shareTransfer, holding T2003, an amount of 30 and the scheduled flag.
        tap("btnEditTransfer");
        ModuleContainer share = topModule();
        assertEquals("m_ShareTransfer", share.getTaskId());
        TransferEditDetailsModel details = (TransferEditDetailsModel) share.getSharedObjData("shareTransfer");
        assertEquals("T2003", details.getTransferId());
        assertEquals(30.0f, details.getAmount(), 0.001f);
        assertEquals(true, details.isScheduled());
    }

    @Test
    public void cancellingAfterTheConfirmTakesTheTransferOffTheServersSchedule() {
        openScheduled();
        // Tapping 5 answers the confirm question and tapping 4 closes the result message; row 2,
        // the 75.00 transfer T2001, leaves the list and is stored with status C.
        tap("btnDltTransfer#2");
        assertEquals("Do you want to cancel this scheduled transfer?", text("bioDlgMessage"));
        tap("5");
        assertEquals("Your scheduled transfer has been cancelled.", text("bioDlgMessage"));
        tap("4");
        assertEquals(Arrays.asList("$30.00", "$100.00"), amounts());
        assertEquals("C", serverTransfer("T2001").get("status").getAsString());
        assertFalse(serverTransfer("T2001").get("scheduled").getAsBoolean());

        // the only search result is the list's first row: it is the one cancelled
        search("Card payment");
        assertEquals(Arrays.asList("$30.00"), amounts());
        tap("btnDltTransfer");
        tap("5");
        tap("4");
        assertEquals("C", serverTransfer("T2003").get("status").getAsString());
        // Only the searched transfer is cancelled, so the recurring T2002 keeps its schedule and
        // stays as the single 100.00 row.
        assertTrue("the recurring transfer stays", serverTransfer("T2002").get("scheduled").getAsBoolean());
        assertEquals(Arrays.asList("$100.00"), amounts());
    }

    @Test
    public void editingTheRecurringBankTransferOpensItWithItsBankFrequencyAndDuration() {
        openScheduled();
        // The recurring third row opens m_LoadFunds instead of the share transfer, with its
        // pickers set from the stored bank account, frequency and duration.
        tap("btnEditTransfer#3");
        assertEquals("m_LoadFunds", topModule().getTaskId());
        assertEquals("ACH101", picked("2"));
        assertEquals("M", picked("5"));
        assertEquals("C", picked("8"));
        assertTrue(text("9"), text("9").endsWith("12"));
    }
}
