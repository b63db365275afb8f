/*
 * Moves data between bank and payment-code lists, selector widgets and the module container's
 * shared data for a card-to-bank transfer screen. Raw lists become KeyValuePair lists, and one
 * chosen pair is pushed into a SelectorInputWidget through initSelector, onDataSelected and
 * setCustomDataSelected, in that order. addCardSharedData and updateFeeSharedData publish the
 * source card, chosen bank account, fee and total debit under WidgetSource keys, with keys ending
 * in TB holding a second display form. The view methods set a widget's visibility and its
 * IS_VISIBLE and IS_MANDATORY properties and then redraw it; updatePaymentCodeView reuses the list
 * and selection methods before showing its widget.
 */
package com.i2c.mcpcc.cardtobank.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.i2c.mcpcc.autoreload.response.ReloadBankDAO;
import com.i2c.mcpcc.callback.module.ModuleContainerCallback;
import com.i2c.mcpcc.cardtobankfacelift.fragments.CardToBankTransfer;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.model.DynamicFeeResponse;
import com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.enums.WidgetSource;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.listener.BaseModuleContainerCallback;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.AbstractWidget;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Declares no fields, so one instance can serve any number of calls; all state lives in the
 * fragments, widgets and callbacks passed in.
 */
public final class CardToBankWidgetHelper {

    /**
     * Null check kept inside the helper so the delayed runnable posted by openAddBankList can run
     * even when no host fragment was given.
     */
    private static void showProgress(@Nullable MCPBaseFragment mBaseFragment) {
        if (mBaseFragment != null) {
            mBaseFragment.showProgressDialog();
        }
    }

    /**
     * Opens the bank-account list container on top of the current fragment, asking it to drop the
     * MyBankAccounts view and telling it which screen launched it.
     */
    public final void openAddBankList(@Nullable MCPBaseFragment mBaseFragment, @Nullable Context mContext) {

        Handler handler = new Handler(Looper.getMainLooper());
        // The dialog is posted to the main looper 100 ms later, while the lookup and push below
        // run at once on the calling thread; the dialog is posted even when no container is found.
        handler.postDelayed(() -> showProgress(mBaseFragment), 100);

        // Looks up the fragment registered for the task id m_ACHList; nothing is pushed unless it
        // is a ModuleContainer.
        BaseFragment baseFragment = BaseMethods.getFragmentForTaskId(mContext, "m_ACHList", false);
        if (baseFragment instanceof ModuleContainer){
            List<String> fragmentsToRemove = new ArrayList<>();
            // The one view id in this list is handed to setToRemoveVcIdList on the container
            // before it is shown.
            fragmentsToRemove.add("MyBankAccounts");

            ((ModuleContainer) baseFragment).setToRemoveVcIdList(fragmentsToRemove);

            ModuleContainer moduleContainer = (ModuleContainer) baseFragment;
            // The data entry AddBank gets the simple class name, which is the text
            // CardToBankTransfer.
            moduleContainer.addData("AddBank", CardToBankTransfer.class.getSimpleName());

            // Without a host fragment the container is prepared but never added to the screen.
            if (mBaseFragment != null) {
                mBaseFragment.addFragmentOnTopWithFadeAnimation(baseFragment);
            }
        }

    }

    /**
     * Copies each usable bank entry into getFeeList, id as key and description as value; entries
     * are appended, so existing contents of getFeeList stay in place.
     */
    public final void collectValidPairs(
        @Nullable List<? extends  KeyValuePair> bankList,
        @Nullable List<KeyValuePair> getFeeList
    ) {
        // Null or empty input leaves getFeeList untouched.
        if (bankList == null || bankList.isEmpty()) {
            return;
        }

        for (KeyValuePair bank : bankList) {
            // Skips null entries and entries whose id or description is null or of length zero;
            // text made only of spaces still passes.
            if (bank == null
                || (bank.getId() == null || bank.getId().length() == 0)
                || (bank.getDescription() == null || bank.getDescription().length() == 0)) {
                continue;
            }

            KeyValuePair keyValuePair = new KeyValuePair(); keyValuePair.setKey(bank.getId());
            keyValuePair.setValue(bank.getDescription());

            // With a null target list every valid entry is built and then dropped, so the call has
            // no effect.
            if (getFeeList != null) {
                getFeeList.add(keyValuePair);
            }
        }
    }

