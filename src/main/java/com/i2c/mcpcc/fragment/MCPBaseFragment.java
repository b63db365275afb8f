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

    /** A card was loaded into the screen's card view. */
    public void onCardLoad(CardDao cardDao) {
    }

    /** A card was picked in the card picker (openCardPicker). */
    public void onCardSelected(CardDao cardDao) {
    }

    /** A friends-and-family card was picked. */
    public void onFnFCardSelected(BuddyDao buddyDao) {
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

    /** A file could not be saved (createNewFile). */
    public void fileNotSavedDialog() {
        if (activity != null) {
            new GenericErrorDialog(activity, BaseMethods.getMessages(activity, "11551")).show();
        }
    }

    /**
     * Lists the user's cards for the given mode and reports the pick to onCardSelected.
     * Modes: showAllCards, showOnlyPrimaryCards, showAllCardsOfSameProgram (those of
     * otherCard's program, otherCard left out), showAllCardsWithoutAvailablePurses (purses left out),
     * showAllSupCardsAndAttachPurses; cardType, when given, keeps only cards of that type.
     */
    public void openCardPicker(CardDao selectedCard, CardDao otherCard, String mode, String cardType) {
        Activity ctx = activity != null ? activity : getActivity();
        if (ctx == null) {
            return;
        }
        final List<CardDao> cards = filterCards(AppSession.getInstance().getCardList(), otherCard, mode, cardType);
        String[] labels = new String[cards.size()];
        int checked = -1;
        for (int i = 0; i < cards.size(); i++) {
            CardDao card = cards.get(i);
            labels[i] = (card.getCardProgrameName() == null ? "" : card.getCardProgrameName() + " ")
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
                    AppSession.getInstance().setSelectedCard(picked);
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
            if (!BaseMethods.isNullOrEmptyString(cardType) && !cardType.equalsIgnoreCase(card.getType())) {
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
