package com.i2c.mcpcc.fragment;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.i2c.mcpcc.api.ApiService;
import com.i2c.mcpcc.callback.module.ModuleContainerCallback;
import com.i2c.mcpcc.model.BuddyDao;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.response.RefreshCardListResponse;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mcpcc.vcwidget.CardVCUtil;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the module container that runs the screen, and the card hooks
 * (a card shown, a card picked in the card picker, the card list refreshed).
 */
public abstract class MCPBaseFragment extends BaseFragment implements View.OnClickListener {

    /** The module container running this screen; set by ModuleContainer before the screen is added. */
    public ModuleContainerCallback moduleContainerCallback;

    /** Set when the screen is shown again (e.g. back from a screen over it). */
    public boolean isHitAgain;

    private boolean cardLoaded;

    /** A card was loaded into the screen's card view. */
    public void onCardLoad(CardDao cardDao) {
        cardLoaded = true;
    }

    /**
     * Once a view of the screen is set up, a screen that drew no card view into it (CardVCUtil
     * tells those) is told onCardLoad with the session's current card, when there is one.
     */
    @Override
    public void onViewStateRestored(android.os.Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (!cardLoaded && AppSession.getInstance().getCurrentCard() != null) {
            onCardLoad(AppSession.getInstance().getCurrentCard());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cardLoaded = false;
    }

    /** A card was picked in the card picker (openCardPicker); it becomes the selected card. */
    public void onCardSelected(CardDao cardDao) {
        if (cardDao != null) {
            AppSession.getInstance().setSelectedCard(cardDao);
        }
    }

    /** A friends-and-family card was picked. */
    public void onFnFCardSelected(BuddyDao buddyDao) {
    }

    /**
     * Goes back to the module of a task id in the back stack; when that is the module running this
     * screen (it lies on top), the module is left.
     */
    @Override
    public void jumpToBackStackModule(String taskId) {
        if (isOwnModule(taskId)) {
            moduleContainerCallback.popCurrentModule();
        } else {
            super.jumpToBackStackModule(taskId);
        }
    }

    /** Shows the module of a task id; the module running this screen starts again, at its first screen. */
    @Override
    public void goToFragment(String taskId, String data) {
        if (isOwnModule(taskId)) {
            clearBackStackInclusive(taskId);
        }
        super.goToFragment(taskId, data);
    }

    private boolean isOwnModule(String taskId) {
        return moduleContainerCallback instanceof com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer
                && taskId != null && taskId.equals(((com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer) moduleContainerCallback).getTaskId());
    }

    /** The card list was refreshed (refreshCardList); the session already holds the new list. */
    public void onRefreshSuccess(ServerResponse<RefreshCardListResponse> response) {
        onRefreshUI();
    }

    /** The screen should redraw from the (refreshed) session data. */
    public void onRefreshUI() {
    }

    @Override
    public void onClick(View v) {
    }

    /** A screen without a layout of its own (it only runs a flow, e.g. PlaidParent) shows an empty view. */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return new android.widget.FrameLayout(inflater.getContext());
    }

    /** Leaves the card enrolment: its module closes and the screen it was opened from shows again. */
    public void cancelCardEnrollment() {
        if (moduleContainerCallback != null) {
            moduleContainerCallback.popCurrentModule();
        }
    }

    /** A file could not be saved (createNewFile). */
    public void fileNotSavedDialog() {
        if (activity != null) {
            new GenericErrorDialog(activity, BaseMethods.getMessages(activity, "11551")).show();
        }
    }

    /** The file createNewFile saves: the stream the screen put into its module's shared data ("inputStream"). */
    @Override
    protected java.io.InputStream getNewFileContent() {
        Object stream = moduleContainerCallback == null ? null : moduleContainerCallback.getSharedObjData("inputStream");
        return stream instanceof java.io.InputStream ? (java.io.InputStream) stream : null;
    }

