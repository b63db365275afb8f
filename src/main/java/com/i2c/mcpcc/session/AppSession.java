package com.i2c.mcpcc.session;

import com.i2c.mcpcc.login.model.LoginResponse;
import com.i2c.mcpcc.model.BuddyDao;
import com.i2c.mcpcc.model.CardDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the app knows about the signed-in user while the session lasts: the profile, the cards,
 * the selected card, friends and family, and values cached for the session. Cleared on sign-out.
 */
public class AppSession {

    private static AppSession instance = new AppSession();

    private LoginResponse loginResponse;
    private List<CardDao> cardList = new ArrayList<>();
    private CardDao selectedCard;
    private CardDao currentCard;
    private List<BuddyDao> buddies;
    private Map<String, String> cardSummaryReferences;
    private Map<String, Object> transactionsMap;
    private boolean externalScreenLaunched;

    public static AppSession getInstance() {
        return instance;
    }

    /** Forgets everything of the ended session. */
    public static void clear() {
        instance = new AppSession();
    }

    public boolean isLoggedIn() {
        return loginResponse != null;
    }

    public LoginResponse getLoginResponse() { return loginResponse; }
    public void setLoginResponse(LoginResponse loginResponse) { this.loginResponse = loginResponse; }

    public List<CardDao> getCardList() { return cardList; }

    public void setCardList(List<CardDao> cards) {
        this.cardList = cards == null ? new ArrayList<>() : cards;
        CardDao kept = null;
        for (CardDao card : cardList) {
            if (selectedCard != null && card.getCardReferenceNo() != null
                    && card.getCardReferenceNo().equals(selectedCard.getCardReferenceNo())) {
                kept = card;
            }
        }
        selectedCard = kept != null ? kept : (cardList.isEmpty() ? null : cardList.get(0));
    }

    /** Same list as getCardList. */
    public List<CardDao> getAllCards() { return cardList; }

    public CardDao getSelectedCard() { return selectedCard; }
    public void setSelectedCard(CardDao selectedCard) { this.selectedCard = selectedCard; }

    /** The card the current screen works on; the selected card unless a screen set another. */
    public CardDao getCurrentCard() { return currentCard != null ? currentCard : selectedCard; }
    public void setCurrentCard(CardDao currentCard) { this.currentCard = currentCard; }

    public List<BuddyDao> getBuddies() { return buddies; }
    public void setBuddies(List<BuddyDao> buddies) { this.buddies = buddies; }

    public Map<String, String> getCardSummaryReferences() { return cardSummaryReferences; }
    public void setCardSummaryReferences(Map<String, String> references) { this.cardSummaryReferences = references; }

    public Map<String, Object> getTransactionsMap() { return transactionsMap; }
    public void setTransactionsMap(Map<String, Object> transactionsMap) { this.transactionsMap = transactionsMap; }

    public boolean isExternalScreenLaunched() { return externalScreenLaunched; }
    public void setExternalScreenLaunched(boolean launched) { this.externalScreenLaunched = launched; }
}
