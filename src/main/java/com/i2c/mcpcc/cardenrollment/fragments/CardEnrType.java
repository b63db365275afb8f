package com.i2c.mcpcc.cardenrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.cardenrollment.model.EnrollmentResponse;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mobile.base.networking.response.ServerResponse;

import java.util.HashMap;

/**
 * First screen of the card enrolment (before sign-in): the card type offered and the applicant's
 * identity check (the configured fields of llCardEnrTypeForm, answered from what the applicant
 * knows). The server starts the enrolment and answers its screens ("Screen_info"): the flow goes
 * on with the first of them (the security deposit, or the failed identity check's screen).
 */
public class CardEnrType extends DynamicVerificationFragment {

    /**
     * The card type a link opened the enrolment with, skipping this screen's choice; the
     * enrolment here always starts on this screen, so none.
     */
    public static String getSkipCarousel() {
        return null;
    }

    /** Whether the package design screen was shown after this one: the one card type has one design. */
    public static boolean isPackageDesignDisplayed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = CardEnrType.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getVCID() {
        return CardEnrType.class.getSimpleName();
    }

    @Override
    public int getViewResId() {
        return R.id.llCardEnrTypeForm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_card_enr_type, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleContainerCallback.addData("fromCardEnr", "Y");
        sendApiRequest("startCardEnrollment", null, new ApiCallback<EnrollmentResponse>(EnrollmentResponse.class) {
            @Override
            public void onResponse(EnrollmentResponse response, ServerResponse<HashMap<String, Object>> serverResponse) {
                if (response != null && response.getScreenInfoBeanList() != null && !response.getScreenInfoBeanList().isEmpty()) {
                    moduleContainerCallback.addSharedDataObj("Screen_info", response);
                    moduleContainerCallback.jumpTo(response.getScreenInfoBeanList().get(0).getVCName());
                }
            }
        });
    }
}
