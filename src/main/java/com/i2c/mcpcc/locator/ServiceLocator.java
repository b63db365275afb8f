package com.i2c.mcpcc.locator;

import com.i2c.mcpcc.concurrentSession.model.ConcurrentSessionDao;
import com.i2c.mcpcc.login.model.LoginSetupFlags;
import com.i2c.mcpcc.model.AppConfig;
import com.i2c.mcpcc.model.BuddyDao;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.model.CurrencyDetail;
import com.i2c.mobile.base.model.PreloginInfoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one locator: the Retrofit services (getServiceManager), the session (getAppSession,
 * also named getSession / getMCPCacheManager by callers), the framework's cache (getCacheManager)
 * and values of the whole app run (getInstance: currencies, upgrade flag and store URL, and
 * shortcuts into the session).
 */
public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private HashMap<String, CurrencyDetail> currencyDetails;
    private String upgradeFlag;
    private String appStoreUrl;
    private String secureToken;
    private AppConfig config;
    private LoginSetupFlags loginSetupFlags = new LoginSetupFlags();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public static com.i2c.mobile.base.manager.ServiceManager getServiceManager() {
        return AppManager.getServiceManager();
    }

    public static AppSession getAppSession() {
        return AppSession.getInstance();
    }

    public static AppSession getSession() {
        return AppSession.getInstance();
    }

    public static AppSession getMCPCacheManager() {
        return AppSession.getInstance();
    }

    public static CacheManager getCacheManager() {
        return CacheManager.getInstance();
    }

    /** The server's settings before sign in (kept by the cache). */
    public PreloginInfoResponse getPreloginInfoResponse() {
        return CacheManager.getInstance().getPreloginInfoResponse();
    }

    public HashMap<String, CurrencyDetail> getCurrencyDetails() { return currencyDetails; }
    public void setCurrencyDetails(HashMap<String, CurrencyDetail> currencyDetails) { this.currencyDetails = currencyDetails; }

    /** "Y" when a newer app version exists, "N" when this is the newest. */
    public String getUpgradeFlag() { return upgradeFlag; }
    public void setUpgradeFlag(String upgradeFlag) { this.upgradeFlag = upgradeFlag; }

    public String getAppStoreUrl() { return appStoreUrl; }
    public void setAppStoreUrl(String appStoreUrl) { this.appStoreUrl = appStoreUrl; }

    /** Set while a user is signed in (the public screens check it). */
    public String getSecureToken() { return secureToken; }
    public void setSecureToken(String secureToken) { this.secureToken = secureToken; }

    /** The signed-in user's settings (from the sign-in), null before it. */
    public AppConfig getConfig() { return config; }
    public void setConfig(AppConfig config) { this.config = config; }

    public List<CardDao> getCardList() { return AppSession.getInstance().getCardList(); }

    /** card reference number -> masked card number, of the user's cards */
    public Map<String, String> getCardReferenceMap() {
        Map<String, String> map = new HashMap<>();
        for (CardDao card : getCardList()) {
            map.put(card.getCardReferenceNo(), card.getMaskedCardNo());
        }
        return map;
    }

    public CardDao getCurrentCard() { return AppSession.getInstance().getCurrentCard(); }

    /** The steps the sign-in asked for that are not done yet (never null). */
    public LoginSetupFlags getLoginSetupFlags() { return loginSetupFlags; }
    public void setLoginSetupFlags(LoginSetupFlags flags) { this.loginSetupFlags = flags != null ? flags : new LoginSetupFlags(); }

    /** The signed-in user's other sessions (the session's list). */
    public List<ConcurrentSessionDao> getConcurrentSessions() { return AppSession.getInstance().getConcurrentSessions(); }

    public CardDao getCardDao() { return AppSession.getInstance().getCurrentCard(); }

    public CardDao getDefaultCard() { return AppSession.getInstance().getSelectedCard(); }

    public List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO> getVerifiedBanks() { return AppSession.getInstance().getVerifiedBanks(); }

    private final ImageLoader imageLoader = new ImageLoader();

    public ImageLoader getImageLoader() { return imageLoader; }

    public List<BuddyDao> getFnfBuddies() { return AppSession.getInstance().getBuddies(); }
    public void setFnfBuddies(List<BuddyDao> buddies) { AppSession.getInstance().setBuddies(buddies); }
}