    /**
     * Builds a new selector list from saved bank accounts, keyed by account serial number; the
     * returned list is never null.
     */
    @NotNull
    public final List<KeyValuePair> buildBankAccountPairs(@Nullable List<ReloadBankDAO> reloadBankList) {
        List<KeyValuePair> destPairs = new ArrayList<>();

        // A null input gives an empty list instead of null.
        if (reloadBankList == null) {
            return destPairs;
        }

        for (ReloadBankDAO bankDAO : reloadBankList) {
            // An account is left out when it is null or any of serial number, nickname or masked
            // number is null or empty.
            if (bankDAO == null
                || (bankDAO.getAccountSerialNo() == null || bankDAO.getAccountSerialNo().length() == 0)
                || (bankDAO.getAccountNickName() == null || bankDAO.getAccountNickName().length() == 0)
                || (bankDAO.getMaskedAccountNo() == null || bankDAO.getMaskedAccountNo().length() == 0)) {
                continue;
            }

            KeyValuePair keyValuePair = new KeyValuePair(); keyValuePair.setKey(bankDAO.getAccountSerialNo());
            // The label joins nickname and masked number with one space, e.g. nickname Savings and
            // masked number ****6789 give Savings ****6789.
            keyValuePair.setValue(bankDAO.getAccountNickName() + ' ' + bankDAO.getMaskedAccountNo());
            destPairs.add(keyValuePair);
        }

        return destPairs;
    }

    /**
     * Finds the first pair whose key matches selectedKey, ignoring case, and makes it the
     * selection of the target widget; nothing happens when no key matches or the widget is not a
     * SelectorInputWidget.
     */
    public final void selectMatchingPair(
            @Nullable List<? extends KeyValuePair> sourcePairs,
            @Nullable String selectedKey,
            @Nullable BaseWidgetView targetWidget
    ) {
        if (sourcePairs == null || sourcePairs.isEmpty()) {
            return;
        }

        for (KeyValuePair pair : sourcePairs) {
            // StringsKt.equals with ignoreCase true treats two nulls as equal, so a null
            // selectedKey matches a pair with a null key.
            if (!StringsKt.equals(pair.getKey(), selectedKey, true)) {
                continue;
            }

            // The new pair carries the caller's selectedKey, not the list key, so its letter case
            // is the one passed in.
            KeyValuePair keyValuePair = new KeyValuePair(selectedKey, pair.getValue());
            SelectorInputWidget selectorInputWidget = null;

            AbstractWidget abstractWidget = targetWidget != null ? targetWidget.getWidgetView() : null;

            if (abstractWidget instanceof SelectorInputWidget){
                selectorInputWidget = (SelectorInputWidget) abstractWidget;
            } else {
                selectorInputWidget = null;
            }

            if (selectorInputWidget != null){
                // The selector is first initialised with the pair, then told the pair was
                // selected, then given the label as custom display text; these three calls keep
                // this order in every selection method here.
                selectorInputWidget.initSelector(keyValuePair);
            }

            AbstractWidget abstractWidget1 = targetWidget != null ? targetWidget.getWidgetView() : null;
            if (abstractWidget1 instanceof SelectorInputWidget){
                selectorInputWidget = (SelectorInputWidget) abstractWidget1;
            } else {
                selectorInputWidget = null;
            }

            if (selectorInputWidget != null){
                selectorInputWidget.onDataSelected(keyValuePair);
            }

            SelectorInputWidget selectorInputWidget1 = null;

            AbstractWidget abstractWidget2 = targetWidget != null ? targetWidget.getWidgetView() : null;
            if (abstractWidget2 instanceof SelectorInputWidget){
                selectorInputWidget1 = (SelectorInputWidget) abstractWidget2;
            } else {
                selectorInputWidget1 = null;
            }

            if (selectorInputWidget1 != null){
                selectorInputWidget1.setCustomDataSelected(keyValuePair.getValue());
            }

            // Only the first match is applied, so later pairs with the same key are ignored.
            break;
        }
    }

