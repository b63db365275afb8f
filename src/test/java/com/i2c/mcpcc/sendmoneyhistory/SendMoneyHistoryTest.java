/*
 * Checks the send-money history list: paging through a card's transfers, reclaiming the one
 * unclaimed transfer, and the empty state for a card with none. Helpers read the list adapter's
 * row count, which Reclaim buttons are visible, and the seeded card balance on the server.
 * waitUntil covers server replies that arrive after the app settles.
 */
package com.i2c.mcpcc.sendmoneyhistory;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;

import org.junit.Test;

/** Send-money history (m_SRMoneyHist): a card's transfers page by page, and the reclaim of an unclaimed one. */
public class SendMoneyHistoryTest extends AppTestBase {

    private static final String JOHNS_DEBIT = "100000000001";

    /**
     * Throws AssertionError naming the reference when no seeded card matches.
     */
    private JsonObject card(String cardRef) {
        for (JsonElement e : server.state().seedArray("cards")) {
            if (cardRef.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no card " + cardRef);
    }


    private int rowsShown() {
        RecyclerView list = (RecyclerView) device.require("ervSendMoneyHistory");
        // The list may have no adapter before the first page arrives; that counts as 0 rows, so
        // the waitUntil poll keeps going.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The rows (from 1) whose Reclaim button shows; the rows keep the wrappers of hidden buttons. */
    private String reclaimRows() {
        StringBuilder rows = new StringBuilder();
        // Counts up from 1 until find returns null. Each row keeps its wrapper even when the
        // button is hidden, so the inner widget's visibility decides, and the result is row
        // numbers separated by spaces, or an empty string when none shows.
        for (int n = 1; device.find("txtReclaim#" + n) != null; n++) {
            if (((BaseWidgetView) device.find("txtReclaim#" + n)).getWidgetView().getVisibility() == View.VISIBLE) rows.append(n).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void theHistoryPagesAndAnUnclaimedTransferIsReclaimed() {
        signInAsJohn();
        openMenu("m_SRMoneyHist");
        waitUntil(() -> rowsShown() > 0);
        // page 1 of 12 transfers; the newest is unclaimed, so it alone can be reclaimed
        assertEquals(10, rowsShown());
        assertEquals("lucy.gray@example.com", text("txtMerchantEmailOrNum#1"));
        assertEquals("Unclaimed", text("txtTransferType#1"));
        assertEquals("5555550102", text("txtMerchantEmailOrNum#2"));
        assertEquals("1", reclaimRows());

        // device.frame() is called before the scroll content's height is read; scrolling to the
        // bottom of that content is what loads the last 2 of the 12 transfers.
        device.frame();
        NestedScrollView scroll = (NestedScrollView) device.require("sendMoneyHistoryScrollView");
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitUntil(() -> rowsShown() == 12);
        assertEquals(12, rowsShown());

        tap("txtReclaim#1");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("The money is back on your card.", text("genericDlgMessage"));
        tap("genericDlgBtn4");
        waitUntil(() -> shown("txtTransferType#1") && text("txtTransferType#1").equals("Reclaimed"));

        // The balance ends 40.00 above the 1250.75 that refused payments leave in the other tests,
        // which is the money the reclaim returned.
        assertEquals("1290.75", card(JOHNS_DEBIT).get("availableBalance").getAsString());
        assertEquals("Reclaimed", text("txtTransferType#1"));
        assertEquals("", reclaimRows());
    }

    /** The card picker's list. */
    private static ListView listIn(View v) {
        // Searches depth first and returns the first ListView in the tree, or null when there is
        // none.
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
    public void aCardWithoutTransfersShowsTheEmptyState() {
        signInAsJohn();
        openMenu("m_SRMoneyHist");
        tap("sendMoneyHistoryCardVw");
        // The card picker opens as the newest window, the last one in the list, and its ListView
        // is searched.
        ListView cards = listIn(device.windows().get(device.windows().size() - 1));
        for (int i = 0; i < cards.getCount(); i++) {
            if (String.valueOf(cards.getItemAtPosition(i)).contains("5500 **** **** 0004")) {
                // Clicks the matching row through performItemClick, passing the position as the
                // id.
                cards.performItemClick(cards.getChildAt(i), i, i);
            }
        }
        waitUntil(() -> shown("emptyViewContainer"));

        assertEquals("No money was sent from this card yet.", text("emptyViewContainer"));
        // The list itself is GONE while the empty message shows.
        assertEquals(View.GONE, device.activity().findViewById(com.i2c.mcpcc.myClinCard.R.id.ervSendMoneyHistory).getVisibility());
    }
}
