package com.i2c.mcpcc.vcwidget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.widget.BaseWidgetView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a card (the card view / card picker vc) into a screen: the layout is inflated into the
 * container, its widgets get the properties of the card view's vc id, the card's values go to the
 * widget data ("card.maskedCardNo", "card.cardHolderName", ...) that the widgets' texts name, a tap
 * opens the card picker, and the screen is told onCardLoad.
 */
public final class CardVCUtil {

    /** The screen whose onCardLoad loadCardView(cfg) is running. */
    private static MCPBaseFragment reportingTo;

    private CardVCUtil() {
    }

    /** What loadCardView draws, and where. */
    public static class CardVCUtilConfiguration {
        private ViewGroup cardContainerView;
        private MCPBaseFragment baseFragment;
        private CardDao cardData;
        private String cardVcId;
        private int layoutId;
        private boolean showPickerArrowInInfoView;
        private ViewGroup scrollView;
        private boolean multiCardView;

        public ViewGroup getCardContainerView() { return cardContainerView; }
        public void setCardContainerView(ViewGroup v) { this.cardContainerView = v; }
        public MCPBaseFragment getBaseFragment() { return baseFragment; }
        public void setBaseFragment(MCPBaseFragment f) { this.baseFragment = f; }
        public CardDao getCardData() { return cardData; }
        public void setCardData(CardDao c) { this.cardData = c; }
        public String getCardVcId() { return cardVcId; }
        public void setCardVcId(String id) { this.cardVcId = id; }
        public int getLayoutId() { return layoutId; }
        public void setLayoutId(int id) { this.layoutId = id; }
        /** Whether a card info view shows the arrow that tells a tap opens the card picker. */
        public boolean getShowPickerArrowInInfoView() { return showPickerArrowInInfoView; }
        public void setShowPickerArrowInInfoView(boolean show) { this.showPickerArrowInInfoView = show; }
        /** The screen's scroll view holding the card view. */
        public ViewGroup getScrollView() { return scrollView; }
        public void setScrollView(ViewGroup v) { this.scrollView = v; }
        /** Whether the view shows more cards than the configured one (loadCardView draws the one card). */
        public void setMultiCardView(boolean multiCardView) { this.multiCardView = multiCardView; }
    }

    /** The card's values as widget data keys ("card.&lt;field&gt;"). */
    public static Map<String, String> getCardViewData(CardDao card) {
        Map<String, String> data = new HashMap<>();
        if (card == null) {
            return data;
        }
        data.put("card.cardReferenceNo", card.getCardReferenceNo());
        data.put("card.maskedCardNo", card.getMaskedCardNo());
        data.put("card.fullMaskedCardNo", card.getFullMaskedCardNo() != null ? card.getFullMaskedCardNo() : card.getMaskedCardNo());
        data.put("card.cardHolderName", card.getCardHolderName());
        data.put("card.cardProgrameName", card.getCardProgrameName());
        data.put("card.availableBalance", card.getAvailableBalance());
        data.put("card.currencySymbol", card.getCurrencySymbol());
        return data;
    }

    /** Draws the card (null: the session's selected card) into the container. */
    public static View loadCardView(CardDao card, ViewGroup container, int layoutId, MCPBaseFragment fragment, String vcId) {
        if (container == null || fragment == null || fragment.getContext() == null) {
            return null;
        }
        final CardDao shown = card != null ? card : AppSession.getInstance().getSelectedCard();
        Map<String, String> data = getCardViewData(shown);
        for (Map.Entry<String, String> e : data.entrySet()) {
            CacheManager.getInstance().addWidgetData(e.getKey(), e.getValue());
        }
        container.removeAllViews();
        View view = LayoutInflater.from(fragment.getContext()).inflate(layoutId, container, false);
        if (vcId != null) {
            BaseFragment.assignProperties(view, RoomDataBaseUtil.Companion.getVcPropertiesMapAwait(vcId));
        }
        if (view instanceof TextView && shown != null) {
            ((TextView) view).setText(shown.getMaskedCardNo());
        }
        view.setOnClickListener(v -> fragment.openCardPicker(shown, null, "showAllCards", ""));
        container.addView(view);
        fragment.onCardLoad(shown);
        return view;
    }

    /**
     * Draws a card widget from its values: they become widget data (read by the layout's
     * "$key$" placeholders), then the layout is inflated into the container with the vc's
     * properties.
     */
    public static View drawWidget(ViewGroup container, int layoutId, Map<String, String> data, BaseFragment fragment, String vcId) {
        for (Map.Entry<String, String> e : data.entrySet()) {
            CacheManager.getInstance().addWidgetData(e.getKey(), e.getValue());
        }
        container.removeAllViews();
        View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        BaseFragment.assignProperties(view, RoomDataBaseUtil.Companion.getVcPropertiesMapAwait(vcId));
        container.addView(view);
        return view;
    }

    /**
     * Draws the configured card into the container (layout vc_widget_card_picker and vc
     * CardPickerView unless they are set); without a card the container is left empty. The card
     * is reported to the screen's onCardLoad, unless the screen is drawing cards from its
     * onCardLoad already.
     */
    public static View loadCardView(CardVCUtilConfiguration cfg) {
        ViewGroup container = cfg.getCardContainerView();
        MCPBaseFragment fragment = cfg.getBaseFragment();
        if (container == null || fragment == null) {
            return null;
        }
        container.removeAllViews();
        if (cfg.getCardData() == null) {
            return null;
        }
        View view = drawWidget(container, cfg.getLayoutId() != 0 ? cfg.getLayoutId() : R.layout.vc_widget_card_picker,
                getCardViewData(cfg.getCardData()), fragment, cfg.getCardVcId() != null ? cfg.getCardVcId() : "CardPickerView");
        if (reportingTo != fragment) {
            reportingTo = fragment;
            try {
                fragment.onCardLoad(cfg.getCardData());
            } finally {
                reportingTo = null;
            }
        }
        return view;
    }

    /** Shows the card values (getCardViewData) in the card view drawn in the container. */
    public static void updateCardView(ViewGroup container, Map<String, String> data) {
        if (container == null || data == null) {
            return;
        }
        for (Map.Entry<String, String> e : data.entrySet()) {
            CacheManager.getInstance().addWidgetData(e.getKey(), e.getValue());
        }
        for (BaseWidgetView view : BaseFragment.findWidgetViews(container)) {
            view.redrawWidget();
        }
    }
}
