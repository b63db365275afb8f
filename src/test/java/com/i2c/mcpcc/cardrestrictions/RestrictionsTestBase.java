package com.i2c.mcpcc.cardrestrictions;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mobile.base.widget.BaseWidgetView;

/** What the restrictions screens' tests share: picking list items and reading the server's restrictions. */
public abstract class RestrictionsTestBase extends AppTestBase {

    /**
     * The name ("id#n") of the first view of that id whose widget is shown: the screens' rows keep
     * the wrappers of their hidden widgets (the row's own Save, the amount inputs) visible.
     */
    protected String shownWidget(String id) {
        for (int n = 1; ; n++) {
            View v = device.find(id + "#" + n);
            assertNotNull("no shown " + id, v);
            View widget = v instanceof BaseWidgetView ? ((BaseWidgetView) v).getWidgetView() : v;
            if (widget.getVisibility() == View.VISIBLE) return id + "#" + n;
        }
    }

    protected boolean widgetShown(String id) {
        View v = device.find(id);
        return v != null && ((BaseWidgetView) v).getWidgetView().getVisibility() == View.VISIBLE;
    }

    /** Taps the item showing that text in a list over the screen (a selector or the card picker). */
    protected void pick(String text) {
        for (int w = device.windows().size() - 1; w >= 0; w--) {
            if (pickIn(device.windows().get(w), text)) {
                waitIdle();
                return;
            }
        }
        throw new AssertionError("no list item " + text + " in\n" + device.screen());
    }

    private static boolean pickIn(View v, String text) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        } else if (v instanceof TextView && v.isClickable() && ((TextView) v).getText().toString().contains(text)) {
            v.performClick();
            return true;
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (pickIn(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The server's row of that id among a card's restrictions in a seed ("restrictions_card" or the merchant cards). */
    protected static JsonObject row(JsonObject restrictions, String id) {
        for (JsonElement e : restrictions.getAsJsonArray("restrictionsList")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no restriction " + id);
    }

    protected JsonObject cardRestrictions(String cardRef) {
        return server.state().seed("restrictions_card").getAsJsonObject().getAsJsonObject(cardRef);
    }

    protected JsonObject merchantRestrictions(String cardRef) {
        return server.state().seed("restrictions_merchant").getAsJsonObject().getAsJsonObject("cards").getAsJsonObject(cardRef);
    }
}
