/*
 * Opens the expense transactions for John and acts on the rows of two transactions. E7001 is the
 * first row, with 42.10, no receipt and no split. E7002 is the second row, which starts with a
 * receipt and a split. Each action goes through its buttons and dialogs and is checked in the
 * server's expenseanalyzer seed. The export test reads the device events to see the file being
 * saved.
 */
package com.i2c.mcpcc.expenseanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

/**
 * Expense transactions (ServiceModel with TransactionConfiguration): receipt pictures viewed,
 * deleted and uploaded, transactions split and unsplit, the chart exported; each answer lands in
 * the row of the transaction acted on.
 */
public class ReceiptsAndSplitsTest extends AppTestBase {

    /**
     * Finds a transaction by transId in the server's seed; an unknown id fails with the id as its
     * message.
     */
    private JsonObject transaction(String transId) {
        for (var e : server.state().seed("expenseanalyzer").getAsJsonObject().getAsJsonArray("transactions")) {
            if (transId.equals(e.getAsJsonObject().get("transId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(transId);
    }

    private void openExpenses() {
        signInAsJohn();
        openMenu("m_ExpenseTransactions");
    }

    @Test
    public void aReceiptIsViewedDeletedAndUploadedAgainInItsRow() throws Exception {
        openExpenses();
        // Only E7002 has a receipt at the start, so the one view button is in its row; deleting it
        // takes two dialog buttons.
        tap("btnViewReceipt");
        assertTrue(shown("btnDelete"));
        tap("btnDelete");
        tap("genericDlgBtn5");
        tap("genericDlgBtn4");
        assertEquals(0, transaction("E7002").getAsJsonArray("listTransReceipt").size());
        assertFalse(shown("btnViewReceipt"));
        // "#2" picks E7002's add button, because the unnumbered one belongs to the first row,
        // E7001.
        tap("btnAddReceipt#2");
        tap("openGallery");
        device.pickPicture("taxi.jpg");
        waitIdle();
        tap("saveImage");
        tap("genericDlgBtn4");
        JsonArray receipts = transaction("E7002").getAsJsonArray("listTransReceipt");
        assertEquals(1, receipts.size());
        // The server stores the upload under its own file name, not the name of the picture
        // picked.
        assertEquals("transReceiptFile.jpg", receipts.get(0).getAsJsonObject().get("value").getAsString());
        assertTrue(shown("btnViewReceipt"));
        assertEquals("Fresh Market", text("lblTransMerchant"));
        assertTrue(shown("btnAddReceipt"));
    }

    @Test
    public void aTransactionIsSplitAndUnsplitInItsRow() {
        openExpenses();
        // The only split at the start is E7002's, so the unnumbered button removes it.
        tap("btnRemoveSplit");
        tap("genericDlgBtn6");
        tap("genericDlgBtn4");
        assertEquals(0, transaction("E7002").getAsJsonArray("listExpenseSplit").size());
        tap("btnSplit#2");
        type("etSplitAmount", "100");
        tap("btnSaveSplit");
        // 100 typed is stored as 100.00 and shown as $100.00.
        assertEquals("100.00", transaction("E7002").getAsJsonArray("listExpenseSplit").get(0).getAsJsonObject().get("splitAmount").getAsString());
        assertEquals("$100.00", text("lblSplitAmount"));
        // No "#2" unsplit button means there is only one, E7002's, which the next tap uses.
        assertFalse(shown("btnUnsplit#2"));
        tap("btnUnsplit");
        tap("genericDlgBtn6");
        tap("genericDlgBtn4");
        assertEquals(0, transaction("E7002").getAsJsonArray("listExpenseSplit").size());
        assertFalse(shown("lblSplitAmount"));
    }

    @Test
    public void theChartIsExportedAndTheFileSaved() {
        openExpenses();
        tap("btnExportChart");
        // The export sheet counts the transactions it covers, two here.
        assertTrue(text("lblExportInfo"), text("lblExportInfo").contains("of 2 transactions"));
        tap("exportFormatSelector");
        tap("CSV");
        // Drains the events recorded so far, so the list taken after the export holds only what
        // the export caused.
        device.takeEvents();
        tap("btnExport");
        JsonArray exports = server.state().seed("expenseanalyzer").getAsJsonObject().getAsJsonArray("exports");
        assertEquals("expenses_0001.csv", exports.get(0).getAsJsonObject().get("fileName").getAsString());
        String saving = device.takeEvents().toString();
        assertTrue(saving, saving.contains("CREATE_DOCUMENT"));
    }

    @Test
    public void aSplitOfTheWholeAmountIsRefused() {
        openExpenses();
        tap("btnSplit");
        type("etSplitAmount", "42.10");
        tap("btnSaveSplit");
        // 42.10 is E7001's whole amount, and a split must lie strictly between 0 and it, so
        // nothing is stored.
        assertEquals("The amount to split must be more than 0 and less than 42.10.", text("genericDlgMessage"));
        assertEquals(0, transaction("E7001").getAsJsonArray("listExpenseSplit").size());
    }

    @Test
    public void aPictureOfAKindNotAllowedIsRefused() throws Exception {
        openExpenses();
        tap("btnAddReceipt");
        tap("openGallery");
        device.pickPicture("receipt.png");
        waitIdle();
        // The PNG is refused as soon as it is picked, and E7001 gets no receipt.
        assertEquals("Pictures of this kind cannot be added.", text("genericDlgMessage"));
        assertEquals(0, transaction("E7001").getAsJsonArray("listTransReceipt").size());
    }
}
