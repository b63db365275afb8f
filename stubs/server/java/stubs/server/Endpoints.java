// Stand-in for the bank's server (see StubServer): the endpoints, one handler each, and the
// response codes they answer. The paths are the constants below (rename them here to follow the
// app's Retrofit interfaces); each handler does its work on the ServerState.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class Endpoints {
    // ---- paths ----
    /** the configuration (contracts: modules, viewControllers, properties, messages, menus, appProperties) */
    public static final String CONFIG = "api/config";
    // the others are those of com.i2c.mcpcc.api.ApiService
    /** sign-in: {userId, password} -> the user's profile, and a session cookie */
    public static final String SIGN_IN = "api/signIn";
    /** sign-out: ends the session */
    public static final String SIGN_OUT = "api/signOut";
    /** the signed-in user's cards: a list */
    public static final String CARDS = "api/getCards";
    /** the signed-in user's cards as {cardsList: [...]} (RefreshCardListResponse) */
    public static final String REFRESH_CARD_LIST = "api/refreshCardList";
    /** start-up calls of com.i2c.mcpcc.api.ApiService (SplashFragment) */
    public static final String CURRENCY_CODE_DETAILS = "api/getCurrencyCodeDetails";
    public static final String APP_UPDATE_LIST = "api/getAppUpdateList";
    public static final String DASHBOARD_OPTION = "api/getDashboardOption";
    public static final String COUNTRY_CODES_WITH_DIAL_UP = "api/getCountryCodesWithDialUp";
    /** com.i2c.mcpcc.rating.api.RatingService: the rating period starts again */
    public static final String RESET_RATING_INFO = "api/resetRatingInfo";

    // ---- response codes ----
    public static final String SUCCESS = "00";
    /** sign-in: no user has that user id */
    public static final String UNKNOWN_USER = "10";
    /** sign-in: the password does not match */
    public static final String WRONG_PASSWORD = "11";
    /** a call that needs a signed-in user came without a live session */
    public static final String SESSION_EXPIRED = "20";
    /** a required field is missing or empty */
    public static final String MISSING_FIELD = "30";
    /** no handler for the path */
    public static final String NO_SUCH_SERVICE = "96";
    /** the handler failed */
    public static final String SYSTEM_ERROR = "99";

    private Endpoints() {
    }

    static void register(StubServer s) {
        s.route(CONFIG, Endpoints::config);
        s.route(SIGN_IN, Endpoints::signIn);
        s.route(SIGN_OUT, Endpoints::signOut);
        s.route(CARDS, Endpoints::cards);
        s.route(REFRESH_CARD_LIST, Endpoints::refreshCardList);
        s.route(CURRENCY_CODE_DETAILS, Endpoints::currencyCodeDetails);
        s.route(APP_UPDATE_LIST, Endpoints::appUpdateList);
        s.route(DASHBOARD_OPTION, Endpoints::dashboardOption);
        s.route(COUNTRY_CODES_WITH_DIAL_UP, Endpoints::countryCodesWithDialUp);
        s.route(RESET_RATING_INFO, Endpoints::resetRatingInfo);
        RestrictionsEndpoints.register(s);
        PublicEndpoints.register(s);
        SecurityEndpoints.register(s);
        FriendsAndFamilyEndpoints.register(s);
        CardsEndpoints.register(s);
        CardPinEndpoints.register(s);
        SendMoneyEndpoints.register(s);
        TransferHistoryEndpoints.register(s);
        ShareFundsEndpoints.register(s);
        GiftCardEndpoints.register(s);
        AdditionalCardPaymentEndpoints.register(s);
        InterFundsTransferEndpoints.register(s);
        BankEndpoints.register(s);
        LogDisputeEndpoints.register(s);
        ExpenseEndpoints.register(s);
        OrderSupplementryEndpoints.register(s);
        CardEnrollmentEndpoints.register(s);
        BusinessInfoEndpoints.register(s);
        IncomeInfoEndpoints.register(s);
        WireInstructionsEndpoints.register(s);
        CouponsEndpoints.register(s);
        WalletEndpoints.register(s);
        SdkEndpoints.register(s);
    }

    /** The configuration: every data/config/*.json, merged in name order (one file a feature area). */
    static JsonElement config(Call c) {
        JsonObject merged = new JsonObject();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(c.state.dataDir().resolve("config"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.sorted()::iterator) {
                merge(merged, Json.readFile(f, new JsonObject()).getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return merged;
    }

    /** Adds b's members to a; objects are merged member by member, lists joined, anything else is replaced. */
    private static void merge(JsonObject a, JsonObject b) {
        for (java.util.Map.Entry<String, JsonElement> e : b.entrySet()) {
            JsonElement old = a.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            else a.add(e.getKey(), e.getValue());
        }
    }

    /** Checks the user id and password against data/users.json; opens a session. */
    static JsonElement signIn(Call c) throws ApiError {
        String userId = c.require("user id", "userId", "userName", "loginId");
        String password = c.require("password", "password", "userPassword");
        JsonObject user = c.state.findUser(userId);
        if (user == null) throw new ApiError(UNKNOWN_USER, "The user id you entered is not registered.");
        if (!password.equals(Json.str(user, "password")))
            throw new ApiError(WRONG_PASSWORD, "The password you entered is incorrect.");
        c.state.closeSession(c.sessionId);
        String session = c.state.openSession(Json.str(user, "userId"));
        c.setCookie(StubServer.SESSION_COOKIE, session, false);
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    /** Ends the caller's session (a call without one succeeds too) and clears the cookie. */
    static JsonElement signOut(Call c) {
        c.state.closeSession(c.sessionId);
        c.setCookie(StubServer.SESSION_COOKIE, "", true);
        return JsonNull.INSTANCE;
    }

    /** The signed-in user's cards from data/cards.json (without the owner field). */
    static JsonElement cards(Call c) throws ApiError {
        String userId = c.requireUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.cardsOf(userId)) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            card.remove("userId");
            out.add(card);
        }
        return out;
    }

    /** The same cards as {@link #cards}, as {"cardsList": [...]}. */
    static JsonElement refreshCardList(Call c) throws ApiError {
        JsonObject o = new JsonObject();
        o.add("cardsList", cards(c));
        return o;
    }

    /** Counts the signed-in user's rating resets; the prompt is not asked again in this user's config. */
    static JsonElement resetRatingInfo(Call c) throws ApiError {
        JsonObject user = c.state.findUser(c.requireUser());
        user.addProperty("ratingResetCount", user.get("ratingResetCount").getAsInt() + 1);
        user.getAsJsonObject("config").addProperty("shwRatingPrmpt", "N");
        return new com.google.gson.JsonPrimitive("reset");
    }

    /** data/currencies.json: currency code -> currency detail (ServerResponse<HashMap<String, CurrencyDetail>>). */
    static JsonElement currencyCodeDetails(Call c) {
        return c.state.seed("currencies");
    }

    /** data/app_update.json: the UpgradeNotificationResponse (versionNo, appRunningStateCode, ...). */
    static JsonElement appUpdateList(Call c) {
        return c.state.seed("app_update");
    }

    /** data/dashboard_option.json: one number (ServerResponse<Integer>). */
    static JsonElement dashboardOption(Call c) {
        return c.state.seed("dashboard_option");
    }

    /** data/country_dial_codes.json: the CountryCodesDialUpResponse ({countryCurrencyDialCodesList: [...]}). */
    static JsonElement countryCodesWithDialUp(Call c) {
        return c.state.seed("country_dial_codes");
    }
}
