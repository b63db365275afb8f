/*
 * Its state rests on the shared object "EnrSuccessResp". Each time the page becomes visible,
 * setMenuVisibility reads that object and switches between the deposit-due views and the card-made
 * views, drawing the read-only card only once the card exists. Both payFromBank here and the card
 * payment screen store that object. After a bank payment, setMenuVisibility(true) is called again
 * to redraw at once. Back ends the enrolment only once the card is made; before that it returns
 * false.
 */
package com.i2c.mcpcc.cardenrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.cardenrollment.model.CardEnrSuccessResp;
import com.i2c.mcpcc.cardenrollment.util.EnrollmentCardMapper;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.remote.api.CardEnrollmentApi;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

/**
 * The enrolment's confirmation: the security deposit due and the way to pay it (the deposit source
 * screen) until it is paid, then the card the enrolment made and done, which leaves the enrolment.
 * Back from linking a bank account ("plaidAccountCallBack"), it pays the deposit from that account.
 */
public class CardEnrConfirmation extends MCPBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = CardEnrConfirmation.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_card_enr_confirmation, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnPayDeposit)).getWidgetView())
                .setTouchListener(v -> moduleContainerCallback.jumpTo(CardEnrSecDepositSrc.class.getSimpleName()));
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnDone)).getWidgetView()).setTouchListener(v -> cancelCardEnrollment());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // It may be called while hidden or before the view is inflated, and there is nothing to
        // update then.
        if (!menuVisible || contentView == null) {
            return;
        }
        boolean made = moduleContainerCallback.getSharedObjData("EnrSuccessResp") != null;
        // The bank-link flag is removed before paying, so a later visibility change does not send
        // the payment again. It is ignored once the card is made, and "Y".equals also covers a
        // missing flag.
        if (!made && "Y".equals(moduleContainerCallback.getData("plaidAccountCallBack"))) {
            moduleContainerCallback.removeData("plaidAccountCallBack");
            payFromBank();
        }
        // The deposit-due widgets are always the opposite of the card-made widgets below.
        for (int id : new int[]{R.id.lblDepositDue, R.id.btnPayDeposit}) {
            contentView.findViewById(id).setVisibility(made ? View.GONE : View.VISIBLE);
        }
        for (int id : new int[]{R.id.card_view, R.id.lblCardMade, R.id.btnDone}) {
            contentView.findViewById(id).setVisibility(made ? View.VISIBLE : View.GONE);
        }
        if (made) {
            // The card is built from the module's data by EnrollmentCardMapper and redrawn every
            // time the made state is shown.
            CardVCUtil.drawWidget(contentView.findViewById(R.id.card_view), R.layout.vc_widget_card_picker,
                    CardVCUtil.getCardViewData(EnrollmentCardMapper.Companion.getInstance().createCardDao(moduleContainerCallback)),
                    this, "CardPickerReadOnlyView");
        }
    }

    private void payFromBank() {
        showProgressDialog();
        AppManager.getServiceManager().getService(CardEnrollmentApi.class).payDepositFromBank()
                .enqueue(new RetrofitCallback<ServerResponse<CardEnrSuccessResp>>(activity) {
                    @Override
                    protected void onError(ResponseCodes resp) {
                        // The flag was already removed, so a failed bank payment is not retried on
                        // its own; the deposit views stay up.
                        super.onError(resp);
                        hideProgressDialog();
                    }

                    @Override
                    protected void onSuccess(ServerResponse<CardEnrSuccessResp> response) {
                        hideProgressDialog();
                        // A null payload only hides the progress dialog; nothing is stored and the
                        // deposit stays due.
                        if (response.getResponsePayload() != null) {
                            moduleContainerCallback.addSharedDataObj("EnrSuccessResp", response.getResponsePayload());
                            // Redraws at once into the card-made state, and this call skips the
                            // bank branch because the card now exists.
                            setMenuVisibility(true);
                        }
                    }
                });
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Once the card is made, back does what the done button does; otherwise returning false
        // leaves the click unhandled here.
        if (moduleContainerCallback.getSharedObjData("EnrSuccessResp") != null) {
            cancelCardEnrollment();
            return true;
        }
        return false;
    }
}
