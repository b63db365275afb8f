/*
 * Lists the shipping methods from the shared server response and hands the picked one back to the
 * shipping address screen under the shared SELECTED_SHIPPING_METHOD key. Continue stores the
 * adapter's selection and jumps to that screen; back jumps there too without storing anything.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.adapters.ShippingMethodsAdapter;
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/**
 * The shipping methods the server offers for the ordered card, with their fees in the chosen
 * program's currency; the one picked goes back to the shipping address screen as the shared
 * "selectedShippingMethod".
 */
public class SuppCrdShippingMethodSelectr extends MCPBaseFragment {

    /**
     * Kept as a field so the continue button reads the selection from the same adapter the list
     * shows.
     */
    private ShippingMethodsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = SuppCrdShippingMethodSelectr.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_shipping_methods, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OrderSuppScreenResponse screenInfo = (OrderSuppScreenResponse) moduleContainerCallback.getSharedObjData("screenInfoBeanList");
        // The adapter gets the program shared under "orderSuppCardInfo.mblCardProgram" along with
        // the methods and this vc's widget properties.
        CardProgram program = (CardProgram) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.mblCardProgram");
        adapter = new ShippingMethodsAdapter(activity, screenInfo.getShippingMethods(), appWidgetsProperties, program);
        RecyclerView rvShippingMethods = contentView.findViewById(R.id.rvShippingMethods);
        rvShippingMethods.setLayoutManager(new LinearLayoutManager(activity));
        rvShippingMethods.setAdapter(adapter);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView()).setTouchListener(v -> {
            ListResponse selected = adapter.getSelectedShippingMethod();
            // With nothing selected, continue does nothing and the screen stays.
            if (selected != null) {
                moduleContainerCallback.addSharedDataObj(OrderSuppCardShipAddressInfo.SELECTED_SHIPPING_METHOD, selected);
                moduleContainerCallback.jumpTo(OrderSuppCardShipAddressInfo.class.getSimpleName());
            }
        });
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Back goes to the shipping address screen by name rather than one step back, leaving any
        // earlier shared selection as it was.
        moduleContainerCallback.jumpTo(OrderSuppCardShipAddressInfo.class.getSimpleName());
        return true;
    }
}
