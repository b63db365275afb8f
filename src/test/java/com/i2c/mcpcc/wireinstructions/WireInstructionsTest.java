package com.i2c.mcpcc.wireinstructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mcpcc.AppTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.device.Device;

/** Wire instructions (m_WireInstructions): the card's direct-deposit details and the server's PDF of them. */
public class WireInstructionsTest extends AppTestBase {


    private void openWireInstructions() {
        signInAsJohn();
        openMenu("m_WireInstructions");
        waitUntil(() -> text("lblUsRoutingNumber").endsWith("021000089"));
    }

    /** Picks the user's card of that masked number in the card picker. */
    private void pickCard(String maskedNo) {
        tap("WireInstructionsBg");
        ListView cards = listIn(device.windows().get(device.windows().size() - 1));
        for (int i = 0; i < cards.getCount(); i++) {
            if (String.valueOf(cards.getItemAtPosition(i)).contains(maskedNo)) cards.performItemClick(cards.getChildAt(i), i, i);
        }
        waitIdle();
    }

    private static ListView listIn(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void theMaskedDetailsShowAndTheServersPdfIsShared() throws Exception {
        openWireInstructions();
        assertEquals("Account number: *****0300", text("lblUsAccountNumber"));
        assertFalse(shown("base_progress_overlay"));
        assertEquals("Beneficiary: John Smith", text("lblUsBeneficiaryName"));
        assertEquals("Routing number: 021000089", text("lblUsRoutingNumber"));

        tap("More");
        tap("Share");
        waitUntil(() -> device.takeEvents().stream().anyMatch(e -> e.contains("android.intent.action.CHOOSER")));
        File shared = new File(device.activity().getCacheDir(), "shared/WireInstructions_USA_0300.pdf");
        String pdf = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Account number: 100200300)"));
        assertTrue(pdf.contains("(Beneficiary: John Smith)"));
    }

    @Test
    public void theIndiaInstructionsAreSavedWhereTheUserChooses() throws Exception {
        openWireInstructions();
        tap("btnIndianBank");
        assertEquals("SWIFT code: COMHUS33 (Sample Correspondent Trust)", text("lblWireIndiaSwiftCode"));

        tap("More");
        tap("Download");
        waitUntil(() -> device.takeEvents().contains("saved target/device-files/WireInstructions_IN_0300.pdf"));
        String pdf = new String(Files.readAllBytes(new File(Device.SAVED_FILES, "WireInstructions_IN_0300.pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Bank: Example Trust Co., SWIFT COMHUS33)"));
    }

    @Test
    public void theNumberShowsInFullWhenTheConfigurationDoesNotMaskIt() {
        signInAsJohn();
        CacheManager.getInstance().getAppProperties().put("mask_dda_no", "N");
        openMenu("m_WireInstructions");
        waitUntil(() -> text("lblUsRoutingNumber").endsWith("021000089"));
        assertEquals("Account number: 100200300", text("lblUsAccountNumber"));
    }

    @Test
    public void aCardWithoutDirectDepositIsRefusedForDetailsAndPdf() {
        openWireInstructions();
        pickCard("5500 **** **** 0004");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("This card has no direct-deposit account.", text("genericDlgMessage"));
        tap("genericDlgBtn4");

        tap("More");
        tap("Share");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("This card has no direct-deposit account.", text("genericDlgMessage"));
    }
}
