/*
 * Shows a card's restrictions in a list, lets the user edit them and sends the whole set back to
 * the server. Loading or selecting a card fetches its restrictions, keeps a per-row copy as a
 * baseline and hands the live list to CardRestrictionsAdapter, which calls back into
 * restrictionsValidation to decide whether Save can be used. Save turns every row into an indexed
 * form map, posts it, then refetches and shows a success dialog. A Copy menu action opens a
 * selector of the user's other cards and loads another card's restrictions into the list, flagged
 * as copied. restrictionsList, restrictionsListOriginal and isCopiedData are the state these steps
 * share.
 */
package com.i2c.mcpcc.cardrestrictions.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.i2c.mcpcc.base.BaseModel;
import com.i2c.mcpcc.cardrestrictions.adapters.CardRestrictionsAdapter;
import com.i2c.mcpcc.cardrestrictions.response.CardRestrictions;
import com.i2c.mcpcc.cardrestrictions.response.CardRestrictionsResponse;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.service.cardrestrictions.CardRestrictionsService;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mcpcc.view.EndlessRecyclerView;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.listener.IWidgetTouchListener;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.selector.callback.DataSelectorCallback;
import com.i2c.mobile.base.selector.fragment.SelectorFragment;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * Serves as the adapter's validation callback, so row changes re-run restrictionsValidation, and
 * as the copy selector's callback, so a picked card arrives in onDataSelected.
 */
public class ManageCardRestrictions extends MCPBaseFragment implements CardRestrictionsAdapter.RestrictionsValidationCallback, DataSelectorCallback {

