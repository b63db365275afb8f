/*
 * Runs one screen of the supplementary card order flow, where the user gives a shipping address
 * and may pick a shipping method. Each time the fragment becomes visible, setMenuVisibility
 * rebuilds the screen through setUI. setUI reads the screen response and card link type from
 * module shared data, draws this screen's proc-option fields, sets up the same-as-primary toggle
 * and whether the fields can be edited, then shows any chosen shipping method. Continue writes the
 * typed values into the proc fields and the shared widget data and moves to the next screen.
 * Opening the method selector parks the typed values under USER_DATA, and useDataFromCard("user")
 * restores them on return.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.model.CardLinkCode;
import com.i2c.mcpcc.orderSupplementry.model.CardLinkType;
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppCardHelper;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mcpcc.response.ListResponse;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.utils.MCPMethods;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.enums.WidgetSource;
import com.i2c.mobile.base.listener.IWidgetTouchListener;
import com.i2c.mobile.base.listener.SwitchStateChangeListener;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;
import com.i2c.mobile.base.widget.ToggleBtnWgt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws its fields with drawVerificationFields and reads typed values with getParametersValues.
 * Both come from DynamicVerificationFragment, as do getVCWidgets and the mandatory-field checks
 * used below.
 */
public class OrderSuppCardShipAddressInfo extends DynamicVerificationFragment {

    /**
     * The data source keys name selector data sets for OrderSuppCardHelper and the cache manager.
     * The widget type ids are the tags that findViewWithTag uses to find the drawn dynamic
     * widgets.
     */
    public static final String STATE_SELECTOR_DATA_SOURCE = "mblShipState";
    public static final String COUNTRY_SELECTOR_DATA_SOURCE = "countries";
    public static final String MBL_ADDRESS_1_WIDGET_TYPE_ID = "mblShipAddressLine1";
    public static final String MBL_ADDRESS_2__WIDGET_TYPE_ID = "mblShipAddressLine2";
    public static final String MBL_SHIP_CITY_WIDGET_TYPE_ID = "mblShipCity";
    public static final String MBL_SHIP_ZIP_WIDGET_TYPE_ID = "mblShipZip";
    public static final String COUNTRY_SELECTOR_WIDGET_TYPE_ID = "mblCountry";
    public static final String STATE_SELECTOR_WIDGET_TYPE_ID = "mblShipState";
    public static final String SELECTED_SHIPPING_METHOD = "selectedShippingMethod";
    /**
     * Module shared-object key under which callShippingMethods parks the typed field values before
     * leaving for the method selector. useDataFromCard("user") reads them back.
     */
    public static final String KEY_CHOOSE_USER_DATA = "USER_DATA";
    /**
     * Keys under which setDisplayDataForSelector stores the display text, not the key, of the
     * chosen country and state.
     */
    private static final String COUNTRY_SELECTOR_PLACEHOLDER = "updateCardRequest.mblCountry";
    private static final String STATE_SELECTOR_PLACEHOLDER = "updateCardRequest.mblState";
    /**
     * Widget ids of the input kinds whose read-only property nonEditableFieldsForBackupOnly and
     * removePrePopulatedData switch.
     */
    private static final String INPUT_SELECTOR_WGT = "InputSelectorWgt";
    private static final String DEFAULT_INPUT_WGT = "DefaultInputWgt";
    private static final String TAG_SAME_SHIP_ADDRESS = "mblAddressSameAsPrimary";
    /**
     * Button tags sent back by the shipping dialog. "4" fills the address from the card and locks
     * it. "5" restores the user's own values and unlocks the fields.
     */
    private static final String TAG_ENABLE_SHIPPING_ADDRESS = "4";
    private static final String TAG_DIABLE_SHIPPING_ADDRESS = "5";
    /**
     * Fields of the screen bean whose VC name matches vc_id, assigned in setUI. updateFieldValues
     * writes the typed values into these same objects.
     */
    private List<ProcOptFieldList> procGroupFieldsList = new ArrayList<>();
    /**
     * Read from shared data in setShippingMethod. It is null until a method has been chosen, and
     * then saveAdditionalInfo adds no method keys.
     */
    private ListResponse selectedShippingMethod;
    private ButtonWidget btnContinue;
    private LinearLayout llMainEditInfo;
    private CardLinkType cardLinkType;
    private BaseWidgetView btnShippingMethod;
    private OrderSuppScreenResponse screenResponse;
    private BaseWidgetView tvTitleShippingMethod;
    private BaseWidgetView tvAmountLabel;
    private BaseWidgetView tvInfoShippingMethod;
    private BaseWidgetView ivArrowSelectedShippMethod;
    private BaseWidgetView llSelectedShippingMethod;
    private BaseWidgetView tglSameShippingAddress;
    private BaseWidgetView shipToPrimaryInfoWidget;
    private BaseWidgetView mblCountrySelector;
    private BaseWidgetView mblStateSelector;
    private BaseWidgetView mblAddressLine1;
    private BaseWidgetView mblAddressLine2;
    private BaseWidgetView mblCity;
    private BaseWidgetView mblZip;
    /**
     * True when the fields were cleared for fresh entry. onDataSelectorSelected then leaves the
     * state selector empty instead of selecting the configured state.
     */
    private boolean clearPrePopulatedData;
    /**
     * Set from the "IS_FROM_NEXT_SCREEN" flag, which Continue sets to "Y". When the screen is
     * shown again it keeps the entered values instead of clearing them.
     */
    private boolean isFromNextScreen;

