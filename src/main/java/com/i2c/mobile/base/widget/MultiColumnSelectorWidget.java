/*
 * Shows the selector's dataList as tappable text cells in a two-column grid, rebuilt from scratch
 * on each showData. The cell whose key equals the selected pair's key is marked. A tap records the
 * pair as highlighted and passes it to select. When FIELD_TYPE is "date" in any case, a text field
 * is added, and setSelectedValue builds the selection from its text instead of the highlight.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.model.KeyValuePair;

/** The pairs as a two-column grid of choices; a tap selects one and tells the callback. */
public class MultiColumnSelectorWidget extends AbstractSelectorWidget {

    private final GridLayout grid;
    private KeyValuePair highlighted;
    private EditText dateInput;

    public MultiColumnSelectorWidget(Context context) {
        this(context, null);
    }

    public MultiColumnSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridLayout(context);
        // Cells fill row by row, so the third pair starts the second row.
        grid.setColumnCount(2);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getWidgetTypeId() {
        return "MultiColumnSelectorWgt";
    }

    @Override
    protected void showData() {
        grid.removeAllViews();
        // The highlight restarts at the current selection, so a tap made before the rebuild does
        // not linger.
        highlighted = selectedData;
        for (KeyValuePair pair : dataList) {
            TextView item = new TextView(getContext());
            item.setText(pair.getValue());
            int pad = dp(8f);
            item.setPadding(pad, pad, pad, pad);
            // Matching is by key, not by shown value, and a pair with a null key is never marked.
            item.setSelected(selectedData != null && pair.getKey() != null && pair.getKey().equals(selectedData.getKey()));
            item.setTag(pair.getKey());
            // Each lambda captures its own pair, so a tap selects the pair of that cell.
            item.setOnClickListener(v -> {
                highlighted = pair;
                select(pair);
            });
            grid.addView(item);
        }
    }

    /** With FIELD_TYPE "date" the widget is a date field ("MMM dd,yyyy") instead of choices. */
    @Override
    public void applyProperties() {
        super.applyProperties();
        // The null check adds the date field only once across repeated applyProperties calls; it
        // is not removed if FIELD_TYPE changes later.
        if (dateInput == null && "date".equalsIgnoreCase(getPropertyValue(PropertyId.FIELD_TYPE.getPropertyId()))) {
            dateInput = new EditText(getContext());
            dateInput.setHint("MMM dd,yyyy");
            addView(dateInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Takes the highlighted choice as the selected one; a date field, its date under the DATA_SOURCE name. */
    public void setSelectedValue() {
        if (dateInput != null) {
            // The key is the DATA_SOURCE value and the value is the raw typed text, not parsed or
            // checked against the hint's format.
            selectedData = new KeyValuePair(getPropertyValue(PropertyId.DATA_SOURCE.getPropertyId()), dateInput.getText().toString());
        } else if (highlighted != null) {
            selectedData = highlighted;
        }
    }
}
