/*
 * Shows the entered order values for review and submits the order. Each time the screen becomes
 * visible, setMenuVisibility refills the review labels. The submit button runs submitOrder, which
 * combines the widget data the order screens saved with the objects shared by earlier screens:
 * primary card, program, link type and shipping method. On an answer with a card, the masked new
 * card number is kept for the success screen and the flow jumps there; cancel and back go one
 * screen back.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.api.OrderSuppCardService;
import com.i2c.mcpcc.orderSupplementry.model.CardLinkType;
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Review of the order (the entered values, shown by the labels configured for llReviewDetails) and
 * its submission: the values of every screen's fields (under their parameter names), the program,
 * the link type and the shipping method go to the server with the primary card.
 */
public class OrderSuppCardReviewDetail extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = OrderSuppCardReviewDetail.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_review, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnSubmit)).getWidgetView()).setTouchListener(v -> submitOrder());
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView())
                .setTouchListener(v -> onLeftButtonClicked());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The labels are refilled on every becoming-visible rather than once, so values changed on
        // earlier screens show here; before onCreateView there is no view to fill.
        if (menuVisible && contentView != null) {
            initializeFLVerifyScreen(contentView.findViewById(R.id.llReviewDetails), true, 1);
        }
    }

    private void submitOrder() {
        OrderSuppScreenResponse screenInfo = (OrderSuppScreenResponse) moduleContainerCallback.getSharedObjData("screenInfoBeanList");
        Map<String, String> request = new HashMap<>();
        // Screens marked to be skipped, or without fields, add nothing, so their fields are not
        // sent even if values for them were saved earlier.
        for (ScreenInfoBeanList screen : screenInfo.getScreenInfoBeanList()) {
            if (screen.isSkipScreen() || screen.getProcOptFieldList() == null) {
                continue;
            }
            Map<String, Map<String, String>> props = AppManager.getConfigManager().getVCProperties(screen.getVCName());
            for (ProcOptFieldList field : screen.getProcOptFieldList()) {
                Map<String, String> own = props.get(field.getProcFieldId());
                // A field is sent under the parameter name its vc configures for its field id,
                // else under the field id; e.g. field "F1" configured with
                // "orderSuppCardInfo.firstName" is read from and sent as that name. Fields with no
                // saved value are left out.
                String name = own != null && own.get(PARAM_NAME_PROPERTY) != null ? own.get(PARAM_NAME_PROPERTY) : field.getProcFieldId();
                String value = baseModuleCallBack.getWidgetSharedData(name);
                if (value != null) {
                    request.put(name, value);
                }
            }
        }
        // The fixed parameters are put after the field values, so they replace any field value
        // saved under the same name.
        request.put("cardReferenceNo", ((CardDao) moduleContainerCallback.getSharedObjData("CardDao")).getCardReferenceNo());
        request.put("orderSuppCardInfo.mblCardProgram", ((CardProgram) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.mblCardProgram")).getCardProgId());
        request.put("orderSuppCardInfo.cardLinkType", ((CardLinkType) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.cardLinkType")).getLinkId());
        // Unlike the shipping method, this key is always put, holding null when no widget data was
        // saved for it.
        request.put("orderSuppCardInfo.mblAddressSameAsPrimary", baseModuleCallBack.getWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary"));
        ListResponse shippingMethod = (ListResponse) moduleContainerCallback.getSharedObjData(OrderSuppCardShipAddressInfo.SELECTED_SHIPPING_METHOD);
        if (shippingMethod != null) {
            request.put("orderSuppCardInfo.shipMethod", shippingMethod.getKey());
        }
        showProgressDialog();
        AppManager.getServiceManager().getService(OrderSuppCardService.class).orderSupplementaryCard(request)
                .enqueue(new RetrofitCallback<ServerResponse<CardDao>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<CardDao> response) {
                        hideProgressDialog();
                        CardDao newCard = response.getResponsePayload();
                        // With no card in the payload the dialog is hidden and the screen stays;
                        // the masked number is stored before the jump so the success screen can
                        // show it.
                        if (newCard != null) {
                            baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.newCardNo", newCard.getMaskedCardNo());
                            moduleContainerCallback.jumpTo(OrderSuppCardSuccess.class.getSimpleName());
                        }
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        super.onError(responseCodes);
                    }
                });
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Back, like cancel, goes one screen back in the module instead of leaving it, and returns
        // true.
        moduleContainerCallback.goPrev();
        return true;
    }
}
