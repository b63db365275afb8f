package com.i2c.mobile.base.cache;

import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.CardInfo;
import com.i2c.mobile.base.model.CurrencyDetail;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.model.PreloginInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's in-memory cache (one instance). "Widget data" maps placeholder keys such as
 * "$AppName$" to their text; {@link #replacePlaceholders(String)} fills the $Name$ placeholders of
 * a text from it. "Selector data sets" are the lists that selector widgets show, keyed by their
 * data source.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$[A-Za-z0-9_.\\-]+\\$");
    private static final String PWD_EXPIRE_DAYS_KEY = "$pwdExpireDays$";

    /** Menu type of the app (app property "menu_type"). */
    public String menuType;

    private final Map<String, String> widgetData = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, List<KeyValuePair>> selectorDataSets = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Map<String, KeyValuePair>> selectorDataMap = Collections.synchronizedMap(new HashMap<>());
    private final List<CardInfo> alwdCardPrgWithStatus = new ArrayList<>();
    private Map<String, String> appProperties;
    private String searchedKeyWordTH;
    private PreloginInfoResponse preloginInfoResponse;
    private Object userSession;
    private String securityToken;
    private List<DashboardMenuItem> secureMenus;
    private String isCallAchPlaidApi;
    private String showNachaFundTransferNote;
    private String pwdExpireDays;
    private Map<String, List<KeyValuePair>> countryStateMap;
    private HashMap<String, CurrencyDetail> currencyDetails;
    private List<?> countryDetails;

    protected CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    // ---- widget data and placeholders ----

    /** Stores a placeholder's text (a null value removes the key). */
    public void addWidgetData(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            widgetData.remove(key);
        } else {
            widgetData.put(key, value);
        }
    }

    public void removeWidgetData(String key) {
        if (key != null) {
            widgetData.remove(key);
        }
    }

    /** The widget data itself (callers put and get directly). */
    public Map<String, String> getWidgetData() {
        return widgetData;
    }

    /**
     * Replaces every "$Name$" in the text by the widget data stored under "$Name$" (or under
     * "Name"); placeholders without data stay as they are. Null gives null.
     */
    public String replacePlaceholders(String text) {
        if (text == null || text.indexOf('$') < 0) {
            return text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String token = m.group();
            String value = widgetData.get(token);
            if (value == null) {
                value = widgetData.get(token.substring(1, token.length() - 1));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : token));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- selector data ----

    public void addSelectorDataSets(String key, List<KeyValuePair> list) {
        if (key == null) {
            return;
        }
        if (list == null) {
            selectorDataSets.remove(key);
        } else {
            selectorDataSets.put(key, list);
        }
    }

    public List<KeyValuePair> getSelectorDataSet(String key) {
        return key == null ? null : selectorDataSets.get(key);
    }

    public void removeSelectorDataSet(String key) {
        if (key != null) {
            selectorDataSets.remove(key);
        }
    }

    public Map<String, List<KeyValuePair>> getSelectorDataSets() {
        return selectorDataSets;
    }

    public void addSelectorDataMap(String key, Map<String, KeyValuePair> map) {
        if (key == null) {
            return;
        }
        if (map == null) {
            selectorDataMap.remove(key);
        } else {
            selectorDataMap.put(key, map);
        }
    }

    public Map<String, Map<String, KeyValuePair>> getSelectorDataMap() {
        return selectorDataMap;
    }

    // ---- configuration ----

    /** App properties: those set at start, else the configuration's. */
    public Map<String, String> getAppProperties() {
        if (appProperties == null) {
            return AppManager.getConfigManager().getAppProperties();
        }
        return appProperties;
    }

    public void setAppProperties(Map<String, String> appProperties) {
        this.appProperties = appProperties;
    }

    /** Per-task flag of the configuration: the app property named by the task id (null when none). */
    public String getEncryptData(String taskId) {
        Map<String, String> props = getAppProperties();
        return taskId == null || props == null ? null : props.get(taskId);
    }

    /** The app's default language (app property "default_language"), "en" when not set. */
    public String getAppDefaultLanguage() {
        Map<String, String> props = getAppProperties();
        String language = props != null ? props.get("default_language") : null;
        return language == null || language.isEmpty() ? "en" : language;
    }

    // ---- session ----

    public String getSearchedKeyWordTH() {
        return searchedKeyWordTH;
    }

    public void setSearchedKeyWordTH(String searchedKeyWordTH) {
        this.searchedKeyWordTH = searchedKeyWordTH;
    }

    /** The server's settings before sign in: the ones set here, else the configuration's. */
    public PreloginInfoResponse getPreloginInfoResponse() {
        return preloginInfoResponse != null ? preloginInfoResponse : AppManager.getConfigManager().getPreloginInfo();
    }

    public void setPreloginInfoResponse(PreloginInfoResponse preloginInfoResponse) {
        this.preloginInfoResponse = preloginInfoResponse;
    }

    /** The signed-in user's session (null before sign in). */
    public Object getUserSession() {
        return userSession;
    }

    public void setUserSession(Object userSession) {
        this.userSession = userSession;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public List<DashboardMenuItem> getSecureMenus() {
        return secureMenus;
    }

    public void setSecureMenus(List<DashboardMenuItem> secureMenus) {
        this.secureMenus = secureMenus;
    }

    public List<CardInfo> getAlwdCardPrgWithStatus() {
        return alwdCardPrgWithStatus;
    }

    /** "Y" when the Plaid ACH api is to be called (Kotlin: isCallAchPlaidApi). */
    public String getIsCallAchPlaidApi() {
        return isCallAchPlaidApi;
    }

    public void setIsCallAchPlaidApi(String isCallAchPlaidApi) {
        this.isCallAchPlaidApi = isCallAchPlaidApi;
    }

    public String getShowNachaFundTransferNote() {
        return showNachaFundTransferNote;
    }

    public void setShowNachaFundTransferNote(String showNachaFundTransferNote) {
        this.showNachaFundTransferNote = showNachaFundTransferNote;
    }

    public String getPwdExpireDays() {
        return pwdExpireDays;
    }

    /** Also the widget data "$pwdExpireDays$" (removed with null). */
    public void setPwdExpireDays(String pwdExpireDays) {
        this.pwdExpireDays = pwdExpireDays;
        addWidgetData(PWD_EXPIRE_DAYS_KEY, pwdExpireDays);
    }

    // ---- currencies and countries ----

    public Map<String, List<KeyValuePair>> getCountryStateMap() {
        return countryStateMap;
    }

    public void setCountryStateMap(Map<String, List<KeyValuePair>> countryStateMap) {
        this.countryStateMap = countryStateMap;
    }

    public HashMap<String, CurrencyDetail> getCurrencyDetails() {
        return currencyDetails;
    }

    public void setCurrencyDetails(HashMap<String, CurrencyDetail> currencyDetails) {
        this.currencyDetails = currencyDetails;
    }

    public List<?> getCountryDetails() {
        return countryDetails;
    }

    public void setCountryDetails(List<?> countryDetails) {
        this.countryDetails = countryDetails;
    }
}
