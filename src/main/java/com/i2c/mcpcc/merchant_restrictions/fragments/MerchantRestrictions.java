/*
 * Shows the merchant restrictions of one card, lets the user edit them and choose an alert
 * recipient, and then saves the changes or copies the restrictions from another card. A new card
 * arriving through onCardLoad or onCardSelected starts loadView. loadView requests the
 * restrictions; a payload fills the screen through loadViewValues, and a failure shows the
 * no-record container. The adapter reports edits through onItemChange, which can reveal the save
 * and cancel buttons; save flattens restrictionsList into request parameters. The Copy menu opens
 * a selector of the other cards, and the chosen card's restrictions are copied onto the current
 * card and reloaded. selectedCard, restrictionModel, restrictionsList and isItemsChange are the
 * state that all these paths read and reset.
 */
package com.i2c.mcpcc.merchant_restrictions.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.merchant_restrictions.adapter.MerchantRestrictionsAdapter;
import com.i2c.mcpcc.merchant_restrictions.model.MerchantRestrictionModel;
import com.i2c.mcpcc.merchant_restrictions.model.RestrictionList;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.api.services.MerchantRestrictionService;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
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
import com.i2c.mobile.base.widget.ContainerWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * Acts as the adapter's change listener, so edits in any row reach onItemChange, and as the
 * selector callback, so a card picked in the Copy selector reaches onDataSelected.
 */
public class MerchantRestrictions extends MCPBaseFragment implements MerchantRestrictionsAdapter.OnItemChangeListener, DataSelectorCallback {

    /**
     * The selector widget name is used twice: to load its property set from the database and to
     * build the SelectorFragment, so both must stay the same string.
     */
    private static final String VERTICAL_CHECKED_SELECTOR = "VerticalCheckedSelector";
    private static final String IS_ONE_TAP_ENABLED = "is_one_tap_enabled";
    private static final String SELECTOR_TITLE = "selector_title";

    /**
     * Field names for each restriction entry in the update request; each is appended to the
     * indexed prefix built from PARAM_REQUEST_OBJECT_START and PARAM_REQUEST_OBJECT_END.
     */
    private static final String PARAM_CARD_RESTRICTION_ALLOWED = "restrictionAllowed";
    private static final String PARAM_CARD_PROGRAM_TYPE = "cardProgParamType";
    private static final String PARAM_CARD_PROGRAM_MAX_VALUE = "cardProgParamMaxVal";
    private static final String PARAM_CARD_MAX_VALUE = "cardParamMaxVal";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_EMAIL = "cardProgNotifyViaEmail";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_SMS = "cardProgNotifyViaSms";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_PUSH = "cardProgNotifyViaPush";
    private static final String PARAM_CARD_PROGRAM_NOTIFY_VIA_IVR = "cardProgNotifyViaIVR";
    private static final String PARAM_CARD_NOTIFY_VIA_EMAIL = "cardNotifyViaEmail";
    private static final String PARAM_CARD_NOTIFY_VIA_SMS = "cardNotifyViaSms";
    private static final String PARAM_CARD_NOTIFY_VIA_PUSH = "cardNotifyViaPush";
    private static final String PARAM_CARD_NOTIFY_VIA_IVR = "cardNotifyViaIVR";
    private static final String PARAM_RESTRICTION_NAME = "restrictionName";
    private static final String PARAM_CARD_PROGRAM_PARAM_VAL = "cardProgParamVal";
    private static final String PARAM_CARD_PARAM_VAL = "cardParamVal";
    private static final String PARAM_RESTRICTION_DESC = "restrictionDesc";
    private static final String PARAM_CARD_PARAM_MIN_VAL = "cardParamMinVal";
    private static final String PARAM_TYPE = "paramType";
    private static final String PARAM_CARD_PROG_PARAM_MIN_VAL = "cardProgParamMinVal";
    private static final String PARAM_SHOW_EMAIL_BUTTON = "showEmailButton";
    private static final String PARAM_SHOW_SMS_BUTTON = "showSmsButton";
    private static final String PARAM_SHOW_PUSH_BUTTON = "showPushButton";
    private static final String PARAM_SHOW_AMOUNT_FIELD = "showAmountField";
    private static final String PARAM_SHOW_IVR_BUTTON = "showIVRButton";
    private static final String PARAM_RESTRICTION_VALUE = "restrictionValue";
    private static final String PARAM_CARD_RECEIPT_OPTS = "cardReceiptOpts";
    private static final String PARAM_ADMIN_DEFINED = "adminDefined";
    private static final String PARAM_CH_RESTRICTED = "chRestricted";

