/*
 * Stateless helpers for a card summary screen. They build the current card's menu button list and
 * decide whether the card detail button and the download menu entry show. They also pick a
 * negative transaction amount from history, write a last-debit value into the matching card of the
 * shared card list, and show or extract error text. Several methods read global state through
 * ServiceLocator and CardSummary.Companion.getCurrentCard(), so they depend on the current card
 * and card list being set before they are called. Visibility checks read widget shared data under
 * the keys is_from_mycards and current_card, and buildCardMenuButtons feeds every entry through
 * addMenuButton.
 */
package com.i2c.mcpcc.cardsummary.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.i2c.mcpcc.accountactivity.response.transactionHistory.TransactionHistoryResponse;
import com.i2c.mcpcc.callback.module.ModuleContainerCallback;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mcpcc.mycard.dao.CardMenuButton;
import com.i2c.mcpcc.utils.Methods;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.util.BaseMethods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so a fresh instance per call, as buildCardMenuButtons creates, behaves the same
 * as a shared one.
 */
public final class CardSummaryHelper {

    /**
     * Builds one button from the four strings and appends it to the given list, returning that
     * same list so calls can be chained. If the list is null the button is dropped and null is
     * returned. Each of the four strings must be non-null, since the checks throw on null, but
     * empty strings such as the blank cardType pass.
     */
    public final List<CardMenuButton> addMenuButton(List<CardMenuButton> cardMenuButtons, String menuName, String taskId, String menuImg, String cardType) {
        Intrinsics.checkNotNullParameter(menuName, "menuName");
        Intrinsics.checkNotNullParameter(taskId, "taskId");
        Intrinsics.checkNotNullParameter(menuImg, "menuImg");
        Intrinsics.checkNotNullParameter(cardType, "cardType");
        CardMenuButton cardMenuButton = new CardMenuButton();
        cardMenuButton.setMenuName(menuName);
        cardMenuButton.setMenuUniqueTag(taskId);
        cardMenuButton.setCardType(cardType);
        cardMenuButton.setImgId(menuImg);
        if (cardMenuButtons != null) {
            cardMenuButtons.add(cardMenuButton);
        }
        return cardMenuButtons;
    }

    /**
     * Looks up the current card's reference number among the cached card summary references;
     * throws when no current card is set, because checkNotNull rejects null.
     */
    public final boolean hasCurrentCardEntry() {
        Map<String, String> cardReferenceMap = ServiceLocator.getMCPCacheManager().getCardSummaryReferences();
        CardSummary.Companion companion = CardSummary.Companion;
        CardDao currentCard = companion.getCurrentCard();
        Intrinsics.checkNotNull(currentCard);
        return cardReferenceMap.containsKey(currentCard.getCardReferenceNo());
    }

    /**
     * Returns true when the caller came from My Cards (is_from_mycards equals "Y" in any case) or
     * when the shared current_card is a CardDao whose showViewCardDetail is "N". A null callback,
     * a missing or non-CardDao current_card, or any other flag value gives false.
     */
    public final boolean isMyCardsOrDetailHidden(ModuleContainerCallback callback) {
        boolean fromMyCards;
        boolean detailHidden;
        if (callback == null) {
            return false;
        }
        fromMyCards = StringsKt.equals("Y", callback.getWidgetSharedData("is_from_mycards"), true);
        if (fromMyCards) {
            return true;
        }
        if (callback.getSharedObjData("current_card") != null && (callback.getSharedObjData("current_card") instanceof CardDao)) {
            Object sharedObjData = callback.getSharedObjData("current_card");
            CardDao cardDao = sharedObjData instanceof CardDao ? (CardDao) sharedObjData : null;
            detailHidden = StringsKt.equals("N", cardDao != null ? cardDao.getShowViewCardDetail() : null, true);
            if (detailHidden) {
                return true;
            }
        }
        return false;
    }

