/*
 * Draws one step of a multi-screen order from the screen list that the module container shares
 * under "screenInfoBeanList". Each time the page becomes visible, it picks the entry whose name
 * matches vc_id. Continue saves the entered values as shared widget data and moves forward through
 * that list, and Cancel and the left button move back through it. Both buttons need the page to
 * have been shown first, because only that sets screenResponse.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppCardHelper;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.Map;

/**
 * Identification step of the order, for a program that asks for it: the fields of its screen bean
 * (the identification type among those OrderSuppCardAddInfo cached for the program, its number,
 * a driver's licence's state).
 */
public class OrderSuppCardIdentificationInfo extends DynamicVerificationFragment {

    private OrderSuppScreenResponse screenResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that vc_id already holds "OrderSuppCardIdentificationInfo"
        // while the parent's onCreate runs.
        vc_id = OrderSuppCardIdentificationInfo.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getVCID() {
        return OrderSuppCardIdentificationInfo.class.getSimpleName();
    }

    @Override
    public int getViewResId() {
        return R.id.llMainEditInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_add_info, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView()).setTouchListener(v -> {
            Map<String, String> values = getParametersValues();
            // With an empty map, nothing is saved and the screen stays where it is.
            if (!values.isEmpty()) {
                // The values are stored before the move starts, and the move then uses the same
                // screen list that was loaded when the page became visible.
                OrderSuppCardHelper.saveWidgetSharedData(values, baseModuleCallBack);
                OrderSuppCardHelper.moveToNextScreen(vc_id, screenResponse.getScreenInfoBeanList(), moduleContainerCallback);
            }
        });
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView())
                .setTouchListener(v -> onLeftButtonClicked());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // setMenuVisibility can be called before onCreateView, while contentView is still null,
        // and in that case nothing is drawn.
        if (menuVisible && contentView != null) {
            screenResponse = (OrderSuppScreenResponse) moduleContainerCallback.getSharedObjData("screenInfoBeanList");
            for (ScreenInfoBeanList screen : screenResponse.getScreenInfoBeanList()) {
                // Names are matched ignoring case, and only the first matching entry is drawn; if
                // no entry matches, no fields are drawn.
                if (screen.getVCName().equalsIgnoreCase(vc_id)) {
                    drawVerificationFields(screen.getProcOptFieldList());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Moves to whichever screen id MCPMethods derives from the screen list and this vc_id.
        moduleContainerCallback.jumpTo(MCPMethods.getPreviousScreenVcId(screenResponse.getScreenInfoBeanList(), vc_id));
        return true;
    }
}