    /**
     * Publishes the source card and the chosen bank account as shared data, each in two forms: a
     * plain one and one under the same key with TB appended.
     */
    public final void addCardSharedData(
            @Nullable BaseModuleContainerCallback baseModuleContainerCallback,
            @Nullable ModuleContainerCallback moduleContainerCallback,
            @Nullable CardDao cardData,
            @Nullable BaseWidgetView targetWidget
    ) {
        SelectorInputWidget selectorInputWidget = null;

        // With no card data the holder name falls back to a single space in the strings built
        // below.
        String fromCardName = cardData != null ? cardData.getCardHolderName() : null;

        if (moduleContainerCallback != null){
            // The card object itself goes into the object store under C2B_CARD_ACCOUNT_FROM; the
            // text forms below use the same key in the widget data store.
            moduleContainerCallback.addSharedDataObj(WidgetSource.C2B_CARD_ACCOUNT_FROM.getValue(), cardData);
        }

        if (baseModuleContainerCallback != null){
            // Holder name and masked card number on two lines, e.g. CARD HOLDER and XXXX1234 give
            // CARD HOLDER, a newline, then XXXX1234.
            String fromCardNameCardNo = (fromCardName != null ? fromCardName : " ") + '\n'
                    + (cardData != null ? cardData.getMaskedCardNo() : null);
            baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_CARD_ACCOUNT_FROM.getValue(), fromCardNameCardNo);
        }

