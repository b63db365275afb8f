/*
 * Pays the deposit by card through the form shown in getViewResId. onActivityCreated calls
 * sendApiRequest under "payCardEnrSecurityDeposit", with an ApiCallback that reads the answer as a
 * CardEnrSuccessResp. A non-null answer is stored as "EnrSuccessResp", and the flow jumps to
 * CardEnrConfirmation, whose setMenuVisibility then shows the card made.
 */
package com.i2c.mcpcc.cardenrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.cardenrollment.model.CardEnrSuccessResp;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.HashMap;

/**
 * Pays the enrolment's security deposit by card: the card's fields (configured for
 * llPayFromCardForm) go to the server, which takes the deposit and makes the enrolled card; the
 * card made ("EnrSuccessResp") is shown by the confirmation screen.
 */
public class CardEnrPayFromCredDeb extends DynamicVerificationFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = CardEnrPayFromCredDeb.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the same simple class name that onCreate puts in vc_id.
     */
    @Override
    public String getVCID() {
        return CardEnrPayFromCredDeb.class.getSimpleName();
    }

    @Override
    public int getViewResId() {
        return R.id.llPayFromCardForm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_card_enr_pay_from_card, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sendApiRequest("payCardEnrSecurityDeposit", null, new ApiCallback<CardEnrSuccessResp>(CardEnrSuccessResp.class) {
            @Override
            public void onResponse(CardEnrSuccessResp response, ServerResponse<HashMap<String, Object>> serverResponse) {
                // A null answer stores nothing and does not jump, so the user stays on this form.
                if (response != null) {
                    moduleContainerCallback.addSharedDataObj("EnrSuccessResp", response);
                    moduleContainerCallback.jumpTo(CardEnrConfirmation.class.getSimpleName());
                }
            }
        });
    }
}
