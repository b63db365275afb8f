/*
 * Keeps its own copy of the choices and the current pick. setDataList replaces both and stores the
 * callback, and select records a tapped pick. Each of them then redraws through the subclass's
 * showData, and select notifies the callback afterwards.
 */
package com.i2c.mobile.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;

import java.util.ArrayList;
import java.util.List;

/** A widget showing a list of pairs to choose from; a choice is told to the callback. */
public abstract class AbstractSelectorWidget extends AbstractWidget {

    /**
     * The list is final and filled by copying, so later changes to the caller's list do not reach
     * it; null data leaves it empty.
     */
    protected final List<KeyValuePair> dataList = new ArrayList<>();
    protected KeyValuePair selectedData;
    protected DataSelectorCallback callback;

    public AbstractSelectorWidget(Context context) {
        this(context, null);
    }

    public AbstractSelectorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataList(DataSelectorCallback callback, List<KeyValuePair> data, KeyValuePair selected) {
        this.callback = callback;
        dataList.clear();
        if (data != null) dataList.addAll(data);
        // The pick is stored as given, without checking that it is in the data or that it is not
        // null.
        selectedData = selected;
        showData();
    }

    public KeyValuePair getSelectedData() {
        return selectedData;
    }

    protected void select(KeyValuePair pair) {
        selectedData = pair;
        showData();
        // Redrawing comes first, so the callback sees the widget with the new pick already marked.
        if (callback != null) callback.onDataSelected(pair);
    }

    /** Draws dataList with selectedData marked. */
    protected abstract void showData();
}
