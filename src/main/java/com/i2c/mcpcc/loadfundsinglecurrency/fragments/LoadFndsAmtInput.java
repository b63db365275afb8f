/*
 * Shows the amount-entry step of a load-funds flow: the user picks a card, types an amount,
 * optionally accepts terms, and continues. A card arriving through onCardLoad or onCardSelected
 * goes to onCardChange, which starts fetchLoadFundsData and, when the agreement toggle is visible,
 * first fetchTermsAndConditionRequest. The load-funds reply yields limits either directly or
 * through fetchTransferAmountLimit, and handleLoadBalanceParamDAO writes them onto the amount
 * widget and the info text. The card, response and entered amount are shared through
 * moduleContainerCallback for later steps. isPublicFlow, set from the enrollment mapper, switches
 * to public endpoints, a built card and a confirm-before-cancel dialog.
 */
package com.i2c.mcpcc.loadfundsinglecurrency.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.loadfunds.model.LoadFundsConfirmation;
import com.i2c.mcpcc.loadfunds.service.LoadFundsService;
import com.i2c.mcpcc.cardenrollment.util.EnrollmentCardMapper;
import com.i2c.mcpcc.loadfundsmulticurrency.dao.PaymentType;
import com.i2c.mcpcc.loadfundsmulticurrency.dao.PurseLoadFundsResponse;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.model.LoadBalanceParamDAO;
import com.i2c.mcpcc.model.TermsConditionResponse;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.registercard.response.TermsAndConditionsResponse;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.enums.AmountDisplayFormat;
import com.i2c.mobile.base.listener.SwitchStateChangeListener;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.HTMLWidget;
import com.i2c.mobile.base.widget.InfoWgt;
import com.i2c.mobile.base.widget.NumberInputWidget;
import com.i2c.mobile.base.widget.ToggleBtnWgt;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * Implements DataFetcherCallback because it passes itself to the terms widget in initDataForHTML,
 * and onDataFetched then opens the chosen terms item.
 */
public class LoadFndsAmtInput extends MCPBaseFragment implements DataFetcherCallback {

    /**
     * Compared with the tag of the button tapped in the cancel confirmation dialog; only that tag
     * ends the flow.
     */
    public static final String TAG_CONTINUE_BTN = "5";

    public static final String LOAD_FUNDS_CONDIRMATION_DIALOG = "LoadFundsConfirmationDialog";
    /**
     * Location id sent to both terms endpoints.
     */
    public static final String TNC_LOC_ID = "CL";
    /**
     * Key under which the last successful load-funds response is shared with the module container.
     */
    public static final String LOAD_FUNDS_MODULE_CONFIGS = "loadFundsData";
    public static final String ENTERED_LOAD_AMOUNT = "enteredLoadAmt";
    /**
     * Set to "1" by handleNextScreen when the response offers exactly one payment type.
     */
    public static final String SKIP_FUNDING_METHOD_SCREEN = "skipFundingMethodScreen";
    public static final String CURRENT_CARD = "currentCard";
    public static final String IS_DEBIT_FLAG_SET = "isDebitFlagSet";

    private LinearLayout cardPickerLyt;
    private CardDao currentCard;
    private NumberInputWidget amountInput;
    private ButtonWidget btnContinue, btnCancel;
    private ToggleBtnWgt agreementToggle;
    private InfoWgt infoWidget;
    private HTMLWidget termsConditionWidget;
    /**
     * Built in initDataForHTML with keys "a-PDF", "a-HTML" and "b-URL", and read in onDataFetched;
     * stays null until a terms reply with data arrives.
     */
    private ConcurrentHashMap<String, Object> termDataArray;
    /**
     * Null until the first successful load-funds fetch, and handleNextScreen does nothing while it
     * is null.
     */
    private PurseLoadFundsResponse loadFundsResponse;
    private EnrollmentCardMapper loadFundsUtil;