    /**
     * Field names sent for each restriction. generateAlertBean places each one after
     * PARAM_REQUEST_OBJECT_START, the row index and PARAM_REQUEST_OBJECT_END, so row 0's start
     * time becomes "restReqObj.restrictions[0].start".
     */
    private static final String PRAM_SHOW_SMS_BTN = "showSmsButton";
    private static final String PRAM_SHOW_PUSH_BTN = "showPushButton";
    private static final String PARAM_TIME_RESTRICTION_INFO = "timeRestrictionInfo";
    private static final String PARAM_START = "start";
    private static final String PARAM_REQUEST_OBJECT_START = "restReqObj.restrictions[";
    private static final String PARAM_REQUEST_OBJECT_END = "].";
    private static final String PARAM_CARD_NOTIFY_VIA_SMS = "cardNotifyViaSms";
    private static final String PARAM_CARD_NOTIFY_VIA_EMAIL = "cardNotifyViaEmail";
    private static final String PARAM_CARD_NOTIFY_VIA_PUSH = "cardNotifyViaPush";
    private static final String PARAM_CARD_NOTIFY_VIA_IVR = "cardNotifyViaIVR";
    private static final String PARAM_CARD_ALTERNATE_PHONE = "alternatePhoneNo";
    private static final String PRAM_SHOW_IVR_BTN = "showIVRButton";
    private static final String PARAM_SHOW_EMAIL_BTN = "showEmailButton";
    private static final String PARAM_SHOW_AMOUNT_FIELD = "showAmountField";
    private static final String PARAM_CARD_RESTRICTION_VALUE = "restrictionValue";
    private static final String PARAM_CARD_MAX_VALUE = "cardParamMaxVal";
    private static final String PARAM_CARD_MIN_VALUE = "cardParamMinVal";
    private static final String PARAM_CARD_PARAM_VAL = "cardParamVal";
    private static final String PARAM_CARD_RESTRICTION_NAME = "restrictionName";
    private static final String PARAM_CARD_RESTRICTION_DESCRIPTION = "restrictionDesc";
    private static final String PARAM_CARD_RESTRICTION_ALLOWED = "restrictionAllowed";
    private static final String PARAM_PARAM_TYPE = "paramType";
    private static final String PARAM_CARD_ID = "id";
    private static final String PARAM_GEO_RESTRICTIONS = "geoRestrictions";
    private static final String PARAM_END = "end";
    private static final String PARAM_CARD_RECEIPT_OPTS = "cardReceiptOpts";
    private static final String PARAM_CARD_PROGRAM_PARAM_VAL = "cardProgParamVal";
    private static final String PARAM_CARD_PROGRAM_TYPE = "cardProgParamType";
    private static final String PARAM_CARD_PROGRAM_MIN_VALUE = "cardProgParamMinVal";
    private static final String PARAM_CARD_PROGRAM_MAX_VALUE = "cardProgParamMaxVal";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_SMS = "cardProgNotifyViaSms";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_EMAIL = "cardProgNotifyViaEmail";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_PUSH = "cardProgNotifyViaPush";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_IVR = "cardProgNotifyViaIVR";
    private static final String PARAM_CARD_ADMIN_DEFINED = "adminDefined";
    private static final String PARAM_CARD_CH_RESTRICTED = "chRestricted";
    /**
     * Top-level key with no row index. It carries the key of the alert recipient chosen in
     * recipientSelectorWidget.
     */
    private static final String PARAM_CARD_RECEIPT_OPTION = "restReqObj.cardRecieptOpt";
    /**
     * Used both to load the copy selector's widget properties and as the SelectorFragment's name,
     * so the two stay matched.
     */
    private static final String COPY_CARD_SELECTOR = "CardRestrictionsCopySelector";
    private LinearLayout cardBg;
    private CardDao selectedCard;
    private ButtonWidget btnSave, btnCancel;
    /**
     * Live rows shown and edited through the adapter. It is the same list object the adapter was
     * given, and it is what Save sends.
     */
    private List<CardRestrictions> restrictionsList;
    private EndlessRecyclerView restrictionsRecyclerView;
    /**
     * Baseline built with one new CardRestrictions per live row when data loads.
     * restrictionsValidation compares the two lists by index, so both must have the same size and
     * order.
     */
    private List<CardRestrictions> restrictionsListOriginal;
    private CardRestrictionsAdapter cardRestrictionsAdapter;
    /**
     * Filled on a background thread in onActivityCreated and passed to the copy selector when it
     * opens.
     */
    public Map<String, Map<String, String>> appVCWidgetsProperties;
    /**
     * Cards offered in the copy selector. Each key is a card reference number and each value is
     * the text shown for it.
     */
    private List<KeyValuePair> cardsList;
    private BaseWidgetView nrfView,containerRecipient;
    private SelectorInputWidget recipientSelectorWidget;
    private NestedScrollView parentScrollVIew;
    /**
     * True only while the rows came from a copy. restrictionsValidation then treats the list as
     * changed, so Save can be used without edits.
     */
    private boolean isCopiedData;