        if (baseModuleContainerCallback != null){
            String fromCardNameCardNoTB = (fromCardName != null ? fromCardName : " ") + '\n'
                    + BaseMethods.getSeparatedDigits(cardData != null ? cardData.getMaskedCardNo() : null);
            baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_CARD_ACCOUNT_FROM.getValue() + "TB", fromCardNameCardNoTB);
        }

        if (baseModuleContainerCallback != null){
            AbstractWidget bankWidget = targetWidget != null ? targetWidget.getWidgetView() : null;
            // Stores the selected value of the target widget, or null when it is not a
            // SelectorInputWidget.
            baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_BANK_ACCOUNT_TO.getValue(), bankWidget instanceof SelectorInputWidget ? ((SelectorInputWidget) bankWidget).getSelectedValue() : null);
        }

        selectorInputWidget = null;

        AbstractWidget abstractWidget = targetWidget != null ? targetWidget.getWidgetView() : null;

        if (abstractWidget instanceof SelectorInputWidget){
            selectorInputWidget = (SelectorInputWidget) abstractWidget;
        } else {
            selectorInputWidget = null;
        }

        String selectedVal = selectorInputWidget != null ? selectorInputWidget.getSelectedValue() : null;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");

        // An empty or missing selection leaves the builder empty, so the TB entry is stored as an
        // empty string.
        if (selectedVal == null || selectedVal.length() == 0) {
            // do nothing
        } else {
            int length = selectedVal.length();
            // every digit is followed by a space
            int position = 0;

            // position always equals the builder length, so each insert appends; e.g. AB12 becomes
            // AB1 2 followed by a trailing space.
            for(int index = 0; index < length; ++index) {
                stringBuilder.insert(position, (char)selectedVal.charAt(index));
                position++;
                if (Character.isDigit(selectedVal.charAt(index))) {
                    stringBuilder.insert(position, " ");
                    position++;
                }
            }
        }

        // Stored under C2B_BANK_ACCOUNT_TO with TB appended, next to the plain value stored above.
        if (baseModuleContainerCallback != null){
            baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_BANK_ACCOUNT_TO.getValue() + "TB", stringBuilder.toString());
        }

    }

    /**
     * Publishes the fee and total debit amount: a card-level fee when fees are enabled, otherwise
     * the current fee added to the entered amount, clearing both when there is no positive fee.
     */
    public final void updateFeeSharedData(
            @Nullable DynamicFeeResponse currentFee,
            @Nullable String isFeeEnabled,
            @Nullable DynamicFeeResponse cardFee,
            @Nullable BaseModuleContainerCallback baseModuleContainerCallback,
            @Nullable ModuleContainerCallback moduleContainerCallback,
            @Nullable CardDao cardData
    ) {

        // isFeeEnabled is compared to Y ignoring case, so y also enables the card fee; null fails
        // the test.
        if (StringsKt.equals("Y", isFeeEnabled, true)
            && cardFee != null
            && cardFee.getServiceFee() != null
            && cardFee.getServiceFee().length() != 0) {

            if (baseModuleContainerCallback != null) {
                baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_FEE.getValue(), cardFee.getServiceFee() == null ? "" : cardFee.getServiceFee());
            }

            if (baseModuleContainerCallback != null) {
                // In this branch the total debit is the card's available balance as returned, not
                // the amount plus the fee.
                baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_TOTAL_DEBIT_AMOUNT.getValue(), cardData != null ? cardData.getAvailableBalance() : null);
            }
        } else {

            // The amount comes from the container's data under amount; a missing callback or entry
            // leaves it null.
            String amountData = moduleContainerCallback != null ? moduleContainerCallback.getData("amount") : null;
            // Parsed before the fee is checked, so a non-numeric amount makes Double.parseDouble
            // throw NumberFormatException even when no fee applies; nothing here catches it.
            Double parseDouble = amountData != null ? Double.parseDouble(amountData) : null;

            // A missing or empty current fee clears both fee and total.
            if ((currentFee != null ? currentFee.getServiceFee() : null) == null || (currentFee != null ? currentFee.getServiceFee() : null).length() == 0) {
                if (baseModuleContainerCallback != null) {
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_FEE.getValue(), null);
                }

                if (baseModuleContainerCallback != null){
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_TOTAL_DEBIT_AMOUNT.getValue(), null);
                }
            } else if (Double.parseDouble(currentFee.getServiceFee()) <= 0.0) {
                if (baseModuleContainerCallback != null) {
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_FEE.getValue(), null);
                }

                if (baseModuleContainerCallback != null){
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_TOTAL_DEBIT_AMOUNT.getValue(), null);
                }

            } else {

                if (baseModuleContainerCallback != null){
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_FEE.getValue(), currentFee.getServiceFee());
                }

                // stays null when no amount has been entered
                Double amountSum = null;

                if (parseDouble != null) {
                    // Reads back the fee stored just above, so this must stay after that write.
                    Double feeValue = Double.valueOf(baseModuleContainerCallback != null ? baseModuleContainerCallback.getWidgetSharedData(WidgetSource.C2B_FEE.getValue()) : null);

                    // e.g. an amount of 100 and a fee of 2.5 give a total of 102.5, stored as the
                    // text 102.5.
                    amountSum = parseDouble + feeValue;
                }

                if (baseModuleContainerCallback != null) {
                    // String.valueOf on a null Double gives the text "null". That text
                    // is avoided: the total is cleared when no amount was entered.
                    baseModuleContainerCallback.addWidgetSharedData(WidgetSource.C2B_TOTAL_DEBIT_AMOUNT.getValue(), amountSum != null ? String.valueOf(amountSum) : null);
                }

            }
        }
    }

    /**
     * Draws the selected card read-only into the given layout when the container holds a CardDao
     * under the key CardDao; otherwise it draws nothing.
     */
    public final void showCardDetails(
            @Nullable ModuleContainerCallback moduleContainerCallback,
            @Nullable LinearLayout linearLayout,
            @NotNull MCPBaseFragment baseFragment
    ) {
        CardDao cardDao = null;
        Object sharedObjData = moduleContainerCallback != null ? moduleContainerCallback.getSharedObjData("CardDao") : null;
        // Any other type stored under that key is treated as absent.
        if (sharedObjData instanceof CardDao){
            cardDao = (CardDao) sharedObjData;
        } else {
            cardDao = null;
        }

        if (cardDao != null) {
            CardVCUtil.CardVCUtilConfiguration cardVCUtilConfiguration = new CardVCUtil.CardVCUtilConfiguration();
            cardVCUtilConfiguration.setCardContainerView(linearLayout);
            cardVCUtilConfiguration.setBaseFragment(baseFragment);
            // Uses the view id CardPickerReadOnlyView and a single-card layout, as set on the next
            // lines.
            cardVCUtilConfiguration.setCardVcId("CardPickerReadOnlyView");

            cardVCUtilConfiguration.setCardData(cardDao);
            cardVCUtilConfiguration.setMultiCardView(false);

            CardVCUtil.loadCardView(cardVCUtilConfiguration);
        }
    }

    /**
     * Same selection steps as selectMatchingPair: the first pair whose key equals selectedPairKey,
     * ignoring case, becomes the selection, keeping the caller's key and the pair's value.
     */
    public final void selectFirstMatch(
            @Nullable List<? extends  KeyValuePair> sourcePairs,
            @Nullable String selectedPairKey,
            @Nullable BaseWidgetView targetWidget
    ) {
        if (sourcePairs == null || sourcePairs.isEmpty()) {
            return;
        }

        for (KeyValuePair keyValuePair : sourcePairs) {
            // Two null keys count as equal here too, because StringsKt.equals is used with
            // ignoreCase true.
            if (StringsKt.equals(keyValuePair.getKey(), selectedPairKey, true)) {
                KeyValuePair keyValuePair1 = new KeyValuePair(selectedPairKey, keyValuePair.getValue());
                SelectorInputWidget selectorInputWidget = null;

                AbstractWidget abstractWidget = targetWidget != null ? targetWidget.getWidgetView() : null;

                if (abstractWidget instanceof SelectorInputWidget){
                    selectorInputWidget = (SelectorInputWidget) abstractWidget;
                } else {
                    selectorInputWidget = null;
                }

                if (selectorInputWidget != null){
                    selectorInputWidget.initSelector(keyValuePair1);
                }

                AbstractWidget abstractWidget1 = targetWidget != null ? targetWidget.getWidgetView() : null;
                if (abstractWidget1 instanceof SelectorInputWidget){
                    selectorInputWidget = (SelectorInputWidget) abstractWidget1;
                } else {
                    selectorInputWidget = null;
                }

                if (selectorInputWidget != null){
                    selectorInputWidget.onDataSelected(keyValuePair1);
                }

                SelectorInputWidget selectorInputWidget1 = null;
                AbstractWidget abstractWidget2 = targetWidget != null ? targetWidget.getWidgetView() : null;

                if (abstractWidget2 instanceof SelectorInputWidget){
                    selectorInputWidget1 = (SelectorInputWidget) abstractWidget2;
                } else {
                    selectorInputWidget1 = null;
                }

                selectorInputWidget = selectorInputWidget1;
                if (selectorInputWidget != null){
                    selectorInputWidget.setCustomDataSelected(keyValuePair1.getValue());
                }

                // Stops after the first match.
                break;
            }
        }

    }

    /**
     * Selects the first entry of the list in the target widget; the test always matches index 0,
     * because an element's key always equals itself and two nulls compare equal.
     */
    public final void selectFirstDescription(
            @Nullable List<KeyValuePair> sourcePairs,
            @Nullable BaseWidgetView targetWidget) {
        // A null or empty list leaves the widget unchanged, e.g. when updatePaymentCodeView passes
        // a null driver list.
        if (sourcePairs == null || sourcePairs.isEmpty()) {
            return;
        }

        for (KeyValuePair keyValuePair : sourcePairs) {
            if (StringsKt.equals(keyValuePair.getKey(), sourcePairs.get(0).getKey(), true)) {
                // The label is the pair's value (collectValidPairs puts the description there).
                KeyValuePair keyValuePair1 = new KeyValuePair(sourcePairs.get(0).getKey(), keyValuePair.getValue());
                SelectorInputWidget selectorInputWidget = null;

                AbstractWidget abstractWidget = targetWidget != null ? targetWidget.getWidgetView() : null;
                if (abstractWidget instanceof SelectorInputWidget){
                    selectorInputWidget = (SelectorInputWidget) abstractWidget;
                } else {
                    selectorInputWidget = null;
                }

                if (selectorInputWidget != null){
                    selectorInputWidget.initSelector(keyValuePair1);
                }

                AbstractWidget abstractWidget1 = targetWidget != null ? targetWidget.getWidgetView() : null;
                if (abstractWidget1 instanceof SelectorInputWidget){
                    selectorInputWidget = (SelectorInputWidget) abstractWidget1;
                } else {
                    selectorInputWidget = null;
                }

                if (selectorInputWidget != null){
                    selectorInputWidget.onDataSelected(keyValuePair1);
                }

                SelectorInputWidget selectorInputWidget1 = null;
                AbstractWidget abstractWidget2 = targetWidget != null ? targetWidget.getWidgetView() : null;

                if (abstractWidget2 instanceof SelectorInputWidget){
                    selectorInputWidget1 = (SelectorInputWidget) abstractWidget2;
                } else {
                    selectorInputWidget1 = null;
                }

                selectorInputWidget = selectorInputWidget1;
                if (selectorInputWidget != null){
                    selectorInputWidget.setCustomDataSelected(keyValuePair1.getValue());
                }

                break;
            }
        }

    }

    /**
     * Shows the payment-code selector only when paymentCode is 1 or 2 and a code list is present,
     * filling it and preselecting its first entry; code 1 makes it optional and code 2 mandatory.
     */
    public final void updatePaymentCodeView(
            @Nullable String paymentCode,
            @Nullable BaseWidgetView baseWidgetView,
            @Nullable ModuleContainerCallback moduleContainerCallback,
            @Nullable List<? extends  KeyValuePair> paymentCodeList,
            @Nullable List<KeyValuePair> driverList,
            @Nullable String dataSourceId
    ) {
        // Without a widget nothing changes, including the shared data and cache.
        if (baseWidgetView == null) {
            return;
        }

        // Hides the widget when the list is null, the code is null or empty, or it is anything
        // other than 1 or 2.
        if (paymentCodeList == null
            || paymentCode == null || paymentCode.length() == 0
            || !(StringsKt.equals("1", paymentCode, true) || StringsKt.equals("2", paymentCode, true))) {

            // Both the container view and the inner widget are set to GONE, and the widget's
            // properties mark it invisible and not mandatory, so a hidden selector is not required
            // input.
            baseWidgetView.setVisibility(View.GONE);

            AbstractWidget abstractWidget = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget != null) {
                abstractWidget.setVisibility(View.GONE);
            }

            AbstractWidget abstractWidget1 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget1 != null) {
                abstractWidget1.putPropertyValue(PropertyId.IS_VISIBLE.getPropertyId(), "0");
            }

            AbstractWidget abstractWidget2 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget2 != null) {
                abstractWidget2.putPropertyValue(PropertyId.IS_MANDATORY.getPropertyId(), "0");
            }

            if (baseWidgetView != null) {
                // Redraws after the properties change so the new values take effect on screen.
                baseWidgetView.redrawWidget();
            }
        } else {
            // Valid codes are appended to driverList, which is then used as the selector's data
            // set.
            collectValidPairs(paymentCodeList, driverList);

            if (moduleContainerCallback != null) {
                // Flags Y under C2B_PAYMENT_CODE_OPTS for other widgets reading shared data.
                moduleContainerCallback.addWidgetSharedData(WidgetSource.C2B_PAYMENT_CODE_OPTS.getValue(), "Y");
            }

            CacheManager cacheManager = AppManager.getCacheManager();
            if (cacheManager != null) {
                // Registers driverList with the cache under dataSourceId before the selection is
                // made.
                cacheManager.addSelectorDataSets(dataSourceId, driverList);
            }

            // Preselects the first code, so the widget never shows with an empty choice when codes
            // exist.
            selectFirstDescription(driverList, baseWidgetView);

            baseWidgetView.setVisibility(View.VISIBLE);

            AbstractWidget abstractWidget = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget != null) {
                abstractWidget.setVisibility(View.VISIBLE);
            }

            AbstractWidget abstractWidget1 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget1 != null) {
                abstractWidget1.putPropertyValue(PropertyId.IS_VISIBLE.getPropertyId(), "1");
            }

            // A code of 1 leaves the selector optional.
            if (StringsKt.equals("1", paymentCode, true)) {
                AbstractWidget abstractWidget2 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
                if (abstractWidget2 != null) {
                    abstractWidget2.putPropertyValue(PropertyId.IS_MANDATORY.getPropertyId(), "0");
                }
            }

            // A code of 2 makes the selector mandatory.
            if (StringsKt.equals("2", paymentCode, true)) {
                AbstractWidget abstractWidget2 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
                if (abstractWidget2 != null) {
                    abstractWidget2.putPropertyValue(PropertyId.IS_MANDATORY.getPropertyId(), "1");
                }
            }

            if (baseWidgetView != null) {
                baseWidgetView.redrawWidget();
            }
        }
    }

    /**
     * Shows the transfer-date widget as a mandatory field only when paymentType is OD, ignoring
     * case; for any other type, including null or empty, it hides it.
     */
    public final void updateTransferDateView(
            @Nullable BaseWidgetView baseWidgetView,
            @Nullable ModuleContainerCallback moduleContainerCallback,
            @Nullable String paymentType
    ) {
        if (baseWidgetView == null) {
            return;
        }

        // e.g. od shows the field, while null, an empty string or any other type hides it.
        if (paymentType == null || paymentType.length() == 0 || !StringsKt.equals("OD", paymentType, true)) {
            baseWidgetView.setVisibility(View.GONE);

            AbstractWidget abstractWidget = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget != null) {
                abstractWidget.setVisibility(View.GONE);
            }

            AbstractWidget abstractWidget1 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget1 != null) {
                abstractWidget1.putPropertyValue(PropertyId.IS_VISIBLE.getPropertyId(), "0");
            }

            AbstractWidget abstractWidget2 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget2 != null) {
                abstractWidget2.putPropertyValue(PropertyId.IS_MANDATORY.getPropertyId(), "0");
            }

            // A transferDate entry is removed only when the data map exists and holds a non-empty
            // value there.
            if ((moduleContainerCallback != null ? moduleContainerCallback.getData() : null) == null
                || moduleContainerCallback.getData("transferDate") == null
                || (moduleContainerCallback.getData("transferDate")).length() == 0) {
                // do nothing
            } else {
                Map<String, String> data = moduleContainerCallback != null ? moduleContainerCallback.getData() : null;
                if (data != null) {
                    // Removing it means no transferDate value stays in the container data while
                    // the field is hidden.
                    data.remove("transferDate");
                }
            }
        } else {
            baseWidgetView.setVisibility(View.VISIBLE);

            AbstractWidget abstractWidget = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget != null) {
                abstractWidget.setVisibility(View.VISIBLE);
            }

            AbstractWidget abstractWidget1 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget1 != null) {
                abstractWidget1.putPropertyValue(PropertyId.IS_VISIBLE.getPropertyId(), "1");
            }

            AbstractWidget abstractWidget2 = baseWidgetView != null ? baseWidgetView.getWidgetView() : null;
            if (abstractWidget2 != null) {
                // When shown, the date must be filled, since IS_MANDATORY is set to 1; unlike
                // updatePaymentCodeView, this branch does not call redrawWidget.
                abstractWidget2.putPropertyValue(PropertyId.IS_MANDATORY.getPropertyId(), "1");
            }
        }

    }
}