    /**
     * Stores the current values only when there are some. With an empty map any earlier USER_DATA
     * entry is left as it was, and the jump happens either way.
     */
    private void callShippingMethods() {
        Map<String, String> userData = getParametersValues();
        if (userData != null && !userData.isEmpty()) {
            moduleContainerCallback.addSharedDataObj(KEY_CHOOSE_USER_DATA, userData);
        }
        moduleContainerCallback.jumpTo(SuppCrdShippingMethodSelectr.class.getSimpleName());
    }

    /**
     * Hides the ship-to-primary info widget first. It comes back only for the backup link type
     * with isHide false. The toggle follows isHide for every link type, but only when the toggle
     * was drawn.
     */
    private void hideShippingToggle(boolean isHide) {
        shipToPrimaryInfoWidget.setVisibility(View.GONE);

        if (CardLinkCode.BACK_UP.getCode().equalsIgnoreCase(cardLinkType.getLinkId())) {
            shipToPrimaryInfoWidget.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }

        if (tglSameShippingAddress != null) {
            tglSameShippingAddress.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called once from onActivityCreated and binds the views that are fixed in the layout. The
     * dynamic address widgets are looked up later in intializeDynamicContent, because they only
     * exist after drawVerificationFields runs.
     */
    private void initUI() {
        btnContinue = ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView());
        ButtonWidget btnCancel = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView();

        llMainEditInfo = contentView.findViewById(R.id.llMainEditInfo);
        btnShippingMethod = contentView.findViewById(R.id.btn_shipping_method);
        llSelectedShippingMethod = contentView.findViewById(R.id.llSelectedShippingMethod);
        tvTitleShippingMethod = llSelectedShippingMethod.findViewById(R.id.tvTitleShippingMethod);
        tvInfoShippingMethod = llSelectedShippingMethod.findViewById(R.id.tvInfoShippingMethod);
        tvAmountLabel = llSelectedShippingMethod.findViewById(R.id.tvAmountLabel);
        ivArrowSelectedShippMethod = llSelectedShippingMethod.findViewById(R.id.ivArrowSelectedShippMethod);

        btnContinue.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when getParametersValues gives null or an empty map. The order
                // matters: the proc fields get the values first, so a rebuild on return draws
                // them, then the selector display text is stored, then saveAdditionalInfo
                // navigates away.
                Map<String, String> userData = getParametersValues();
                if (userData != null && !userData.isEmpty()) {
                    // Makes intializeDynamicContent take the returning branch next time, so the
                    // entered data is kept and not cleared.
                    baseModuleCallBack.addWidgetSharedData("IS_FROM_NEXT_SCREEN", "Y");
                    updateFieldValues(userData);
                    setDisplayDataForSelector(userData);
                    saveAdditionalInfo(userData);
                }
            }
        });
        btnCancel.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClicked();
            }
        });
        // Both the row showing the chosen method and the method button open the selector. The row
        // is only visible once a method exists.
        llSelectedShippingMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callShippingMethods();
            }
        });
        ((ButtonWidget) btnShippingMethod.getWidgetView()).setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View v) {
                callShippingMethods();
            }
        });

    }

    /**
     * Must run after drawVerificationFields, since every widget here except the info widget is
     * found by tag inside llMainEditInfo, and a tag that was not drawn gives null. It sets the
     * shared mblAddressSameAsPrimary flag to "Y" or "N" and decides whether the address fields are
     * editable.
     */
    private void intializeDynamicContent() {
        mblCountrySelector = llMainEditInfo.findViewWithTag(COUNTRY_SELECTOR_WIDGET_TYPE_ID);
        mblStateSelector = llMainEditInfo.findViewWithTag(STATE_SELECTOR_WIDGET_TYPE_ID);
        mblAddressLine1 = llMainEditInfo.findViewWithTag(MBL_ADDRESS_1_WIDGET_TYPE_ID);
        mblAddressLine2 = llMainEditInfo.findViewWithTag(MBL_ADDRESS_2__WIDGET_TYPE_ID);
        mblCity = llMainEditInfo.findViewWithTag(MBL_SHIP_CITY_WIDGET_TYPE_ID);
        mblZip = llMainEditInfo.findViewWithTag(MBL_SHIP_ZIP_WIDGET_TYPE_ID);
        tglSameShippingAddress = llMainEditInfo.findViewWithTag(TAG_SAME_SHIP_ADDRESS);
        shipToPrimaryInfoWidget = contentView.findViewById(R.id.shipToPrimaryInfoWidget);

        if (tglSameShippingAddress != null) {
            ((ToggleBtnWgt) tglSameShippingAddress.getWidgetView())
                    .setStateChangeListener(new SwitchStateChangeListener() {
                        @Override
                        public void onSwitchStateChanged(boolean isChecked) {
                            // Turning the toggle on sets the flag to "Y" and opens a dialog. The
                            // dialog's button decides whether the card's address is used or the
                            // user types their own.
                            if (isChecked) {
                                baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "Y");
                                showHideDynamicWidget(shipToPrimaryInfoWidget, false);
                                GenericInfoDialog onSaveDialog = new GenericInfoDialog(activity, OrderSuppCardShippingDialog.class.getSimpleName(), OrderSuppCardShipAddressInfo.this);
                                ((BaseActivity) activity).showBlurredDialog(onSaveDialog);

                                onSaveDialog.setClickCallBack(new DialogCallback() {
                                    @Override
                                    public void onTextChange(String text) {
                                    }

                                    @Override
                                    public void onButtonClick(String tag, String data) {
                                        switch (tag) {
                                            // Copies the card's address lines, city and zip into
                                            // shared data. It then locks the inputs and fills the
                                            // selectors from the stored values.
                                            case TAG_ENABLE_SHIPPING_ADDRESS:
                                                useDataFromCard("card");
                                                nonEditableFieldsForBackupOnly();
                                                loadDynamicContent();
                                                btnContinue.setEnable(true);
                                                break;
                                            // Brings back the values parked before the method
                                            // selector and turns the toggle back off without the
                                            // user touching it. It then sets the flag to "N" and
                                            // unlocks the fields.
                                            case TAG_DIABLE_SHIPPING_ADDRESS:
                                                useDataFromCard("user");
                                                ((ToggleBtnWgt) tglSameShippingAddress.getWidgetView()).setState(false);
                                                baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "N");
                                                showHideDynamicWidget(shipToPrimaryInfoWidget, true);
                                                removePrePopulatedData();
                                                btnContinue.setEnable(true);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                // Turning the toggle off shows the info widget, which only takes
                                // effect for the backup link type through the override below. It
                                // then clears the saved widget sources and unlocks the fields.
                                showHideDynamicWidget(shipToPrimaryInfoWidget, true);
                                ((ToggleBtnWgt) tglSameShippingAddress.getWidgetView()).setState(false);
                                baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "N");
                                removePrePopulatedData();
                            }
                        }
                    });

            // Brings the shared flag and the info widget in line with the toggle's state as drawn,
            // before the user has touched it.
            if (!((ToggleBtnWgt) tglSameShippingAddress.getWidgetView()).isChecked()) {
                showHideDynamicWidget(shipToPrimaryInfoWidget, true);
                baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "N");
            } else {
                baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "Y");
                showHideDynamicWidget(shipToPrimaryInfoWidget, false);
            }
        } else {
            // With no toggle drawn, the address is recorded as the same as the primary's.
            baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblAddressSameAsPrimary", "Y");
        }
        // True only when the flag is present and equals "Y", ignoring case.
        isFromNextScreen = (baseModuleCallBack.getWidgetSharedData("IS_FROM_NEXT_SCREEN") != null) && "Y".equalsIgnoreCase(baseModuleCallBack.getWidgetSharedData("IS_FROM_NEXT_SCREEN"));
        // Fields are editable for a backup card when allowEditSBSPAddress is "Y", and for any
        // other link type when shipToPrimaryOnly is "N". For example, a backup card with
        // allowEditSBSPAddress "N" takes the else branch: the toggle is hidden, the inputs are
        // read-only and the selectors show the stored values.
        if ((CardLinkCode.BACK_UP.getCode().equalsIgnoreCase(cardLinkType.getLinkId())
                && "Y".equalsIgnoreCase(screenResponse.getAllowEditSBSPAddress()))
                || (!CardLinkCode.BACK_UP.getCode().equalsIgnoreCase(cardLinkType.getLinkId())
                && "N".equalsIgnoreCase(screenResponse.getShipToPrimaryOnly()))) {
            // Coming back from a later screen keeps the values and fills the selectors. Setting
            // clearPrePopulatedData to false lets a country change select the configured state
            // again.
            if (isFromNextScreen) {
                hideShippingToggle(false);
                loadDynamicContent();
                clearPrePopulatedData = false;
            } else {
                // On a first visit the fields are unlocked and their saved sources cleared, so the
                // user starts from blank inputs.
                removePrePopulatedData();
                hideShippingToggle(false);
                clearPrePopulatedData = true;
            }
        } else {
            hideShippingToggle(true);
            nonEditableFieldsForBackupOnly();
            loadDynamicContent();
        }
    }

    /**
     * Returns true only when the cached country-state list has states for the country in the
     * country selector.
     */
    private boolean isStatesExist() {
        List<KeyValuePair> modifiedStatesList = OrderSuppCardHelper.getStatesForCountry(
                (List<KeyValuePair>) moduleContainerCallback.getSharedObjData("CountryStateList"),
                ((SelectorInputWidget) mblCountrySelector.getWidgetView()).getSelectedKey());
        return !modifiedStatesList.isEmpty();
    }

    /**
     * The country selector is filled first because isStatesExist reads its selected key. If the
     * country has no states and no state was stored, the state selector is left as it is.
     */
    private void loadDynamicContent() {
        OrderSuppCardHelper.populateSelector(mblCountrySelector, COUNTRY_SELECTOR_DATA_SOURCE, COUNTRY_SELECTOR_WIDGET_TYPE_ID, procGroupFieldsList);
        if (isStatesExist()) {
            OrderSuppCardHelper.populateSelector(mblStateSelector, STATE_SELECTOR_DATA_SOURCE, STATE_SELECTOR_WIDGET_TYPE_ID, procGroupFieldsList);
        } else if (!BaseMethods.isNullOrEmptyString(baseModuleCallBack.getWidgetSharedData(STATE_SELECTOR_WIDGET_TYPE_ID))) {
            // No state list for the country: show the stored state as a custom value
            KeyValuePair pair = new KeyValuePair();
            pair.setValue(baseModuleCallBack.getWidgetSharedData(STATE_SELECTOR_WIDGET_TYPE_ID));
            // The key is set equal to the typed value, because there is no list entry to supply a
            // separate key.
            pair.setKey(pair.getValue());
            ((SelectorInputWidget) mblStateSelector.getWidgetView()).initSelector(pair);
            ((SelectorInputWidget) mblStateSelector.getWidgetView()).setCustomDataSelected(pair.getValue());
        }
    }

    /**
     * Called after the shared values for these four fields are rewritten, so the widgets show the
     * new values.
     */
    private void redrawWidgetsToLoadData() {
        mblAddressLine1.redrawWidget();
        mblAddressLine2.redrawWidget();
        mblZip.redrawWidget();
        mblCity.redrawWidget();
    }

    /**
     * Writes the card program name and the link type title as shared widget data. It adds the
     * method key, description and fixed rate to the caller's map, for example shippingMethodFee
     * "5.00" when the rate is "5.00" and no fee key when the rate is empty. It then saves the
     * whole map and moves on. The card program must be present in shared data, since it is
     * dereferenced.
     */
    private void saveAdditionalInfo(Map<String, String> userData) {
        CardProgram cardProgram = (CardProgram) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.mblCardProgram");
        baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.mblCardProgram", cardProgram.getCardProgName());
        baseModuleCallBack.addWidgetSharedData("orderSuppCardInfo.cardType", cardLinkType.getTitle());
        if (selectedShippingMethod != null) {
            userData.put("orderSuppCardInfo.shipMethod", selectedShippingMethod.getKey());
            userData.put(WidgetSource.SHIPPING_METHOD.getValue(), selectedShippingMethod.getDesc());
            if (selectedShippingMethod.getExtras() != null && !BaseMethods.isNullOrEmptyString(selectedShippingMethod.getExtras().getFixRate())) {
                userData.put("shippingMethodFee", selectedShippingMethod.getExtras().getFixRate());
            }
        }
        OrderSuppCardHelper.saveWidgetSharedData(userData, baseModuleCallBack);
        // The next screen is the one after this vc_id in the screen bean list, after the last one the review.
        OrderSuppCardHelper.moveToNextScreen(vc_id, screenResponse.getScreenInfoBeanList(), moduleContainerCallback);

    }

    private void setDisplayDataForSelector(Map<String, String> userData) {
        // ConcurrentHashMap rejects null keys and values, so a selector with nothing selected is
        // left out.
        Map<String, String> selectedData = new ConcurrentHashMap<>();
        // Works on a copy, so the placeholder entries added below do not go into the caller's map.
        selectedData.putAll(userData);
        if (mblCountrySelector != null && ((SelectorInputWidget) mblCountrySelector.getWidgetView()).getSelectedValue() != null) {
            selectedData.put(COUNTRY_SELECTOR_PLACEHOLDER, ((SelectorInputWidget) mblCountrySelector.getWidgetView()).getSelectedValue());
        }
        if (mblStateSelector != null && ((SelectorInputWidget) mblStateSelector.getWidgetView()).getSelectedValue() != null) {
            selectedData.put(STATE_SELECTOR_PLACEHOLDER, ((SelectorInputWidget) mblStateSelector.getWidgetView()).getSelectedValue());
        }
        OrderSuppCardHelper.saveWidgetSharedData(selectedData, baseModuleCallBack);
    }

    /**
     * Reads the link type again from shared data. A backup card gets no method button and an
     * enabled Continue. Any other link type shows the button only when selectShippingMethod is
     * "Y", and otherwise enables Continue. When a method is stored, the method is shown and the
     * values parked before the selector are put back.
     */
    private void setShippingMethod() {
        BaseWidgetView shipMethodInfoWidget = contentView.findViewById(R.id.shipMethodInfoWidget);
        cardLinkType = (CardLinkType) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.cardLinkType");
        if (cardLinkType.getLinkId().equalsIgnoreCase(CardLinkCode.BACK_UP.getCode())) {
            btnShippingMethod.setVisibility(View.GONE);
            btnContinue.setEnable(true);
        } else {
            if ("Y".equalsIgnoreCase(screenResponse.getSelectShippingMethod())) {
                btnShippingMethod.setVisibility(View.VISIBLE);
            } else {
                btnShippingMethod.setVisibility(View.GONE);
                btnContinue.setEnable(true);
            }
        }
        selectedShippingMethod = (ListResponse) moduleContainerCallback.getSharedObjData(SELECTED_SHIPPING_METHOD);
        if (selectedShippingMethod != null) {
            shipMethodInfoWidget.setVisibility(View.VISIBLE);
            llSelectedShippingMethod.setVisibility(View.VISIBLE);
            setShippingMethodSelected(selectedShippingMethod, false);
            // setUI runs this after intializeDynamicContent, so the values restored here replace
            // the ones that step set up.
            useDataFromCard("user");
        } else {
            shipMethodInfoWidget.setVisibility(View.GONE);
            llSelectedShippingMethod.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for null. Otherwise it swaps the method button for the summary row and fills
     * the title and description. The amount is set only when a fixed rate exists, using the card
     * program's currency code and symbol, and a label that already has text is redrawn first.
     * Continue is always enabled.
     */
    private void setShippingMethodSelected(ListResponse selectedShippingMethod, boolean shouldHideArrow) {
        if (selectedShippingMethod == null) {
            return;
        }
        llSelectedShippingMethod.setVisibility(View.VISIBLE);
        btnShippingMethod.setVisibility(View.GONE);
        ((LabelWidget) tvTitleShippingMethod.getWidgetView()).setText(selectedShippingMethod.getValue());
        ((LabelWidget) tvInfoShippingMethod.getWidgetView()).setText(selectedShippingMethod.getDesc());
        CardProgram cardProgram = (CardProgram) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.mblCardProgram");
        if (selectedShippingMethod.getExtras() != null && !BaseMethods.isNullOrEmptyString(selectedShippingMethod.getExtras().getFixRate())) {
            if (!BaseMethods.isNullOrEmptyString(((LabelWidget) tvAmountLabel.getWidgetView()).getText())) {
                tvAmountLabel.redrawWidget();
            }
            ((LabelWidget) tvAmountLabel.getWidgetView()).setAmountText(cardProgram.getCardProgCurrencyCode(), cardProgram.getCardProgCurrencySymbol(), selectedShippingMethod.getExtras().getFixRate());
        }
        ivArrowSelectedShippMethod.getWidgetView().setVisibility(shouldHideArrow ? View.GONE : View.VISIBLE);

        btnContinue.setEnable(true);
    }

    /**
     * The order matters. The screen response and link type must be loaded before
     * intializeDynamicContent, which reads both. The fields are drawn before the dynamic widgets
     * are looked up. The shipping method comes after, so restored data wins. The mandatory widgets
     * are re-read last so they cover the new views. Nothing is built when the screen response is
     * null.
     */
    private void setUI() {
        screenResponse = (OrderSuppScreenResponse) moduleContainerCallback.getSharedObjData("screenInfoBeanList");
        cardLinkType = (CardLinkType) moduleContainerCallback.getSharedObjData("orderSuppCardInfo.cardLinkType");
        if (screenResponse != null) {
            for (ScreenInfoBeanList beanList : screenResponse.getScreenInfoBeanList()) {//getting screen beanList
                // Compared to the bean's VC name ignoring case. When no bean matches,
                // procGroupFieldsList keeps its earlier value.
                if (beanList.getVCName().equalsIgnoreCase(vc_id)) {
                    procGroupFieldsList = beanList.getProcOptFieldList();
                    break;
                }
            }

            if (procGroupFieldsList != null && !procGroupFieldsList.isEmpty()) {
                drawVerificationFields(procGroupFieldsList);
                intializeDynamicContent();
            }
            setShippingMethod();
            clearMandatoryWidgets();
            initMandatoryWidgets((ViewGroup) contentView);
        }

    }

    /**
     * Matching is by substring. The field alias is tried first and the field id only when the
     * alias does not match, so if a field's alias is "mblShipCity" the key
     * "orderSuppCardInfo.mblShipCity" sets it. When several keys match one field, each overwrites
     * the last, so the final match in the map's iteration order wins.
     */
    private void updateFieldValues(Map<String, String> userData) {
        for (ProcOptFieldList procField : procGroupFieldsList) {
            for (Map.Entry<String, String> entry : userData.entrySet()) {
                if (!BaseMethods.isNullOrEmptyString(entry.getKey()) && !BaseMethods.isNullOrEmptyString(procField.getProcFieldAlias()) &&
                        entry.getKey().contains(procField.getProcFieldAlias())) {
                    procField.setFieldValue(entry.getValue());
                } else if (!BaseMethods.isNullOrEmptyString(entry.getKey()) && !BaseMethods.isNullOrEmptyString(procField.getProcFieldId())
                        && entry.getKey().contains(procField.getProcFieldId())) {
                    procField.setFieldValue(entry.getValue());
                }
            }
        }
    }

    /**
     * "card" copies only the address lines, city and zip from the shared CardDao, not country or
     * state. "user" maps the parked keys to widget keys and selects country and state through the
     * helper. Any other type does nothing.
     */
    private void useDataFromCard(String type) {
        if ("card".equals(type)) {

            CardDao cardBO = (CardDao) moduleContainerCallback.getSharedObjData("CardDao");
            baseModuleCallBack.addWidgetSharedData(MBL_ADDRESS_1_WIDGET_TYPE_ID, cardBO.getAddress1());
            baseModuleCallBack.addWidgetSharedData(MBL_ADDRESS_2__WIDGET_TYPE_ID, cardBO.getAddress2());
            baseModuleCallBack.addWidgetSharedData(MBL_SHIP_CITY_WIDGET_TYPE_ID, cardBO.getCity());
            baseModuleCallBack.addWidgetSharedData(MBL_SHIP_ZIP_WIDGET_TYPE_ID, cardBO.getZipCode());
            redrawWidgetsToLoadData();

        } else if ("user".equals(type)) {
            Map<String, String> sharedUserData = (Map<String, String>) moduleContainerCallback.getSharedObjData(KEY_CHOOSE_USER_DATA);
            // When nothing was parked before the method selector, the fields and widgets are left
            // untouched.
            if (sharedUserData == null || sharedUserData.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> entry : sharedUserData.entrySet()) {
                if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipAddressLine1")) {
                    baseModuleCallBack.addWidgetSharedData(MBL_ADDRESS_1_WIDGET_TYPE_ID, entry.getValue());
                } else if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipAddressLine2")) {
                    baseModuleCallBack.addWidgetSharedData(MBL_ADDRESS_2__WIDGET_TYPE_ID, entry.getValue());
                } else if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipCity")) {
                    baseModuleCallBack.addWidgetSharedData(MBL_SHIP_CITY_WIDGET_TYPE_ID, entry.getValue());
                } else if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipZip")) {
                    baseModuleCallBack.addWidgetSharedData(MBL_SHIP_ZIP_WIDGET_TYPE_ID, entry.getValue());
                } else if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipCountry")) {
                    OrderSuppCardHelper.selectSelectorValue(mblCountrySelector, COUNTRY_SELECTOR_DATA_SOURCE,
                            COUNTRY_SELECTOR_WIDGET_TYPE_ID, entry.getValue());
                } else if (entry.getKey().equalsIgnoreCase("orderSuppCardInfo.mblShipState")) {
                    OrderSuppCardHelper.selectSelectorValue(mblStateSelector, STATE_SELECTOR_DATA_SOURCE, STATE_SELECTOR_WIDGET_TYPE_ID,
                            entry.getValue());
                }
                redrawWidgetsToLoadData();
            }

        }
    }

    /**
     * Enables the button whenever any parameter value exists. The result of the parent's mandatory
     * check is used only when there are none, though the parent check still runs first.
     */
    @Override
    protected boolean buttonWgtCheckMandatoryFields() {
        Map<String, String> userData = getParametersValues();
        boolean canEnable = super.buttonWgtCheckMandatoryFields();
        if (userData != null && !userData.isEmpty()) {
            return true;
        }
        return canEnable;
    }

    @Override
    public String getVCID() {
        // Same name that onCreate assigns to vc_id, which setUI matches against the screen beans.
        return OrderSuppCardShipAddressInfo.class.getSimpleName();
    }

    /**
     * Hides the selectors' toggle and makes every default input and input selector widget
     * read-only, redrawing each so the property shows. Both selectors must have been found, since
     * they are dereferenced. removePrePopulatedData undoes this.
     */
    public void nonEditableFieldsForBackupOnly() {
        List<BaseWidgetView> baseWidgetViewList = getVCWidgets();
        mblCountrySelector.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "0");
        mblStateSelector.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "0");
        for (int i = 0; i < baseWidgetViewList.size(); i++) {
            BaseWidgetView widgetView = baseWidgetViewList.get(i);
            if (DEFAULT_INPUT_WGT.equalsIgnoreCase(widgetView.getWidgetId()) || INPUT_SELECTOR_WGT.equalsIgnoreCase(widgetView.getWidgetId())) {
                widgetView.updateWidgetProperties(PropertyId.IS_READ_ONLY.getPropertyId(), "1");
                widgetView.redrawWidget();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setUI finds this screen's bean by this name, and onLeftButtonClicked uses it to find the
        // previous screen.
        vc_id = OrderSuppCardShipAddressInfo.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is kept as a field because the other methods look up views through it. It is
        // not attached to the container here.
        contentView = inflater.inflate(R.layout.fragment_supp_card_shipping_info, container, false);
        return contentView;

    }

    /**
     * Handles only the country selector, and only when both selectors are drawn. The chosen
     * country's states become the state data set. With states present, the state selector is
     * cleared, the configured state is selected again unless clearPrePopulatedData is set, and it
     * stays selectable. For example, a country key missing from StatesMap gives a null list, so
     * the state selector is cleared and disabled.
     */
    @Override
    public void onDataSelectorSelected(KeyValuePair keyValuePair, SelectorInputWidget selectorInputWidget) {
        super.onDataSelectorSelected(keyValuePair, selectorInputWidget);
        // Only the country selector reacts here. Its chosen key is used to look up that country's
        // states in StatesMap.
        if (selectorInputWidget != null && COUNTRY_SELECTOR_WIDGET_TYPE_ID.equalsIgnoreCase(selectorInputWidget.getWidgetId())) {
            if (contentView.findViewWithTag(COUNTRY_SELECTOR_WIDGET_TYPE_ID) != null &&
                    contentView.findViewWithTag(STATE_SELECTOR_WIDGET_TYPE_ID) != null) {
                SelectorInputWidget stateSelector = (SelectorInputWidget) ((BaseWidgetView) contentView.findViewWithTag(STATE_SELECTOR_WIDGET_TYPE_ID)).
                        getWidgetView();
                Map<String, List<KeyValuePair>> statesMap = (Map<String, List<KeyValuePair>>) moduleContainerCallback.
                        getSharedObjData("StatesMap");
                List<KeyValuePair> keyValuePairList = new ArrayList<>();
                // An empty or missing StatesMap, or a null pair, leaves keyValuePairList as an
                // empty list, which disables the state selector below.
                if (statesMap != null && !statesMap.isEmpty() && keyValuePair != null) {
                    keyValuePairList = statesMap.get(keyValuePair.getKey());
                    if (keyValuePairList != null && !keyValuePairList.isEmpty()) {
                        AppManager.getCacheManager().addSelectorDataSets(STATE_SELECTOR_DATA_SOURCE, keyValuePairList);
                    }
                }
                KeyValuePair kvStatesPair = OrderSuppCardHelper.getSelectorPair(STATE_SELECTOR_DATA_SOURCE, STATE_SELECTOR_WIDGET_TYPE_ID,
                        procGroupFieldsList);
                if (keyValuePairList != null && !keyValuePairList.isEmpty()) {
                    stateSelector.clearSelection();
                    if (!clearPrePopulatedData) {
                        stateSelector.onDataSelected(kvStatesPair);
                    }
                    stateSelector.changeSelectableState(true);
                } else {
                    stateSelector.clearSelection();
                    stateSelector.changeSelectableState(false);
                }
            }

        }


    }

    @Override
    public boolean onLeftButtonClicked() {
        // The previous screen is found from the screen bean list, relative to this vc_id. Returns
        // true once the jump is made.
        String previousScreenVCId = MCPMethods.getPreviousScreenVcId(screenResponse.getScreenInfoBeanList(), vc_id);
        moduleContainerCallback.jumpTo(previousScreenVCId);
        return true;
    }

    /**
     * Reverses nonEditableFieldsForBackupOnly: it shows the selector toggles and makes the input
     * widgets writable. It also clears the saved widget sources, so the redrawn widgets do not
     * load the earlier values. Continue is enabled afterwards.
     */
    public void removePrePopulatedData() {
        List<BaseWidgetView> baseWidgetViewList = getVCWidgets();
        mblCountrySelector.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "1");
        mblStateSelector.updateWidgetProperties(PropertyId.SHOW_TOGGLE.getPropertyId(), "1");
        clearSavedVCWidgetSourcesMap();
        for (int i = 0; i < baseWidgetViewList.size(); i++) {
            BaseWidgetView widgetView = baseWidgetViewList.get(i);
            if (DEFAULT_INPUT_WGT.equalsIgnoreCase(widgetView.getWidgetId()) || INPUT_SELECTOR_WGT.equalsIgnoreCase(widgetView.getWidgetId())) {
                widgetView.updateWidgetProperties(PropertyId.IS_READ_ONLY.getPropertyId(), "0");
                widgetView.redrawWidget();
            }
        }

        btnContinue.setEnable(true);
    }

    /**
     * Acts as this screen's "shown" hook. The dynamic views from an earlier build are removed
     * first, so setUI does not draw a second copy of the fields.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (contentView != null && llMainEditInfo.getChildCount() > 0) {
                llMainEditInfo.removeAllViews();
            }
            setUI();
        }
    }

    /**
     * Show or hide requests are honoured only for the backup link type and are ignored for null
     * widgets. For every other link type the ship-to-primary info widget keeps whatever visibility
     * hideShippingToggle gave it.
     */
    @Override
    protected void showHideDynamicWidget(BaseWidgetView baseWidgetView, boolean shouldShow) {
        if (baseWidgetView != null) {
            if (CardLinkCode.BACK_UP.getCode().equalsIgnoreCase(cardLinkType.getLinkId())) {//allow incase of backup only
                super.showHideDynamicWidget(baseWidgetView, shouldShow);
            }
        }
    }

    @Override
    public int getViewResId() {
        // Container that holds the dynamic proc-option fields drawn for this screen.
        return R.id.llMainEditInfo;
    }

}
