/*
 * Builds one button per shipping method in the AddiotionalInfoResponse stored under
 * DisputeAdditionalInfo.TAG_SHIPPING_METHODS_RESP. The list order is kept. Nothing is written
 * until a button is tapped, so leaving by other means keeps any earlier "selectedShippingMethod".
 * A tap stores the full entry and returns to the previous screen, which reads the choice from
 * shared data.
 */
package com.i2c.mcpcc.logdispute.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.logdispute.model.AddiotionalInfoResponse;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mobile.base.widget.ButtonWidget;

/**
 * The shipping methods of the replacement card (shared by DisputeAdditionalInfo), a button each,
 * tagged with the method's key; the one tapped goes back as shared "selectedShippingMethod".
 */
public class DisputeShipingMethodSelection extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = DisputeShipingMethodSelection.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_dispute_shipping_methods, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayout methods = contentView.findViewById(R.id.llShippingMethods);
        AddiotionalInfoResponse info = (AddiotionalInfoResponse) moduleContainerCallback.getSharedObjData(DisputeAdditionalInfo.TAG_SHIPPING_METHODS_RESP);
        // Buttons are appended in list order, so the first method becomes the top button.
        for (ListResponse method : info.getReissueShipMethodsList()) {
            ButtonWidget button = new ButtonWidget(activity);
            button.setTag(method.getKey());
            button.setText(method.getValue());
            button.setTouchListener(v -> {
                // The whole ListResponse is shared, key and value both, not only the key held in
                // the tag.
                moduleContainerCallback.addSharedDataObj("selectedShippingMethod", method);
                moduleContainerCallback.goPrev();
            });
            methods.addView(button);
        }
    }
}
