/*
 * Confirms a card load before it is sent and then sends it. All inputs come from the module's
 * shared data: the current card, the payment type, the entered amount and, for a credit card, the
 * card details. Each time the page becomes visible, it publishes the amount, the funding source
 * and the target card as widget data, then rebuilds the review lines from them. Continue posts the
 * load and stores the transfer id. It then refreshes the card list, and only that refresh's
 * success opens the confirmation dialog.
 */
package com.i2c.mcpcc.loadfundsinglecurrency.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.cardtobankfacelift.response.DefaultFinantialResponse;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.loadfunds.service.LoadFundsService;
import com.i2c.mcpcc.loadfundsmulticurrency.dao.PaymentType;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.response.RefreshCardListResponse;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.HashMap;
import java.util.Map;

/** Load funds: the review of the load (LoadFndsAmtInput jumps here by this class's name). */
public class LoadFndsCCardReview extends MCPBaseFragment {

    /**
     * Name of the dialog opened from onRefreshSuccess, so it appears only after both the load and
     * the card refresh have succeeded.
     */
    public static final String LOAD_FUNDS_SUCCESS_DIALOG = "LoadFundsSuccessDialog";
    /** The review's lines show these shared values (their DATA_SOURCE in the configuration). */
    public static final String LF_LOAD_AMOUNT = "LF_LOAD_AMOUNT";
    public static final String LF_FUNDING_SOURCE = "LF_FUNDING_SOURCE";
    public static final String LF_CARD_TO = "LF_CARD_TO";

    /**
     * Null until onActivityCreated. setMenuVisibility can run before that, which is why it checks
     * this field before filling the review.
     */
    private LinearLayout loadFundsDetailDLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        vc_id = LoadFndsCCardReview.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.load_funds_ccard_review, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFundsDetailDLayout = contentView.findViewById(R.id.loadFundsDetailDLayout);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView())
                .setTouchListener(v -> loadFunds());
        // Back returns to the screen this one was reached from: the card's details, or the amount.
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnBack)).getWidgetView())
                .setTouchListener(v -> moduleContainerCallback.goPrev());
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView())
                .setTouchListener(v -> clearBackStackInclusive(null));
    }

    /**
     * The current card, stored under LoadFndsAmtInput.CURRENT_CARD. It supplies the currency
     * symbol and masked number for the review, and the reference number for the load.
     */
    private CardDao card() {
        return (CardDao) moduleContainerCallback.getSharedObjData(LoadFndsAmtInput.CURRENT_CARD);
    }

    /**
     * The chosen way to pay, stored as "fundingMethodDesc". Its id is sent as paymentType and its
     * description becomes the review's funding source.
     */
    private PaymentType paymentType() {
        return (PaymentType) moduleContainerCallback.getSharedObjData("fundingMethodDesc");
    }

    /** A credit card ("c") pays with the details entered; the other ways with the source the server keeps. */
    @SuppressWarnings("unchecked")
    private Map<String, String> creditCardDetails() {
        Object details = moduleContainerCallback.getSharedObjData(LoadFndsCCardInput.CREDIT_CARD_DETAILS);
        // The id matches case-insensitively, so "C" counts too. Any other id, or details that are
        // not a map, give an empty map. The load then sends no card fields and the review shows no
        // digits.
        return "c".equalsIgnoreCase(paymentType().getId()) && details instanceof Map ? (Map<String, String>) details : new HashMap<>();
    }

    /** The amount, the source it comes from and the card it goes to, shown each time the page is. */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && loadFundsDetailDLayout != null) {
            // The amount is read from the same shared value that loadFunds later sends, so what is
            // reviewed matches what is posted.
            String amount = BaseMethods.formatDecimals(moduleContainerCallback.getData(LoadFndsAmtInput.ENTERED_LOAD_AMOUNT), 2);
            baseModuleCallBack.addWidgetSharedData(LF_LOAD_AMOUNT, card().getCurrencySymbol() + amount);
            String source = paymentType().getDescription();
            String cardNo = creditCardDetails().get("creditCardNo");
            // Only a number longer than four characters gets its tail shown. For
            // "4111111111111111" the source reads the description plus " ****1111". A missing or
            // short number leaves the description alone.
            if (cardNo != null && cardNo.length() > 4)
                source += " ****" + cardNo.substring(cardNo.length() - 4);
            baseModuleCallBack.addWidgetSharedData(LF_FUNDING_SOURCE, source);
            baseModuleCallBack.addWidgetSharedData(LF_CARD_TO, card().getMaskedCardNo());
            // Builds the lines from the widget data just published, so it has to come after the
            // three addWidgetSharedData calls.
            initializeFLVerifyScreen(loadFundsDetailDLayout, true, 1);
        }
    }

    private void loadFunds() {
        // A copy is made so the puts below do not change the map kept in shared data. For a credit
        // card it already holds creditCardNo and the other details.
        Map<String, String> params = new HashMap<>(creditCardDetails());
        params.put("cardReferenceNo", card().getCardReferenceNo());
        params.put("amount", moduleContainerCallback.getData(LoadFndsAmtInput.ENTERED_LOAD_AMOUNT));
        params.put("paymentType", paymentType().getId());
        // The progress dialog stays up until one of the two callbacks hides it.
        showProgressDialog();
        AppManager.getServiceManager().getService(LoadFundsService.class).loadFunds(params)
                .enqueue(new RetrofitCallback<ServerResponse<DefaultFinantialResponse>>(activity) {
                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        super.onError(responseCodes);
                        hideProgressDialog();
                    }

                    @Override
                    protected void onSuccess(ServerResponse<DefaultFinantialResponse> serverResponse) {
                        hideProgressDialog();
                        // Stored before the refresh starts, so it is already set when
                        // onRefreshSuccess opens the dialog.
                        baseModuleCallBack.addWidgetSharedData("transferId", serverResponse.getResponsePayload().getTransferId());
                        // the cards are fetched again for the new balance; then the load is confirmed
                        refreshCardList();
                    }
                });
    }

    /** Confirms the load; its button closes the module. */
    @Override
    public void onRefreshSuccess(ServerResponse<RefreshCardListResponse> response) {
        // Reached after the refreshCardList started by a successful load. The base handling runs
        // first, then the confirmation opens.
        super.onRefreshSuccess(response);
        moduleContainerCallback.showDialogVC(LOAD_FUNDS_SUCCESS_DIALOG, new DialogCallback() {
            @Override
            public void onButtonClick(String tag, String value) {
                dismissDialog();
                clearBackStackInclusive(null);
            }

            // Typed text is ignored; the dialog only acts on its button.
            @Override
            public void onTextChange(String value) {
            }
        });
    }
}
