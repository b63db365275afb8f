/*
 * Runs the step of logging a dispute that gathers card replacement, digital wallet and
 * correspondence choices, then submits the dispute. When the page becomes visible with the details
 * flag set, it requests additional info for the chosen card, transactions and dispute type. The
 * response is kept in additionalInfoResp, and inflateCells rebuilds mainView from a
 * replacement/block cell, an optional consent cell and a certify cell. Choices made on those cells
 * live in fields such as isBlockCardSelected and selectedShippingMethod, while the module's shared
 * data carries inputs from earlier pages. Continue builds a review list and shows a sign-off
 * dialog. logDisputeData then sends a multipart request and, on success, stores summary values for
 * the widgets and refreshes the card list before opening the success page.
 */
package com.i2c.mcpcc.logdispute.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.disputetransactions.models.LogDisputeData;
import com.i2c.mcpcc.disputetransactions.models.LogDisputeType;
import com.i2c.mcpcc.networking.services.LogDisputeService;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.logdispute.model.AddiotionalInfoResponse;
import com.i2c.mcpcc.logdispute.model.DisputeSuccessResponse;
import com.i2c.mcpcc.logdispute.model.DisputedTransactionsDAO;
import com.i2c.mcpcc.logdispute.model.ReplacementDetails;
import com.i2c.mcpcc.logdispute.model.ReviewModel;
import com.i2c.mcpcc.logdispute.model.ReviewViewType;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mcpcc.response.RefreshCardListResponse;
import com.i2c.mcpcc.transactionhistory.model.TransactionHistory;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.enums.WidgetSource;
import com.i2c.mobile.base.listener.IWidgetTouchListener;
import com.i2c.mobile.base.listener.SwitchStateChangeListener;
import com.i2c.mobile.base.listener.TextChangeCallback;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.DefaultInputWidget;
import com.i2c.mobile.base.widget.ImageWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.RadioBtnSelectorWidget;
import com.i2c.mobile.base.widget.SeparatorWidget;
import com.i2c.mobile.base.widget.ToggleBtnWgt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class DisputeAdditionalInfo extends MCPBaseFragment {
    public static final String TAG_FROM_LOG_DISPUTE_DETAILS = "logDisputeDetails";
    /**
     * Shared-data key that onLeftButtonClicked sets to true before jumping back to
     * LogDisputeDetails.
     */
    public static final String TAG_FROM_ADDITIONAL_INFO_TO_DETAILS = "additionalInfoToDetails";
    /**
     * Shared-data key under which the additional-info response is stored before jumping to the
     * shipping-method selection page.
     */
    public static final String TAG_SHIPPING_METHODS_RESP = "aditionalinforesp";
    /**
     * Shared-data flag read in setMenuVisibility: true makes the page reload additional info and
     * is then reset to false; it is set to null after a waiting shipping method has been applied.
     */
    public static final String TAG_IS_FROM_DISPUET_DETAIL = "isfromdisputedetails";
    /**
     * String passed to BaseMethods.heightAdjustment to compute the bottom padding of the
     * digital-wallet section while the card-replacement block is hidden.
     */
    private static final String PADDING_BOTTOM = "20";
    private LinearLayout mainView;
    private ButtonWidget btnContinue;

    private LabelWidget tvTitleShippingMethod, tvInfoShippingMethod;
    private BaseWidgetView tvAmountLabel;
    LabelWidget tvQuestionAuthDigitalW, tvQuestionBlockDigitalW;
    /**
     * Wallet selectors are bound in drawReissueBlockCell only when a wallet question is visible;
     * until then they stay null, and the getters for the submitted values handle that.
     */
    RadioBtnSelectorWidget btnAuthDigitalYesNo, btnBlockDigitalWTempPerm;
    private LabelWidget consentEmailAddInfo;
    private BaseWidgetView tvTotalAmount;
    private ToggleBtnWgt tglConsent;
    private BaseWidgetView edtEmail;
    private LinearLayout emailInputView;
    private LinearLayout emailSubInputView;
    private LabelWidget lblEmail;
    private LinearLayout emailInfoView;
    private ButtonWidget btnEmailSave;
    private View replacementCell;
    /**
     * Written only by getTotalAmountWithExchangeRates, which resets it to 0 before summing and
     * returns the new value.
     */
    private double totalAmount = 0;
    /**
     * Set only through setShippingMethodSelected; when non-null, proceedReview adds a replacement
     * section and logDisputeData may send its key as the shipping method.
     */
    private ListResponse selectedShippingMethod = null;
    /**
     * Payload of the additional-info call, null until fetchAdditionalInfo succeeds;
     * drawReissueBlockCell, initializeReissueCardCell and logDisputeData read it directly, so they
     * are meant to run only after a successful fetch.
     */
    private AddiotionalInfoResponse additionalInfoResp = null;
    /**
     * Read from shared data in fetchAdditionalInfo; it supplies the card currency, address, email
     * and programme name used by the cells and by the post-submission summary.
     */
    private CardDao selectedCard;
    /**
     * Both are read from shared data by populateAdditionalInfo; disputeType is the key into
     * logDisputeResponse's dispute-types map.
     */
    private LogDisputeData logDisputeResponse;
    private String disputeType;
    private SeparatorWidget horizontalSeparator;
    private LinearLayout reissueCardOption;
    LinearLayout cardReplacementLL, llDigitalWallet;
    private ButtonWidget blockCardSelectorBtn;
    /**
     * True while the block-card option is chosen: drawReissueBlockCell presets it and the two
     * selector buttons flip it. It decides whether a replacement review section is built and
     * whether isBlockCard or shippingMethod is sent.
     */
    private Boolean isBlockCardSelected = false;
    private ButtonWidget reissueSelectorBtn;
    private LinearLayout reissueCardDetailsCell;
    /**
     * Filled as a side effect of checkSameCurrencies from the first transaction, so they hold
     * meaningful values only after that method has run.
     */
    private String sameCurrencySymbol;
    private String sameCurrencyCode;
    private SeparatorWidget reissue_Card_horizontal_separator;
    /**
     * True only when both the dispute type and the additional-info response allow blocking the
     * card; recomputed on each drawReissueBlockCell.
     */
    private Boolean blockCard = false;

    /**
     * vc_id is assigned before super.onCreate so it already holds this class's simple name when
     * the base class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        vc_id = DisputeAdditionalInfo.class.getSimpleName();

        super.onCreate(savedInstanceState);
    }

    /**
     * Check if multiple currencies
     *
     * @param selectedTransactions selectedTransactions
     * @return Boolean
     */
    private Boolean checkMultiCurrencies(List<TransactionHistory> selectedTransactions) {
        // Returns true when every transaction's currency code and symbol equal the selected
        // card's, ignoring case; a null code or symbol on any transaction gives false, and a null
        // or empty list gives true. Example: card USD/$ with transactions USD/$ and EUR/€ returns
        // false at the second transaction.
        if (selectedTransactions != null) {
            for (TransactionHistory transaction : selectedTransactions) {
                if (transaction.getCurrencyCode() == null ||
                        !transaction.getCurrencyCode().equalsIgnoreCase(selectedCard.getCurrencyCode()) ||
                        (transaction.getCurrencySymbol() == null || !transaction.getCurrencySymbol().equalsIgnoreCase(selectedCard.getCurrencySymbol()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if same currencies
     *
     * @param selectedTransactions selectedTransactions
     * @return Boolean
     */
    private Boolean checkSameCurrencies(List<TransactionHistory> selectedTransactions) {
        // Compares every transaction with the first one rather than with the card. Before looping,
        // it stores the first transaction's code and symbol in sameCurrencyCode and
        // sameCurrencySymbol, which the success path of logDisputeData then reads. A null list
        // returns true without touching those fields.
        if (selectedTransactions != null) {
            sameCurrencyCode = selectedTransactions.get(0).getCurrencyCode();
            sameCurrencySymbol = selectedTransactions.get(0).getCurrencySymbol();
            for (TransactionHistory transaction : selectedTransactions) {
                if (transaction.getCurrencyCode() == null ||
                        !transaction.getCurrencyCode().equalsIgnoreCase(selectedTransactions.get(0).getCurrencyCode()) ||
                        (transaction.getCurrencySymbol() == null || !transaction.getCurrencySymbol().equalsIgnoreCase(selectedTransactions.get(0).getCurrencySymbol()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept when the page is shown again (back from the ship-method selection) with its cells.
        if (contentView == null) contentView = inflater.inflate(
                R.layout.fragment_dispute_additional_info,
                container, false);
        return contentView;
    }

    /**
     * initUI looks up views inside contentView, so it runs here, after onCreateView has supplied
     * that view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();

    }

    /**
     * Visibility hook for this page inside the module container. When shown with the details flag
     * true, it clears the flag and refetches. Otherwise, if a method is waiting under
     * "selectedShippingMethod", it applies that method, removes the key so it is applied once, and
     * sets the flag to null.
     */
    @Override
    public void setMenuVisibility(boolean menuVisibale) {
        super.setMenuVisibility(menuVisibale);
        if (menuVisibale) {
            if (moduleContainerCallback.getSharedObjData(TAG_IS_FROM_DISPUET_DETAIL) != null
                    && (Boolean) moduleContainerCallback.getSharedObjData(TAG_IS_FROM_DISPUET_DETAIL)) {
                // The flag is reset before fetching so a later visibility change does not reload
                // and rebuild the cells again.
                moduleContainerCallback.addSharedDataObj(TAG_IS_FROM_DISPUET_DETAIL, false);
                fetchAdditionalInfo();
            } else {
                if (moduleContainerCallback.getSharedObjData("selectedShippingMethod") != null) {
                    setShippingMethodSelected((ListResponse) moduleContainerCallback.getSharedObjData("selectedShippingMethod"));
                    moduleContainerCallback.removeSharedDataObj("selectedShippingMethod");
                    moduleContainerCallback.addSharedDataObj(TAG_IS_FROM_DISPUET_DETAIL, null);
                }
            }
        }
    }

    /**
     * Switches the consent cell between two layouts. With a saved card email, the info view is
     * shown and the input hidden, the masked email label follows the toggle, and when unchecked
     * the info label text is replaced by message 12959. Without one, the input and save button
     * follow the toggle, and the sub-input appears only for checked, non-empty, valid text.
     */
    private void consentChecked(boolean isChecked) {
        boolean isEmailSaved = selectedCard != null &&
                !BaseMethods.isNullOrEmptyString(selectedCard.getEmail());

        if (isEmailSaved) {
            emailInfoView.setVisibility(View.VISIBLE);
            emailInputView.setVisibility(View.GONE);

            lblEmail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            showHideDynamicWidget(edtEmail, false);
            if (isChecked) {
                consentEmailAddInfo.reApplyProperties();
            } else {
                String msg = BaseMethods.getMessages(activity, "12959");
                consentEmailAddInfo.setText(msg);
            }
        } else {
            emailInfoView.setVisibility(View.GONE);

            emailInputView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            btnEmailSave.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked && !BaseMethods.isNullOrEmptyString(((DefaultInputWidget) edtEmail.getWidgetView()).getText())
                    && ((DefaultInputWidget) edtEmail.getWidgetView()).validate()) {
                emailSubInputView.setVisibility(View.VISIBLE);
            } else {
                emailSubInputView.setVisibility(View.GONE);
            }
            // This only disables the save button; the text callback re-enables it once the input
            // validates.
            if (BaseMethods.isNullOrEmptyString(((DefaultInputWidget) edtEmail.getWidgetView()).getText())) {
                btnEmailSave.setEnable(false);
            }
            showHideDynamicWidget(edtEmail, isChecked);
        }
    }

    /**
     * Builds the replacement cell and decides which of block card, reissue and digital-wallet
     * questions it offers. Reissue needs the response flag "Y", innerReissueAllowedForTransactions
     * true, and either ship methods disallowed ("N") or allowed ("Y") with a non-empty method
     * list. Example: response reissue "Y", type reissue "N" but one transaction "Y", and ship
     * methods "Y" with two entries gives reissue allowed; if both block flags are also "Y", both
     * options appear with block preselected.
     */
    private void drawReissueBlockCell() {

        String isReissueAllowed = additionalInfoResp.getIsReissueAllowed();
        boolean isReissueAllowedTrx;
        boolean showView = false;
        if (BaseMethods.isNullOrEmptyString(isReissueAllowed)
                || !("Y".equalsIgnoreCase(isReissueAllowed)) || !innerReissueAllowedForTransactions())
            isReissueAllowedTrx = false;
        else
            isReissueAllowedTrx = true;

        // A ship-method flag other than "N" or "Y", null included, turns reissue off here even
        // when the earlier checks passed.
        if (isReissueAllowedTrx &&
                additionalInfoResp != null &&
                ("N".equalsIgnoreCase(additionalInfoResp.getIsShipMthdAllwd()) || ("Y".equalsIgnoreCase(additionalInfoResp.getIsShipMthdAllwd())
                        &&
                        additionalInfoResp.getReissueShipMethodsList() != null && additionalInfoResp.getReissueShipMethodsList().size() > 0))
        ) {
            isReissueAllowedTrx = true;
        } else {
            isReissueAllowedTrx = false;
        }

        // Both flags are reset first because the cell is rebuilt on each fetch; otherwise stale
        // values would carry into proceedReview and logDisputeData.
        blockCard = false;
        isBlockCardSelected = false;
        if (!BaseMethods.isNullOrEmptyString(((LogDisputeType) logDisputeResponse.getDisputeTypesMap().get(disputeType)).getIsBlockCardAllowed()) &&
                "Y".equalsIgnoreCase(((LogDisputeType) logDisputeResponse.getDisputeTypesMap().get(disputeType)).getIsBlockCardAllowed()) &&
                !BaseMethods.isNullOrEmptyString(additionalInfoResp.getIsBlockCardAllowed()) &&
                "Y".equalsIgnoreCase(additionalInfoResp.getIsBlockCardAllowed()))
            blockCard = true;

        // Widget properties for the cell come from the local database under
        // DisputeCardReplacementCell and are applied before any widget inside it is looked up.
        Map<String, Map<String, String>> replacementViewsPropertiesMap = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait( "DisputeCardReplacementCell");

        replacementCell = getLayoutInflater().inflate(R.layout.view_dispute_replacement_info, null);

        BaseMethods.assignWidgetProperties((ViewGroup) replacementCell, replacementViewsPropertiesMap);

        LabelWidget tvLblBothOptions = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tv_section_detail_both_options)).getWidgetView();
        LabelWidget tvLblReplaceOption = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tv_section_detail_replace_option_only)).getWidgetView();


        horizontalSeparator = (SeparatorWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.horizontal_separator)).getWidgetView();
        blockCardSelectorBtn = (ButtonWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.select_no_btn)).getWidgetView();
        reissue_Card_horizontal_separator = (SeparatorWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.reissue_card_horizontal_separator)).getWidgetView();
        LinearLayout blcokCardOption = replacementCell.findViewById(R.id.blockCard);
        reissueCardOption = replacementCell.findViewById(R.id.reissue_card);

        cardReplacementLL = replacementCell.findViewById(R.id.cardReplacementLL);
        llDigitalWallet = replacementCell.findViewById(R.id.llDigitalWallet);

        // The wallet widgets and their option lists are bound only when at least one wallet
        // question is visible; otherwise the two selectors are not touched here.
        if (additionalInfoResp.authWalletVisible() || additionalInfoResp.deactivationWVisible()) {
            showView = true;
            tvQuestionAuthDigitalW = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tvQuestionAuthDigitalW)).getWidgetView();
            tvQuestionBlockDigitalW = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tvQuestionBlockDigitalW)).getWidgetView();

            btnAuthDigitalYesNo = (RadioBtnSelectorWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.btnAuthDigitalYesNo)).getWidgetView();
            btnBlockDigitalWTempPerm = (RadioBtnSelectorWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.btnBlockDigitalWTempPerm)).getWidgetView();

            // Keys "Y"/"N" and "S"/"F" are the values getWalletTokenAuthorizedValue and
            // getTokenDeactivationAction send; the visible texts come from stored messages.
            List<KeyValuePair> yesNoList = new ArrayList<>();
            yesNoList.add(new KeyValuePair("Y", RoomDataBaseUtil.Companion.getMessageText( "10199")));
            yesNoList.add(new KeyValuePair("N", RoomDataBaseUtil.Companion.getMessageText( "10291")));


            List<KeyValuePair> deactivateList = new ArrayList<>();
            deactivateList.add(new KeyValuePair("S", RoomDataBaseUtil.Companion.getMessageText( "13625")));
            deactivateList.add(new KeyValuePair("F", RoomDataBaseUtil.Companion.getMessageText( "13626")));
            btnAuthDigitalYesNo.intiData(yesNoList);
            btnBlockDigitalWTempPerm.intiData(deactivateList);
        }
        // With the authorization question shown, the card-replacement block starts hidden;
        // digitalAuthQuestionCallback shows it again when an answer other than "Y" is picked.
        if (additionalInfoResp.authWalletVisible()) {
            llDigitalWallet.setVisibility(View.VISIBLE);
            cardReplacementLL.setVisibility(View.GONE);
            tvQuestionAuthDigitalW.setVisibility(View.VISIBLE);
            btnAuthDigitalYesNo.setVisibility(View.VISIBLE);
            tvQuestionBlockDigitalW.setVisibility(View.VISIBLE);
            btnBlockDigitalWTempPerm.setVisibility(View.VISIBLE);
            btnAuthDigitalYesNo.setQuestionCall(digitalAuthQuestionCallback);
            llDigitalWallet.setPadding(0, 0, 0, BaseMethods.heightAdjustment(PADDING_BOTTOM, getContext()));
        } else if (additionalInfoResp.deactivationWVisible()) {
            llDigitalWallet.setVisibility(View.VISIBLE);
            cardReplacementLL.setVisibility(View.VISIBLE);
            tvQuestionAuthDigitalW.setVisibility(View.GONE);
            btnAuthDigitalYesNo.setVisibility(View.GONE);
            tvQuestionBlockDigitalW.setVisibility(View.VISIBLE);
            btnBlockDigitalWTempPerm.setVisibility(View.VISIBLE);
        } else {
            llDigitalWallet.setVisibility(View.GONE);
            cardReplacementLL.setVisibility(View.VISIBLE);
        }
        // Block wins the initial selection: the block selector is set to state 1 and
        // isBlockCardSelected to true, even when reissue is offered beside it.
        if (blockCard) {
            showView = true;
            blockCardSelectorBtn.setButtonState(1);
            isBlockCardSelected = true;
            if (isReissueAllowedTrx) {
                tvLblBothOptions.setVisibility(View.VISIBLE);
                tvLblReplaceOption.setVisibility(View.GONE);

                hideReissueCardOption(true);
                //set reissue
                reissueSelectorBtn = (ButtonWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.select_yes_btn)).getWidgetView();
                reissueCardDetailsCell = replacementCell.findViewById(R.id.reissue_card_details_cell);
                initializeReissueCardCell();
                // Choosing reissue deselects block, shows the reissue details and hides the
                // reissue separator.
                reissueSelectorBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reissueSelectorBtn.setButtonState(1);
                        blockCardSelectorBtn.setButtonState(0);
                        isBlockCardSelected = false;
                        reissueCardDetailsCell.setVisibility(View.VISIBLE);
                        reissue_Card_horizontal_separator.setVisibility(View.GONE);
                    }
                });

            } else {
                // Without reissue, hideReissueCardOption(false) hides the reissue option, the
                // separators and the block selector itself, which leaves blocking as the only
                // outcome.
                hideReissueCardOption(false);
                isBlockCardSelected = true;
            }
            blcokCardOption.setVisibility(View.VISIBLE);

            // Re-selecting block undoes the reissue listener's changes: block back to state 1,
            // reissue to 0, details hidden.
            blockCardSelectorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blockCardSelectorBtn.setButtonState(1);
                    reissueSelectorBtn.setButtonState(0);
                    reissueCardDetailsCell.setVisibility(View.GONE);
                    isBlockCardSelected = true;
                }
            });
        } else
        //set reissue
        {
            // No block option: the reissue details are shown directly, so isBlockCardSelected
            // stays false and the replacement review section depends on a shipping method being
            // selected.
            horizontalSeparator.setVisibility(View.GONE);
            if (isReissueAllowedTrx) {
                showView = true;
                reissueCardDetailsCell = replacementCell.findViewById(R.id.reissue_card_details_cell);
                initializeReissueCardCell();
                reissueCardDetailsCell.setVisibility(View.VISIBLE);
            }
        }
        // The cell joins mainView only when block, reissue or a wallet question set showView to
        // true.
        if (showView) {
            mainView.addView(replacementCell);
        }
        initMandatoryWidgets();

    }

    /**
     * Answer "Y", ignoring case, hides card replacement and adds bottom padding to the wallet
     * section; any other key shows card replacement and removes that padding.
     */
    private final RadioBtnSelectorWidget.Callback digitalAuthQuestionCallback = new RadioBtnSelectorWidget.Callback() {
        @Override
        public void radioSelectorChange(String str) {
            if ("Y".equalsIgnoreCase(str)) {
                cardReplacementLL.setVisibility(View.GONE);
                llDigitalWallet.setPadding(0, 0, 0, BaseMethods.heightAdjustment(PADDING_BOTTOM, getContext()));
            } else {
                cardReplacementLL.setVisibility(View.VISIBLE);
                llDigitalWallet.setPadding(0, 0, 0, 0);
            }
        }
    };

    /**
     * Gathers the card reference, the parameters from MCPMethods.getTransactionParams and the
     * dispute type code from shared data, each only when present, and calls getAdditionalInfo. The
     * progress dialog is hidden on both outcomes, but only a response with a payload is stored and
     * triggers a rebuild; an empty payload leaves the current cells as they are.
     */
    private void fetchAdditionalInfo() {
        // selectedCard is refreshed from shared data on every fetch, so cell drawing uses the card
        // chosen on earlier pages.
        selectedCard = (CardDao) moduleContainerCallback.getSharedObjData("DisputeSelectedCard");
        // ConcurrentHashMap rejects null values, so each value is added only after its presence
        // check.
        Map<String, String> params = new ConcurrentHashMap<>();
        if (selectedCard != null && !BaseMethods.isNullOrEmptyString(selectedCard.getCardReferenceNo()))
            params.put("cardReferenceNo", selectedCard.getCardReferenceNo());

        if (moduleContainerCallback.getSharedObjData("DisputeSelectedTrans") != null) {
            List<TransactionHistory> selectedTransactions =
                    (List<TransactionHistory>) moduleContainerCallback.getSharedObjData("DisputeSelectedTrans");
            params.putAll(MCPMethods.getTransactionParams(selectedTransactions));
        }
        if (moduleContainerCallback.getSharedObjData("selectedDisputeType") != null) {

            params.put("disputeReqObj.dispTypeCode", (String) moduleContainerCallback.getSharedObjData("selectedDisputeType"));
        }
        Call<ServerResponse<AddiotionalInfoResponse>> call = AppManager.getServiceManager().getService(LogDisputeService.class).getAdditionalInfo(params);
        showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<AddiotionalInfoResponse>>(activity) {
            @Override
            protected void onSuccess(ServerResponse<AddiotionalInfoResponse> response) {
                if (response != null && response.getResponsePayload() != null) {
                    additionalInfoResp = response.getResponsePayload();
                    populateAdditionalInfo();
                }
                hideProgressDialog();
            }

            @Override
            protected void onError(ResponseCodes responseCode) {
                // The base error handling runs first, then the progress dialog is hidden.
                super.onError(responseCode);
                hideProgressDialog();
            }
        });
    }

    /**
     * Reads the dispute payload and selected dispute type that drawReissueBlockCell and
     * proceedReview depend on; both must be set before inflateCells runs.
     */
    private void populateAdditionalInfo() {
        logDisputeResponse = (LogDisputeData) moduleContainerCallback.getSharedObjData("DisputePayload");
        disputeType = (String) moduleContainerCallback.getSharedObjData("selectedDisputeType");
        inflateCells();
    }

    /**
     * Rebuilds mainView from scratch in a fixed order: the replacement cell (added inside
     * drawReissueBlockCell), the optional consent cell, then the certify cell. Clearing first
     * keeps a refetch from duplicating cells.
     */
    private void inflateCells() {
        View certifyCell, anyOtheCorespondinCell;
        mainView.removeAllViews();
        certifyCell = getLayoutInflater().inflate(R.layout.view_dispute_certify_cell, null);

        drawReissueBlockCell();
        // The consent cell appears when the correspondence-channel flag is non-empty and anything
        // other than "N"; proceedReview applies the same test before reading tglConsent.
        if (!BaseMethods.isNullOrEmptyString(logDisputeResponse.getShowDisputeCorspChnl()) && !"N".equalsIgnoreCase(logDisputeResponse.getShowDisputeCorspChnl())) {
            anyOtheCorespondinCell = getLayoutInflater().inflate(R.layout.view_dispute_consent_info_cell, null);
            Map<String, Map<String, String>> consentPropertiesMap = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait("DisputeConsentCell");
            BaseMethods.assignWidgetProperties((ViewGroup) anyOtheCorespondinCell, consentPropertiesMap);

            mainView.addView(anyOtheCorespondinCell);

            btnEmailSave = (ButtonWidget) ((BaseWidgetView) anyOtheCorespondinCell.findViewById(R.id.btnEmailSave)).getWidgetView();
            emailInputView = anyOtheCorespondinCell.findViewById(R.id.emailInputView);
            emailSubInputView = anyOtheCorespondinCell.findViewById(R.id.emailSubInputView);

            emailInfoView = anyOtheCorespondinCell.findViewById(R.id.emailInfoView);
            tglConsent = (ToggleBtnWgt) ((BaseWidgetView) anyOtheCorespondinCell.findViewById(R.id.tglConsent)).getWidgetView();
            edtEmail = anyOtheCorespondinCell.findViewById(R.id.edtEmail);
            lblEmail = (LabelWidget) ((BaseWidgetView) anyOtheCorespondinCell.findViewById(R.id.lblEmail)).getWidgetView();
            consentEmailAddInfo = (LabelWidget) ((BaseWidgetView) anyOtheCorespondinCell.findViewById(R.id.consentEmailAddInfo)).getWidgetView();

            // Saving only reveals the sub-input and enables Continue; the address itself stays in
            // edtEmail and is read later in proceedReview.
            btnEmailSave.setTouchListener(new IWidgetTouchListener() {
                @Override
                public void onClick(View v) {
                    emailSubInputView.setVisibility(View.VISIBLE);
                    btnContinue.setEnable(true);
                }
            });

            ((DefaultInputWidget) edtEmail.getWidgetView()).setCallback(callBack);
            tglConsent.setStateChangeListener(new SwitchStateChangeListener() {
                @Override
                public void onSwitchStateChanged(boolean isChecked) {
                    consentChecked(isChecked);
                }
            });

            // With a saved email, the toggle starts on and the label shows the masked address.
            // Without one, the toggle starts off, consentChecked(false) hides the input, and
            // Continue stays disabled until the email is saved.
            if (!BaseMethods.isNullOrEmptyString(selectedCard.getEmail())) {
                lblEmail.setText(Methods.maskEmail(selectedCard.getEmail()));
                tglConsent.setState(true);
            } else {
                tglConsent.setState(false);
                consentChecked(false);
                btnContinue.setEnable(false);
            }
        }

        Map<String, Map<String, String>> acknowledgementViewsPropertiesMap = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait( "DisputeAcknowledgementCell");

        BaseMethods.assignWidgetProperties((ViewGroup) certifyCell, acknowledgementViewsPropertiesMap);
        mainView.addView(certifyCell);

        ToggleBtnWgt tglCertify = (ToggleBtnWgt) ((BaseWidgetView) certifyCell.findViewById(R.id.tglCertify)).getWidgetView();
        tglCertify.setStateChangeListener(new SwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isChecked) {
            }
        });
        // initMandatoryWidgets is called again 300 ms later through a Handler on the current
        // thread's looper, after this method has returned and the rebuilt cells are in mainView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initMandatoryWidgets();
            }
        }, 300);

    }

    /**
     * Binds Continue to proceedReview and Cancel to onLeftButtonClicked; mainView is the container
     * that inflateCells clears and refills.
     */
    private void initUI() {
        mainView = contentView.findViewById(R.id.mainView);
        btnContinue = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView();
        // The Cancel button's id comes from the base library's R class, not the app's.
        ButtonWidget btnCancel = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView();
        btnContinue.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                proceedReview();
            }
        });

        btnCancel.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClicked();
            }
        });
    }

    /**
     * Each text change re-validates the email and enables the save button only for an address that
     * passes validation.
     */
    private final TextChangeCallback callBack = new TextChangeCallback() {
        @Override
        public void onTextChanged(String text) {
            btnEmailSave.setEnable(((DefaultInputWidget) edtEmail.getWidgetView()).validate());

        }
    };

    /**
     * Builds the review list in display order: info note, dispute, card usage (when non-empty),
     * replacement (when a method is set or block is chosen), additional note (when non-empty),
     * correspondence (when consent is on), and footer. The same list is shown for sign-off and
     * then passed to logDisputeData.
     */
    private void proceedReview() {
        List<ReviewModel> reviewModels = new ArrayList<>();
        ReviewModel model = new ReviewModel(ReviewViewType.INFO_NOTE_VIEW);
        reviewModels.add(model);
        //populate data
        DisputedTransactionsDAO transactionsDAO =
                (DisputedTransactionsDAO) moduleContainerCallback.getSharedObjData("DisputeTransactionInfo");
        model = new ReviewModel(ReviewViewType.DISPUTE_VIEW);
        model.setDisputedTransactionsDAO(transactionsDAO);
        reviewModels.add(model);

        if (moduleContainerCallback.getSharedObjData("DisputeCardUsageInfo") != null) {
            List responseMap =
                    (List) moduleContainerCallback.getSharedObjData("DisputeCardUsageInfo");
            if (responseMap != null && !responseMap.isEmpty()) {
                model = new ReviewModel(ReviewViewType.CARD_USAGE_VIEW);
                model.setSelectedQuestionAnswers(responseMap);
                reviewModels.add(model);
            }
        }

        // Example: reissue with a default method and block not chosen gives a replacement section
        // carrying that method; block chosen with no method selected gives one whose method is
        // null.
        if (selectedShippingMethod != null || isBlockCardSelected) {
            model = new ReviewModel(ReviewViewType.REPLACEMENT_VIEW);
            ReplacementDetails replacObj = new ReplacementDetails();
            replacObj.setShippingMethod(selectedShippingMethod);
            replacObj.setAdditionalInfo(additionalInfoResp);
            replacObj.setAddress(selectedCard.getAddress());
            model.setReplacementObj(replacObj);
            reviewModels.add(model);
        }

        String additionalEtNote = moduleContainerCallback.getSharedObjData("additional_note_text") != null ? (String) moduleContainerCallback.getSharedObjData("additional_note_text") : null;

        if (!BaseMethods.isNullOrEmptyString(additionalEtNote)) {
            model = new ReviewModel(ReviewViewType.ADDITIONAL_VIEW);
            model.setAddtionalNote(additionalEtNote);
            reviewModels.add(model);
        }

        // The typed email is read before the consent check; it is null when the consent cell was
        // never built.
        String emailId = (edtEmail != null && (edtEmail.getWidgetView() instanceof DefaultInputWidget)) ? ((DefaultInputWidget) edtEmail.getWidgetView()).getText() : null;
        if (logDisputeResponse != null && !BaseMethods.isNullOrEmptyString(logDisputeResponse.getShowDisputeCorspChnl())
                && !"N".equalsIgnoreCase(logDisputeResponse.getShowDisputeCorspChnl())) {
            KeyValuePair keyValuePair = new KeyValuePair();
            // A saved card email takes precedence over the typed one; otherwise the typed value is
            // kept, which may be null.
            if (tglConsent.isChecked()) {
                if (!BaseMethods.isNullOrEmptyString(selectedCard.getEmail()))
                    emailId = selectedCard.getEmail();
                else
                    emailId = emailId != null ? emailId : null;

                // Consent is stored as a pair whose key and value are both "Y" or both "N";
                // logDisputeData sends the key as the channel.
                keyValuePair.setKey("Y");
                keyValuePair.setValue("Y");
                model = new ReviewModel(ReviewViewType.CORRESPONDENCE_VIEW);
                model.setEmail(emailId);
                reviewModels.add(model);
            } else {
                keyValuePair.setKey("N");
                keyValuePair.setValue("N");

            }
            moduleContainerCallback.addSharedDataObj("DisputeConsent", keyValuePair);
        } else {
            // Removing the key when the channel is hidden keeps an earlier consent from being sent
            // with this dispute.
            moduleContainerCallback.removeSharedDataObj("DisputeConsent");
        }

        model = new ReviewModel(ReviewViewType.FOOTER_VIEW);
        reviewModels.add(model);

        // The sign-off dialog is built from the configuration named LogDisputeSignOffDlg and shown
        // blurred over the activity.
        final GenericInfoDialog dialog = new GenericInfoDialog(activity, "LogDisputeSignOffDlg", this);
        ((BaseActivity) activity).showBlurredDialog(dialog);
        dialog.setClickCallBack(new DialogCallback() {
            @Override
            public void onTextChange(String nickName) {
            }

            @Override
            public void onButtonClick(String btnTag, String extraData) {
                // Only the button tag "5" submits; every button, that one included, dismisses the
                // dialog.
                if ("5".equalsIgnoreCase(btnTag)) {
                    logDisputeData(DisputeAdditionalInfo.this, reviewModels);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true when the dispute type allows reissue ("Y"); failing that, it returns true when
     * any selected transaction has its own reissue flag "Y". A missing payload, map, type or map
     * entry, or no selected transactions, gives false. Example: type flag "N" with transactions
     * flagged "N" and "Y" returns true at the second.
     */
    private boolean innerReissueAllowedForTransactions() {

        if (logDisputeResponse != null && logDisputeResponse.getDisputeTypesMap() != null
                && disputeType != null && logDisputeResponse.getDisputeTypesMap().get(disputeType) != null) {


            String isReissueAllowed = ((LogDisputeType) logDisputeResponse.getDisputeTypesMap().get(disputeType)).getIsReissueAllowed();
            if (BaseMethods.isNullOrEmptyString(isReissueAllowed) || !("Y".equalsIgnoreCase(isReissueAllowed))) {
                List<TransactionHistory> selectedTransactions = (List<TransactionHistory>) moduleContainerCallback.getSharedObjData("DisputeSelectedTrans");
                if (selectedTransactions != null && !selectedTransactions.isEmpty()) {
                    for (TransactionHistory transaction : selectedTransactions) {
                        if (isTransactionReissueAllowed(transaction)) return true;
                    }
                }
            } else
                return true;
        }
        return false;
    }

    /**
     * Case-insensitive match on "Y"; null or any other value means reissue is not allowed for that
     * transaction.
     */
    private boolean isTransactionReissueAllowed(TransactionHistory transaction) {
        return transaction.getIsReissueAllowed() != null &&
                "Y".equalsIgnoreCase(transaction.getIsReissueAllowed());
    }


    /**
     * Fills the reissue details: shipping address, reissue fee, default shipping method, card name
     * and design image. It expects replacementCell, additionalInfoResp and selectedCard to be set.
     * It binds the title, info, amount and total labels that setShippingMethodSelected and
     * setReIssueFee then write to.
     */
    private void initializeReissueCardCell() {

        tvTitleShippingMethod = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tvTitleShippingMethod)).getWidgetView();
        tvInfoShippingMethod = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tvInfoShippingMethod)).getWidgetView();
        LabelWidget tvShippingAddressInfo = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.tvShippingAddres)).getWidgetView();
        tvAmountLabel = replacementCell.findViewById(R.id.tvAmountLabel);
        LinearLayout shippingAddressInfoView = replacementCell.findViewById(R.id.shippigAddressInfo);

        LinearLayout shippingDetailsLayout = replacementCell.findViewById(R.id.llShippingDetails);
        RelativeLayout shippingMethodLayout = replacementCell.findViewById(R.id.llSelectedShippingMethod);
        tvTotalAmount = replacementCell.findViewById(R.id.tvTotalAmount);
        BaseWidgetView amountRep = replacementCell.findViewById(R.id.amountRep);


        // Visibility depends on the complete address, while the text shown is getAddress().
        if (!BaseMethods.isNullOrEmptyString(selectedCard.getCompleteAddress())) {
            tvShippingAddressInfo.setText(selectedCard.getAddress());
            shippingAddressInfoView.setVisibility(View.VISIBLE);
        } else {
            shippingAddressInfoView.setVisibility(View.GONE);
        }
        if (amountRep != null) {
            amountRep.getWidgetView().applyMargins("0,20,20,0");
            ((LabelWidget) amountRep.getWidgetView()).setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), additionalInfoResp.getReissueFeeAmount());

        }
        // Any value other than "N", null included, counts as shipping methods allowed.
        boolean isShipMethodAllowed = !"N".equalsIgnoreCase(additionalInfoResp.getIsShipMthdAllwd());

        // Ship methods disallowed: the shared shipping amount is removed, and setReIssueFee(0.0)
        // makes the total equal to the reissue fee alone.
        if (!isShipMethodAllowed) {
            baseModuleCallBack.removeWidgetSharedData("rep_card_amount");
            shippingDetailsLayout.setVisibility(View.GONE);
            setReIssueFee(0.0);
        } else {
            ListResponse sekectedShipping = null;
            // A configured default is matched against method keys, ignoring case, and the first
            // match is selected; if none matches, nothing is selected here. Without a default, the
            // first method in the list is taken.
            if (!BaseMethods.isNullOrEmptyString(additionalInfoResp.getCrdReIsuDfltShipMthd())) {
                for (int i = 0; i < additionalInfoResp.getReissueShipMethodsList().size(); i++) {
                    if (!BaseMethods.isNullOrEmptyString(additionalInfoResp.getReissueShipMethodsList().get(i).getKey()) &&
                            additionalInfoResp.getReissueShipMethodsList().get(i).getKey().equalsIgnoreCase(additionalInfoResp.getCrdReIsuDfltShipMthd())) {
                        sekectedShipping = additionalInfoResp.getReissueShipMethodsList().get(i);
                        setShippingMethodSelected(additionalInfoResp.getReissueShipMethodsList().get(i));
                        break;
                    }
                }
            } else {

                sekectedShipping = additionalInfoResp.getReissueShipMethodsList().get(0);
                setShippingMethodSelected(additionalInfoResp.getReissueShipMethodsList().get(0));

            }

            // rep_card_amount is written again here with the same fix rate that
            // setShippingMethodSelected has already stored.
            if (sekectedShipping != null) {
                baseModuleCallBack.addWidgetSharedData("rep_card_amount", sekectedShipping.getExtras().getFixRate());
            }

            // Tapping the selected method hands the response to the selection page through shared
            // data and jumps there; the choice comes back through setMenuVisibility.
            shippingMethodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moduleContainerCallback.addSharedDataObj(TAG_SHIPPING_METHODS_RESP, additionalInfoResp);
                    moduleContainerCallback.jumpTo(DisputeShipingMethodSelection.class.getSimpleName());
                }
            });
        }
        LabelWidget tvCardType = (LabelWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.lblCardType)).getWidgetView();
        ImageWidget imgCard = (ImageWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.imgCard)).getWidgetView();
        tvCardType.setText(selectedCard.getCardProgrameName());
        // Card design bytes are shown as a bitmap when present and decodable; missing or
        // undecodable data falls back to the placeholder.
        if (additionalInfoResp.getCardDesign() != null && additionalInfoResp.getCardDesign().getCardDesignImage() != null) {
            Bitmap bitmap = BaseMethods.byteArrayToBitmap(additionalInfoResp.getCardDesign().getCardDesignImage(), activity);
            if (bitmap != null) {
                imgCard.setBitmapImage(bitmap);
            } else {

                imgCard.setImage(R.drawable.ic_common_placeholder);
            }
        } else {
            imgCard.setImage(R.drawable.ic_common_placeholder);
        }
    }

    /**
     * Records the method and shows its value, description and fix rate in the card currency,
     * publishes the fix rate as rep_card_amount, and recomputes the total. A fix rate that fails
     * BaseMethods.isDigit counts as 0.0. A null input returns before any change.
     */
    private void setShippingMethodSelected(ListResponse selectedMethod) {
        if (selectedMethod == null) {
            return;
        }
        selectedShippingMethod = selectedMethod;
        tvTitleShippingMethod.setText(selectedMethod.getValue());
        tvInfoShippingMethod.setText(selectedMethod.getDesc());
        ((LabelWidget) tvAmountLabel.getWidgetView()).setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), selectedMethod.getExtras().getFixRate());
        baseModuleCallBack.addWidgetSharedData("rep_card_amount", selectedMethod.getExtras().getFixRate());
        setReIssueFee(BaseMethods.isDigit(selectedMethod.getExtras().getFixRate()) ? Double.parseDouble(selectedMethod.getExtras().getFixRate()) : 0.0);
    }

    /**
     * true shows the reissue option, both separators and the block selector; false hides all four.
     * The vertical separator is looked up again on each call.
     */
    private void hideReissueCardOption(boolean isVisible) {

        reissueCardOption.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        horizontalSeparator.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        blockCardSelectorBtn.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        SeparatorWidget vertical_separator = (SeparatorWidget) ((BaseWidgetView) replacementCell.findViewById(R.id.vetical_separator_no)).getWidgetView();
        vertical_separator.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks that the user is returning from this page, jumps to the details page, and returns true
     * to report the click as handled.
     */
    @Override
    public boolean onLeftButtonClicked() {
        moduleContainerCallback.addSharedDataObj(TAG_FROM_ADDITIONAL_INFO_TO_DETAILS, true);
        moduleContainerCallback.jumpTo(LogDisputeDetails.class.getSimpleName());
        return true;
    }


    /**
     * Adds the reissue fee, when it passes isDigit, to the given amount; the sum is published as
     * "total" and shown in the card currency. Example: if fix rate "10" and fee "15" both pass
     * isDigit, the total is 25.0, stored as "25.0". A null response leaves the amount unchanged.
     */
    private void setReIssueFee(double initAmount) {
        if (additionalInfoResp != null && BaseMethods.isDigit(additionalInfoResp.getReissueFeeAmount())) {
            initAmount += Double.parseDouble(additionalInfoResp.getReissueFeeAmount());
        }
        baseModuleCallBack.addWidgetSharedData("total", initAmount + "");
        ((LabelWidget) tvTotalAmount.getWidgetView()).setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), String.valueOf(initAmount));

    }

    /**
     * Sums dispute amounts, skipping values for which Double.parseDouble throws
     * NumberFormatException. Example: "12.50", "abc" and "7.5" sum to 20.0. A null list gives 0.
     */
    public double getTotalDisputeAmount(List<TransactionHistory> selectedTransactions) {
        double disputedAmount = 0;
        if (selectedTransactions != null) {
            for (TransactionHistory transactionHistory : selectedTransactions) {
                try {
                    disputedAmount = disputedAmount + Double.parseDouble(transactionHistory.getDisputeAmount());
                } catch (NumberFormatException e) {
                    e.getLocalizedMessage();
                }
            }
        }
        return disputedAmount;
    }

    /**
     * Gets total amount with exchange rates
     *
     * @param selectedTransactions selectedTransactions
     * @return double
     */
    private double getTotalAmountWithExchangeRates(List<TransactionHistory> selectedTransactions) {
        // Multiplies each transaction's amount by its exchange rate and sums the results, skipping
        // transactions whose amount or rate is null. Example: 100 at 0.5 plus 20 at 2 gives 90.0.
        totalAmount = 0;
        if (selectedTransactions != null) {
            for (TransactionHistory transactionHistory : selectedTransactions) {
                if (transactionHistory.getAmount() != null && transactionHistory.getCurrencyExchangeRate() != null) {
                    totalAmount = totalAmount +
                            (Double.parseDouble(transactionHistory.getAmount()) *
                                    (Double.parseDouble(transactionHistory.getCurrencyExchangeRate())));
                }
            }
        }
        return totalAmount;
    }

    /**
     * Builds the multipart submission. Text/plain values for card reference, consent channel and
     * dispute type come first, then fields from the review models, transaction parts, card-usage
     * answers and wallet choices, all sent with submitDispute. Later puts replace earlier ones
     * with the same key. On success, it publishes the case number, date, count and total for the
     * success widgets and refreshes the card list.
     */
    public void logDisputeData(final MCPBaseFragment instance, List<ReviewModel> reviewModels) {
        // The activity is taken from the passed fragment and is handed to the network callback.
        final Activity activiy = instance.activity;
        CardDao cardDao = null;
        Map<String, RequestBody> params = new ConcurrentHashMap<>();
        ArrayList<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
        if (moduleContainerCallback.getSharedObjData("DisputeSelectedCard") instanceof CardDao)
            cardDao = (CardDao) moduleContainerCallback.getSharedObjData("DisputeSelectedCard");

        KeyValuePair consentKeyValue = null;
        if (moduleContainerCallback.getSharedObjData("DisputeConsent") != null &&
                moduleContainerCallback.getSharedObjData("DisputeConsent") instanceof KeyValuePair)
            consentKeyValue = (KeyValuePair) moduleContainerCallback.getSharedObjData("DisputeConsent");

        String cardReferenceNo = cardDao != null && !BaseMethods.isNullOrEmptyString(cardDao.getCardReferenceNo()) ? cardDao.getCardReferenceNo() : null;
        String channelPermission = consentKeyValue != null && !BaseMethods.isNullOrEmptyString(consentKeyValue.getKey()) ? consentKeyValue.getKey() : null;

        if (!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
            params.put("cardReferenceNo", RequestBody.create(MediaType.get("text/plain"), cardReferenceNo));
        }
        if (!BaseMethods.isNullOrEmptyString(channelPermission)) {
            params.put("disputeReqObj.channel", RequestBody.create(MediaType.get("text/plain"), channelPermission));
        }
        if (moduleContainerCallback.getSharedObjData("selectedDisputeType") != null) {
            params.put("disputeReqObj.dispTypeCode", RequestBody.create(MediaType.get("text/plain"),
                    (String) moduleContainerCallback.getSharedObjData("selectedDisputeType")));
        }
        // Only replacement, additional-note and correspondence models add parameters; every other
        // view type is ignored.
        for (int i = 0; i < reviewModels.size(); i++) {
            ReviewModel reviewModel = reviewModels.get(i);
            if (reviewModel != null) {
                switch (reviewModel.getViewType()) {
                    case REPLACEMENT_VIEW:
                        // A block choice overrides a shipping method: with block selected,
                        // isBlockCard "Y" is sent and the method key is not.
                        if (reviewModel.getReplacementObj() != null && reviewModel.getReplacementObj().getShippingMethod() != null && !isBlockCardSelected) {
                            params.put("disputeReqObj.shippingMethod", RequestBody.create(MediaType.get("text/plain"),
                                    reviewModel.getReplacementObj().getShippingMethod().getKey()));
                        } else if (isBlockCardSelected) {
                            params.put("disputeReqObj.isBlockCard", RequestBody.create(MediaType.get("text/plain"),
                                    "Y"));
                        }

                        break;
                    case ADDITIONAL_VIEW:
                        if (!BaseMethods.isNullOrEmptyString(reviewModel.getAddtionalNote())) {
                            params.put("disputeReqObj.additionalNote", RequestBody.create(MediaType.get("text/plain"), reviewModel.getAddtionalNote()));
                        }
                        break;
                    case CORRESPONDENCE_VIEW:
                        if (!BaseMethods.isNullOrEmptyString(reviewModel.getEmail())) {
                            params.put("disputeReqObj.email", RequestBody.create(MediaType.get("text/plain"), reviewModel.getEmail()));
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        // The parts list is passed to getTransactionParts together with the case-level
        // attachments, and the map it returns is merged into params.
        List caseLevelAttachments = (List) moduleContainerCallback.getSharedObjData("case_level_attachments");

        if (moduleContainerCallback.getSharedObjData("DisputeSelectedTrans") != null) {
            List<TransactionHistory> selectedTransactions =
                    (List<TransactionHistory>) moduleContainerCallback.getSharedObjData("DisputeSelectedTrans");
            params.putAll(MCPMethods.getTransactionParts(instance, parts, selectedTransactions,
                    caseLevelAttachments, "text/plain"));
        }

        if (moduleContainerCallback.getSharedObjData("DisputeCardUsageInfo") != null) {
            List responseList = (List) moduleContainerCallback.getSharedObjData("DisputeCardUsageInfo");
            params.putAll(MCPMethods.getCardUsageParams(responseList, "text/plain"));
        }
        // This step runs after the review loop, so its values take precedence: when authorization
        // is "Y", shippingMethod and isBlockCard are overwritten with empty strings. Both getters
        // return "" when no option is selected.
        if (additionalInfoResp.authWalletVisible()) {
            params.put("disputeReqObj.isWalletTokenAuthorized", RequestBody.create(MediaType.get("text/plain"), getWalletTokenAuthorizedValue()));
            params.put("disputeReqObj.tokenDeactivationAction", RequestBody.create(MediaType.get("text/plain"), getTokenDeactivationAction()));

            if ("Y".equalsIgnoreCase(getWalletTokenAuthorizedValue())) {
                params.put("disputeReqObj.shippingMethod", RequestBody.create(MediaType.get("text/plain"), ""));
                params.put("disputeReqObj.isBlockCard", RequestBody.create(MediaType.get("text/plain"), ""));
            }
        } else if (additionalInfoResp.deactivationWVisible()) {
            params.put("disputeReqObj.tokenDeactivationAction", RequestBody.create(MediaType.get("text/plain"), getTokenDeactivationAction()));
        }
        Call<ServerResponse<DisputeSuccessResponse>> submitDisputeCall = AppManager.getServiceManager().getService(LogDisputeService.class).submitDispute(parts, params);
        showProgressDialog();
        submitDisputeCall.enqueue(new RetrofitCallback<ServerResponse<DisputeSuccessResponse>>(activiy) {
            @Override
            protected void onSuccess(ServerResponse<DisputeSuccessResponse> response) {
                hideProgressDialog();
                if (response != null && response.getResponsePayload() != null) {
                    if (!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getIcmCaseSrNo())) {
                        baseModuleCallBack.addWidgetSharedData(WidgetSource.CASE_ID_NO.getValue(), response.getResponsePayload().getIcmCaseSrNo());
                    }
                    // The dispute date is today's date, taken as "yyyy-MM-dd" and reformatted as
                    // "MMM dd,yyyy" for display.
                    String caseDate = Methods.getCurrentDate("yyyy-MM-dd");
                    if (!BaseMethods.isNullOrEmptyString(caseDate)) {
                        baseModuleCallBack.addWidgetSharedData(WidgetSource.DISPUTE_DATE.getValue(), Methods.formatDate(caseDate, "MMM dd,yyyy"));
                    }
                    if (moduleContainerCallback.getSharedObjData("DisputeSelectedTrans") != null) {
                        List<TransactionHistory> selectedTransactions = (List<TransactionHistory>) moduleContainerCallback.getSharedObjData("DisputeSelectedTrans");
                        if (selectedTransactions != null && selectedTransactions.size() > 0) {
                            // The count is zero-padded to two digits with the English locale; for
                            // example, 3 gives "03".
                            baseModuleCallBack.addWidgetSharedData(WidgetSource.TRANS_COUNT.getValue(), String.format(Locale.ENGLISH, "%02d", selectedTransactions.size()));

                            // Currency choice: when all transactions match the card, the summed
                            // dispute amount uses the card currency. When they only match each
                            // other, the sum uses their shared currency. Otherwise the
                            // exchange-rate total is shown in the card currency. The else-if order
                            // makes checkSameCurrencies run before its fields are read.
                            if (checkMultiCurrencies(selectedTransactions)) {
                                baseModuleCallBack.addWidgetSharedData(WidgetSource.TOT_DISP_COUNT.getValue(), String.valueOf(getTotalDisputeAmount(selectedTransactions)));
                                CacheManager.getInstance().addWidgetData("currency_symbol", selectedCard.getCurrencySymbol());
                                CacheManager.getInstance().addWidgetData("currency_code", selectedCard.getCurrencyCode());
                            } else if (checkSameCurrencies(selectedTransactions)) {
                                CacheManager.getInstance().addWidgetData("currency_symbol", sameCurrencySymbol);
                                CacheManager.getInstance().addWidgetData("currency_code", sameCurrencyCode);
                                baseModuleCallBack.addWidgetSharedData(WidgetSource.TOT_DISP_COUNT.getValue(), String.valueOf(getTotalDisputeAmount(selectedTransactions)));
                            } else {
                                baseModuleCallBack.addWidgetSharedData(WidgetSource.TOT_DISP_COUNT.getValue(), String.valueOf(getTotalAmountWithExchangeRates(selectedTransactions)));
                                CacheManager.getInstance().addWidgetData("currency_symbol", selectedCard.getCurrencySymbol());
                                CacheManager.getInstance().addWidgetData("currency_code", selectedCard.getCurrencyCode());
                            }
                        }
                    }
                }
                // The card list is refreshed after every success callback, even one without a
                // payload; onRefreshSuccess then moves on.
                refreshCardList();
            }

            @Override
            protected void onError(ResponseCodes responseCode) {
                hideProgressDialog();
                super.onError(responseCode);
            }
        });
    }

    /**
     * Returns the selected option key ("Y" or "N" from the list built in drawReissueBlockCell), or
     * "" when the widget was never bound or nothing is selected.
     */
    private String getWalletTokenAuthorizedValue() {
        if (btnAuthDigitalYesNo != null && btnAuthDigitalYesNo.getSelectedKeyValue() != null && !BaseMethods.isNullOrEmptyString(btnAuthDigitalYesNo.getSelectedKeyValue().getKey())) {
            return btnAuthDigitalYesNo.getSelectedKeyValue().getKey();
        }

        return "";
    }

    /**
     * Returns the selected deactivation key ("S" or "F"), or "" when the widget was never bound or
     * nothing is selected.
     */
    private String getTokenDeactivationAction() {
        if (btnBlockDigitalWTempPerm != null && btnBlockDigitalWTempPerm.getSelectedKeyValue() != null && !BaseMethods.isNullOrEmptyString(btnBlockDigitalWTempPerm.getSelectedKeyValue().getKey())) {

            return btnBlockDigitalWTempPerm.getSelectedKeyValue().getKey();
        }

        return "";
    }

    /**
     * Last step of a successful submission: runs after refreshCardList completes, hides the
     * progress dialog and opens the success page.
     */
    @Override
    public void onRefreshSuccess(ServerResponse<RefreshCardListResponse> response) {
        super.onRefreshSuccess(response);
        hideProgressDialog();
        moduleContainerCallback.jumpTo(FileDisputeSuccess.class.getSimpleName());
    }


}
