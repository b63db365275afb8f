/*
 * Builds a bottom sheet of status buttons. onCreateView makes one ButtonWgt per status, with its
 * text taken from the status value, placed in R.id.llStatusOptions. setSelectedStatus must be
 * called before the view is created for the current status to be disabled. A tap dismisses the
 * sheet and hands the chosen pair to the DataSelectorCallback.
 */
package com.i2c.mcpcc.appprovisioning.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseBottomDialog;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom sheet listing the statuses a phone-wallet card can be given, one button each (tagged with
 * the status key); the card's current status cannot be picked again. A pick closes the sheet and
 * goes to the callback.
 */
public class CardStatusSelector extends BaseBottomDialog {
    private final List<KeyValuePair> statuses;
    private final DataSelectorCallback selectorCallback;
    private KeyValuePair selectedStatus;

    /**
     * Fills the inherited callBack and vcId fields. vcId is the class's simple name.
     */
    public CardStatusSelector(DialogListener listener, List<KeyValuePair> statuses, DataSelectorCallback selectorCallback) {
        this.callBack = listener;
        this.statuses = statuses;
        this.selectorCallback = selectorCallback;
        this.vcId = CardStatusSelector.class.getSimpleName();
    }

    /**
     * This value is read only in onCreateView, so setting it after the view exists does not change
     * the buttons.
     */
    public void setSelectedStatus(KeyValuePair selectedStatus) {
        this.selectedStatus = selectedStatus;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called before the loop reads and writes appWidgetsProperties.
        fetchVcWidgetsPropsAwait();
        contentView = inflater.inflate(R.layout.card_status_selector, container, false);
        LinearLayout options = contentView.findViewById(R.id.llStatusOptions);
        for (KeyValuePair status : statuses) {
            // Each status key gets a mutable map whose text property is the status value,
            // replacing any entry already under that key. If two statuses share a key, the later
            // one's text is stored under it.
            appWidgetsProperties.put(status.getKey(), new HashMap<>(Collections.singletonMap(PropertyId.TEXT.getPropertyId(), status.getValue())));
            BaseWidgetView option = BaseWidgetView.create(inflater.getContext(), "ButtonWgt", status.getKey(), appWidgetsProperties.get(status.getKey()));
            ButtonWidget button = (ButtonWidget) option.getWidgetView();
            // Keys are compared, not values. A current status with key "A" disables only the
            // option with key "A", and a null current status leaves every option enabled.
            button.setEnable(selectedStatus == null || !selectedStatus.getKey().equals(status.getKey()));
            button.setOnClickListener(v -> {
                // The sheet is dismissed before the callback runs.
                dismiss();
                selectorCallback.onDataSelected(status);
            });
            options.addView(option);
        }
        return contentView;
    }
}
