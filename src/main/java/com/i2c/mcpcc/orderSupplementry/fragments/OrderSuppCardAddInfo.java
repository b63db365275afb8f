/*
 * A step in the supplementary-card order flow that draws configurable verification fields under a
 * read-only card preview and collects their values. Each time the fragment becomes visible, it
 * reloads the shared card and screen configuration, clears earlier fields and redraws the fields
 * configured for this screen. Continue finds the chosen card program and stores it as shared data.
 * It then rebuilds the remaining screen list: link type, an optional shipping-method screen, the
 * configured screens with identification dropped when it can be skipped, then review and success.
 * Only after the container accepts that list are the values saved and the next screen opened.
 * Cancel and the left button both jump back to the link-type screen.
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
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppCardHelper;
import com.i2c.mcpcc.procoptsfieldlocaldb.fragments.DynamicVerificationFragment;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.listener.IWidgetTouchListener;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderSuppCardAddInfo extends DynamicVerificationFragment {

    private LinearLayout llMainEditInfo;

    private LinearLayout cardBg;

    private CardDao card;

    /**
     * Assigned in setUI, which runs when the fragment becomes visible; saveAdditionalInfo reads
     * it, so Continue depends on that having happened first.
     */
    private OrderSuppScreenResponse screenResponse;

    @Override
    public String getVCID() {
        return OrderSuppCardAddInfo.class.getSimpleName();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onCardLoad(CardDao card) {
        super.onCardLoad(card);
        this.card = card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the id is already in place if the base class reads it
        // during creation.
        vc_id = OrderSuppCardAddInfo.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_add_info, container, false);
        return contentView;
    }

    /**
     * Runs from onActivityCreated, after onCreateView has inflated contentView; the cancel button
     * id comes from the library's resource class, not the app's.
     */
    private void initUI() {
        cardBg = (LinearLayout) contentView.findViewById(R.id.card_view);
        llMainEditInfo = (LinearLayout) contentView.findViewById(R.id.llMainEditInfo);
        ButtonWidget buttonWidget = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnContinue)).getWidgetView();
        ButtonWidget btnCancel = (ButtonWidget) ((BaseWidgetView) contentView.findViewById(com.i2c.mobile.R.id.btnCancel)).getWidgetView();



        buttonWidget.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = getParametersValues();

                // A null or empty value map does nothing, so no screen change happens without at
                // least one collected value.
                if (map != null && map.size() > 0) {
                    saveAdditionalInfo(map);
                }
            }
        });

        btnCancel.setTouchListener(new IWidgetTouchListener() {
            @Override
            public void onClick(View view) {
                onLeftButtonClicked();
            }
        });

    }

    /**
     * Only the first program whose id matches the submitted program value, ignoring case, is used;
     * if the value is missing or nothing matches, the method returns without changing the flow.
     */
    private void saveAdditionalInfo(Map<String, String> map) {
        for (CardProgram cardProgram : screenResponse.getCardPrograms()) {
            if (!BaseMethods.isNullOrEmptyString(map.get("orderSuppCardInfo.mblCardProgram")) && cardProgram.getCardProgId().equalsIgnoreCase(map.get("orderSuppCardInfo.mblCardProgram"))) {
                moduleContainerCallback.addSharedDataObj("orderSuppCardInfo.mblCardProgram", cardProgram);
                boolean hasEnabledFields = cardProgram.getShowIdentificationStep();
                // Short-circuit evaluation means skipCardIdentificationScreen, and the selector
                // data it caches, runs only when the program shows an identification step.
                boolean skipIdentification = !hasEnabledFields || skipCardIdentificationScreen(cardProgram);
                List<String> flow = new ArrayList<>();
                final List<ScreenInfoBeanList> screenInfoList = screenResponse.getScreenInfoBeanList();
                flow.add(OrderSuppCardLinkType.class.getSimpleName());
                // The shipping-method screen is included only when the screen response flag equals
                // "Y", ignoring case.
                if("Y".equalsIgnoreCase(screenResponse.getSelectShippingMethod())){
                    flow.add(SuppCrdShippingMethodSelectr.class.getSimpleName());
                }
                // Each configured screen is appended in order, and the identification screen is
                // removed again and flagged as skipped when needed; for example, configured [A,
                // OrderSuppCardIdentificationInfo, B] with skipping and shipping "Y" gives
                // [LinkType, shipping selector, A, B, review, success].
                for (int i = 0; i < screenInfoList.size(); i++) {
                    flow.add(screenInfoList.get(i).getVCName());
                    if (skipIdentification && OrderSuppCardIdentificationInfo.class.getSimpleName().equalsIgnoreCase(screenInfoList.get(i).getVCName())) {
                        screenInfoList.get(i).setSkipScreen(true);
                        flow.remove(OrderSuppCardIdentificationInfo.class.getSimpleName());
                    }
                }
                flow.add(OrderSuppCardReviewDetail.class.getSimpleName());
                flow.add(OrderSuppCardSuccess.class.getSimpleName());
                // Saving and navigation wait for the container to accept the new screen list; on
                // failure nothing is saved and the screen stays.
                moduleContainerCallback.editVCListForModule(flow, new BaseFragment.FragmentCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        // Field values are stored as shared data before moving on, so the next
                        // screen can already read them.
                        OrderSuppCardHelper.saveWidgetSharedData(map, baseModuleCallBack);
                        OrderSuppCardHelper.moveToNextScreen(vc_id, screenInfoList, moduleContainerCallback);
                    }

                    @Override
                    public void onFailure() {

                    }
                });

                break;
            }

        }
    }

    private void setUI() {

        // Without a shared response no fields are drawn; otherwise the first bean whose screen
        // name equals this vc_id, ignoring case, supplies the field list, which may itself be
        // null.
        screenResponse = (OrderSuppScreenResponse) moduleContainerCallback.getSharedObjData("screenInfoBeanList");
        List<ProcOptFieldList> procOptFieldLists = new ArrayList<>();
        if (screenResponse != null) {
            for (ScreenInfoBeanList screenInfoBeanList : screenResponse.getScreenInfoBeanList()) {
                if (screenInfoBeanList.getVCName().equalsIgnoreCase(vc_id)) {
                    procOptFieldLists = screenInfoBeanList.getProcOptFieldList();
                    break;
                }
            }

            if (procOptFieldLists != null && !procOptFieldLists.isEmpty()) {
                drawVerificationFields(procOptFieldLists);
            }
        }
    }


    @Override
    public boolean onLeftButtonClicked() {
        moduleContainerCallback.jumpTo(OrderSuppCardLinkType.class.getSimpleName());
        return true;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Runs on every show: the card preview is redrawn from shared data, and old fields are
        // removed so setUI does not draw a second copy.
        if (menuVisible) {
            card = (CardDao) moduleContainerCallback.getSharedObjData("CardDao");
            if (card != null) {
                CardVCUtil.drawWidget(cardBg, R.layout.vc_widget_card_picker, CardVCUtil.getCardViewData(card), this, "CardPickerReadOnlyView");
            }

            if (contentView != null) {
                if (llMainEditInfo.getChildCount() > 0) {
                    llMainEditInfo.removeAllViews();
                }
            }

            setUI();
        }
    }


    @Override
    public int getViewResId() {
        // Names the same container that setMenuVisibility clears before fields are redrawn.
        return R.id.llMainEditInfo;
    }

    // Returns true when the program requires no identification type.
    private boolean skipCardIdentificationScreen(CardProgram cardProgram) {
        // FI is added when ApplyFID is "1" or "Y", DL and SSN only when their flags are "1", with
        // labels taken from message ids. The list is cached even when empty, and states for the
        // program's country are cached only when the helper returns a list. For example, ApplyFID
        // "Y", ApplyDL "0" and ApplySSN "1" give [FI, SSN], so the method returns false. A null
        // program caches nothing and returns true.
        List countryStateList = (List) moduleContainerCallback.getSharedObjData("CountryStateList");
        List<KeyValuePair> idTypes = null;
        if (cardProgram != null) {
            idTypes = new ArrayList<>();
            if ("1".equalsIgnoreCase(cardProgram.getApplyFID()) || "Y".equalsIgnoreCase(cardProgram.getApplyFID())) {
                KeyValuePair idType = new KeyValuePair("FI", BaseMethods.getMessages(activity, "10930"));
                idTypes.add(idType);
            }
            if ("1".equalsIgnoreCase(cardProgram.getApplyDL())) {
                KeyValuePair idType = new KeyValuePair("DL", BaseMethods.getMessages(activity, "11072"));
                idTypes.add(idType);
            }
            if ("1".equalsIgnoreCase(cardProgram.getApplySSN())) {
                KeyValuePair idType = new KeyValuePair("SSN", BaseMethods.getMessages(activity, "10435"));
                idTypes.add(idType);
            }
            AppManager.getCacheManager().addSelectorDataSets("mblIdentificationType", idTypes);
            List<KeyValuePair> countryStates = OrderSuppCardHelper.getStatesForCountry(countryStateList, cardProgram.getCardProgCountryCode());
            if (countryStates != null) {
                AppManager.getCacheManager().addSelectorDataSets("DriversLicenseState", countryStates);
            }
        }
        return (idTypes == null || idTypes.isEmpty());
    }

}
