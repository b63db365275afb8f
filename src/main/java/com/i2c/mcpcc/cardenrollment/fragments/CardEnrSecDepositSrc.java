/*
 * Lets the user choose how to pay a card enrollment security deposit. The card option jumps to the
 * card-payment screen. The bank option fetches service fees, adds them to the deposit and shipping
 * fees held in widget shared data, and opens a PlaidParent fragment on top with each amount as a
 * string argument. Which options are shown depends on the payment-method code in the "Screen_info"
 * shared object, and a Plaid event flags "plaidAccountCallBack" and moves to the confirmation
 * screen. setFeeForPlaidReview must run before the bundle is built, because the total argument
 * reads the totalFee field it sets.
 */
package com.i2c.mcpcc.cardenrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import com.i2c.mcpcc.cardenrollment.model.EnrollmentResponse;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.manage_bank_account.fragments.PlaidParent;
import com.i2c.mcpcc.manage_bank_account.response.ConfirmationMsgModel;
import com.i2c.mcpcc.remote.api.CardEnrollmentApi;
import com.i2c.mobile.R;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.enums.WidgetSource;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.EventMessage;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.SelectorButtonWidget;

import retrofit2.Call;

public class CardEnrSecDepositSrc extends MCPBaseFragment implements DialogCallback {

    /**
     * The tag the cancel dialog reports through onButtonClick; it is compared case-insensitively,
     * and only this tag cancels the enrollment.
     */
    public static final String TAG_CANCEL_YES = "4";
    /**
     * Holds the sum of the deposit, shipping and service fees; it stays 0 until the first
     * successful fee fetch and is overwritten on each later one.
     */
    private float totalFee;
    /**
     * Widget shared-data key for the deposit amount; CardEnrSecurityDeposit stores the amount
     * under this same key string.
     */
    private static final String CARD_ENR_SECURITY_DEPOSIT_FEE = "mblDepositAmount";
    /**
     * Payment-method codes are matched case-insensitively: "A" hides the card button and "C" hides
     * the bank button. Any other code, including "B" or null, leaves both buttons shown.
     */
    private static final String PAYMENT_METHOD_TYPE_BANK = "A";
    private static final String PAYMENT_METHOD_TYPE_CARD = "C";
    private static final String PAYMENT_METHOD_TYPE_BOTH = "B";
    /**
     * Margins applied to the one button left visible when the other is hidden.
     */
    private static final String PAYMENT_METHOD_TYPE_BTN_MARGIN = "21,30,21,0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen identifier is the simple class name, the same string this module passes to
        // jumpTo to navigate here.
        vc_id = CardEnrSecDepositSrc.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(com.i2c.mcpcc.myClinCard.R.layout.fragment_enrollment_deposit_src, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs here, after contentView has been inflated in onCreateView.
        initUI();
    }