    /**
     * Together with the end marker and a field name this forms keys such as
     * "restReqObj.restrictions[1].id" for the restriction at index 1.
     */
    private static final String PARAM_REQUEST_OBJECT_START = "restReqObj.restrictions[";
    private static final String PARAM_REQUEST_OBJECT_END = "].";
    /**
     * Sent once per request, outside the indexed restriction entries, carrying the key of the
     * chosen alert recipient.
     */
    private static final String PARAM_CARD_RECEIPT_OPTION = "restReqObj.cardRecieptOpt";
    private static final String PARAM_CARD_ID = "id";

    /**
     * Stays null until the background load in onActivityCreated posts its result, and
     * openCardsSelector does nothing while it is null.
     */
    public Map<String, Map<String, String>> appVCWidgetsProperties;
    private LinearLayout cardView;
    private ContainerWidget nrf_container;
    private NestedScrollView topViewScrollView;
    private LabelWidget budgetLimit;
    private ContainerWidget alertRecepientContainer;
    private SelectorInputWidget recipientSelectorWidget;
    private ButtonWidget saveBtn, cancelBtn;
    private RecyclerView restrictionsRecyclerView;
    private MerchantRestrictionsAdapter restrictionsAdapter;

    /**
     * Replaced only by onCardSelected, and only with a non-null card not equal to the current one;
     * its reference number goes into the fetch, update and copy calls.
     */
    private CardDao selectedCard;
    /**
     * Last payload from the fetch or copy call; loadNrfView sets it to null, which hides Copy and
     * shows the no-record view.
     */
    private MerchantRestrictionModel restrictionModel;
    /**
     * The list handed to the adapter, which generateAlertBean later reads back to build the save
     * request.
     */
    private List<RestrictionList> restrictionsList;

    /**
     * Other cards offered in the Copy selector, rebuilt on each successful load and registered as
     * "cardListSource" when the selector opens.
     */
    private List<KeyValuePair> cardsList;

    /**
     * Set by onItemChange and cleared by clearSelection after a load or a successful save;
     * enableButton shows save and cancel only while it is true.
     */
    private boolean isItemsChange;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView reads contentView, so it depends on onCreateView having inflated the layout
        // before this callback.
        super.onActivityCreated(savedInstanceState);

        initView();
        CardVCUtil.loadCardView(ServiceLocator.getInstance().getCurrentCard(), cardView, R.layout.vc_widget_card_picker, this, "CardPickerView");

