/*
 * Collects security deposit details through fields described by the shared "Screen_info"
 * enrollment response, submits them, and moves to the next screen in that response's screen list.
 * Each time the fragment becomes visible, setUI finds the screen bean whose VC name equals this
 * class's simple name and draws its fields. Continue reads the entered values, stores the deposit
 * amount under "mblDepositAmount" so CardEnrSecDepositSrc can read it, adds the screen id and
 * posts the map. Back goes to the previous listed screen or to a fallback, and cancel asks for
 * confirmation first.
 */
package com.i2c.mcpcc.cardenrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.cardenrollment.model.EnrScreenBean;
import com.i2c.mcpcc.cardenrollment.model.EnrollmentResponse;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.remote.api.CardEnrollmentApi;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.listener.IWidgetTouchListener;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class CardEnrSecurityDeposit extends DynamicVerificationFragment implements DialogCallback {

    /**
     * Fields of the matched screen bean; it stays an empty list when no bean matches.
     */
    private List<ProcOptFieldList> procGroupFieldsList = new ArrayList<>();
    /**
     * Same shared-data key string that CardEnrSecDepositSrc reads the deposit amount from.
     */
    private static final String amountSource = "mblDepositAmount";
    /**
     * Re-read in setUI whenever the screen becomes visible; null until then or when no response is
     * shared.
     */
    private EnrollmentResponse enrollmentFlowResp;
    /**
     * Set only when setUI finds a matching bean; its group id becomes the submitted screen id.
     */
    private EnrScreenBean enrScreenBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = CardEnrSecurityDeposit.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public String
    getVCID() {
        return CardEnrSecurityDeposit.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_enr_card_details, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    private void initUI() {

        ButtonWidget continueBtn = ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView());
        ButtonWidget cancelBtn =
                ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView());

        continueBtn.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = getParametersValues();
                // Submits only when at least one field value was collected.
                if (params != null && params.size() > 0) {
                    saveSecurityDepoistInfo(params);
                }
            }
        });

        cancelBtn.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                confirmCancelEnrollment();
            }
        });
    }

    private void saveSecurityDepoistInfo(final Map<String, String> params) {
        // Keys are matched case-insensitively, and the first match is stored. If no key matches,
        // no deposit amount is written.
        for (String key : params.keySet()) {
            if ("cardEnrollment.mblDepositAmount".equalsIgnoreCase(key)) {
                baseModuleCallBack.addWidgetSharedData(amountSource, params.get(key));
                break;
            }
        }
        // The screen id is added after the scan, so it is part of the same map that is posted.
        params.put("requestBean.screenId", enrScreenBean.getProcGroupId());
        Call<ServerResponse<String>> call = ServiceLocator.getServiceManager().getService(CardEnrollmentApi.class).
                submitDepositInfo(params);
        showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<String>>(activity) {
            @Override
            protected void onError(ResponseCodes resp) {
                super.onError(resp);
                hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<String> response) {
                // Navigation happens only when a payload is present. The next VC is taken from the
                // screen list relative to getVCID, and the progress dialog is hidden in every
                // success case.
                if (response != null && response.getResponsePayload() != null) {
                    String vcID = MCPMethods.getNextScreenVcId(enrollmentFlowResp.getScreenInfoBeanList(), getVCID());
                    moduleContainerCallback.jumpTo(vcID);
                }
                hideProgressDialog();
            }
        });
    }

    @Override
    public int getViewResId() {
        return R.id.llMainEditInfo;
    }

    private void setUI() {

        // Fetched on each call so the fields reflect the current shared response.
        enrollmentFlowResp = (EnrollmentResponse) moduleContainerCallback.getSharedObjData("Screen_info");

        if (enrollmentFlowResp != null) {
            // The first bean whose VC name matches, ignoring case, is used.
            for (EnrScreenBean bean : enrollmentFlowResp.getScreenInfoBeanList()) {
                if (bean.getVCName().equalsIgnoreCase(CardEnrSecurityDeposit.class.getSimpleName())) {
                    procGroupFieldsList = bean.getProcOptFieldList();
                    enrScreenBean = bean;
                    break;
                }
            }
            // Fields are drawn only when the matched list is non-null and non-empty.
            if (procGroupFieldsList != null && !procGroupFieldsList.isEmpty())
                drawVerificationFields(procGroupFieldsList);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            moduleContainerCallback.updateParentNavigation(getContext(),
                    CardEnrSecurityDeposit.class.getSimpleName());
            moduleContainerCallback.updateBackGroundImage(true);
            // setUI runs on every visibility change to true, not only the first one.
            setUI();
        } else {
            moduleContainerCallback.updateBackGroundImage(false);
        }
    }

    @Override
    public boolean onLeftButtonClicked() {
        // The previous screen comes from the shared screen list, or is null when no response was
        // loaded.
        String previousVC = enrollmentFlowResp != null
                ? MCPMethods.getPreviousScreenVcId(enrollmentFlowResp.getScreenInfoBeanList(), vc_id) : null;
        if(BaseMethods.isNullOrEmptyString(previousVC)){
            // When the skip-carousel value is set, the whole back stack is cleared instead of
            // jumping to another screen.
            if(!BaseMethods.isNullOrEmptyString(CardEnrType.getSkipCarousel())) {
                clearBackStackInclusive(null);
                return true;
            }
            // Falls back to the package design screen if it was displayed, otherwise to the card
            // type screen.
            previousVC = CardEnrType.isPackageDesignDisplayed() ? CardEnrPackageDesign.class.getSimpleName() : CardEnrType.class.getSimpleName();
        }
        moduleContainerCallback.jumpTo(previousVC);
        return true;

    }

    @Override
    public void onButtonClick(String tag, String openerVC) {
        // "4" is the confirm tag from the cancel dialog; unlike CardEnrSecDepositSrc, it is
        // compared case-sensitively here.
        if ("4".equals(tag)) {
            cancelCardEnrollment();
        }
    }

    private void confirmCancelEnrollment() {
        // No dialog is shown when there is no activity or it is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        GenericInfoDialog dialog = new GenericInfoDialog(activity, "CancelCardEnrollment", this);
        ((BaseActivity) activity).showBlurredDialog(dialog);
        dialog.setClickCallBack(this);
    }

    @Override
    public void onTextChange(String valid) {
        // method implementation not required
    }
}
