package com.i2c.mcpcc.trasnferhistory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.i2c.mcpcc.AppTestBase;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.List;

/** What the transfer history tests share: reading the list's rows, searching, the server's transfers. */
public abstract class TransferHistoryTestBase extends AppTestBase {

    /** The amounts of the rows of the list shown, in its order. */
    protected List<String> amounts() {
        RecyclerView list = (RecyclerView) device.require("ervTransferHistory");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitIdle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i + " not laid out", row);
            BaseWidgetView amount = row.itemView.findViewById(R.id.txtAmount);
            out.add(((LabelWidget) amount.getWidgetView()).getText());
        }
        list.scrollToPosition(0);
        waitIdle();
        return out;
    }

    /** Types the text into the search bar (More, then Search) and submits it. */
    protected void search(String text) {
        tap("More");
        tap("Search");
        type("searchEditText", text);
        device.action("searchEditText");
        waitIdle();
    }

    /** The module put over the screen last (e.g. the share transfer opened to repeat a transfer). */
    protected ModuleContainer topModule() {
        List<Fragment> shown = ((FragmentActivity) device.activity()).getSupportFragmentManager().getFragments();
        Fragment top = shown.get(shown.size() - 1);
        assertTrue("not a module: " + top, top instanceof ModuleContainer);
        return (ModuleContainer) top;
    }

    /** The verify field (a row's detail) of that key. */
    protected String field(String key) {
        View v = device.require(key);
        return ((LabelWidget) ((BaseWidgetView) v).getWidgetView()).getText();
    }

    /** The key picked in the selector of that id (the form's bank, frequency, duration). */
    protected String picked(String id) {
        return ((SelectorInputWidget) ((BaseWidgetView) device.require(id)).getWidgetView()).getSelectedKey();
    }

    /** The server's transfer of that id. */
    protected JsonObject serverTransfer(String transferId) {
        for (JsonElement e : server.state().seedArray("transferhistory")) {
            if (transferId.equals(e.getAsJsonObject().get("transferId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no transfer " + transferId);
    }
}