    private final IWidgetTouchListener mBtnUpdateClickListener = new IWidgetTouchListener() {
        @Override
        public void onClick(View view) {
            // Save sends the restrictions of whichever card is selected at the moment of the tap.
            updateCardRestriction(selectedCard.getCardReferenceNo());
        }
    };
    private final IWidgetTouchListener mBtnCancelClickListener = new IWidgetTouchListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private final View.OnClickListener mBtnCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the card image opens the card picker for the current card. A choice made
            // there comes back through onCardSelected.
            openCardPicker(selectedCard, null, "showAllCards", "N");
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_manage_card_restrictions, container, false);
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the base class's
        // onCreate runs.
        vc_id = ManageCardRestrictions.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hides the Copy menu button each time visibility changes. fetchCardRestrictions shows it
        // again only when the server allows copying.
        moduleContainerCallback.setMenuBtnVisibility("Copy", false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppManager.setContextIfMissing(activity);
        initUi();
        // Reads the copy selector's properties off the main thread. shutdown lets the one queued
        // task finish, and the thread then ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            appVCWidgetsProperties = RoomDataBaseUtil.Companion.getVcPropertiesMap(COPY_CARD_SELECTOR);
            // Only the properties under key "2" are changed: one-tap selection is turned on and
            // the title is set to a message text. If that entry is absent, the defaults stay.
            Map<String, String> selectorProperty = appVCWidgetsProperties.get("2");
            if (selectorProperty != null) {
                selectorProperty.put(PropertyId.IS_ONE_TAP_ENABLED.getPropertyId(), "1");
                selectorProperty.put(PropertyId.SELECTOR_TITLE.getPropertyId(), RoomDataBaseUtil.Companion.getMessageText("11777"));
            }
        });
        executor.shutdown();
    }

    /**
     * Sets both the selected pair, whose key generateAlertBean sends as the receipt option, and
     * the visible text, so what the user sees matches what Save sends.
     */
    private void setAlertRecipientSelectedValue(String key, String value) {

        KeyValuePair keyValuePair = new KeyValuePair();
        keyValuePair.setKey(key);
        keyValuePair.setValue(value);
        recipientSelectorWidget.setSelectedData(keyValuePair);
        recipientSelectorWidget.setText(value);

    }


    @Override
    public void onCardLoad(CardDao dao) {
        super.onCardLoad(dao);
        if (dao != null)
            onCardSelected(dao);
    }

    @Override
    public void onCardSelected(CardDao cardDao) {
        // Order matters. selectedCard must be set before the fetch and before
        // setCopyCardSelectorData, because both read it. The flag false means no success dialog
        // follows this load.
        super.onCardSelected(cardDao);
        selectedCard = cardDao;
        CardVCUtil.updateCardView(cardBg, CardVCUtil.getCardViewData(cardDao));
        fetchCardRestrictions(selectedCard.getCardReferenceNo(), false);
        setCopyCardSelectorData();
    }


    /**
     * Looks up every view once. The other methods use these fields directly, so initUi must run
     * before any card is loaded.
     */
    private void initUi() {

        cardBg = contentView.findViewById(R.id.ManageCardRestrictionsbg);
        cardBg.setOnClickListener(mBtnCardClickListener);

        nrfView = contentView.findViewById(R.id.nrf_container);
        containerRecipient  = contentView.findViewById(R.id.containerRecipient);
        recipientSelectorWidget = (SelectorInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.selectorRecipient)).getWidgetView();
        restrictionsRecyclerView = contentView.findViewById(R.id.rv_restrictions);
        btnSave = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.button_save)).getWidgetView();
        btnCancel = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.button_cancel)).getWidgetView();
        parentScrollVIew = contentView.findViewById(R.id.parent_scrollview);

        btnSave.setTouchListener(mBtnUpdateClickListener);
        btnCancel.setTouchListener(mBtnCancelClickListener);

        if (AppSession.getInstance().getCurrentCard() != null) {
            // Draws the session's current card into the card area and wires it as the card picker,
            // passing this fragment as the listener.
            CardVCUtil.loadCardView(AppSession.getInstance().getCurrentCard(), cardBg, R.layout.vc_widget_card_picker, this, "CardPickerView");
        }

        // Save starts disabled with state -1. The same pair of calls is how restrictionsValidation
        // disables it later.
        btnSave.setEnable(false);
        btnSave.setButtonState(-1);

    }

    /**
     * This method calls the api to fetch all card restrictions
     *
     * @param cardReferenceNo selected card reference no
     */
    private void fetchCardRestrictions(String cardReferenceNo, boolean isFromAlertSuccess) {

        // Each fetch starts from the card's own data, so the copied flag and any recipient choice
        // from before are cleared first.
        isCopiedData = false;
        recipientSelectorWidget.clearSelection();
        nrfView.setVisibility(View.GONE);

        // Clears the list in place and pushes it to the adapter, so rows from the previous card
        // vanish while the request runs. On the first load, neither list nor adapter exists yet.
        if (restrictionsList != null && cardRestrictionsAdapter != null) {
            restrictionsList.clear();
            cardRestrictionsAdapter.setDataList(restrictionsList);
        }

        // With an empty reference number no request is made, and the list stays empty with no
        // no-results view.
        if (!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
            showProgressDialog();
            Call<ServerResponse<CardRestrictionsResponse>> call = ServiceLocator.getServiceManager().getService(CardRestrictionsService.class)
                    .getCardRestrictions(cardReferenceNo);
            call.enqueue(new RetrofitCallback<ServerResponse<CardRestrictionsResponse>>(activity) {

                @Override
                public void showFailureError(ResponseCodes responseCodes) {
                    hideProgressDialog();
                    showNRFVIew();
                }

                @Override
                protected void onSuccess(ServerResponse<CardRestrictionsResponse> response) {
                    hideProgressDialog();
                    if (response != null && response.getResponsePayload() != null) {

                        // The three toggle checks run in order and each may overwrite the last.
                        // With both the "both" and cardholder toggles on, the key ends as "1"; the
                        // primary cardholder toggle, checked last, wins over the other two.
                        if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getShowAlertRecipients()) && response.getResponsePayload().getShowAlertRecipients().equalsIgnoreCase("Y")){

                            containerRecipient.setVisibility(View.VISIBLE);
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnableBothToggle()) && response.getResponsePayload().getEnableBothToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("3",BaseMethods.getMessages(activity,"11919"));
                            }
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnableCardholderToggle()) && response.getResponsePayload().getEnableCardholderToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("1",BaseMethods.getMessages(activity,"11918"));
                            }
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnablePrimaryCardholderToggle()) && response.getResponsePayload().getEnablePrimaryCardholderToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("2",BaseMethods.getMessages(activity,"11920"));
                            }

                        }else{
                            containerRecipient.setVisibility(View.GONE);
                        }

                        // The Copy button is reset to its false state and is shown only when the
                        // payload's copy flag is "Y", in any letter case.
                        moduleContainerCallback.setMenuBtnState("Copy",false);
                        moduleContainerCallback.setMenuBtnVisibility("Copy", "Y".equalsIgnoreCase(response.getResponsePayload().getShowCopyResytictions()));

                        // Save and Cancel come back only when there are rows. An empty list leads
                        // to the no-results view.
                        if (!response.getResponsePayload().getRestrictionsList().isEmpty()) {
                            btnCancel.setVisibility(View.VISIBLE);
                            btnSave.setVisibility(View.VISIBLE);

                            initRestrictionAdapter(response.getResponsePayload().getRestrictionsList());
                        } else {
                            showNRFVIew();
                        }
                    } else {
                        showNRFVIew();
                    }

                    // Runs after either branch, so after a save the success dialog appears even if
                    // the reload returned no rows.
                    if (isFromAlertSuccess) {
                        showSuccessAlert();
                    }
                }

            });
        }
    }

    /**
     * The no-results state: Copy, Save, Cancel, the recipient selector and the list are all
     * hidden. fetchCardRestrictions and copyCardRestrictions hide this view again when they start.
     */
    private void showNRFVIew() {
        moduleContainerCallback.setMenuBtnVisibility("Copy", false);
        btnSave.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        containerRecipient.setVisibility(View.GONE);
        restrictionsRecyclerView.setVisibility(View.GONE);
        nrfView.setVisibility(View.VISIBLE);
    }

    /**
     * This method shows success message alert for card restriction
     */
    private void showSuccessAlert() {
        // The dialog is built from its "CardRestrictionsUpdateSuccess" name and shown through the
        // host activity, which must be a BaseActivity.
        GenericInfoDialog genericInfoDialog = new GenericInfoDialog(activity, "CardRestrictionsUpdateSuccess",this);
        ((BaseActivity) activity).showBlurredDialog(genericInfoDialog);
    }

    /**
     * This method provides tha map of all alert rules for card
     * @return map of alert rules
     */
    private Map<String, String> generateAlertBean() {
        // ConcurrentHashMap throws on null keys or values, so every value below has a non-null
        // fallback, either "" or "N".
        Map<String, String> alertBean = new ConcurrentHashMap<>();
        for (int i = 0; i < restrictionsList.size(); i++) {

            // Free-form fields pass through as they are, or become "" when null or empty.
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_ALTERNATE_PHONE, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getAlternatePhoneNo())) ? restrictionsList.get(i).getAlternatePhoneNo() : "");
            // The notify flags for email, IVR, push and SMS are sent as "Y" only when the value is
            // exactly "Y", which is case-sensitive. Anything else, such as "y" or null, is sent as
            // "N".
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_NOTIFY_VIA_EMAIL, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaEmail()) && restrictionsList.get(i).getCardNotifyViaEmail().equals("Y")) ? restrictionsList.get(i).getCardNotifyViaEmail() : "N");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_NOTIFY_VIA_IVR, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaIVR()) && restrictionsList.get(i).getCardNotifyViaIVR().equals("Y")) ? restrictionsList.get(i).getCardNotifyViaIVR() : "N");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_TIME_RESTRICTION_INFO, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getTimeRestrictionInfo())) ? restrictionsList.get(i).getTimeRestrictionInfo() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_START, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getStart())) ? restrictionsList.get(i).getStart() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PRAM_SHOW_SMS_BTN, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowSmsButton())) ? restrictionsList.get(i).getShowSmsButton() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PRAM_SHOW_PUSH_BTN, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowPushButton())) ? restrictionsList.get(i).getShowPushButton() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PRAM_SHOW_IVR_BTN, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowIVRButton())) ? restrictionsList.get(i).getShowIVRButton() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_SHOW_EMAIL_BTN, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowEmailButton())) ? restrictionsList.get(i).getShowEmailButton() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_SHOW_AMOUNT_FIELD, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowAmountField())) ? restrictionsList.get(i).getShowAmountField() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_RESTRICTION_VALUE, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionValue())) ? restrictionsList.get(i).getRestrictionValue() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_RESTRICTION_NAME, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionName())) ? restrictionsList.get(i).getRestrictionName() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_RESTRICTION_DESCRIPTION, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionDesc())) ? restrictionsList.get(i).getRestrictionDesc() : "");
            // restrictionAllowed, adminDefined and chRestricted fall back to "N" instead of "".
            // Any non-empty value is sent as it is.
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_RESTRICTION_ALLOWED, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionAllowed())) ? restrictionsList.get(i).getRestrictionAllowed() : "N");
            // When the row has no paramType of its own, the program's param type is sent in its
            // place. If both are missing, "" is sent.
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_PARAM_TYPE, (BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getParamType())) ? (restrictionsList.get(i).getCardProgParamType() == null ? "" : restrictionsList.get(i).getCardProgParamType()) : restrictionsList.get(i).getParamType());
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_ID, (BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getId())) ? "" : restrictionsList.get(i).getId());
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_GEO_RESTRICTIONS, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getGeoRestrictions())) ? restrictionsList.get(i).getGeoRestrictions() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_END, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getEnd())) ? restrictionsList.get(i).getEnd() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_RECEIPT_OPTS, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardReceiptOpts())) ? restrictionsList.get(i).getCardReceiptOpts() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_PARAM_VAL, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamVal())) ? restrictionsList.get(i).getCardProgParamVal() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_TYPE, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamType())) ? restrictionsList.get(i).getCardProgParamType() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_MIN_VALUE, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMinVal())) ? restrictionsList.get(i).getCardProgParamMinVal() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_MAX_VALUE, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMaxVal())) ? restrictionsList.get(i).getCardProgParamMaxVal() : "");
            // The program-level notify values are copied as they are, with no "Y"/"N" mapping;
            // empty becomes "".
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_NOTIFY_VIA_SMS, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaSms())) ? restrictionsList.get(i).getCardProgNotifyViaSms() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_NOTIFY_VIA_PUSH, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaPush()) && restrictionsList.get(i).getCardNotifyViaPush().equals("Y")) ? restrictionsList.get(i).getCardNotifyViaPush() : "N");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_NOTIFY_VIA_SMS, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaSms()) && restrictionsList.get(i).getCardNotifyViaSms().equals("Y")) ? restrictionsList.get(i).getCardNotifyViaSms() : "N");
            // The card param max, min and value are checked only for null, so an empty string is
            // sent as it stands.
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_MAX_VALUE, (restrictionsList.get(i).getCardParamMaxVal() == null) ? "" : restrictionsList.get(i).getCardParamMaxVal());
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_MIN_VALUE, (restrictionsList.get(i).getCardParamMinVal() == null) ? "" : restrictionsList.get(i).getCardParamMinVal());
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PARAM_VAL, (restrictionsList.get(i).getCardParamVal() == null) ? "" : restrictionsList.get(i).getCardParamVal());
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_NOTIFY_VIA_EMAIL, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaEmail())) ? restrictionsList.get(i).getCardProgNotifyViaEmail() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_NOTIFY_VIA_IVR, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaIVR())) ? restrictionsList.get(i).getCardProgNotifyViaIVR(): "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_PROGRAM_NOTIFY_VIA_PUSH, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaPush())) ? restrictionsList.get(i).getCardProgNotifyViaPush() : "");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_ADMIN_DEFINED, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getAdminDefined())) ? restrictionsList.get(i).getAdminDefined() : "N");
            alertBean.put(PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END + PARAM_CARD_CH_RESTRICTED, (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getChRestricted())) ? restrictionsList.get(i).getChRestricted() : "N");
        }
        // The receipt option is added only when the recipient selector holds a selection.
        // fetchCardRestrictions and copyCardRestrictions clear it, and it is set again only if the
        // response turns a toggle on.
        if(recipientSelectorWidget.selectedData!=null)
        {
            alertBean.put(PARAM_CARD_RECEIPT_OPTION,recipientSelectorWidget.selectedData.getKey());
        }
        return alertBean;
    }


    /**
     * This method calls the api to update the alert data of every restriction
     *
     * @param cardReferenceNo selected card reference no
     */
    private void updateCardRestriction(String cardReferenceNo) {
        // With an empty reference number, nothing is sent and no progress dialog appears.
        if (!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
            showProgressDialog();
            // Built when the tap happens, so the request carries the rows as they stand in
            // restrictionsList at that moment.
            Map<String, String> alertBean = generateAlertBean();
            Call<ServerResponse<BaseModel>> call = ServiceLocator.getServiceManager().getService(CardRestrictionsService.class)
                    .updateCardRestrictions(cardReferenceNo, alertBean);
            call.enqueue(new RetrofitCallback<ServerResponse<BaseModel>>(activity) {

                @Override
                protected void onError(ResponseCodes errorCodes) {
                    hideProgressDialog();
                    super.onError(errorCodes);
                }

                @Override
                protected void onSuccess(ServerResponse<BaseModel> responseData) {
                    hideProgressDialog();
                    // Reloads the saved card so the new values become the baseline. The true flag
                    // then shows the success dialog once the reload finishes.
                    fetchCardRestrictions(selectedCard.getCardReferenceNo(), true);
                }

            });
        }
    }

    /**
     * This method initializes the card restrictions adapter
     *
     * @param cardRestrictions list of all card restrictions
     */
    private void initRestrictionAdapter(List<CardRestrictions> cardRestrictions) {

        // The row cell properties are read on the calling thread, which here is a network
        // callback, before any rows are shown.
        Map<String, Map<String, String>> propertiesMap = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait("ManageCardRestrictionsCell");

        // A null or empty list changes nothing here. Callers route an empty payload to showNRFVIew
        // before they get this far.
        if (cardRestrictions != null && !cardRestrictions.isEmpty()) {
            nrfView.setVisibility(View.GONE);
            // The live list becomes the response's own list. The baseline gets a separate
            // CardRestrictions object for each row, so the adapter's changes to live rows can be
            // told apart from the loaded values.
            restrictionsList = cardRestrictions;
            restrictionsListOriginal = new ArrayList<>();
            for (CardRestrictions restriction : restrictionsList) {
                restrictionsListOriginal.add(new CardRestrictions(restriction));
            }
            // The adapter is created once and then reused. Later loads only swap its data, and
            // this fragment is passed in both as the validation callback and as the listener.
            if (cardRestrictionsAdapter == null) {
                cardRestrictionsAdapter = new CardRestrictionsAdapter(getContext(), selectedCard, this, restrictionsList, propertiesMap, this);
            } else {
                cardRestrictionsAdapter.setDataList(restrictionsList);
            }
            restrictionsRecyclerView.setAdapter(cardRestrictionsAdapter);
            restrictionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The Copy listener is attached only after rows have loaded, so Copy works once a
            // card's restrictions are on screen.
            moduleContainerCallback.setMenuBtnListener("Copy", view -> openCardsSelector());
            restrictionsRecyclerView.setVisibility(View.VISIBLE);
            // Run right after loading so Save reflects the new baseline. A freshly fetched list
            // equals its baseline, so Save starts disabled; copied data can be saved unedited.
            restrictionsValidation();
        }
    }

    /**
     * This method initializes the card selector
     */
    private void openCardsSelector() {

        // Opens with the properties from onActivityCreated and the list from
        // setCopyCardSelectorData. A pick comes back through onDataSelected.
        SelectorFragment selectorFragment = new SelectorFragment(COPY_CARD_SELECTOR, appVCWidgetsProperties);
        selectorFragment.setCallback(this);
        selectorFragment.setBlurredListener(this);
        selectorFragment.setDataSet(cardsList);
        showBottomDialogWithBlurredBackground(getChildFragmentManager(), selectorFragment);
    }

    /**
     * This method sets the data of card selector
     * <p>
     * This method adds all cards except the selected card to the selector list
     */
    private void setCopyCardSelectorData() {

        // Rebuilt on each card selection, so the list always leaves out the current card.
        List<CardDao> cards = AppSession.getInstance().getCardList();
        cardsList = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            // Cards are compared by serial number. Cards with no serial are left out, and if the
            // selected card has no serial, the list ends up empty.
            if (cards.get(i).getCardSerialNo() != null && selectedCard.getCardSerialNo() != null &&
                    !cards.get(i).getCardSerialNo().equals(selectedCard.getCardSerialNo())) {

                KeyValuePair keyValuePair = new KeyValuePair();
                keyValuePair.setKey(cards.get(i).getCardReferenceNo());
                // The shown text is the holder name, a space, then the masked card number. The key
                // is the reference number that copyCardRestrictions sends.
                keyValuePair.setValue(cards.get(i).getCardHolderName() + " " + cards.get(i).getMaskedCardNo());
                cardsList.add(keyValuePair);
            }
        }
    }

    @Override
    public void onDataSelected(KeyValuePair keyValuePair) {
        // The chosen card is the source, and its restrictions are loaded into the list of the card
        // already selected.
        copyCardRestrictions(selectedCard.getCardReferenceNo(), keyValuePair.getKey());
    }

    /**
     * This method calls the api to fetch the copied restrictions data
     *
     * @param cardReferenceNo     selected card reference no
     * @param copyCardReferenceNo reference no of the card chosen in the copy selector
     */
    private void copyCardRestrictions(String cardReferenceNo, String copyCardReferenceNo) {

        // Starts like fetchCardRestrictions, but leaves isCopiedData and the Copy menu state
        // unchanged until a response arrives.
        recipientSelectorWidget.clearSelection();
        nrfView.setVisibility(View.GONE);

        if (restrictionsList != null && cardRestrictionsAdapter != null) {
            restrictionsList.clear();
            cardRestrictionsAdapter.setDataList(restrictionsList);
        }
        // Only the selected card's reference number is checked. The copied card's number comes
        // from the selector's key and is sent as given.
        if (!BaseMethods.isNullOrEmptyString(cardReferenceNo)) {
            showProgressDialog();
            Call<ServerResponse<CardRestrictionsResponse>> call = ServiceLocator.getServiceManager().getService(CardRestrictionsService.class)
                    .copyCardRestrictions(cardReferenceNo, copyCardReferenceNo);
            call.enqueue(new RetrofitCallback<ServerResponse<CardRestrictionsResponse>>(activity) {

                @Override
                protected void onError(ResponseCodes errorCodes) {
                    hideProgressDialog();
                    super.onError(errorCodes);
                }

                @Override
                public void showFailureError(ResponseCodes errorCodes) {
                    hideProgressDialog();
                    showNRFVIew();
                }

                @Override
                protected void onSuccess(ServerResponse<CardRestrictionsResponse> response) {
                    hideProgressDialog();
                    if (response != null && response.getResponsePayload() != null) {
                        // Same recipient rules as in fetchCardRestrictions: toggles are checked in
                        // the order "both", cardholder, then primary cardholder, and the last
                        // matching one wins.
                        if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getShowAlertRecipients()) && response.getResponsePayload().getShowAlertRecipients().equalsIgnoreCase("Y")){

                            containerRecipient.setVisibility(View.VISIBLE);
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnableBothToggle()) && response.getResponsePayload().getEnableBothToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("3",BaseMethods.getMessages(activity,"11919"));
                            }
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnableCardholderToggle()) && response.getResponsePayload().getEnableCardholderToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("1",BaseMethods.getMessages(activity,"11918"));
                            }
                            if(!BaseMethods.isNullOrEmptyString(response.getResponsePayload().getEnablePrimaryCardholderToggle()) && response.getResponsePayload().getEnablePrimaryCardholderToggle().equalsIgnoreCase("Y")){
                                setAlertRecipientSelectedValue("2",BaseMethods.getMessages(activity,"11920"));
                            }

                        }else{
                            containerRecipient.setVisibility(View.GONE);
                        }

                        if (!response.getResponsePayload().getRestrictionsList().isEmpty()) {
                            btnCancel.setVisibility(View.VISIBLE);
                            btnSave.setVisibility(View.VISIBLE);
                            // Set before initRestrictionAdapter, because that method runs
                            // restrictionsValidation right away, and the flag is what allows Save
                            // on rows nobody has edited.
                            isCopiedData = true;
                            initRestrictionAdapter(response.getResponsePayload().getRestrictionsList());
                        } else {
                            showNRFVIew();
                        }
                    } else {
                        showNRFVIew();
                    }
                }

            });
        }
    }


    @Override
    public void onDataSelectorSelected(String selectorName) {
        super.onDataSelectorSelected(selectorName);
        restrictionsRecyclerView.setFocusable(false);
        parentScrollVIew.fullScroll(View.FOCUS_UP);
    }

    /**
     * Decides whether Save can be used. It is enabled only when copied data is shown or at least one
     * item differs from its loaded baseline, and no item is in edit mode with restrictionAllowed "Y". Items in edit mode
     * whose restrictionAllowed is not "Y" do not block saving. With an empty list nothing differs,
     * so Save stays disabled.
     */
    @Override
    public void restrictionsValidation() {

        // Copied data starts as "not equal", so with no edits and no blocking row, Save can still
        // be used. For freshly fetched data, any field difference makes the list unequal.
        boolean isListEqual = !isCopiedData;
        boolean isEditModeAvailable = false;

        for (int i = 0; i < restrictionsList.size(); i++) {

            // Compares by index against the baseline. A row only marks the list changed if
            // hasSameValues says it differs.
            if (!restrictionsList.get(i).hasSameValues(restrictionsListOriginal.get(i))) {
                isListEqual = false;
            }
            if (!restrictionsList.get(i).isEditMode()) {
                continue;
            }
            // The first row in edit mode whose restrictionAllowed is "Y", in any letter case, ends
            // the loop. Later rows are not checked, since Save is disabled either way.
            if ("Y".equalsIgnoreCase(restrictionsList.get(i).getRestrictionAllowed())) {
                isEditModeAvailable = true;
                break;
            }
        }
        // Either condition disables Save and turns off its mandatory-field check. For example,
        // copied data with one row in edit mode and restrictionAllowed "y" ends up here.
        if (isListEqual || isEditModeAvailable) {
            btnSave.putPropertyValue(PropertyId.CHECK_MANDATORY_FIELDS.getPropertyId(), "0");
            btnSave.setEnable(false);
            btnSave.setButtonState(-1);
        } else {
            // This branch does not turn Save on directly. It turns the mandatory-field check on,
            // rescans the mandatory widgets in the layout, and lets chkButtonWidgetsState set the
            // final button state.
            btnSave.putPropertyValue(PropertyId.CHECK_MANDATORY_FIELDS.getPropertyId(), "1");
            clearMandatoryWidgets();
            initMandatoryWidgets((ViewGroup) contentView);
            chkButtonWidgetsState();
        }
    }


}
