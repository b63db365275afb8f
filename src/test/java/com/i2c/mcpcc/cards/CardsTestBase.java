package com.i2c.mcpcc.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;

/** What the cards tests share: tapping a row or list item by its text, moving a pager, the server's cards. */
public abstract class CardsTestBase extends AppTestBase {
    protected static final String DEBIT = "100000000001";
    protected static final String CREDIT = "100000000002";

    /** Clicks the shown row, option or list item whose text contains text. */
    protected void tapText(String text) {
        for (int w = device.windows().size() - 1; w >= 0; w--) {
            if (click(device.windows().get(w), text)) {
                waitIdle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + " in\n" + device.screen());
    }

    private static boolean click(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i), text)) return true;
            }
        }
        if (v.isClickable() && v instanceof ViewGroup && textOf(v).contains(text)) {
            v.performClick();
            return true;
        }
        return v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().contains(text) && v.performClick();
    }

    private static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textOf(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    /** Swipes the pager of that id to the page at that position. */
    protected void page(String pagerId, int position) {
        ViewPager pager = (ViewPager) device.require(pagerId);
        while (pager.getCurrentItem() != position) {
            device.swipe(pagerId, pager.getCurrentItem() < position ? "left" : "right");
            waitIdle();
        }
    }

    /** The server's card of that reference number. */
    protected JsonObject serverCard(String ref) {
        for (var e : server.state().seedArray("cards")) {
            if (ref.equals(e.getAsJsonObject().get("cardReferenceNo").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no card " + ref);
    }

    /** Signs in as John and opens the card summary of the home screen's card at that page. */
    protected void openCardSummaryFromHome(int homePage) {
        signInAsJohn();
        page("vpCards", homePage);
        tapText("Card summary");
    }
}