        // The selector properties are loaded on a background thread, so appVCWidgetsProperties
        // stays unassigned until this task finishes and hands the result to the main thread,
        // where openCardsSelector reads the field.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Fetch Selector Settings
            Map<String, Map<String, String>> properties = RoomDataBaseUtil.Companion.getVcPropertiesMap(VERTICAL_CHECKED_SELECTOR);
            if (properties.get("2") != null) {
                // Only entry "2" is adjusted: one-tap selection, a title fetched by message id,
                // and the data source name under which openCardsSelector registers cardsList.
                properties.get("2").put(IS_ONE_TAP_ENABLED, "1");
                properties.get("2").put(SELECTOR_TITLE, BaseMethods.getMessages(getContext(), "11777"));
                properties.get("2").put(PropertyId.DATA_SOURCE.getPropertyId(), "cardListSource");
            }
            // Posting to the main looper makes the field assignment happen on the main thread,
            // where openCardsSelector reads it.
            new Handler(Looper.getMainLooper()).post(() -> appVCWidgetsProperties = properties);
        });
        // shutdown lets the task already submitted run to the end and then lets the executor's
        // thread finish.
        executor.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is stored in contentView because initView looks up every widget
        // through it.
        return contentView = inflater.inflate(R.layout.fragments_merchant_restriction, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The id is assigned ahead of super.onCreate, so it is already set whenever the base
        // class's onCreate runs.
        vc_id = MerchantRestrictions.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    /**
     * Most views are wrapped in BaseWidgetView, and getWidgetView unwraps each one to its typed
     * widget; listeners are attached only after every field is assigned.
     */
    private void initView(){
        cardView = contentView.findViewById(R.id.MerchantRestrictionsbg);
        nrf_container = (ContainerWidget)((BaseWidgetView)contentView.findViewById(R.id.nrf_container)).getWidgetView();
        topViewScrollView = contentView.findViewById(R.id.topViewScrollView);
        budgetLimit = (LabelWidget) ((BaseWidgetView) contentView.findViewById(R.id.budgetLimit)).getWidgetView();
        alertRecepientContainer = (ContainerWidget) ((BaseWidgetView) contentView.findViewById(R.id.alertRecepientContainer)).getWidgetView();
        recipientSelectorWidget = (SelectorInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.recipientSelectorWidget)).getWidgetView();
        saveBtn = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.saveBtn)).getWidgetView();
        cancelBtn = (ButtonWidget)((BaseWidgetView) contentView.findViewById(R.id.cancelBtn)).getWidgetView();
        restrictionsRecyclerView = contentView.findViewById(R.id.restrictionsRecyclerView);

        initListeners();
    }

    private void initListeners() {
        saveBtn.setTouchListener(view -> updateCardRestriction());
        // Cancel calls clearBackStackInclusive with null and does not reset the edited rows.
        cancelBtn.setTouchListener(view -> clearBackStackInclusive(null));

        // Tapping the card area opens the card picker with the current card and the "showAllCards"
        // and "N" arguments.
        cardView.setOnClickListener(view -> openCardPicker(selectedCard,null,"showAllCards", "N"));
    }

    /**
     * Runs for each newly selected card: it loads the recipient selector data, sets the layout
     * manager again, and starts both requests, which run independently of each other.
     */
    private void loadView() {
        Methods.loadSelectorData(activity, "AlertsRecipientList");
        restrictionsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        fetchMerchRestrictionsConfigs();
        fetchMerchRestrictions();
    }

    /**
     * Both callbacks are empty, so the configs response is ignored and a failure shows nothing
     * through showFailureError.
     */
    private void fetchMerchRestrictionsConfigs() {
        AppManager.getServiceManager().getService(MerchantRestrictionService.class).getRestrictionConfigs()
                .enqueue(new RetrofitCallback<ServerResponse<Object>>(activity) {
            @Override
            protected void onSuccess(ServerResponse<Object> response) {
            }

            @Override
            public void showFailureError(ResponseCodes responseCode) {
            }
        });
    }

    private void fetchMerchRestrictions() {
        // selectedCard is non-null here because loadView is reached only through the null check in
        // onCardSelected.
        Call<ServerResponse<MerchantRestrictionModel>> call = AppManager.getServiceManager().getService(MerchantRestrictionService.class).getRestrictions(selectedCard.getCardReferenceNo());
        showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<MerchantRestrictionModel>>(activity) {
            @Override
            protected void onSuccess(ServerResponse<MerchantRestrictionModel> response) {
                // A success without a payload only hides the progress dialog; the screen keeps the
                // previous model and views.
                if (response != null && response.getResponsePayload() != null) {
                    restrictionModel = response.getResponsePayload();
                    loadViewValues();
                }
                hideProgressDialog();
            }

            @Override
            public void showFailureError(ResponseCodes responseCode) {
                // A failed fetch clears the model and switches to the no-record view.
                loadNrfView();
                hideProgressDialog();
            }
        });
    }

    /**
     * clearSelection runs first so the new data starts with no pending edits and hidden buttons;
     * enableButton may read restrictionModel there, which is why the model is assigned before this
     * method is called.
     */
    private void loadViewValues() {
        clearSelection();
        selectView();
        // The accumulated budget limit is formatted with the selected card's currency code and
        // symbol.
        budgetLimit.setAmountText(selectedCard.getCurrencyCode(), selectedCard.getCurrencySymbol(), restrictionModel.getMaxAccumulativeBudgetLimit());
        checkAlertRecipientContainer();
        setAlertRecipientData();
        initRestrictionAdapter();
        loadCopyCardData();
    }

    private void loadCopyCardData() {
        checkLeftMenuStatus();
        setCopyCardSelectorData();
        // The Copy menu button opens the card selector built by setCopyCardSelectorData just
        // above.
        moduleContainerCallback.setMenuBtnListener("Copy", view -> openCardsSelector());
    }

    /**
     * Clearing the model makes selectView show the no-record container and makes
     * checkLeftMenuStatus hide Copy.
     */
    private void loadNrfView() {
        restrictionModel = null;
        selectView();
        checkLeftMenuStatus();
    }

    private void moveScrollToTop(){
        topViewScrollView.fullScroll(View.FOCUS_UP);
    }

    //region AlertBean parsing request parameters
    private Map<String,String> generateAlertBean() {
        Map<String,String> parametersMap = new ConcurrentHashMap<>();
        for (int i = 0; i < restrictionsList.size(); i++) {
            String key = PARAM_REQUEST_OBJECT_START + i + PARAM_REQUEST_OBJECT_END;
            parametersMap.put(key + PARAM_CARD_ID, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getId()) ? restrictionsList.get(i).getId() : "");
            parametersMap.put(key + PARAM_CARD_RESTRICTION_ALLOWED, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionAllowed()) ? restrictionsList.get(i).getRestrictionAllowed() : "N");
            parametersMap.put(key + PARAM_CARD_PROGRAM_TYPE, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamType()) ? restrictionsList.get(i).getCardProgParamType() : "");
            parametersMap.put(key + PARAM_CARD_PROGRAM_MAX_VALUE, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMaxVal()) ? restrictionsList.get(i).getCardProgParamMaxVal() : "");
            // The card's own value wins, then the program value, then "": an empty cardParamMaxVal
            // with cardProgParamMaxVal "500" sends cardParamMaxVal as "500".
            if(!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardParamMaxVal()))        parametersMap.put(key + PARAM_CARD_MAX_VALUE,restrictionsList.get(i).getCardParamMaxVal());
            else if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMaxVal()))
                parametersMap.put(key + PARAM_CARD_MAX_VALUE,restrictionsList.get(i).getCardProgParamMaxVal());
            else parametersMap.put(key + PARAM_CARD_MAX_VALUE,"");
            parametersMap.put(key + PARAM_CARD_PROGRAM_NOTIFY_VIA_EMAIL, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaEmail()) ? restrictionsList.get(i).getCardProgNotifyViaEmail() : "N");
            parametersMap.put(key + PARAM_CARD_PROGRAM_NOTIFY_VIA_SMS, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaSms()) ?  restrictionsList.get(i).getCardProgNotifyViaSms() : "");
            parametersMap.put(key + PARAM_CARD_PROGRAM_NOTIFY_VIA_PUSH, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaPush()) ? restrictionsList.get(i).getCardProgNotifyViaPush() : "N");
            parametersMap.put(key + PARAM_CARD_PROGRAM_NOTIFY_VIA_IVR, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgNotifyViaIVR()) ? restrictionsList.get(i).getCardProgNotifyViaIVR() : "N");
            parametersMap.put(key + PARAM_CARD_NOTIFY_VIA_EMAIL, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaEmail()) ? restrictionsList.get(i).getCardNotifyViaEmail() : "N");
            parametersMap.put(key + PARAM_CARD_NOTIFY_VIA_SMS, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaSms()) ?  restrictionsList.get(i).getCardNotifyViaSms() : "N");
            parametersMap.put(key + PARAM_CARD_NOTIFY_VIA_PUSH, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaPush()) ? restrictionsList.get(i).getCardNotifyViaPush() : "N");
            parametersMap.put(key + PARAM_CARD_NOTIFY_VIA_IVR, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardNotifyViaIVR()) ? restrictionsList.get(i).getCardNotifyViaIVR() : "N");
            parametersMap.put(key + PARAM_RESTRICTION_NAME, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionName()) ? restrictionsList.get(i).getRestrictionName() : "");
            parametersMap.put(key + PARAM_CARD_PROGRAM_PARAM_VAL, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamVal()) ? restrictionsList.get(i).getCardProgParamVal() : "");
            // Same fallback as the max value: card value, then program value, then an empty
            // string.
            if(!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardParamVal())) parametersMap.put(key + PARAM_CARD_PARAM_VAL,restrictionsList.get(i).getCardParamVal());
            else if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamVal())) parametersMap.put(key + PARAM_CARD_PARAM_VAL,restrictionsList.get(i).getCardProgParamVal());
            else parametersMap.put(key + PARAM_CARD_PARAM_VAL,"");
            parametersMap.put(key + PARAM_RESTRICTION_DESC, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionDesc()) ? restrictionsList.get(i).getRestrictionDesc() : "");
            // Minimum value uses the same card, then program, then empty order.
            if(!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardParamMinVal()))  parametersMap.put(key + PARAM_CARD_PARAM_MIN_VAL,restrictionsList.get(i).getCardParamMinVal());
            else if (!BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMinVal()))
                parametersMap.put(key + PARAM_CARD_PARAM_MIN_VAL,restrictionsList.get(i).getCardProgParamMinVal());
            else parametersMap.put(key + PARAM_CARD_PARAM_MIN_VAL,"");
            // paramType falls back to cardProgParamType when it is empty, then to "".
            parametersMap.put(key + PARAM_TYPE, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getParamType()) ? restrictionsList.get(i).getParamType() : !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamType()) ? restrictionsList.get(i).getCardProgParamType() : "");
            parametersMap.put(key + PARAM_CARD_PROG_PARAM_MIN_VAL, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardProgParamMinVal()) ? restrictionsList.get(i).getCardProgParamMinVal() : "");
            parametersMap.put(key + PARAM_SHOW_EMAIL_BUTTON, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowEmailButton()) ? restrictionsList.get(i).getShowEmailButton() : "");
            parametersMap.put(key + PARAM_SHOW_SMS_BUTTON, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowSmsButton()) ? restrictionsList.get(i).getShowSmsButton() : "");
            parametersMap.put(key + PARAM_SHOW_AMOUNT_FIELD, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowAmountField()) ? restrictionsList.get(i).getShowAmountField() : "");
            parametersMap.put(key + PARAM_SHOW_IVR_BUTTON, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowIVRButton()) ? restrictionsList.get(i).getShowIVRButton() : "");
            parametersMap.put(key + PARAM_RESTRICTION_VALUE, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getRestrictionValue()) ? restrictionsList.get(i).getRestrictionValue() : "");
            parametersMap.put(key + PARAM_CARD_RECEIPT_OPTS, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getCardReceiptOpts()) ? restrictionsList.get(i).getCardReceiptOpts() : "");
            // These two fields are checked only for null, so an empty string is sent as it is.
            parametersMap.put(key + PARAM_ADMIN_DEFINED, restrictionsList.get(i).getAdminDefined() != null ? restrictionsList.get(i).getAdminDefined() : "");
            parametersMap.put(key + PARAM_CH_RESTRICTED, restrictionsList.get(i).getChRestricted() != null ? restrictionsList.get(i).getChRestricted() : "");
            parametersMap.put(key + PARAM_SHOW_PUSH_BUTTON, !BaseMethods.isNullOrEmptyString(restrictionsList.get(i).getShowPushButton()) ? restrictionsList.get(i).getShowPushButton() : "");
        }

        // The receipt option is sent as the key of the selected recipient, or as "" when no
        // recipient is selected.
        if (recipientSelectorWidget.selectedData != null) {
            parametersMap.put(PARAM_CARD_RECEIPT_OPTION, recipientSelectorWidget.selectedData.getKey());
        } else {
            parametersMap.put(PARAM_CARD_RECEIPT_OPTION, "");
        }

        return parametersMap;
    }
    //endregion

    @Override
    public void onItemChange() {
        // Any row edit marks the screen as changed; enableButton still hides the buttons if a
        // required recipient is missing.
        isItemsChange = true;
        enableButton();
    }

    private void selectView() {
        // A null model, a null list or an empty list all count as no records and hide the scroll
        // view.
        if (restrictionModel == null || restrictionModel.getRestrictionsList() == null || restrictionModel.getRestrictionsList().size() <= 0) {
            nrf_container.setVisibility(View.VISIBLE);
            topViewScrollView.setVisibility(View.GONE);
        } else {
            nrf_container.setVisibility(View.GONE);
            topViewScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void initRestrictionAdapter() {
        // With no restrictions the adapter keeps its earlier data; selectView has already hidden
        // the list in that case.
        if (restrictionModel.getRestrictionsList() == null || restrictionModel.getRestrictionsList().size() <= 0)
            return;

        // The cell properties are read on every call but are used only when the adapter is first
        // created.
        Map<String, Map<String, String>> restrictionItemsWidgetsProperties = RoomDataBaseUtil.Companion.getVcPropertiesMapAwait("MerchantRestrictionsCell");
        restrictionsList = restrictionModel.getRestrictionsList();
        // The adapter is created once; later loads hand it the new card and list.
        if (restrictionsAdapter != null) {
            restrictionsAdapter.setDataList(selectedCard, restrictionsList);
            restrictionsAdapter.notifyDataSetChanged();
        } else {
            restrictionsAdapter = new MerchantRestrictionsAdapter(this, this, selectedCard, restrictionsList, restrictionItemsWidgetsProperties);
            restrictionsRecyclerView.setAdapter(restrictionsAdapter);
        }

    }

    /**
     * Sends the whole restriction list, not only the edited rows; a successful save resets the
     * edit state and shows the success dialog without fetching the list again.
     */
    private void updateCardRestriction() {
        showProgressDialog();
        MerchantRestrictionService service = ServiceLocator.getServiceManager().getService(MerchantRestrictionService.class);
        service.updateRestrictions(selectedCard.getCardReferenceNo(), generateAlertBean())
                .enqueue(new RetrofitCallback<ServerResponse<Object>>(activity) {
            @Override
            protected void onSuccess(ServerResponse<Object> response) {
                clearSelection();
                showSuccessAlert();
                hideProgressDialog();
            }

            @Override
            protected void onError(ResponseCodes responseCode) {
                // The base class handles the error response first, and then the progress dialog is
                // closed.
                super.onError(responseCode);
                hideProgressDialog();
            }
        });
    }

    /**
     * Shared by loading and saving: it drops pending edits, scrolls to the top, and updates the
     * buttons.
     */
    private void clearSelection() {
        isItemsChange = false;
        moveScrollToTop();
        enableButton();
    }

    private void enableButton() {
        // restrictionModel is read only when isItemsChange is true, through short-circuit
        // evaluation. Example: with edits and alert recipients enabled but no recipient chosen,
        // both buttons stay hidden.
        if (isItemsChange && (!restrictionModel.isEnabledAlertRecipients() || recipientSelectorWidget.selectedData != null)) {
            saveBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }
    }

    //region Card Restrictions copy functionality
    private void checkLeftMenuStatus() {
        // Copy is shown with state false only when the model allows copying; with no model it is
        // hidden.
        if (restrictionModel != null && restrictionModel.isEnabledCopyResytictions()) {
            moduleContainerCallback.setMenuBtnVisibility("Copy", Boolean.TRUE);
            moduleContainerCallback.setMenuBtnState("Copy", false);
        } else {
            moduleContainerCallback.setMenuBtnVisibility("Copy", Boolean.FALSE);
        }
    }

    /**
     * Skips cards without an encrypted number and the current card. Each entry uses the reference
     * number as its key and "nickname masked-number" as its label.
     */
    private void setCopyCardSelectorData() {
        List<CardDao> cards = AppSession.getInstance().getCardList();
        cardsList = new ArrayList<>();
        for (int i=0; i < cards.size(); i++) {
            if (BaseMethods.isNullOrEmptyString(cards.get(i).getEncCardNo())) continue;
            if (!cards.get(i).getEncCardNo().equals(selectedCard.getEncCardNo())) {
                KeyValuePair cardInfo = new KeyValuePair();
                cardInfo.setKey(cards.get(i).getCardReferenceNo());
                cardInfo.setValue(cards.get(i).getNickName() + " " + cards.get(i).getMaskedCardNo());
                cardsList.add(cardInfo);
            }
        }
    }

    private void openCardsSelector () {
        // Returns silently until the background properties load has finished.
        if (appVCWidgetsProperties == null) return;
        moduleContainerCallback.setMenuBtnVisibility("Copy", Boolean.FALSE);
        controller().hideBottomMenu();
        controller().hideFadingEdge();
        // cardsList must be registered under "cardListSource" before the fragment is built,
        // because that is the data source set in the selector's properties.
        AppManager.getCacheManager().addSelectorDataSets("cardListSource", cardsList);
        SelectorFragment fragment = new SelectorFragment(VERTICAL_CHECKED_SELECTOR, appVCWidgetsProperties);
        showBottomDialogWithBlurredBackground(getChildFragmentManager(), fragment);
        fragment.setCallback(this);
        fragment.setBlurredListener(this);
    }

    /** The card selector has closed: the bottom menu, the fading edge and the Copy button come back. */
    @Override
    public void onDialogDismissed() {
        super.onDialogDismissed();
        controller().showBottomMenu();
        controller().showFadingEdge();
        checkLeftMenuStatus();
    }

    @Override
    public void onDataSelected(KeyValuePair key) {
        // The picked card is the source and the current card is the target of the copy.
        copyCardRestrictions(key.getKey(), selectedCard.getCardReferenceNo());
    }

    //copy restrictions API call
    private void copyCardRestrictions(String fromCardId, String toCardId) {
        // Only the target card id is checked; an empty id skips the call and the progress dialog.
        if (BaseMethods.isNullOrEmptyString(toCardId)) return;
        showProgressDialog();
        MerchantRestrictionService service = ServiceLocator.getServiceManager().getService(MerchantRestrictionService.class);
        service.copyRestrictions(fromCardId, toCardId)
                .enqueue(new RetrofitCallback<ServerResponse<MerchantRestrictionModel>>(activity) {

                    @Override
                    public void showFailureError(ResponseCodes responseCode) {
                        // A failed copy switches to the no-record view even though the current
                        // card's restrictions were loaded before.
                        loadNrfView();
                        hideProgressDialog();
                    }

                    @Override
                    protected void onSuccess(ServerResponse<MerchantRestrictionModel> serverResponse) {
                        // The progress dialog is closed before the payload check, so it closes on
                        // both paths.
                        hideProgressDialog();
                        if (serverResponse == null || serverResponse.getResponsePayload() == null) {
                            return;
                        }
                        restrictionModel = serverResponse.getResponsePayload();
                        // Reloading with the returned model also resets pending edits and the Copy
                        // selector list.
                        loadViewValues();
                    }
                });
    }
    //endregion

    //region Alert Recipient data preselection
    private void checkAlertRecipientContainer() {
        // The recipient section is shown only when the model enables alert recipients, the same
        // flag that makes enableButton require a selection.
        if (!restrictionModel.isEnabledAlertRecipients()) {
            alertRecepientContainer.setVisibility(View.GONE);
        } else {
            alertRecepientContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pre-selects the recipient at the index given by the model's toggles. If the cached list has
     * no entry at that index, for example index 3 in a list of three, the selection is cleared.
     */
    private void setAlertRecipientData() {
        List<KeyValuePair> recipeintList = AppManager.getCacheManager().getSelectorDataSet("AlertsRecipientList");
        int selectedIndex = getSelectedIndex(restrictionModel);
        if (selectedIndex < recipeintList.size()) {
            recipientSelectorWidget.onDataSelected(recipeintList.get(selectedIndex));
        } else {
            recipientSelectorWidget.clearSelection();
        }
    }

    private int getSelectedIndex(MerchantRestrictionModel model) {
        int index;
        // The first enabled toggle wins: cardholder gives 0, primary cardholder 1, both 2, and
        // none 3.
        if (model.isEnabledCardholderToggle()) {
            index = 0;
        } else if (model.isEnabledPrimaryCardholderToggle()) {
            index = 1;
        } else if (model.isEnabledBothToggle()) {
            index = 2;
        } else {
            index = 3;
        }
        return index;
    }

    @Override
    public void onDataSelectorSelected(String selectorInstance) {
        super.onDataSelectorSelected(selectorInstance);
        // A new recipient choice can meet the recipient condition in enableButton, so the buttons
        // are checked again.
        enableButton();
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // The Copy menu state is set again from the current model whenever the fragment resumes.
        checkLeftMenuStatus();
    }

    //region Card data handling
    @Override
    public void onCardLoad(CardDao selectedCardDao) {
        super.onCardLoad(selectedCardDao);
        // A loaded card is handled the same way as one the user selected.
        onCardSelected(selectedCardDao);
    }

    @Override
    public void onCardSelected(CardDao selectedCardDao) {
        super.onCardSelected(selectedCardDao);

        // A null card, or one equal to the current card, is ignored, so the same card is never
        // fetched twice in a row.
        if (selectedCardDao != null && !selectedCardDao.equals(selectedCard)) {
            selectedCard = selectedCardDao;
            CardVCUtil.updateCardView(cardView, CardVCUtil.getCardViewData(selectedCard));
            loadView();
        }
    }
    //endregion

    private void showSuccessAlert() {
        // Shows the dialog named "MerchantRestrictionsSuccess" through the activity's
        // blurred-dialog method.
        GenericInfoDialog dialog = new GenericInfoDialog(activity, "MerchantRestrictionsSuccess", this);
        ((BaseActivity) activity).showBlurredDialog(dialog);
    }
}