    /**
     * Decides which endpoints, card view id and cancel behaviour apply; only valid after
     * onActivityCreated.
     */
    public boolean isPublicFlow = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        vc_id = LoadFndsAmtInput.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.load_funds_single_currency_amt_input, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFundsUtil = EnrollmentCardMapper.Companion.getInstance();
        // Must be computed before initialize and setupListener, because setupListener reads it to
        // decide whether the card area opens the picker.
        isPublicFlow = loadFundsUtil.isFromCardEnrollment(moduleContainerCallback);
        initialize();
        setupListener();

        if (isPublicFlow)
            moduleContainerCallback.hideBottomMenuBtn(true);
    }

    @Override
    public void onCardSelected(CardDao card) {
        // A card picked from the picker goes through the non-picker branch of onCardChange, which
        // redraws the card view itself and refetches; the amount is then reset to 0 in the new
        // card's currency.
        super.onCardSelected(card);
        onCardChange(card, false);
        amountInput.setAmountWithCurrencySign(currentCard.getCurrencySymbol(),currentCard.getCurrencyCode(), "0");
    }

    @Override
    public void onCardLoad(CardDao card) {
        currentCard = card;
        // In the public flow the incoming card is ignored and a card built from the module
        // container's data is used instead.
        if (isPublicFlow)
            currentCard = loadFundsUtil.createCardDao(moduleContainerCallback);
        super.onCardLoad(currentCard);
        CardDao loadedCard = currentCard;
        // Without a card there is nothing to render or fetch for.
        if(loadedCard == null)
            return;
        CardVCUtil.CardVCUtilConfiguration cardVCUtilConfiguration = new CardVCUtil.CardVCUtilConfiguration();
        cardVCUtilConfiguration.setCardData(loadedCard);
        cardVCUtilConfiguration.setBaseFragment(this);
        cardVCUtilConfiguration.setCardContainerView(cardPickerLyt);
        // The public flow shows a plain info view, since no other card can be picked there.
        if(isPublicFlow)
            cardVCUtilConfiguration.setCardVcId("CardInfoView");
        else
            cardVCUtilConfiguration.setCardVcId("CardPickerView");
        cardVCUtilConfiguration.setShowPickerArrowInInfoView(false);
        CardVCUtil.loadCardView(cardVCUtilConfiguration);
        // Runs 50 ms after loadCardView, with the flag set to true. In the non-public flow with a
        // visible toggle this fetches terms first, and otherwise load-funds data directly. It then
        // seeds the amount with "0" in the card's currency.
        new Handler().postDelayed(() -> {
            onCardChange(loadedCard,true);
            amountInput.setAmountWithCurrencySign(loadedCard.getCurrencySymbol(),loadedCard.getCurrencyCode(), "0");

        },50);
    }

    private void initialize() {
        // Each widget is reached through its BaseWidgetView wrapper; the cancel button's id comes
        // from the shared library's resources.
        btnContinue =
                (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView();
        btnCancel =
                (ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView();
        agreementToggle = (ToggleBtnWgt) ((BaseWidgetView) contentView.findViewById(R.id.agreementToggle)).getWidgetView();
        infoWidget = (InfoWgt) ((BaseWidgetView) contentView.findViewById(R.id.infoWidget)).getWidgetView();
        cardPickerLyt = (LinearLayout) contentView.findViewById(R.id.cardBg);
        amountInput = (NumberInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.amountInputWgt)).getWidgetView();
        // Every edit re-evaluates whether Continue may be enabled.
        amountInput.getEdInputField().addTextChangedListener(amtInputWatcher);
        termsConditionWidget = (HTMLWidget) ((BaseWidgetView) contentView.findViewById(R.id.htmlWgt)).getWidgetView();
        Map<String, String> myProperty = CacheManager.getInstance().getAppProperties();
        // Publishes the app name as the $APPNAME$ placeholder and refreshes the terms HTML so it
        // is substituted.
        if (myProperty != null && myProperty.get("app_name") != null) {
            baseModuleCallBack.addWidgetSharedData("$APPNAME$", myProperty.get("app_name"));
            termsConditionWidget.updatePlaceHolderValue();
        }
    }

    private void setupListener() {
        btnContinue.setTouchListener(v -> handleNextScreen());
        // The card area opens the picker only outside the public flow.
        if(!isPublicFlow)
            cardPickerLyt.setOnClickListener(v -> {
                moduleContainerCallback.addData("showCardPickerWallet", "N");
                openCardPicker(currentCard, null,
                        "showAllCardsWithoutPurses", "");
            });
        // With the toggle checked and a positive amount, the first tap only clears the amount, for
        // example "25" becomes 0; a tap with amount 0 or an unchecked toggle leaves through
        // onLeftButtonClicked.
        btnCancel.setOnClickListener(v -> {
            try {
                // Non-numeric text (e.g. a lone ".") throws here, so the tap is logged and then
                // leaves the screen.
                double fundsLoadAmount = Double.parseDouble(amountInput.getInputText());
                if (agreementToggle.isChecked() && fundsLoadAmount > 0) {
                    amountInput.setAmountWithCurrencySign(currentCard.getCurrencySymbol(),
                            currentCard.getCurrencyCode(), "0");
                } else
                    onLeftButtonClicked();
            } catch (NumberFormatException e) {
                BaseMethods.debugLogE("NumberFormatException", e.getMessage());
                onLeftButtonClicked();
            }
        });
        // Each toggle change re-checks Continue and records acceptance as "Y" or "N" for later
        // steps.
        agreementToggle.setStateChangeListener(new SwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isStateChanged) {
                manageContinueBtn();
                moduleContainerCallback.addData("termsAndCondAccepted", isStateChanged ? "Y" : "N");
            }
        });
    }

    /**
     * The flag is true from onCardLoad and false from onCardSelected. The false branch redraws the
     * card view and fetches load-funds data, which is enough for a picked card. The true branch
     * fetches terms only outside the public flow with a visible toggle. In the public flow, terms
     * are fetched later only if the load-funds reply asks for them.
     */
    private void onCardChange(CardDao card, boolean isCardChangeByPicker) {
        if (card == null)
            return;

        this.currentCard = card;
        moduleContainerCallback.addSharedDataObj(CURRENT_CARD, currentCard);
        if (isCardChangeByPicker) {
            if (isPublicFlow) {
                fetchLoadFundsData(true);
            } else {
                if (isToggleVisiblePF()) {
                    fetchTermsAndConditionRequest();
                } else {
                    fetchLoadFundsData(true);
                }
            }
        } else {
            CardVCUtil.updateCardView(cardPickerLyt,
                    CardVCUtil.getCardViewData(currentCard));
            fetchLoadFundsData(true);

        }
    }

    /**
     * Visible only when the IS_VISIBLE property is configured and equals "1", ignoring case; an
     * unconfigured toggle counts as hidden.
     */
    private boolean isToggleVisiblePF() {
        return agreementToggle.isPropertyConfigured(PropertyId.IS_VISIBLE.getPropertyId())
                && ("1".equalsIgnoreCase(
                agreementToggle.getPropertyValue(PropertyId.IS_VISIBLE.getPropertyId())));
    }

    private void manageContinueBtn() {
        // Text that is not a number (e.g. a lone ".") counts as 0. The card handlers seed it with
        // "0".
        double fundsLoadAmount;
        try {
            fundsLoadAmount = Double.parseDouble(amountInput.getInputText());
        } catch (NumberFormatException e) {
            fundsLoadAmount = 0;
        }
        // Example: amount "10" that passes validate, with a visible but unchecked toggle, keeps
        // Continue disabled; with the toggle hidden, the same amount enables it.
        if (isToggleVisiblePF()) {
            btnContinue.setEnable(fundsLoadAmount > 0
                    && amountInput.validate() && agreementToggle.isChecked());
        } else {
            btnContinue.setEnable(fundsLoadAmount > 0 && amountInput.validate());
        }

    }

    /**
     * Always reports the back press as handled.
     */
    @Override
    public boolean onLeftButtonClicked() {
        if (isPublicFlow) {
            // In the public flow the user must confirm. The continue tag goes back and reports a
            // LoadFundsConfirmation marked unsuccessful to the module callback; every button
            // dismisses the dialog.
            moduleContainerCallback.showDialogVC(LOAD_FUNDS_CONDIRMATION_DIALOG, new DialogCallback() {
                @Override
                public void onButtonClick(String tag, String value) {
                    if (TAG_CONTINUE_BTN.equals(tag)) {
                        onBackPressed();
                        LoadFundsConfirmation loadFundsConfirmation = new LoadFundsConfirmation();
                        loadFundsConfirmation.setLoadSuccessful(false);
                        moduleContainerCallback.moduleCallBack().onSuccess(loadFundsConfirmation);
                    }
                    dismissDialog();
                }

                @Override
                public void onTextChange(String value) {
                }
            });
        } else {
            onBackPressed();
        }
        return true;
    }

    private void handleNextScreen() {
        // The raw input text is stored, not the parsed number.
        moduleContainerCallback.addData(ENTERED_LOAD_AMOUNT, amountInput.getInputText());

        // Before a load-funds response has arrived, tapping Continue does nothing.
        if (loadFundsResponse != null) {
            // A single payment type skips the funding-method screen. A null list or any other
            // count goes to the next step.
            if (loadFundsResponse.getPaymentTypesList() != null && loadFundsResponse.getPaymentTypesList().size() == 1) {

                moduleContainerCallback.addData(SKIP_FUNDING_METHOD_SCREEN, "1");
                PaymentType paymentType = loadFundsResponse.getPaymentTypesList().get(0);
                moduleContainerCallback.addSharedDataObj("fundingMethodDesc", paymentType);

                if (!BaseMethods.isNullOrEmptyString(paymentType.getId())) {
                    // The id is lowercased with Locale.US so that matching does not depend on the
                    // device language.
                    switch (paymentType.getId().toLowerCase(Locale.US)) {
                        case "c":
                            moduleContainerCallback.addData("neutralState", "1");
                            // "c" goes to card input, while "s" and "q" go to the review step;
                            // both routes set neutralState to "1".
                            moduleContainerCallback.jumpTo(LoadFndsCCardInput.class.getSimpleName());
                            break;
                        // these payment types stay on this screen
                        case "p":
                        case "i":
                            break;
                        case "s":
                        case "q":
                            moduleContainerCallback.addData("neutralState", "1");
                            moduleContainerCallback.jumpTo(LoadFndsCCardReview.class.getSimpleName());
                            break;
                        // Unknown ids and an empty id cause no navigation, though the skip flag
                        // and payment type are already stored.
                        default:
                            break;
                    }
                }

            } else {
                moduleContainerCallback.goNext();
            }
        }
    }

    /**
     * Requires currentCard because the card-bound call is built before the public flow replaces
     * it.
     */
    private void fetchTermsAndConditionRequest() {

        LoadFundsService service = AppManager.getServiceManager().getService(LoadFundsService.class);
        Call<ServerResponse<TermsConditionResponse>>
                call = service.getTermsAndConditions(currentCard.getCardReferenceNo(), TNC_LOC_ID);

        // In the public flow the public endpoint replaces the card-bound call.
        if(isPublicFlow)
            call = service.getPublicTermsAndConditions(TNC_LOC_ID);
        showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<TermsConditionResponse>>(activity) {
            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
                hideProgressDialog();
            }

            // Outside the public flow, a failed terms fetch still loads the funds data, so the
            // screen is not left without limits.
            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                if(!isPublicFlow)
                    fetchLoadFundsData(false);
            }

            @Override
            protected void onSuccess(ServerResponse<TermsConditionResponse> termsConditionResponse) {
                // Outside the public flow the loader stays up and fetchLoadFundsData(false)
                // continues the chain; that chain hides it at its end.
                initDataForHTML(termsConditionResponse.getResponsePayload());
                if(!isPublicFlow)
                    fetchLoadFundsData(false);
                else
                    hideProgressDialog();
            }
        });
    }

    /**
     * showLoader is false when the caller's progress dialog is still showing, as in the chain from
     * the terms fetch.
     */
    private void fetchLoadFundsData(boolean showLoader) {
        LoadFundsService service = AppManager.getServiceManager().
                getService(LoadFundsService.class);
        Call<ServerResponse<PurseLoadFundsResponse>> call = service.getLoadFundsData(currentCard.getCardReferenceNo());

        if (isPublicFlow)
            call = service.getPublicLoadFundsData();

        if (showLoader)
            showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<PurseLoadFundsResponse>>(activity) {
            @Override
            protected void onError(ResponseCodes responseCodes) {
                super.onError(responseCodes);
                hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<PurseLoadFundsResponse> serverResponse) {
                    PurseLoadFundsResponse purseLoadFundsResponse = serverResponse.getResponsePayload();

                    // Only the public flow lets the server decide on terms: "Y" shows the toggle
                    // and HTML and fetches terms, "N" hides them, and any other value leaves
                    // visibility unchanged.
                    if (isPublicFlow && "Y".equalsIgnoreCase(purseLoadFundsResponse.getShowLoadFundsTnC())) {
                        fetchTermsAndConditionRequest();
                        agreementToggle.setVisibility(View.VISIBLE);
                        termsConditionWidget.setVisibility(View.VISIBLE);
                    }
                    else if (isPublicFlow && "N".equalsIgnoreCase(purseLoadFundsResponse.getShowLoadFundsTnC())) {
                        agreementToggle.setVisibility(View.GONE);
                        termsConditionWidget.setVisibility(View.GONE);
                    }

                    handleLodFundsSuccessResponse(purseLoadFundsResponse);
                    // limits come from the load funds response when no card limit can be requested
                    if (isPublicFlow || currentCard == null
                            || BaseMethods.isNullOrEmptyString(currentCard.getCardReferenceNo())) {
                        LoadBalanceParamDAO loadBalanceParamDAO = new LoadBalanceParamDAO();
                        loadBalanceParamDAO.setAvailableMinLimit(purseLoadFundsResponse.getAvailableMinLimit());
                        loadBalanceParamDAO.setAvailableMaxLimit(purseLoadFundsResponse.getAvailableMaxLimit());
                        handleLoadBalanceParamDAO(loadBalanceParamDAO);
                        hideProgressDialog();
                    }
                    else
                    fetchTransferAmountLimit(currentCard.getCardReferenceNo());
            }

            @Override
            public void showFailureError(ResponseCodes responseCodes) {
                super.showFailureError(responseCodes);
               // After the failure is shown, limits are still requested when a card reference
               // exists.
               if (currentCard != null &&
                        !BaseMethods.isNullOrEmptyString(currentCard.getCardReferenceNo())) {
                   fetchTransferAmountLimit(currentCard.getCardReferenceNo());
                }
            }
        });
    }

    /**
     * Keeps the response for handleNextScreen and shares it with the module container under
     * LOAD_FUNDS_MODULE_CONFIGS.
     */
    private void handleLodFundsSuccessResponse(PurseLoadFundsResponse purseLoadFundsResponse) {
        loadFundsResponse = purseLoadFundsResponse;
        moduleContainerCallback.addSharedDataObj(LOAD_FUNDS_MODULE_CONFIGS,
                loadFundsResponse);
    }

    private void fetchTransferAmountLimit(String cardRefNum) {
        AppManager.getServiceManager().getService(LoadFundsService.class).getTransferAmountLimit(cardRefNum).
                enqueue(new RetrofitCallback<ServerResponse<LoadBalanceParamDAO>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<LoadBalanceParamDAO>
                            responsePayload) {
                        // Limits are applied only when a payload is present, but the loader is
                        // hidden on every success.
                        if (responsePayload != null && responsePayload.getResponsePayload() != null) {
                            LoadBalanceParamDAO loadBalanceParamDAO = responsePayload.getResponsePayload();
                            if (loadBalanceParamDAO != null) {
                                handleLoadBalanceParamDAO(loadBalanceParamDAO);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        super.onError(responseCodes);
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Formatting uses the current card's display format, currency code and symbol, with empty
     * strings when there is no card.
     */
    private void handleLoadBalanceParamDAO(LoadBalanceParamDAO loadBalanceParamDAO) {
        String amountDisplayFormat = currentCard != null ? currentCard.getAmountDisplayFormat() : "";
        String currencyCode = currentCard != null && !BaseMethods.isNullOrEmptyString(currentCard.getCurrencyCode()) ?
                currentCard.getCurrencyCode() : "";
        // Precision stays 2 when there is no card or no precision string exists for its currency
        // code.
        int precision = 2;
        if (currentCard != null
                && !BaseMethods.isNullOrEmptyString(BaseMethods.getCurrencyPrecision(currentCard.getCurrencyCode())))
            precision = Integer.parseInt(BaseMethods.getCurrencyPrecision(currentCard.getCurrencyCode()));
        String currencySymbol = "";
        if (currentCard != null && !BaseMethods.isNullOrEmptyString(currentCard.getCurrencySymbol())) {
            currencySymbol = currentCard.getCurrencySymbol();
            amountInput.putPropertyValue(PropertyId.CURRENCY.getPropertyId(),currentCard.getCurrencySymbol());
        }
        // A negative limit is shown as "0.00" instead of being formatted.
        String maxLimit = loadBalanceParamDAO.getAvailableMaxLimit() >= 0 ? BaseMethods.formatDecimals(String.valueOf(loadBalanceParamDAO.getAvailableMaxLimit()), precision) : "0.00";
        String minLimit = loadBalanceParamDAO.getAvailableMinLimit() >= 0 ? BaseMethods.formatDecimals(String.valueOf(loadBalanceParamDAO.getAvailableMinLimit()), precision) : "0.00";
        String maxLimitStr = "0.00";
        String minLimitStr = "0.00";
        // Without a card or with an invalid display format, both limit texts stay "0.00".
        if (currentCard != null && AmountDisplayFormat.Companion.isValid(amountDisplayFormat)) {
            maxLimitStr = AmountDisplayFormat.Companion.getFormattedValue(amountDisplayFormat, maxLimit,
                    currencySymbol, currencyCode);
            minLimitStr = AmountDisplayFormat.Companion.getFormattedValue(amountDisplayFormat, minLimit,
                    currencySymbol, currencyCode);
        }

        // A positive max sets the widget's MAX_VALUE unless the configuration gives one, and
        // publishes $maxLimit$. A max of 0 or below removes the placeholder, so a previous card's
        // max is not shown.
        if (loadBalanceParamDAO.getAvailableMaxLimit() > 0) {
            if(!isConfigured(PropertyId.MAX_VALUE))
                amountInput.putPropertyValue(PropertyId.MAX_VALUE.getPropertyId(), String.valueOf(loadBalanceParamDAO.getAvailableMaxLimit()));
            baseModuleCallBack.addWidgetSharedData("$maxLimit$", maxLimitStr);
        } else if (baseModuleCallBack.getWidgetSharedData("$maxLimit$") != null) {
            baseModuleCallBack.removeWidgetSharedData("$maxLimit$");
        }

        // Unlike the max, a min of exactly 0 is still applied and published.
        if (loadBalanceParamDAO.getAvailableMinLimit() >= 0) {
            if(!isConfigured(PropertyId.MIN_VALUE))
                amountInput.putPropertyValue(PropertyId.MIN_VALUE.getPropertyId(), String.valueOf(loadBalanceParamDAO.getAvailableMinLimit()));
            baseModuleCallBack.addWidgetSharedData("$minLimit$", minLimitStr);
        } else if (baseModuleCallBack.getWidgetSharedData("$minLimit$") != null) {
            baseModuleCallBack.removeWidgetSharedData("$minLimit$");
        }

        // The limits written above take effect on the widget only here.
        amountInput.applyProperties();

        // Message 12092 has its $maxLimit$, $minLimit$ and $allowdLimit$ placeholders substituted
        // before it becomes the info text.
        String dynamicMessages = BaseMethods.getMessages(getContext(), "12092");
        dynamicMessages = Methods.getDynamicMessages(dynamicMessages, "$maxLimit$");
        dynamicMessages = Methods.getDynamicMessages(dynamicMessages, "$minLimit$");
        dynamicMessages = Methods.getDynamicMessages(dynamicMessages, "$allowdLimit$");

        infoWidget.setInfoText(dynamicMessages);
    }

    /** A limit the configuration gives the amount (the widget's own properties hold the server's limits of the last card too). */
    private boolean isConfigured(PropertyId limit) {
        // Reads the configuration for "amountInputWgt" instead of the widget itself, so limits the
        // server set for an earlier card don't count as configured.
        Map<String, String> configured = appWidgetsProperties.get("amountInputWgt");
        return configured != null && !BaseMethods.isNullOrEmptyString(configured.get(limit.getPropertyId()));
    }

    /**
     * A null reply leaves the previous map and widget content in place; otherwise a fresh map
     * replaces the old one.
     */
    private void initDataForHTML(TermsConditionResponse data) {
        if (data != null) {
            termDataArray = new ConcurrentHashMap<>();
            // Both file entries depend on non-null file data. A "PDF" extension, in any case,
            // stores the byte data under "a-PDF"; any other extension stores the file text as
            // HTML.
            if (data.getFileData() != null) {
                String attachment = data.getFileData();
                if (!BaseMethods.isNullOrEmptyString(data.getFileExtType())
                        && "PDF".equalsIgnoreCase(data.getFileExtType())) {
                    termDataArray.put("a-PDF", data.getFileBytesData());
                }
                else {
                    termDataArray.put("a-HTML", attachment);
                }
            }
            if (!BaseMethods.isNullOrEmptyString(data.getTermsAndConditionURL())) {
                termDataArray.put("b-URL", data.getTermsAndConditionURL());
            }
            // Passes this fragment so that a tapped terms item comes back through onDataFetched.
            termsConditionWidget.initData(termDataArray, this);
        }
    }

    private final TextWatcher amtInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged matters; it re-runs the Continue check on each keystroke.
            manageContinueBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onDataFetched(List<KeyValuePair> data) {
        // The item's task id "m_WebUrl" selects a web-view container. If none is returned, the tap
        // does nothing.
        DashboardMenuItem item = new DashboardMenuItem();
        item.setWebViewTaskId("m_WebUrl");
        ModuleContainer container = (ModuleContainer) BaseMethods.getWebViewActivity(activity, item);
        if (container != null) {
            // The first entry's value is either a URL, used directly, or a key such as "a-PDF" or
            // "b-URL" looked up in termDataArray.
            String dataType = data.get(0).getValue();
            if (Methods.isUrl(dataType))
                item.setMenuUrl(dataType);
            else {
                if (termDataArray != null) {
                    for (ConcurrentHashMap.Entry<String, Object> entry : termDataArray.entrySet()) {
                        // For HTML the stored "a-HTML" text is passed; PDF bytes are wrapped in a
                        // TermsAndConditionsResponse; a "b-URL" key becomes the menu URL.
                        if (dataType.contains("HTML") && entry.getKey().contains(dataType))
                            container.addData("HTML", (String) termDataArray.get("a-HTML"));
                        if (dataType.contains("PDF") && termDataArray.containsKey(dataType)) {
                            TermsAndConditionsResponse termsAndConditionsResponse = new TermsAndConditionsResponse();
                            termsAndConditionsResponse.setFileBytesDataMbl((byte[]) termDataArray.get("a-PDF"));
                            container.addSharedDataObj("PDF", termsAndConditionsResponse);
                        }
                        if (dataType.contains("URL") && termDataArray.containsKey(dataType))
                            item.setMenuUrl(termDataArray.get(dataType).toString());
                    }
                }
            }
            // The container gets the title from message 11042 and is pushed on top of this
            // fragment.
            container.addData("TITLE",
                    BaseMethods.getMessages(getActivity(), "11042"));
            addFragmentOnTop(container);
        }
    }
}