    /**
     * Lists the user's cards for the given mode and reports the pick to onCardSelected.
     * Modes: showAllCards, showOnlyPrimaryCards, showAllCardsOfSameProgram (those of
     * otherCard's program, otherCard left out), showAllCardsWithoutAvailablePurses (purses left out),
     * showAllSupCardsAndAttachPurses; cardType, when given, keeps only cards of that type (except in
     * showAllCards, which lists every card). When the module's "show_fnf_card_picker_vc" is "Y" (taken
     * once), the friends-and-family accounts are listed too, and one picked goes to onFnFCardSelected.
     */
    public void openCardPicker(CardDao selectedCard, CardDao otherCard, String mode, String cardType) {
        Activity ctx = activity != null ? activity : getActivity();
        if (ctx == null) {
            return;
        }
        final List<CardDao> cards = filterCards(AppSession.getInstance().getCardList(), otherCard, mode, cardType);
        if (moduleContainerCallback != null && "Y".equalsIgnoreCase(moduleContainerCallback.getData("show_fnf_card_picker_vc"))) {
            moduleContainerCallback.removeData("show_fnf_card_picker_vc");
            if (AppSession.getInstance().getBuddies() != null) cards.addAll(AppSession.getInstance().getBuddies());
        }
        String[] labels = new String[cards.size()];
        int checked = -1;
        for (int i = 0; i < cards.size(); i++) {
            CardDao card = cards.get(i);
            labels[i] = (card instanceof BuddyDao ? ((BuddyDao) card).getBuddyNick() + " "
                    : card.getCardProgrameName() == null ? "" : card.getCardProgrameName() + " ")
                    + (card.getMaskedCardNo() == null ? "" : card.getMaskedCardNo());
            if (selectedCard != null && selectedCard.getCardReferenceNo() != null
                    && selectedCard.getCardReferenceNo().equals(card.getCardReferenceNo())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(ctx)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    CardDao picked = cards.get(which);
                    if (picked instanceof BuddyDao) {
                        onFnFCardSelected((BuddyDao) picked);
                        return;
                    }
                    onCardSelected(picked);
                })
                .show();
    }

    private static List<CardDao> filterCards(List<CardDao> all, CardDao otherCard, String mode, String cardType) {
        List<CardDao> result = new ArrayList<>();
        if (all == null) {
            return result;
        }
        for (CardDao card : all) {
            if (!"showAllCards".equals(mode) && !BaseMethods.isNullOrEmptyString(cardType) && !cardType.equalsIgnoreCase(card.getType())) {
                continue;
            }
            if ("showOnlyPrimaryCards".equals(mode) && !card.isPrimary()) {
                continue;
            }
            if ("showAllCardsWithoutAvailablePurses".equals(mode) && "Y".equalsIgnoreCase(card.isPurse())) {
                continue;
            }
            if ("showAllCardsOfSameProgram".equals(mode) && otherCard != null) {
                if (card.getCardReferenceNo() != null && card.getCardReferenceNo().equals(otherCard.getCardReferenceNo())) {
                    continue;
                }
                if (otherCard.getCardProgramId() != null && !otherCard.getCardProgramId().equals(card.getCardProgramId())) {
                    continue;
                }
            }
            result.add(card);
        }
        return result;
    }

    /** Puts the session's current card into the screen's card fields (the widget data "card.*"). */
    public void setCardsFields() {
        for (java.util.Map.Entry<String, String> e : CardVCUtil.getCardViewData(AppSession.getInstance().getCurrentCard()).entrySet()) {
            CacheManager.getInstance().addWidgetData(e.getKey(), e.getValue());
        }
    }

    /** Fetches the user's cards again, keeps them in the session and calls onRefreshSuccess. */
    public void refreshCardList() {
        showProgressDialog();
        AppManager.getServiceManager().getService(ApiService.class).refreshCardList()
                .enqueue(new RetrofitCallback<ServerResponse<RefreshCardListResponse>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<RefreshCardListResponse> response) {
                        hideProgressDialog();
                        if (response != null && response.getResponsePayload() != null
                                && response.getResponsePayload().getCardsList() != null) {
                            AppSession.getInstance().setCardList(response.getResponsePayload().getCardsList());
                        }
                        onRefreshSuccess(response);
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                        hideProgressDialog();
                        super.onError(responseCodes);
                    }
                });
    }
}
