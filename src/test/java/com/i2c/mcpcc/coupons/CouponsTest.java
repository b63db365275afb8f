/*
 * Opens m_Coupons for John and checks the list's rows against the coupons the server keeps for the
 * card 100000000001. The first page shows 10 rows, and scrolling to the end loads more, up to 12.
 * The Filter sheet limits the list to one status key, and accept or decline buttons change that
 * coupon's status on the server. A coupon already answered on the server is refused. A card with
 * no coupons shows the error view instead of the list.
 */
package com.i2c.mcpcc.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;

import org.junit.Test;

/** Coupons (m_Coupons): a card's coupons page by page, filtered by status, accepted and declined. */
public class CouponsTest extends AppTestBase {

    /**
     * Finds a coupon by pwPrgCouponId among the seed's coupons for the card 100000000001; an
     * unknown id fails the test.
     */
    private JsonObject coupon(String id) {
        JsonObject all = server.state().seed("coupons").getAsJsonObject().getAsJsonObject("coupons");
        for (JsonElement e : all.getAsJsonArray("100000000001")) {
            if (id.equals(e.getAsJsonObject().get("pwPrgCouponId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no coupon " + id);
    }


    private int rowsShown() {
        RecyclerView list = (RecyclerView) device.require("rvCoupons");
        // A list that has no adapter yet counts as zero rows instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void openCoupons() {
        signInAsJohn();
        openMenu("m_Coupons");
        // Waits until the list both exists and has rows, since the first page arrives after the
        // module opens.
        waitUntil(() -> shown("rvCoupons") && rowsShown() > 0);
    }

    /** Scrolls to the end of the list, where each next page loads. */
    private void scrollToTheEnd() {
        // Stops at the 12 rows expected in all, or when the scroll view can go no further down;
        // waitIdle after each scroll lets the next page load before the rows are counted again.
        while (rowsShown() < 12 && device.require("couponScrollView").canScrollVertically(1)) {
            device.scroll("couponScrollView", "down");
            waitIdle();
        }
    }

    /** Shows only the coupons of the status picked in the Filter sheet (its rows are tagged with the keys). */
    private void filter(String statusKey) {
        tap("Filter");
        tap(statusKey);
        // Waits for a first row to appear, so a filter that yields no rows would time out here.
        waitUntil(() -> shown("couponPwProgDesc#1"));
    }

    /**
     * Depth-first search of a view tree for the first ListView, the view itself included; it
     * returns null when there is none.
     */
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
    public void theCouponsPageAndAnInvitedOneIsAccepted() {
        openCoupons();
        // A first page of 10 rows, with the loading overlay gone.
        assertEquals(10, rowsShown());
        assertFalse(shown("base_progress_overlay"));
        assertEquals("Coffee House", text("couponPwProgDesc#1"));
        assertEquals("10% off any drink", text("2#1"));
        assertEquals("Invited", text("couponStatus#1"));

        // scrolled to the end of the list, the next page loads
        scrollToTheEnd();
        // Reaching the end loads the rest, which brings the count from 10 to 12.
        assertEquals(12, rowsShown());

        tap("couponAcceptBtn#1");
        // Waits for the row to update, then checks that the server stored "A" and the accept
        // button is hidden.
        waitUntil(() -> text("couponStatus#1").equals("Accepted"));
        assertEquals("A", coupon("C001").get("couponStatus").getAsString());
        assertEquals("Accepted", text("couponStatus#1"));
        assertEquals(View.GONE, ((BaseWidgetView) device.require("couponAcceptBtn#1")).getWidgetView().getVisibility());

        tap("termsAndCondsLyt#1");
        waitUntil(() -> shown("couponTnC"));
        assertEquals("Valid once per card at Coffee House until the expiry date. Not combinable with other offers.", text("couponTnC"));
    }

    @Test
    public void theFilterShowsOneStatusAndADeclinedInvitationLeavesIt() {
        openCoupons();
        filter("A");
        // Status "A" yields two rows, in the server's order.
        assertEquals(2, rowsShown());
        assertEquals("Fresh Market", text("couponPwProgDesc#1"));
        assertEquals("Tech Store", text("couponPwProgDesc#2"));

        filter("I");
        // Declining the first invited coupon, C001, stores "R" and drops it from the "I" list, so
        // 8 becomes 7 and the next coupon moves to row #1.
        assertEquals(8, rowsShown());
        tap("couponDenyBtn#1");
        waitUntil(() -> rowsShown() == 7);
        assertEquals("R", coupon("C001").get("couponStatus").getAsString());
        assertEquals("Book Corner", text("couponPwProgDesc#1"));

        filter("Al");
        // "Al" shows every status again, starting from a first page of 10.
        assertEquals(10, rowsShown());
    }

    @Test
    public void theFilterLeftWithoutAChoiceGivesBackFilterAndMenuAndShowAllPagesToTheEnd() {
        openCoupons();
        tap("Filter");
        device.back();
        waitIdle();
        // Leaving the sheet with back picks nothing and keeps both the Filter button and the menu.
        assertTrue(shown("Filter"));
        assertTrue(shown("llSecureMenu"));

        filter("Al");
        scrollToTheEnd();
        assertEquals(12, rowsShown());
    }

    @Test
    public void aCouponAnsweredElsewhereIsRefusedAndACardWithoutCouponsShowsTheEmptyView() {
        openCoupons();
        // Marks C002 declined straight in the server's seed while the screen still offers to
        // accept it.
        coupon("C002").addProperty("couponStatus", "R");
        tap("couponAcceptBtn#2");
        waitUntil(() -> shown("genericDlgMessage"));
        assertEquals("This coupon was accepted or declined already.", text("genericDlgMessage"));
        // The refusal leaves the server's "R" in place rather than turning it into "A".
        assertEquals("R", coupon("C002").get("couponStatus").getAsString());
        tap("genericDlgBtn4");

        tap("cardbg");
        // The card picker opens in a window of its own, the last in device.windows(), and its list
        // is found inside it.
        ListView cards = listIn(device.windows().get(device.windows().size() - 1));
        for (int i = 0; i < cards.getCount(); i++) {
            // Clicks each row whose item text holds the credit card's masked number.
            if (String.valueOf(cards.getItemAtPosition(i)).contains("5500 **** **** 0004")) cards.performItemClick(cards.getChildAt(i), i, i);
        }
        waitUntil(() -> shown("CouponsErrorWrapper"));
        assertEquals("There are no coupons for this card.", text("CouponsErrorWrapper"));
        assertFalse(shown("couponScrollView"));
    }
}
