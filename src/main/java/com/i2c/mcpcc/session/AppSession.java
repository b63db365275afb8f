package com.i2c.mcpcc.session;

import com.i2c.mcpcc.concurrentSession.model.ConcurrentSessionDao;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.login.model.LoginResponse;
import com.i2c.mcpcc.model.BuddyDao;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.networking.cookie.NetworkCookieHandler;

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
    private String password;
    private List<CardDao> cardList = new ArrayList<>();
    private CardDao selectedCard;
    private CardDao currentCard;
    private List<BuddyDao> buddies;
    private List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO> verifiedBanks;
    /** profile picture bytes by the id they were asked for (an empty array: none to show) */
    private Map<String, byte[]> profileImages;
    private List<com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean> frequencyList;
    private final Map<String, com.i2c.mcpcc.model.Chequedepositattachmentdata> attachments = new java.util.HashMap<>();
    private final Map<Integer, com.i2c.mcpcc.expenseanalyzer.models.TransReceipt> receipts = new java.util.HashMap<>();
    private Map<String, String> cardSummaryReferences;
    /** card reference number -> the card's recent transactions (ChildCardDetail) */
    private Map<String, List<com.i2c.mcpcc.mycard.dao.MiniStatementDao>> transactionsMap;
    private boolean externalScreenLaunched;
    private List<String> hiddenVcList;

    public static AppSession getInstance() {
        return instance;
    }

    /** Forgets everything of the ended session. */
    public static void clear() {
        instance = new AppSession();
        CacheManager.getInstance().setUserSession(null);
        ServiceLocator.getInstance().setSecureToken(null);
        ServiceLocator.getInstance().setLoginSetupFlags(null);
    }

    public boolean isLoggedIn() {
        return loginResponse != null;
    }

    public LoginResponse getLoginResponse() { return loginResponse; }
    /** Signed in (or out, with null): the framework's cache and the locator know it too. */
    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
        CacheManager.getInstance().setUserSession(loginResponse);
        ServiceLocator.getInstance().setSecureToken(loginResponse == null ? null : NetworkCookieHandler.jSessionId);
    }

    /** Keeps the user's password for the session (set again when the user changes it). */
    public static void setPassword(String password) { instance.password = password; }

    /** The user's other sessions, from the sign-in answer (none before sign-in). */
    public List<ConcurrentSessionDao> getConcurrentSessions() {
        return loginResponse != null ? loginResponse.getConcurrentSessions() : new ArrayList<>();
    }

    /** "SLE" when the sign-in answered that the user has too many sessions, else null. */
    public String getSleResponseCode() { return loginResponse != null ? loginResponse.getSleResponseCode() : null; }

    /** The signed-in user's profile. */
    public LoginResponse getUserProfile() { return loginResponse; }

    /** "Y" when a newer app version is in the store (the start-up update check). */
    public String getShowUpdate() { return ServiceLocator.getInstance().getUpgradeFlag(); }

    public String getUpdateUrl() { return ServiceLocator.getInstance().getAppStoreUrl(); }

    /** The vcs a module leaves out for this session. */
    public void setHiddenVcList(List<String> hiddenVcList) { this.hiddenVcList = hiddenVcList; }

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

    /** The user's cards that are no other card's child (backup, shared-balance, secondary card or purse). */
    public List<CardDao> getPrimaryCards() {
        List<CardDao> primary = new ArrayList<>();
        for (CardDao card : cardList) {
            if (card.getParentCardReferenceNo() == null || card.getParentCardReferenceNo().isEmpty()) primary.add(card);
        }
        return primary;
    }

    /** The signed-in user's settings (from the sign-in); empty settings before it. */
    public com.i2c.mcpcc.model.AppConfig getAppSettings() {
        return loginResponse != null && loginResponse.getConfig() != null ? loginResponse.getConfig() : new com.i2c.mcpcc.model.AppConfig();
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

    /** the user's verified bank accounts, fetched once a session (null: not yet) */
    public List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO> getVerifiedBanks() { return verifiedBanks; }
    public void setVerifiedBanks(List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO> verifiedBanks) { this.verifiedBanks = verifiedBanks; }

    public Map<String, byte[]> getProfileImages() { return profileImages; }
    public void setProfileImages(Map<String, byte[]> profileImages) { this.profileImages = profileImages; }

    /** the transfer history periods (FrequenciesList), fetched once a session */
    public List<com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean> getFrequencyList() { return frequencyList; }
    public void setFrequencyList(List<com.i2c.mcpcc.cardtobankfacelift.model.FrequecyListBean> frequencyList) { this.frequencyList = frequencyList; }

    /** A cheque image fetched earlier in this session (by its file id), or null. */
    public com.i2c.mcpcc.model.Chequedepositattachmentdata getCachedAttachment(String fileId) { return attachments.get(fileId); }
    public void cacheAttachment(String fileId, com.i2c.mcpcc.model.Chequedepositattachmentdata attachment) { attachments.put(fileId, attachment); }

    /** A receipt picture fetched before in this session (ServiceModel.loadReceipt), or null. */
    public com.i2c.mcpcc.expenseanalyzer.models.TransReceipt getCachedReceipt(int transReceiptId) { return receipts.get(transReceiptId); }
    public void cacheReceipt(int transReceiptId, com.i2c.mcpcc.expenseanalyzer.models.TransReceipt receipt) { receipts.put(transReceiptId, receipt); }

    public Map<String, String> getCardSummaryReferences() { return cardSummaryReferences; }
    public void setCardSummaryReferences(Map<String, String> references) { this.cardSummaryReferences = references; }

    public Map<String, List<com.i2c.mcpcc.mycard.dao.MiniStatementDao>> getTransactionsMap() { return transactionsMap; }
    public void setTransactionsMap(Map<String, List<com.i2c.mcpcc.mycard.dao.MiniStatementDao>> transactionsMap) { this.transactionsMap = transactionsMap; }

    public boolean isExternalScreenLaunched() { return externalScreenLaunched; }
    public void setExternalScreenLaunched(boolean launched) { this.externalScreenLaunched = launched; }
}
