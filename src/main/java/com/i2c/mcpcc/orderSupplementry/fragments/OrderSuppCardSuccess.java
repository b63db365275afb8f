/*
 * Final screen of the order: it shows the new card's number through its configured text, and the
 * done button, like back, closes the whole order module.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/** The order was placed: the new card's number (in the configured text); done leaves the module. */
public class OrderSuppCardSuccess extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = OrderSuppCardSuccess.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_success, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnDone)).getWidgetView()).setTouchListener(v -> onLeftButtonClicked());
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Done and back both pop the whole module rather than returning to the review screen,
        // whose order has already been placed.
        moduleContainerCallback.popCurrentModule();
        return true;
    }
}
