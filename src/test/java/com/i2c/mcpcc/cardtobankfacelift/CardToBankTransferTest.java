/*
 * Drives the card-to-bank transfer module signed in as John and checks each outcome against the
 * server's transferhistory and the debit card's balance. openForm leaves the form with a bank
 * account picked and 100 typed. A test using it then picks a frequency, continues to the review,
 * ticks the disclaimer and confirms. lastTransfer reads the newest history row so its transferId
 * can be matched against the id on the success screen. Transfers made now take amount plus fee
 * from the balance and scheduled ones leave it unchanged. The last test seeds a scheduled row and
 * opens the module with a DAO to edit it.
 */
package com.i2c.mcpcc.cardtobankfacelift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.i2c.mcpcc.cards.CardsTestBase;

import com.i2c.mcpcc.model.TransferDAO;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;

import org.junit.Test;

import java.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Card-to-bank transfer (CardToBankTransfer, its review and success): the fee and the transfer come from the server. */
public class CardToBankTransferTest extends CardsTestBase {

    /**
     * Signs in, opens m_WithdrawFunds, taps "2" and then the row keyed ACH101, and types 100 into
     * field "3"; the frequency is left to each caller.
     */
    private void openForm() {
        signInAsJohn();
        openMenu("m_WithdrawFunds");
        tap("2");
        tap("ACH101");
        type("3", "100");
    }

    /**
     * Takes the last element of the server's transferhistory array as the newest transfer; on an
     * empty history get(-1) throws an index exception.
     */
    private JsonObject lastTransfer() {
        var history = server.state().seedArray("transferhistory");
        return history.get(history.size() - 1).getAsJsonObject();
    }

