package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.TextView;

import com.i2c.mobile.base.model.KeyValuePair;

/** The pairs as a two-column grid of choices; a tap selects one and tells the callback. */
public class MultiColumnSelectorWidget extends AbstractSelectorWidget {

    private final GridLayout grid;
    private KeyValuePair highlighted;

    public MultiColumnSelectorWidget(Context context) {
        this(context, null);
    }

    public MultiColumnSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridLayout(context);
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
        highlighted = selectedData;
        for (KeyValuePair pair : dataList) {
            TextView item = new TextView(getContext());
            item.setText(pair.getValue());
            int pad = dp(8f);
            item.setPadding(pad, pad, pad, pad);
            item.setSelected(selectedData != null && pair.getKey() != null && pair.getKey().equals(selectedData.getKey()));
            item.setOnClickListener(v -> {
                highlighted = pair;
                select(pair);
            });
            grid.addView(item);
        }
    }

    /** Takes the highlighted choice as the selected one. */
    public void setSelectedValue() {
        if (highlighted != null) selectedData = highlighted;
    }
}
