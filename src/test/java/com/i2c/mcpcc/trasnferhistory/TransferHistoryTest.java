package com.i2c.mcpcc.trasnferhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.trasnferhistory.model.TransferEditDetailsModel;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import org.junit.Test;

import java.util.Arrays;

/** Posted transfer history: the list, its filters and search, a cheque's images, repeating a transfer. */
public class TransferHistoryTest extends TransferHistoryTestBase {

    private void openHistory() {
        signInAsJohn();
        openMenu("m_TransferHistory");
    }

    @Test
    public void theListShowsTheLast30DaysAndEachFilterNarrowsIt() {
        openHistory();
        // newest first; the transfer of 40 days ago is outside the default period
        assertEquals(Arrays.asList("$150.00", "$200.00", "$300.00", "$25.00", "$80.00"), amounts());

        tap("Filter");
        tap("Type");
        tap("2");
        tap("doneBtn");
        assertEquals("card to bank only", Arrays.asList("$150.00", "$80.00"), amounts());
        assertTrue("the bottom menu is back", shown("llSecureMenu"));
        tap("Filter");
        device.back();
        waitIdle();
        assertTrue("the bottom menu is back", shown("llSecureMenu"));

        tap("Filter");
        tap("Type");
        tap("1,2,5,Y,N");
        tap("Status");
        tap("C");
        tap("doneBtn");
        assertEquals("cancelled only", Arrays.asList("$80.00"), amounts());

        tap("Filter");
        tap("Status");
        tap("P,C,F");
        tap("7D");
        tap("doneBtn");
        assertEquals("the last 7 days", Arrays.asList("$150.00", "$200.00", "$300.00", "$25.00"), amounts());
    }

    @Test
    public void aDateRangeLeftUnchangedIsToday() {
        openHistory();
        tap("Filter");
        tap("DR");
        // each date's picker left without a pick keeps the date (today)
        tap("containerDateFrom");
        tap("backButton");
        tap("containerDateTo");
        tap("backButton");
        tap("doneBtn");
        assertEquals(Arrays.asList("$150.00"), amounts());

        // a from date after the to date is refused
        tap("Filter");
        tap("DR");
        tap("containerDateFrom");
        type("selectorDateWidget", "Jan 01,2099");
        tap("doneBtn");
        tap("doneBtn");
        assertEquals("The from date must not be after the to date.", text("genericDlgMessage"));
    }

    @Test
    public void aChequesImagesShowAndTheSearchResultsRowOpensItsOwnTransfer() {
        openHistory();
        tap("topLinear#2");
        tap("34");
        assertEquals("cheque-T1005-front.png", CacheManager.getInstance().getWidgetData().get("$image_name$"));
        assertNotNull(((ImageView) device.require("previewImage")).getDrawable());
        device.back();
        waitIdle();

        // the only result is the list's second row: its own cheque opens
        search("T1005");
        assertEquals(Arrays.asList("$200.00"), amounts());
        tap("topLinear");
        tap("36");
        assertEquals("cheque-T1005-back.png", CacheManager.getInstance().getWidgetData().get("$image_name$"));
    }

    @Test
    public void repeatingACardToCardTransferHandsItsDetailsToTheShareTransfer() {
        openHistory();
        tap("topLinear#4");
        tap("btnRepeatTransaction");
        ModuleContainer share = topModule();
        assertEquals("m_ShareTransfer", share.getTaskId());
        TransferEditDetailsModel details = (TransferEditDetailsModel) share.getSharedObjData("shareTransfer");
        assertEquals("T1003", details.getTransferId());
        assertEquals(25.0f, details.getAmount(), 0.001f);
        assertEquals("100000000002", details.getToCardReferenceNo());
        assertEquals("Lunch money", details.getComments());
        assertTrue((Boolean) share.getSharedObjData("partialC2CShareTransfer"));
    }

    @Test
    public void repeatingACardToBankTransferOpensItWithItsBank() {
        openHistory();
        tap("topLinear");
        tap("btnRepeatTransaction");
        assertEquals("m_WithdrawFunds", topModule().getTaskId());
        assertEquals("ACH101", picked("2"));
        assertTrue(((ButtonWidget) ((BaseWidgetView) device.require("c2bContBtn")).getWidgetView()).isEnable());

        // the repeated amount leaves with its module: a transfer opened from the menu starts empty
        tap("c2bCnclBtn");
        openMenu("m_WithdrawFunds");
        assertEquals("Amount", text("3"));
    }

    @Test
    public void repeatingABankToCardTransferMakesANewTransfer() {
        openHistory();
        tap("topLinear#3");
        tap("btnRepeatTransaction");
        assertEquals("m_LoadFunds", topModule().getTaskId());
        tap("bankToCardContinueBtn");
        tap("b2cReviewContinueBtn");
        assertTrue(text("transferId"), text("transferId").startsWith("Transfer ID: B2C"));
        assertEquals("the repeated transfer stays as it was", 3, serverTransfer("T1002").get("daysAgo").getAsInt());
    }
}
