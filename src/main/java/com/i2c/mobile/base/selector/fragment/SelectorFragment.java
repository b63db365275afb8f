/*
 * Shows key/value items in a bottom sheet and hands back the one that is tapped. Items come either
 * from setDataSet or, once the view exists, from SelectorDataController, which answers through
 * onDataFetched on the main thread. Every path ends in showItems, which draws only when both the
 * view and the data exist, so setters called before inflation just store their values for
 * onViewCreated.
 */
package com.i2c.mobile.base.selector.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mobile.R;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseBottomDialog;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.SelectorDataController;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bottom-sheet list picker. Its vc id configures the title (widget selectorTitle of layout
 * base_selector_fragment); its items are the data set given with setDataSet, or else the data
 * set named by the first DATA_SOURCE property among the vc's widgets. Tapping an item reports it
 * to the callback and closes the sheet; the selected item is marked.
 */
public class SelectorFragment extends BaseBottomDialog implements DataFetcherCallback {

    private DataSelectorCallback callback;
    private List<KeyValuePair> dataSet;
    private KeyValuePair selectedData;

    public SelectorFragment() {
    }

    public SelectorFragment(String vcId) {
        this.vcId = vcId;
        fetchVcWidgetsPropsAwait();
    }

    public SelectorFragment(String vcId, Map<String, ? extends Map<String, String>> props) {
        this.vcId = vcId;
        if (props != null) {
            for (Map.Entry<String, ? extends Map<String, String>> e : props.entrySet()) {
                // The given props are copied entry by entry into appWidgetsProperties; a null map
                // falls back to the same fetch that the one-argument constructor uses.
                appWidgetsProperties.put(e.getKey(), e.getValue());
            }
        } else {
            fetchVcWidgetsPropsAwait();
        }
    }

    public void setCallback(DataSelectorCallback callback) {
        this.callback = callback;
    }

    public void setBlurredListener(DialogListener listener) {
        this.callBack = listener;
    }

    public void setDataSet(List<KeyValuePair> dataSet) {
        this.dataSet = dataSet;
        // Before onCreateView, showItems returns at once, and onViewCreated draws the stored list
        // later.
        showItems();
    }

    public void setSelectedData(KeyValuePair selectedData) {
        this.selectedData = selectedData;
        showItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.base_selector_fragment, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dataSet != null) {
            showItems();
            return;
        }
        String dataSource = null;
        // Takes the first widget whose props hold DATA_SOURCE, so with several such widgets the
        // map's iteration order decides which one is used.
        for (Map<String, String> props : appWidgetsProperties.values()) {
            if (props != null && props.get(PropertyId.DATA_SOURCE.getPropertyId()) != null) {
                dataSource = props.get(PropertyId.DATA_SOURCE.getPropertyId());
                break;
            }
        }
        // With a null dataSource the controller still posts an empty list, so the sheet shows no
        // rows instead of waiting.
        SelectorDataController.getInstance().getData(getContext(), dataSource, this);
    }

    @Override
    public void onDataFetched(List<KeyValuePair> data) {
        // A null list is swapped for an empty one, so showItems clears the rows instead of
        // returning early.
        dataSet = data != null ? data : new ArrayList<>();
        showItems();
    }

    private void showItems() {
        if (contentView == null || dataSet == null) {
            return;
        }
        LinearLayout list = contentView.findViewById(R.id.base_selector_items);
        // Rows are rebuilt from scratch on each call, so repeated setter calls never duplicate
        // them.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        for (KeyValuePair item : dataSet) {
            TextView row = (TextView) inflater.inflate(R.layout.base_selector_item, list, false);
            // Matching is by key, not by object identity. For example, a selected
            // KeyValuePair("01", "Other") marks the row whose key is "01", and a null selected key
            // marks no row.
            boolean selected = selectedData != null && selectedData.getKey() != null
                    && selectedData.getKey().equals(item.getKey());
            row.setText(item.getValue());
            row.setTag(item.getKey());
            row.setSelected(selected);
            row.setOnClickListener(v -> onItemPicked(item));
            list.addView(row);
        }
    }

    private void onItemPicked(KeyValuePair item) {
        selectedData = item;
        if (callback != null) {
            callback.onDataSelected(item);
        }
        // Allowing state loss lets a pick close the sheet even after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