    /**
     * The button shows unconditionally only when there is no callback or is_from_mycards is
     * absent. Once that key is present with any value, even "N", the button shows only if the
     * shared CardDao has showViewCardDetail "Y" in any case. Example: is_from_mycards "N" with
     * showViewCardDetail "y" gives true, while an empty or null showViewCardDetail gives false.
     */
    public final boolean shouldShowCardDetailButton(ModuleContainerCallback callback) {
        if (callback == null || callback.getWidgetSharedData("is_from_mycards") == null) {
            return true;
        }
        if (callback.getSharedObjData("current_card") != null && (callback.getSharedObjData("current_card") instanceof CardDao)) {
            Object sharedObjData = callback.getSharedObjData("current_card");
            CardDao cardDao = sharedObjData instanceof CardDao ? (CardDao) sharedObjData : null;
            if (!BaseMethods.isNullOrEmptyString(cardDao != null ? cardDao.getShowViewCardDetail() : null)) {
                Object sharedObjData2 = callback.getSharedObjData("current_card");
                CardDao cardDao2 = sharedObjData2 instanceof CardDao ? (CardDao) sharedObjData2 : null;
                if (StringsKt.equals("Y", cardDao2 != null ? cardDao2.getShowViewCardDetail() : null, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the CardSummary child's ryt_menu_btn_visibility to "0", then disables and hides the
     * Download entry; returns false even when callback is null and nothing changes.
     */
    public final boolean hideDownloadMenu(ModuleContainerCallback callback) {
        if (callback != null) {
            callback.updateChildVCProperty(CardSummary.class.getSimpleName(), "ryt_menu_btn_visibility", "0");
            callback.setMenuBtnState("Download", false);
            callback.setMenuBtnVisibility("Download", Boolean.FALSE);
        }
        return false;
    }

    /**
     * Does the same as hideDownloadMenu but with "1" and visible. The entry still stays disabled
     * through setMenuBtnState false, and the method returns true even for a null callback.
     */
    public final boolean showDownloadMenu(ModuleContainerCallback callback) {
        if (callback != null) {
            callback.updateChildVCProperty(CardSummary.class.getSimpleName(), "ryt_menu_btn_visibility", "1");
            callback.setMenuBtnState("Download", false);
            callback.setMenuBtnVisibility("Download", Boolean.TRUE);
        }
        return true;
    }

    /**
     * Walks the payload in order and returns the raw amount string of the first transaction whose
     * parsed amount is below zero and whose message type is not excluded. Returns null when the
     * response, the payload or any match is missing. Example: amounts "12.50", then "-3.00" of the
     * excluded type, then "-4.10" return "-4.10"; an amount of zero does not count as negative.
     */
    public final String findNegativeTransactionAmount(ServerResponse<List<TransactionHistoryResponse>> serverResponse) {
        boolean excludedType;
        List<TransactionHistoryResponse> responsePayload;
        if (serverResponse != null && (responsePayload = serverResponse.getResponsePayload()) != null) {
            Iterator<TransactionHistoryResponse> it = responsePayload.iterator();
            while (true) {
                if (it.hasNext()) {
                    TransactionHistoryResponse transaction = it.next();
                    // Null entries and null amounts are skipped, but a non-numeric amount throws
                    // NumberFormatException out of the method.
                    Double amountValue = transaction != null && transaction.getAmount() != null ? Double.valueOf(Double.parseDouble(transaction.getAmount())) : null;
                    if (amountValue != null && amountValue.doubleValue() < 0.0d) {
                        // Transactions with message type 0722 are skipped
                        excludedType = StringsKt.equals("0722", transaction.getMessageTypeIdentifier(), true);
                        if (!excludedType) {
                            return transaction.getAmount();
                        }
                    }
                } else {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when either argument is null or empty. Otherwise it sets lastDebitPosted on the
     * first card in the shared list whose reference number matches ignoring case, then stops, so
     * any later card with the same reference is left unchanged.
     */
    public final void updateLastDebitPosted(String cardReferenceNo, String lastDebitPosted) {
        boolean amountEmpty;
        boolean referenceEmpty;
        amountEmpty = lastDebitPosted == null || lastDebitPosted.length() == 0;
        if (!amountEmpty) {
            referenceEmpty = cardReferenceNo == null || cardReferenceNo.length() == 0;
            if (!referenceEmpty && ServiceLocator.getInstance().getCardList() != null) {
                int size = ServiceLocator.getInstance().getCardList().size();
                for (int i = 0; i < size; i++) {
                    if (StringsKt.equals(cardReferenceNo, ((CardDao) ServiceLocator.getInstance().getCardList().get(i)).getCardReferenceNo(), true)) {
                        ((CardDao) ServiceLocator.getInstance().getCardList().get(i)).setLastDebitPosted(lastDebitPosted);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uses the same lookup as updateLastDebitPosted but keyed by tag and without the empty-string
     * guard. An empty amount is written as it is, and null arguments throw from the checks.
     */
    public final void updateLastDebitPostedForTag(String amount, String tag) {
        Intrinsics.checkNotNullParameter(amount, "amount");
        Intrinsics.checkNotNullParameter(tag, "tag");
        if (ServiceLocator.getInstance().getCardList() != null) {
            int size = ServiceLocator.getInstance().getCardList().size();
            for (int i = 0; i < size; i++) {
                if (StringsKt.equals(tag, ((CardDao) ServiceLocator.getInstance().getCardList().get(i)).getCardReferenceNo(), true)) {
                    ((CardDao) ServiceLocator.getInstance().getCardList().get(i)).setLastDebitPosted(amount);
                    return;
                }
            }
        }
    }

    /**
     * Shows a non-cancelable GenericErrorDialog with the given text, but only when the activity
     * exists and is not finishing, so no window is attached to an activity that is going away.
     */
    public final void showErrorDialog(String error, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GenericErrorDialog genericErrorDialog = new GenericErrorDialog(activity, error);
        genericErrorDialog.setCancelable(false);
        Window window = genericErrorDialog.getWindow();
        if (window != null) {
            // A ColorDrawable of 0 is fully transparent, so the default window background does not
            // show behind the dialog's own layout.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        genericErrorDialog.show();
    }

    /**
     * Reads the body as text and returns responseObject.responseDescription. A null body, a read
     * failure, or JSON lacking either key yields null. Reading the text consumes the ResponseBody,
     * so the caller cannot read the same body again.
     */
    public final String extractResponseDescription(ResponseBody body) {
        if (body != null) {
            try {
                return new JSONObject(body.string()).getJSONObject("responseObject").getString("responseDescription");
            } catch (IOException e) {
                Arrays.toString(e.getStackTrace());
            } catch (JSONException e2) {
                Arrays.toString(e2.getStackTrace());
            }
        }
        return null;
    }

    /**
     * Assembles the menu in a fixed order. Transaction history always comes first, followed by
     * benefit details when the current card's flag is "Y". Then one grouped entry each is added
     * for backup, shared balance, secondary cards and purses, each only when the current card has
     * any of them. Grouped entries carry an empty task id and a type letter (B, D, S, V). Example:
     * a card without the benefit flag but with two secondary cards yields transaction history
     * followed by the S entry.
     */
    public final List<CardMenuButton> buildCardMenuButtons(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        List<CardMenuButton> arrayList = new ArrayList<>();
        CardSummaryHelper cardSummaryHelper = new CardSummaryHelper();
        arrayList = cardSummaryHelper.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10185"), "m_TransHistory", activity.getString(R.string.img_card_activity), "");
        CardSummary.Companion companion = CardSummary.Companion;
        if (StringsKt.equals("Y", companion.getCurrentCard() != null ? companion.getCurrentCard().getBenefitRecipientDetailToShow() : null, true)) {
            CardSummaryHelper cardSummaryHelper2 = new CardSummaryHelper();
            arrayList = cardSummaryHelper2.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10092"), "m_BenefitDetail", activity.getString(R.string.img_benefit_details), "");
        }
        // With no current card, a null reference number is passed to the lookup. The following
        // check throws if the lookup returns null rather than an empty collection.
        Collection backupCards = Methods.getBackupCardsOfParent(companion.getCurrentCard() != null ? companion.getCurrentCard().getCardReferenceNo() : null);
        Intrinsics.checkNotNullExpressionValue(backupCards, "getBackupCardsOfParent(\n\u2026cardReferenceNo\n        )");
        if (!backupCards.isEmpty()) {
            CardSummaryHelper cardSummaryHelper3 = new CardSummaryHelper();
            arrayList = cardSummaryHelper3.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10094"), "", activity.getString(R.string.img_backup_cards), "B");
        }
        Collection sharedBalanceCards = Methods.getSharedBalanceCardsOfParent(companion.getCurrentCard() != null ? companion.getCurrentCard().getCardReferenceNo() : null);
        Intrinsics.checkNotNullExpressionValue(sharedBalanceCards, "getSharedBalanceCardsOfP\u2026cardReferenceNo\n        )");
        if (!sharedBalanceCards.isEmpty()) {
            CardSummaryHelper cardSummaryHelper4 = new CardSummaryHelper();
            arrayList = cardSummaryHelper4.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10096"), "", activity.getString(R.string.img_share_balance_cards), "D");
        }
        Collection secondaryCards = Methods.getSecondaryCards(companion.getCurrentCard() != null ? companion.getCurrentCard().getCardReferenceNo() : null);
        Intrinsics.checkNotNullExpressionValue(secondaryCards, "getSecondaryCardsWithout\u2026cardReferenceNo\n        )");
        if (!secondaryCards.isEmpty()) {
            CardSummaryHelper cardSummaryHelper5 = new CardSummaryHelper();
            arrayList = cardSummaryHelper5.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10095"), "", activity.getString(R.string.img_secondary_cards), "S");
        }
        Collection purses = Methods.getPurses(companion.getCurrentCard() != null ? companion.getCurrentCard().getCardReferenceNo() : null);
        Intrinsics.checkNotNullExpressionValue(purses, "getPurses(\n            C\u2026cardReferenceNo\n        )");
        if (!purses.isEmpty()) {
            CardSummaryHelper cardSummaryHelper6 = new CardSummaryHelper();
            arrayList = cardSummaryHelper6.addMenuButton(arrayList, RoomDataBaseUtil.Companion.getMessageText("10187"), "", activity.getString(R.string.img_wallets), "V");
        }
        return arrayList;
    }
}