    private void initUI() {
        ButtonWidget btnCancel = ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnCancel)).getWidgetView());
        SelectorButtonWidget btnPaymentFromDebit = ((SelectorButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mcpcc.myClinCard.R.id.btnPaymentFromDebit)).getWidgetView());
        SelectorButtonWidget btnPaymentFromBank = ((SelectorButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mcpcc.myClinCard.R.id.btnPaymentFromBank)).getWidgetView());

        // Both selector buttons start in the selected state regardless of which ones stay visible.
        btnPaymentFromDebit.setSelected(true);
        btnPaymentFromBank.setSelected(true);

        // Cancel only opens a confirmation dialog; the enrollment is cancelled later in
        // onButtonClick.
        btnCancel.setTouchListener(v -> confirmCancelEnrollment());
        btnPaymentFromDebit.setOnClickListener(v -> {
            moduleContainerCallback.jumpTo(CardEnrPayFromCredDeb.class.getSimpleName());
        });

        btnPaymentFromBank.setOnClickListener(v -> fetchServiceFee());
        // A null code from getSecureCardPaymentMethods matches neither branch, so both buttons
        // stay visible.
        if (PAYMENT_METHOD_TYPE_BANK.equalsIgnoreCase(getSecureCardPaymentMethods())) {
            btnPaymentFromDebit.setVisibility(View.GONE);
            btnPaymentFromBank.applyMargins(PAYMENT_METHOD_TYPE_BTN_MARGIN);
        } else if (PAYMENT_METHOD_TYPE_CARD.equalsIgnoreCase(getSecureCardPaymentMethods())) {
            btnPaymentFromBank.setVisibility(View.GONE);
            btnPaymentFromDebit.applyMargins(PAYMENT_METHOD_TYPE_BTN_MARGIN);
        }
    }

    /**
     * Requests the service fees, shows a progress dialog until the call returns, and on a non-null
     * payload opens the Plaid flow with the fee amounts.
     */
    private  void fetchServiceFee() {
        Call<ServerResponse<ConfirmationMsgModel>> call = AppManager.getServiceManager().getService(CardEnrollmentApi.class).
                getServiceFee();
        showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<ConfirmationMsgModel>>(activity) {
            @Override
            protected void onError(ResponseCodes resp) {
                // The base callback handles the error response; this only clears the progress
                // dialog, so no fragment is opened.
                super.onError(resp);
                hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<ConfirmationMsgModel> response) {
                hideProgressDialog();
                // With a null payload the progress dialog is hidden and the user stays on this
                // screen.
                if (response.getResponsePayload() != null) {

                    ConfirmationMsgModel data = response.getResponsePayload();
                    // Computes totalFee first, because the total-fee argument written below reads
                    // that field.
                    setFeeForPlaidReview(data);
                    // Manual bank add is a no-op here, and any event from the Plaid flow triggers
                    // onMessageEvent.
                    Fragment fragment = new PlaidParent(new PlaidParent.PlaidCallbacks() {
                        @Override
                        public void onManualAddRequested() {

                        }

                        @Override
                        public void handleEvent(@NonNull EventMessage eventMessage) {
                            onMessageEvent();
                        }
                    },CardEnrSecDepositSrc.class.getSimpleName());
                    Bundle bundle = new Bundle();
                    bundle.putString("skipManualBankAddDialog", "Y");
                    // Blank or null service fees are sent as "0.00". The deposit and shipping fees
                    // are passed through unchanged from shared data.
                    bundle.putString("plaidFee", (BaseMethods.isNullOrEmptyString(data.getServiceFee()) ? "0.00" : data.getServiceFee()));
                    bundle.putString(WidgetSource.CARD_ENR_PLAID_BANK_FEE.getValue(), (BaseMethods.isNullOrEmptyString(data.getServiceFeeAch()) ? "0.00" : data.getServiceFeeAch()));
                    bundle.putString(WidgetSource.CARD_ENR_PLAID_CARD_FEE.getValue(), (BaseMethods.isNullOrEmptyString(data.getServiceFeeB2C()) ? "0.00" : data.getServiceFeeB2C()));
                    bundle.putString(WidgetSource.CARD_ENR_SECURITY_DEPOSIT_FEE.getValue(), baseModuleCallBack.getWidgetSharedData(CARD_ENR_SECURITY_DEPOSIT_FEE));
                    bundle.putString(WidgetSource.CARD_ENR_SHIPPING_METHOD_FEE.getValue(), baseModuleCallBack.getWidgetSharedData(WidgetSource.ENROLL_SHIP_MTHD_FEE.getValue()));
                    // The total is sent with two decimals: a total of 200 is sent as "200.00".
                    bundle.putString(WidgetSource.CARD_ENR_PLAID_TOTAL_FEE.getValue(), String.format(Locale.US, "%.2f", totalFee));
                    fragment.setArguments(bundle);
                    // Added on top, so this screen stays underneath the Plaid flow.
                    addFragmentOnTop(fragment);
                }
            }
        });
    }

    /**
     * Flags the Plaid result in module data and then leaves through the same path as the back
     * button.
     */
    private void onMessageEvent() {
        moduleContainerCallback.addData("plaidAccountCallBack", "Y");
        onLeftButtonClicked();
    }

    /**
     * Sums deposit, shipping, service, ACH and B2C fees as double and stores the result as float.
     * Any non-numeric value adds 0.
     * Example: "200", "15.5", "1", "0.75" and a null B2C fee give 217.25.
     */
    private void setFeeForPlaidReview(ConfirmationMsgModel data) {
        String CardEnrSecurityDepositFee = baseModuleCallBack.getWidgetSharedData(CARD_ENR_SECURITY_DEPOSIT_FEE);
        String cardEnrShippingMethodFee = baseModuleCallBack.getWidgetSharedData(WidgetSource.ENROLL_SHIP_MTHD_FEE.getValue());

        // Each part is summed as a double and cast to float once, so for example 200 + 15.5 + 1 +
        // 0.75 gives 217.25 before formatting.
        totalFee = (float) ((BaseMethods.isFloatNumber(CardEnrSecurityDepositFee) ? Double.parseDouble(CardEnrSecurityDepositFee) : 0) +
                (BaseMethods.isFloatNumber(cardEnrShippingMethodFee) ? Double.parseDouble(cardEnrShippingMethodFee) : 0) +
                (BaseMethods.isFloatNumber(data.getServiceFee()) ? Double.parseDouble(data.getServiceFee()) : 0) +
                (BaseMethods.isFloatNumber(data.getServiceFeeAch()) ? Double.parseDouble(data.getServiceFeeAch()) : 0) +
                (BaseMethods.isFloatNumber(data.getServiceFeeB2C()) ? Double.parseDouble(data.getServiceFeeB2C()) : 0));
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // When the screen becomes visible it updates the parent navigation and background; when it
        // is hidden it only turns the background off.
        if (visible) {
            moduleContainerCallback.updateParentNavigation(getContext(), CardEnrSecDepositSrc.class.getSimpleName());
            moduleContainerCallback.updateBackGroundImage(true);
        } else {
            moduleContainerCallback.updateBackGroundImage(false);
        }
    }

    @Override
    public boolean onLeftButtonClicked() {
        // Back always goes to the enrollment confirmation screen, whatever screen came before.
        moduleContainerCallback.jumpTo(CardEnrConfirmation.class.getSimpleName());
        return true;
    }

    @Override
    public void onButtonClick(String tag, String openerVC) {
        // Tags other than the cancel tag are ignored.
        if (TAG_CANCEL_YES.equalsIgnoreCase(tag)) {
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
        // method impl not required
    }

    /**
     * Returns "B" when no "Screen_info" object is shared. Otherwise it returns the response's code
     * as given, which may be null.
     */
    public String getSecureCardPaymentMethods() {
        EnrollmentResponse enrollmentFlowResp = (EnrollmentResponse) moduleContainerCallback.getSharedObjData("Screen_info");
        if(enrollmentFlowResp == null) {
            return "B";
        }
        return enrollmentFlowResp.getSecureCardPaymntMthds();
    }
}
