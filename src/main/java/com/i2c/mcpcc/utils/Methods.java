package com.i2c.mcpcc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.i2c.mcpcc.activity.MCPPublicActivity;
import com.i2c.mcpcc.api.ApiService;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.model.CardDao;
import com.i2c.mcpcc.model.CardStatusConfig;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.PreloginInfoResponse;
import com.i2c.mobile.base.widget.AbstractInputWidget;
import com.i2c.mobile.base.widget.CaptchaWidget;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** App-wide helpers: stored preferences, app properties, menus, cards and sign-out. */
public final class Methods {

    /** Name of the configuration menu listing the signed-in area's modules. */
    public static final String SECURE_MENU = "secure";
    /** Name of the configuration menu of the modules open before sign-in. */
    public static final String PUBLIC_MENU = "public";
    public static final String PREF_FRAMEWORK_VERSION = "app_framework_version";

    private Methods() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A stored preference; null when not stored. */
    public static String readPreference(Context context, String key) {
        return context == null ? null : prefs(context).getString(key, null);
    }

    public static void writePreference(Context context, String key, String value) {
        if (context != null) prefs(context).edit().putString(key, value).apply();
    }

    /** Same store as readPreference (values kept across runs, e.g. "skipLoginIntroScreen"). */
    public static String readFromStorage(Context context, String key) {
        return readPreference(context, key);
    }

    public static String getPreferenceString(Context context, String key) {
        return readPreference(context, key);
    }

    /** An app property of the configuration ("appProperties"); null when missing. */
    public static String getAppProperty(String key) {
        Map<String, String> props = CacheManager.getInstance().getAppProperties();
        if (props == null || props.isEmpty()) {
            props = AppManager.getConfigManager().getAppProperties();
        }
        return props == null ? null : props.get(key);
    }

    /** Caches the signed-in area's menu (configuration menu "secure"). */
    public static void loadAppMenus() {
        CacheManager.getInstance().setSecureMenus(AppManager.getConfigManager().getMenu(SECURE_MENU));
    }

    /**
     * No framework version is stored yet: stores the configuration's ("app_framework_version",
     * else classic) and starts the activity again so that the start-up chain runs with it.
     */
    public static void handleMissingFrameworkVersion(Activity activity) {
        if (activity == null) {
            return;
        }
        String version = getAppProperty(PREF_FRAMEWORK_VERSION);
        if (BaseMethods.isNullOrEmptyString(version)) {
            version = FrameworkVariant.CLASSIC.getValue();
        }
        prefs(activity).edit().putString(PREF_FRAMEWORK_VERSION, version).commit();
        activity.recreate();
    }