    @Test
    public void aTransferNowShowsTheServersFeeAndTakesAmountAndFeeFromTheCard() {
        openForm();
        assertTrue("the first purpose is preselected", text("9").startsWith("Purpose of payment\nFamily support"));
        tap("4");
        tap("O");
        tap("c2bContBtn");

        tap("4"); // the disclaimer
        String review = device.screen();
        // The 100 typed plus the 2.50 fee gives the 102.5 total on the review.
        assertTrue(review, review.contains("Fee: $ 2.50") && review.contains("Total: $ 102.5"));
        assertTrue(review, review.contains("Chase Checking ****6789"));
        tap("reviewContinueBtn");

        JsonObject made = lastTransfer();
        // The id on the success screen must be the one the server stored, which ties the screen to
        // this history row.
        assertEquals(made.get("transferId").getAsString(), text("transferIDWdgt"));
        assertEquals("FAM", made.get("popCode").getAsString());
        assertFalse(made.get("scheduled").getAsBoolean());
        assertEquals("Your transfer has been made. Your bank takes 3 business days to process it.", text("titleLblDescWdgt"));
        // The balance is 1250.75 before, as the scheduled test shows it unchanged, so 1250.75 -
        // 100 - 2.50 = 1148.25.
        assertEquals("1148.25", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    @Test
    public void backFromTheReviewShowsTheFormAsLeftAndContinueGoesOnWithIt() {
        openForm();
        tap("4");
        tap("O");
        tap("c2bContBtn");
        tap("4"); // the disclaimer
        // Back from the review returns to the form, and waitIdle lets the transition finish before
        // the fields are read.
        device.back();
        waitIdle();

        assertTrue(text("9"), text("9").startsWith("Purpose of payment\nFamily support"));
        // Reads the input widget's own value, because text("3") returns what the screen shows for
        // the field, such as just "Amount" when it is empty.
        assertEquals("100", ((AbstractInputWidget) ((BaseWidgetView) device.require("3")).getWidgetView()).getText());
        tap("c2bContBtn");
        assertTrue(device.screen(), device.screen().contains("Total: $ 102.5"));
    }

    @Test
    public void makeAnotherTransferStartsTheModuleAgainForASecondTransfer() {
        openForm();
        tap("4");
        tap("O");
        tap("c2bContBtn");
        tap("4");
        tap("reviewContinueBtn");
        tap("makeAnotherTransBtn");

        // An empty amount field shows only its label, so "Amount" means the 100 typed before is
        // gone.
        assertEquals("the form is empty again", "Amount", text("3"));
        tap("2");
        tap("ACH102");
        type("3", "40");
        tap("4");
        tap("O");
        tap("c2bContBtn");
        tap("4");
        assertTrue(device.screen(), device.screen().contains("Fee: $ 2.50"));
        tap("reviewContinueBtn");
        assertEquals(lastTransfer().get("transferId").getAsString(), text("transferIDWdgt"));
        // 1250.75 - 102.50 for the first transfer leaves 1148.25, and 1148.25 - 42.50 for the
        // second (40 plus the same 2.50 fee) leaves 1105.75.
        assertEquals("both transfers took amount and fee", "1105.75", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    /** A day from today, as the date fields take it. */
    public static String day(int fromToday) {
        // Calendar.add rolls over month and year ends, so any offset works, including negative
        // ones.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Locale.US keeps the month abbreviation in English whatever the machine's locale; the day
        // has no zero padding and the year has four digits.
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(c.getTime());
    }

    @Test
    public void onADateTheDateIsAskedAndTodayIsRefused() {
        openForm();
        // Before "OD" is picked, field "5" does not exist, so a transfer now asks for no date.
        assertFalse("no date for a transfer now", shown("5"));
        tap("4");
        tap("OD");
        // Today is refused by the app before the review: the message shows in field "5" and the
        // review's continue button never appears.
        type("5", day(0));
        tap("c2bContBtn");
        assertTrue(text("5"), text("5").contains("Please pick a date after today."));
        assertFalse(shown("reviewContinueBtn"));

        type("5", day(7));
        tap("c2bContBtn");
        tap("4");
        tap("reviewContinueBtn");
        JsonObject made = lastTransfer();
        assertEquals(made.get("transferId").getAsString(), text("transferIDWdgt"));
        assertTrue(made.get("scheduled").getAsBoolean());
        // daysAhead 7 matches the day(7) typed; a scheduled transfer takes nothing from the card
        // yet, so the starting 1250.75 remains.
        assertEquals(7, made.get("daysAhead").getAsInt());
        assertEquals("scheduled: the card keeps its balance", "1250.75", serverCard(DEBIT).get("availableBalance").getAsString());
    }

    @Test
    public void aScheduledTransferIsChangedOnTheServer() {
        signInAsJohn();
        // Seeds a scheduled transfer C2B9001 for the debit card directly in the server's history,
        // five days ahead, so the edit below has a server row to change.
        JsonObject row = new JsonObject();
        row.addProperty("cardReferenceNo", DEBIT);
        row.addProperty("scheduled", true);
        row.addProperty("daysAhead", 5);
        row.addProperty("transferId", "C2B9001");
        row.addProperty("ownerACHType", "2");
        row.addProperty("amount", "40.00");
        row.addProperty("bankAccountSerialNo", "ACH102");
        row.addProperty("frequencyType", "OD");
        server.state().seedArray("transferhistory").add(row);
        // as the scheduled transfers list opens a card-to-bank transfer to edit it
        TransferDAO dao = new TransferDAO();
        dao.setTransferId("C2B9001");
        dao.setAmount("40.00");
        dao.setBankAccountSerialNo("ACH102");
        dao.setFrequencyType("OD");
        // LocalDate.toString gives an ISO year-month-day, five days ahead to agree with the seeded
        // daysAhead and with the day(5) expected in field "5".
        dao.setTransferDate(LocalDate.now().plusDays(5).toString());
        // Fetches the m_WithdrawFunds module fragment and hands it the DAO under bankTransferDao
        // before it goes on top, so the form opens filled from the DAO.
        ModuleContainer module = (ModuleContainer) BaseMethods.getFragmentForTaskId(device.activity(), "m_WithdrawFunds", false);
        module.addSharedDataObj("bankTransferDao", dao);
        ((BaseActivity) device.activity()).addFragmentOnTop(module, false);
        waitIdle();

        tap("ACH102"); // the bank list opens by itself
        // The amount comes from the DAO, and the date from its transfer date in the app's own
        // format.
        assertEquals("40.00", ((AbstractInputWidget) ((BaseWidgetView) device.require("3")).getWidgetView()).getText());
        assertTrue(text("5").contains(day(5)));
        type("3", "60");
        tap("c2bContBtn");
        tap("4");
        tap("reviewContinueBtn");

        // The edit keeps the id C2B9001 and the five days ahead, while the 60 typed is stored as
        // 60.00.
        assertEquals("C2B9001", text("transferIDWdgt"));
        assertEquals("60.00", lastTransfer().get("amount").getAsString());
        assertEquals(5, lastTransfer().get("daysAhead").getAsInt());
    }
}
