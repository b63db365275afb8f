/*
 * Loads what the server offers for the user's current card, keeps it in the module's shared data
 * and selector caches for the later order screens, then draws one button per link type.
 * onActivityCreated sends the request with the card's reference number. On a payload,
 * keepScreenInfo stores the response, the program, country and state data and a map of states by
 * country, and only then calls drawLinkTypes. A link type button stores the choice and jumps to
 * the first listed screen, so buttons appear only after the response has arrived.
 */
package com.i2c.mcpcc.orderSupplementry.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.orderSupplementry.api.OrderSuppCardService;
import com.i2c.mcpcc.orderSupplementry.model.CardLinkType;
import com.i2c.mcpcc.orderSupplementry.model.CardProgram;
import com.i2c.mcpcc.orderSupplementry.model.OrderSuppScreenResponse;
import com.i2c.mcpcc.orderSupplementry.model.ScreenInfoBeanList;
import com.i2c.mcpcc.response.ProcOptFieldList;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First step of the order of a card linked to the user's current card: what the server offers for
 * that card (link types, card programs, the order's screens, shipping methods, countries and
 * states) is kept for the steps after it, and a button per link type starts the order's screens.
 */
public class OrderSuppCardLinkType extends MCPBaseFragment {

    /** Data source of the card program selector. */
    public static final String CARD_PROGRAMS_DATA_SOURCE = "suppCardPrograms";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The vc id is the class's simple name, the same form other screens pass to jumpTo (the
        // review jumps to OrderSuppCardSuccess by its simple name); it is set before
        // super.onCreate runs.
        vc_id = OrderSuppCardLinkType.class.getSimpleName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_supp_card_link_type, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current card is shared under "CardDao" so the review can later send its reference
        // number as the primary card's.
        CardDao card = AppSession.getInstance().getCurrentCard();
        moduleContainerCallback.addSharedDataObj("CardDao", card);
        CardVCUtil.drawWidget(contentView.findViewById(R.id.card_view), R.layout.vc_widget_card_picker,
                CardVCUtil.getCardViewData(card), this, "CardPickerReadOnlyView");
        Map<String, String> request = new HashMap<>();
        request.put("cardReferenceNo", card.getCardReferenceNo());
        // The progress dialog is hidden on both success and error; a success with no payload keeps
        // nothing and draws no buttons, so the screen stays without link types.
        showProgressDialog();
        AppManager.getServiceManager().getService(OrderSuppCardService.class).getSuppCardScreenInfo(request)
                .enqueue(new RetrofitCallback<ServerResponse<OrderSuppScreenResponse>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<OrderSuppScreenResponse> response) {
                        hideProgressDialog();
                        if (response.getResponsePayload() != null) {
                            keepScreenInfo(response.getResponsePayload());
                        }
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        super.onError(responseCodes);
                    }
                });
    }

    private void keepScreenInfo(OrderSuppScreenResponse screenInfo) {
        // The whole response is shared under "screenInfoBeanList"; the review reads its screens to
        // build the order, and the shipping method screen reads its shipping methods.
        moduleContainerCallback.addSharedDataObj("screenInfoBeanList", screenInfo);
        List<KeyValuePair> programs = new ArrayList<>();
        // Each program becomes a pair of its id and name in the "suppCardPrograms" selector data
        // set, in the server's order.
        for (CardProgram program : screenInfo.getCardPrograms()) {
            programs.add(new KeyValuePair(program.getCardProgId(), program.getCardProgName()));
        }
        AppManager.getCacheManager().addSelectorDataSets(CARD_PROGRAMS_DATA_SOURCE, programs);
        AppManager.getCacheManager().addSelectorDataSets(OrderSuppCardShipAddressInfo.COUNTRY_SELECTOR_DATA_SOURCE, screenInfo.getCountries());
        // A missing states list is replaced by an empty one, so the shared "CountryStateList" and
        // the loop below never see null.
        List<KeyValuePair> states = screenInfo.getStates() != null ? screenInfo.getStates() : Collections.<KeyValuePair>emptyList();
        moduleContainerCallback.addSharedDataObj("CountryStateList", states);
        Map<String, List<KeyValuePair>> statesMap = new HashMap<>();
        // States are grouped by their id, which is their country's key, by exact match: for ids
        // "US", "US", "CA" the map holds "US" with the first two states and "CA" with the third,
        // each list in the response's order.
        for (KeyValuePair state : states) {
            if (!statesMap.containsKey(state.getId())) {
                statesMap.put(state.getId(), new ArrayList<>());
            }
            statesMap.get(state.getId()).add(state);
        }
        moduleContainerCallback.addSharedDataObj("StatesMap", statesMap);
        // the state selector starts with the states of the country the shipping address holds
        for (ScreenInfoBeanList screen : screenInfo.getScreenInfoBeanList()) {
            if (screen.getProcOptFieldList() == null) {
                continue;
            }
            for (ProcOptFieldList field : screen.getProcOptFieldList()) {
                // Only a country field whose value is a key of the map sets the data set; if
                // several screens hold one, the last match wins, and with none the state data set
                // is left as the cache had it.
                if (OrderSuppCardShipAddressInfo.COUNTRY_SELECTOR_WIDGET_TYPE_ID.equals(field.getProcFieldId()) && statesMap.containsKey(field.getFieldValue())) {
                    AppManager.getCacheManager().addSelectorDataSets(OrderSuppCardShipAddressInfo.STATE_SELECTOR_DATA_SOURCE, statesMap.get(field.getFieldValue()));
                }
            }
        }
        drawLinkTypes(screenInfo);
    }

    /** A button (keyed "linkType" + the link id) per link type. */
    private void drawLinkTypes(OrderSuppScreenResponse screenInfo) {
        LinearLayout llLinkTypes = contentView.findViewById(R.id.llLinkTypes);
        // Old buttons are removed first so a later response does not add a second set.
        llLinkTypes.removeAllViews();
        for (CardLinkType linkType : screenInfo.getCardLinkTypes()) {
            Map<String, String> props = new HashMap<>();
            props.put(PropertyId.TEXT.getPropertyId(), linkType.getTitle());
            // The widget key is "linkType" plus the link id, e.g. "linkTypeB" for the backup code,
            // and the button text is the link type's title.
            BaseWidgetView button = BaseWidgetView.create(activity, "ButtonWgt", "linkType" + linkType.getLinkId(), props);
            ((ButtonWidget) button.getWidgetView()).setTouchListener(v -> {
                // The chosen type is shared for the review's "orderSuppCardInfo.cardLinkType"
                // parameter; every link type then starts at the same first screen of the server's
                // list.
                moduleContainerCallback.addSharedDataObj("orderSuppCardInfo.cardLinkType", linkType);
                moduleContainerCallback.jumpTo(screenInfo.getScreenInfoBeanList().get(0).getVCName());
            });
            llLinkTypes.addView(button);
        }
    }
}