    /** True while the activity is started and not finishing. */
    public static boolean isActivityActive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }
        return true;
    }

    /** The user's card with this reference number; null when none. */
    public static CardDao getCardByReferenceNo(String cardReferenceNo) {
        if (cardReferenceNo == null) return null;
        for (CardDao card : AppSession.getInstance().getCardList()) {
            if (cardReferenceNo.equalsIgnoreCase(card.getCardReferenceNo())) return card;
        }
        return null;
    }

    /** Makes the user's card with this reference number the selected one (none such: no change). */
    public static void setSelectedCardReferenceNo(String cardReferenceNo) {
        CardDao card = getCardByReferenceNo(cardReferenceNo);
        if (card != null) AppSession.getInstance().setSelectedCard(card);
    }

    /** The user's cards that the module of this task may work on. */
    public static List<CardDao> getCardsForTask(String taskId) {
        List<CardDao> cards = AppSession.getInstance().getCardList();
        return cards != null ? cards : new ArrayList<>();
    }

    /**
     * The colours the card's status is shown in: app properties "card_status_border_&lt;statusCode&gt;"
     * and "card_status_bg_&lt;statusCode&gt;"; null when the status has none.
     */
    public static CardStatusConfig getCardStatusConfigs(CardDao card) {
        if (card == null || card.getStatusCode() == null) return null;
        String border = getAppProperty("card_status_border_" + card.getStatusCode());
        String bg = getAppProperty("card_status_bg_" + card.getStatusCode());
        return border == null && bg == null ? null : new CardStatusConfig(border, bg);
    }

    /** The user's card with this serial number; null when none. */
    public static CardDao getCardBySerialNo(String cardSerialNo) {
        if (cardSerialNo == null) return null;
        for (CardDao card : AppSession.getInstance().getCardList()) {
            if (cardSerialNo.equalsIgnoreCase(card.getCardSerialNo())) return card;
        }
        return null;
    }

    /** True when the app-rating prompt is switched off on this device (app property "disable_rating_prompt" "Y"). */
    public static boolean isRatingPromptDisabled() {
        return "Y".equalsIgnoreCase(getAppProperty("disable_rating_prompt"));
    }

    /** A configuration value of the app (its app properties), "" when it has none. */
    public static String getConfigValue(Context context, String key) {
        String value = getAppProperty(key);
        return value == null ? "" : value;
    }

    /** True when the menus (or their sub menus) hold an item of that task. */
    public static boolean isSecureMenuAvailable(String taskId, List<DashboardMenuItem> menus) {
        if (menus == null || taskId == null) {
            return false;
        }
        for (DashboardMenuItem item : menus) {
            if (taskId.equalsIgnoreCase(item.getTaskId()) || isSecureMenuAvailable(taskId, item.getSubMenus())) {
                return true;
            }
        }
        return false;
    }

    /** The balance shown for a card: its available balance. */
    public static String getCardBalance(CardDao card) {
        return card == null ? null : card.getAvailableBalance();
    }

    /** True for a string of digits (at least one). */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    /** A fee as shown: the currency symbol (else its code) and the fee with the currency's decimals. */
    public static String formatFee(String currencySymbol, String fee, String currencyCode) {
        String amount = BaseMethods.formatDecimals(fee, Integer.parseInt(BaseMethods.getCurrencyPrecision(currencyCode)));
        String sign = !BaseMethods.isNullOrEmptyString(currencySymbol) ? currencySymbol : currencyCode != null ? currencyCode + " " : "";
        return sign + (amount != null ? amount : "");
    }

    /** The amount rounded half up to that many decimals. */
    public static double roundAmount(double amount, int decimals) {
        return java.math.BigDecimal.valueOf(amount).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    /** True while the steps the sign-in asked for (login setup flags) are not all done. */
    public static boolean isLoginSetupFlow() {
        return !ServiceLocator.getInstance().getLoginSetupFlags().getFlagsList().isEmpty();
    }

    /** True for a PIN of two or more digits that each go one up (1234) or each go one down (4321). */
    public static boolean isSequencedPin(String pin) {
        if (pin == null || pin.length() < 2 || !isNumeric(pin)) {
            return false;
        }
        int step = pin.charAt(1) - pin.charAt(0);
        if (step != 1 && step != -1) {
            return false;
        }
        for (int i = 2; i < pin.length(); i++) {
            if (pin.charAt(i) - pin.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }

    /** A server date ("yyyy-MM-dd", a time may follow) in the given pattern; a date not in that form as it is. */
    public static String formatDate(String date, String pattern) {
        if (date == null || date.length() < 10) {
            return date;
        }
        try {
            java.util.Date parsed = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date.substring(0, 10));
            return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(parsed);
        } catch (java.text.ParseException | IllegalArgumentException e) {
            return date;
        }
    }

    /** A date as the screens show it ("MMM dd,yyyy") in the server's form ("yyyy-MM-dd"); a date not in that form as it is. */
    public static String toServerDateFormat(String date) {
        try {
            java.util.Date parsed = new java.text.SimpleDateFormat("MMM dd,yyyy", java.util.Locale.US).parse(date);
            return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(parsed);
        } catch (java.text.ParseException | RuntimeException e) {
            return date;
        }
    }

    /** The calendar's date as the screens show it ("MMM dd,yyyy"). */
    public static String formatDate(java.util.Calendar calendar, Activity activity) {
        return new java.text.SimpleDateFormat("MMM dd,yyyy", java.util.Locale.US).format(calendar.getTime());
    }

    /** The signed-in menu's item of that task (sub menus too); null when the menu has none. */
    public static DashboardMenuItem getDashboardMenuItem(String taskId) {
        java.util.Deque<DashboardMenuItem> items = new java.util.ArrayDeque<>();
        if (CacheManager.getInstance().getSecureMenus() != null) items.addAll(CacheManager.getInstance().getSecureMenus());
        while (taskId != null && !items.isEmpty()) {
            DashboardMenuItem item = items.poll();
            if (taskId.equalsIgnoreCase(item.getTaskId())) return item;
            if (item.getSubMenus() != null) items.addAll(item.getSubMenus());
        }
        return null;
    }

    /** The symbol of a currency (its code, e.g. "840"); the code itself when the currency is unknown. */
    public static String getCurrencySymbol(String currencyCode) {
        java.util.HashMap<String, com.i2c.mobile.base.model.CurrencyDetail> currencies = CacheManager.getInstance().getCurrencyDetails();
        com.i2c.mobile.base.model.CurrencyDetail detail = currencies == null || currencyCode == null ? null : currencies.get(currencyCode);
        return detail != null && detail.getCurrencySymbol() != null ? detail.getCurrencySymbol() : currencyCode;
    }

    /** Opens the module of a task on top of the screen, as the menu item (given that task id) would. */
    public static void navigateToMenu(Context context, DashboardMenuItem item, String taskId, com.i2c.mobile.base.fragment.BaseFragment from) {
        item.setTaskId(taskId);
        from.addFragmentOnTop(BaseMethods.getFragmentForTaskId(context, item));
    }

    /** The address of a file the server keeps for the app (e.g. a transaction icon): its name and the key of its URL. */
    public static String buildImageUrl(String fileName, String uniqueUrlMakeKey) {
        return AppManager.getServerUrl(AppManager.getContext()) + "images/" + uniqueUrlMakeKey + "/" + fileName;
    }

    /** The address of a server action answering a file, with one parameter (e.g. getCouponLogo.action?programId=7). */
    public static String buildActionUrl(String action, String paramName, String paramValue, Context context) {
        return AppManager.getServerUrl(context != null ? context : AppManager.getContext()) + action + "?" + paramName + "="
                + android.net.Uri.encode(paramValue);
    }

    /** True for an http or https address. */
    public static boolean isUrl(String value) {
        return value != null && value.trim().matches("(?i)https?://\\S+");
    }

    /** True for a flag that is on: "Y", "1" or "true", in any case. */
    public static boolean isFlagEnabled(String flag) {
        return "Y".equalsIgnoreCase(flag) || "1".equals(flag) || "true".equalsIgnoreCase(flag);
    }

    /**
     * Fetches the server's selector data set of that name into the cache's selector data sets. The
     * set is cached at once (empty until the answer fills it), so screens may read it straight after.
     */
    public static void loadSelectorData(Context context, String dataSource) {
        final List<KeyValuePair> items = new ArrayList<>();
        if (CacheManager.getInstance().getSelectorDataSet(dataSource) == null) {
            CacheManager.getInstance().addSelectorDataSets(dataSource, items);
        }
        AppManager.getServiceManager().getService(ApiService.class).getSelectorData(dataSource)
                .enqueue(new RetrofitCallback<ServerResponse<List<KeyValuePair>>>(context) {
                    @Override
                    protected void onSuccess(ServerResponse<List<KeyValuePair>> response) {
                        if (response != null && response.getResponsePayload() != null) {
                            items.addAll(response.getResponsePayload());
                            CacheManager.getInstance().addSelectorDataSets(dataSource, items);
                        }
                    }

                    @Override
                    public void showFailureError(ResponseCodes responseCodes) {
                    }
                });
    }

    /** The pre-login menu's item of that task (configuration menu "public"); null when it has none. */
    public static DashboardMenuItem getPublicMenuItem(String taskId) {
        for (DashboardMenuItem item : AppManager.getConfigManager().getMenu(PUBLIC_MENU)) {
            if (taskId != null && taskId.equalsIgnoreCase(item.getTaskId())) return item;
        }
        return null;
    }

    public static boolean checkPublicMenuForTaskID(String taskId) {
        return getPublicMenuItem(taskId) != null;
    }

    /** Forgets the captcha shown for a task (the caller loads a new one). */
    public static void resetCaptcha(CaptchaWidget captcha, String taskId) {
        if (captcha != null) captcha.resetCaptcha();
    }

    /**
     * True when a new password keeps the server's rules (prelogin info): only the allowed characters
     * (newPasswordAlwdChars) and at most chUserPwdLength of them.
     */
    public static boolean isValidPassword(String password) {
        if (BaseMethods.isNullOrEmptyString(password)) return false;
        PreloginInfoResponse info = CacheManager.getInstance().getPreloginInfoResponse();
        if (info == null) return true;
        if (isNumeric(info.getChUserPwdLength()) && password.length() > Integer.parseInt(info.getChUserPwdLength())) return false;
        return AbstractInputWidget.matchesAllowedCharacters(password, info.getNewPasswordAlwdChars());
    }

    /** A date from one pattern to another; a date not in the first pattern as it is. */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        try {
            java.util.Date parsed = new java.text.SimpleDateFormat(fromPattern, java.util.Locale.US).parse(date);
            return new java.text.SimpleDateFormat(toPattern, java.util.Locale.US).format(parsed);
        } catch (java.text.ParseException | RuntimeException e) {
            return date;
        }
    }

    /** Today moved by amount units of the Calendar field (e.g. -1, Calendar.YEAR), in the pattern. */
    public static String getOffsetDate(String pattern, int amount, int calendarField) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(calendarField, amount);
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(calendar.getTime());
    }

    /** The e-mail address with its name hidden but the first and last letters: "john.smith@x.com" -> "j********h@x.com". */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at < 3) return email;
        return email.charAt(0) + "*".repeat(at - 2) + email.substring(at - 1);
    }

    public static String getCurrentDate(String pattern) {
        return getOffsetDate(pattern, 0, java.util.Calendar.DATE);
    }

    /** A date in the form the server takes ("MM/dd/yyyy"); null when it is not one. */
    public static java.util.Date parseDate(String date) {
        if (date == null) return null;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /**
     * The name of a bank transfer's processing days: "businessDays" for a single transfer (now or on
     * a date), "days" for a recurring one (scheduled).
     */
    public static String getProcessDaysKey(Boolean scheduled) {
        return Boolean.TRUE.equals(scheduled) ? "days" : "businessDays";
    }

    /** The processing days of getProcessDaysKey: the business days of a single transfer, else the calendar days. */
    public static String getProcessDaysValue(String achProcessDays, String achBusinessDays, Boolean scheduled) {
        return Boolean.TRUE.equals(scheduled) ? achProcessDays : achBusinessDays;
    }

    /** The message with the placeholder (e.g. "$maxLimit$") replaced by that widget data value, "" when there is none. */
    public static String getDynamicMessages(String message, String placeholder) {
        if (message == null || placeholder == null) return message;
        String value = CacheManager.getInstance().getWidgetData().get(placeholder);
        return message.replace(placeholder, value == null ? "" : value);
    }

    /** Keeps the user's verified bank accounts for the session (null: fetch them again). */
    public static void saveVerifiedBanks(List<com.i2c.mcpcc.autoreload.response.ReloadBankDAO> banks) {
        AppSession.getInstance().setVerifiedBanks(banks);
    }

    /** The module of a task (its signed-in menu item when there is one) working on the card (shared "CardDao"). */
    public static com.i2c.mobile.base.fragment.BaseFragment getFragmentForTask(String taskId, CardDao card) {
        DashboardMenuItem item = getDashboardMenuItem(taskId);
        if (item == null) {
            item = new DashboardMenuItem();
            item.setTaskId(taskId);
        }
        com.i2c.mobile.base.fragment.BaseFragment fragment = BaseMethods.getFragmentForTaskId(null, item);
        if (fragment instanceof com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer) {
            ((com.i2c.mcpcc.modulecontainer.fragments.ModuleContainer) fragment).addSharedDataObj("CardDao", card);
        }
        return fragment;
    }

    /** The user's cards linked to the parent card as link type (B backup, D shared balance, S secondary). */
    private static List<CardDao> getChildCards(String parentCardReferenceNo, String linkType) {
        List<CardDao> children = new ArrayList<>();
        for (CardDao card : AppSession.getInstance().getCardList()) {
            if (parentCardReferenceNo != null && parentCardReferenceNo.equalsIgnoreCase(card.getParentCardReferenceNo())
                    && linkType.equalsIgnoreCase(card.getCardLinkType())) {
                children.add(card);
            }
        }
        return children;
    }

    public static List<CardDao> getBackupCardsOfParent(String parentCardReferenceNo) {
        return getChildCards(parentCardReferenceNo, "B");
    }

    public static List<CardDao> getSharedBalanceCardsOfParent(String parentCardReferenceNo) {
        return getChildCards(parentCardReferenceNo, "D");
    }

    public static List<CardDao> getSecondaryCards(String parentCardReferenceNo) {
        return getChildCards(parentCardReferenceNo, "S");
    }

    /** The purse accounts attached to the card. */
    public static List<CardDao> getPurses(String cardReferenceNo) {
        CardDao card = getCardByReferenceNo(cardReferenceNo);
        return card == null || card.getPurseAccountList() == null ? new ArrayList<>() : card.getPurseAccountList();
    }

    /** The card linked to this one: "p" its parent (the card itself when it has none). */
    public static CardDao getLinkedCard(CardDao card, String link) {
        CardDao parent = card == null || !"p".equalsIgnoreCase(link) ? null : getCardByReferenceNo(card.getParentCardReferenceNo());
        return parent != null ? parent : card;
    }

    /** Signs out: tells the server, forgets the session and opens the pre-login activity. */
    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        AppManager.getServiceManager().getService(ApiService.class).signOut()
                .enqueue(new RetrofitCallback<ServerResponse<Object>>(activity) {
                    @Override
                    protected void onSuccess(ServerResponse<Object> response) {
                    }

                    @Override
                    protected void onError(ResponseCodes responseCodes) {
                    }

                    @Override
                    public void showFailureError(ResponseCodes responseCodes) {
                    }
                });
        AppSession.clear();
        MCPMethods.setLoginPending(true);
        Intent intent = new Intent(activity, MCPPublicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
