/*
 * Drives the QR payment screen with typed scan text, an amount and a tip, then checks the review
 * labels, the confirmation and the server's stored card balance and transaction list.
 * payCornerCoffee is the shared path up to the review, and each test either confirms from there or
 * stops. balance reads the server state directly, so the assertions check what the payment did to
 * stored data, not only what the screen shows.
 */
package com.i2c.mcpcc.qrpayment;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

import stubs.server.Json;

/** QR payment: a scanned merchant code (the scanner stand-in's text), the amount and tip, the server's fee and payment. */
public class QrPaymentTest extends AppTestBase {

    private static final String DEBIT = "100000000001";

    /**
     * Scans the seeded cards by reference number and returns null when none matches, so a wrong
     * reference fails the equality assertion instead of throwing.
     */
    private String balance(String card) {
        for (JsonElement e : server.state().seedArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (card.equals(Json.str(c, "cardReferenceNo"))) return Json.str(c, "availableBalance");
        }
        return null;
    }

    /** Scans the code of Corner Coffee, then enters the amount and tip and asks for the fee (review). */
    private void payCornerCoffee(String amount, String tip) {
        signInAsJohn();
        openMenu("m_QrPayment");
        // The decoder view takes the code as typed text; waitIdle lets the merchant lookup finish
        // before the merchant label is read.
        type("qrdecoderview", "MCPQR:MERCHANT:7001");
        waitIdle();
        assertEquals("Pay Corner Coffee", text("merchantName"));
        type("amntInptWgt", amount);
        // The tip input is typed into only after the toggle has switched the tip on.
        tap("btnToggleQR");
        type("inputWgtQR", tip);
        tap("btnContinueQR");
    }

    @Test
    public void aScannedMerchantIsPaidAmountTipAndFee() {
        // A 20 amount, a 3 tip and the server's 0.75 fee give 23.75 debited, and 1250.75 less
        // 23.75 is the 1227.00 checked below.
        payCornerCoffee("20", "3");
        assertEquals("Fee 0.75", text("lblQrFee"));
        assertEquals("Total debited 23.75", text("lblQrTotalDebit"));
        tap("btnConfirmQR");
        assertEquals("Transaction QR7001", text("lblQrTransactionId"));
        assertEquals("1227.00", balance(DEBIT));
        assertEquals("Corner Coffee", Json.str(server.state().seedArray("cards_transactions").get(0).getAsJsonObject(), "merchant"));
    }

    @Test
    public void aTypedTipIsKeptWhenTheTipIsSwitchedOffAndOnAgain() {
        signInAsJohn();
        openMenu("m_QrPayment");
        type("qrdecoderview", "MCPQR:MERCHANT:7001");
        waitIdle();
        type("amntInptWgt", "20");
        tap("btnToggleQR");
        type("inputWgtQR", "3");
        // Switching the tip off and on again must keep the typed 3, so the review still totals 20
        // + 3 + 0.75 = 23.75.
        tap("btnToggleQR");
        tap("btnToggleQR");
        assertEquals("Tip\n$\n3", text("inputWgtQR"));
        tap("btnContinueQR");
        assertEquals("Tip 3.0", text("lblQrTip"));
        assertEquals("Total debited 23.75", text("lblQrTotalDebit"));
    }

    @Test
    public void aPaymentAboveTheAvailableBalanceIsNotMade() {
        // 1250 + 1 + 0.75 = 1251.75 is more than the 1250.75 balance, so the server refuses the
        // payment and the balance stays unchanged; genericDlgBtn4 leads to the detailed reason.
        payCornerCoffee("1250", "1");
        tap("btnConfirmQR");
        assertEquals("The payment could not be made.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        assertEquals("The payment, tip and fee (1251.75) are more than the card's available balance.", text("genericDlgMessage"));
        assertEquals("1250.75", balance(DEBIT));
    }
}
