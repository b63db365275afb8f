// Stand-in for the bank's server (see StubServer): restrictions endpoints. A card's restrictions
// (alert channels and amount limits, com.i2c.mcpcc.service.cardrestrictions.CardRestrictionsService)
// live in data/restrictions_card.json, its merchant restrictions
// (com.i2c.mcpcc.api.services.MerchantRestrictionService) in data/restrictions_merchant.json, both
// keyed by card reference number; the selector data sets (ApiService.getSelectorData) in
// data/restrictions_selector_data.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class RestrictionsEndpoints {
    public static final String GET_CARD_RESTRICTIONS = "api/getCardRestrictions";
    public static final String UPDATE_CARD_RESTRICTIONS = "api/updateCardRestrictions";
    public static final String COPY_CARD_RESTRICTIONS = "api/copyCardRestrictions";
    public static final String GET_RESTRICTION_CONFIGS = "api/getRestrictionConfigs";
    public static final String GET_RESTRICTIONS = "api/getRestrictions";
    public static final String UPDATE_RESTRICTIONS = "api/updateRestrictions";
    public static final String COPY_RESTRICTIONS = "api/copyRestrictions";
    public static final String GET_SELECTOR_DATA = "api/getSelectorData";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "40";
    /** an amount limit is not a number or outside the card program's range */
    public static final String LIMIT_OUT_OF_RANGE = "41";
    /** a restriction the cardholder may not switch was switched */
    public static final String RESTRICTION_LOCKED = "42";
    /** no selector data set of that name */
    public static final String UNKNOWN_DATA_SET = "43";

    /** the fields of a restriction that a save may change; the rest is the bank's */
    private static final String[] CARD_EDITABLE = {"restrictionAllowed", "cardNotifyViaEmail", "cardNotifyViaSms",
            "cardNotifyViaPush", "cardNotifyViaIVR", "cardParamMinVal", "cardParamMaxVal", "alternatePhoneNo"};
    private static final String[] MERCHANT_EDITABLE = {"restrictionAllowed", "cardNotifyViaEmail", "cardNotifyViaSms",
            "cardNotifyViaPush", "cardNotifyViaIVR", "cardParamMaxVal"};
    private static final Pattern ROW_FIELD = Pattern.compile("restReqObj\\.restrictions\\[(\\d+)]\\.(\\w+)");
    private static final String RECEIPT_OPTION = "restReqObj.cardRecieptOpt";

    private RestrictionsEndpoints() {
    }

    static void register(StubServer s) {
        s.route(GET_CARD_RESTRICTIONS, RestrictionsEndpoints::getCardRestrictions);
        s.route(UPDATE_CARD_RESTRICTIONS, RestrictionsEndpoints::updateCardRestrictions);
        s.route(COPY_CARD_RESTRICTIONS, RestrictionsEndpoints::copyCardRestrictions);
        s.route(GET_RESTRICTION_CONFIGS, RestrictionsEndpoints::getRestrictionConfigs);
        s.route(GET_RESTRICTIONS, RestrictionsEndpoints::getRestrictions);
        s.route(UPDATE_RESTRICTIONS, RestrictionsEndpoints::updateRestrictions);
        s.route(COPY_RESTRICTIONS, RestrictionsEndpoints::copyRestrictions);
        s.route(GET_SELECTOR_DATA, RestrictionsEndpoints::getSelectorData);
    }

    // ---- card restrictions ----

    /** The card's restrictions and flags (CardRestrictionsResponse); none set up: an empty list. */
    static JsonElement getCardRestrictions(Call c) throws ApiError {
        return cardRestrictions(c, ownCard(c, "cardReferenceNo")).deepCopy();
    }

    /**
     * Saves the sent rows onto the card's restrictions (matched by id): the switch, the alert
     * channels and the amount limits, each limit checked against the card program's range; the
     * receipt option (1 cardholder, 2 primary cardholder, 3 both) sets the recipient toggles.
     * Nothing is stored when a row fails.
     */
    static JsonElement updateCardRestrictions(Call c) throws ApiError {
        JsonObject stored = cardRestrictions(c, ownCard(c, "cardReferenceNo"));
        JsonArray updated = applyRows(c, stored.getAsJsonArray("restrictionsList"), CARD_EDITABLE);
        for (JsonElement e : updated) checkLimits(e.getAsJsonObject());
        stored.add("restrictionsList", updated);
        String option = Json.str(c.params, RECEIPT_OPTION);
        if (option != null && !option.isEmpty()) {
            stored.addProperty("enableCardholderToggle", "1".equals(option) ? "Y" : "N");
            stored.addProperty("enablePrimaryCardholderToggle", "2".equals(option) ? "Y" : "N");
            stored.addProperty("enableBothToggle", "3".equals(option) ? "Y" : "N");
        }
        return JsonNull.INSTANCE;
    }

    /** Copies the restrictions of copyCardReferenceNo onto cardReferenceNo; answers the new ones. */
    static JsonElement copyCardRestrictions(Call c) throws ApiError {
        String to = ownCard(c, "cardReferenceNo");
        JsonObject from = cardRestrictions(c, ownCard(c, "copyCardReferenceNo"));
        JsonObject target = cardRestrictions(c, to);
        target.add("restrictionsList", from.getAsJsonArray("restrictionsList").deepCopy());
        return target.deepCopy();
    }

    private static JsonObject cardRestrictions(Call c, String cardRef) {
        JsonObject all = c.state.seed("restrictions_card").getAsJsonObject();
        if (!all.has(cardRef)) {
            JsonObject none = new JsonObject();
            none.add("restrictionsList", new JsonArray());
            all.add(cardRef, none);
        }
        return all.getAsJsonObject(cardRef);
    }

    /** An allowed row's limits must be numbers above zero within the card program's min and max. */
    private static void checkLimits(JsonObject row) throws ApiError {
        if (!"Y".equalsIgnoreCase(Json.str(row, "restrictionAllowed"))) return;
        String name = Json.str(row, "restrictionName");
        Double max = amount(row, "cardParamMaxVal", name);
        Double min = amount(row, "cardParamMinVal", name);
        Double progMax = amount(row, "cardProgParamMaxVal", name);
        Double progMin = amount(row, "cardProgParamMinVal", name);
        if (max != null && progMax != null && max > progMax)
            throw new ApiError(LIMIT_OUT_OF_RANGE, "The limit of " + name + " cannot be more than " + Json.str(row, "cardProgParamMaxVal") + ".");
        if (min != null && progMin != null && min < progMin)
            throw new ApiError(LIMIT_OUT_OF_RANGE, "The limit of " + name + " cannot be less than " + Json.str(row, "cardProgParamMinVal") + ".");
    }

    private static Double amount(JsonObject row, String field, String name) throws ApiError {
        String v = Json.str(row, field);
        if (v == null || v.isBlank()) return null;
        try {
            double d = Double.parseDouble(v);
            if (d > 0) return d;
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ApiError(LIMIT_OUT_OF_RANGE, "Please enter an amount greater than zero for " + name + ".");
    }

    // ---- merchant restrictions ----

    static JsonElement getRestrictionConfigs(Call c) throws ApiError {
        c.requireUser();
        return c.state.seed("restrictions_merchant").getAsJsonObject().get("configs").deepCopy();
    }

    /** The card's merchant restrictions (MerchantRestrictionModel); none set up: an empty list. */
    static JsonElement getRestrictions(Call c) throws ApiError {
        return merchantRestrictions(c, ownCard(c, "cardReferenceNo")).deepCopy();
    }

    /** Saves the sent rows onto the card's merchant restrictions (matched by id); the receipt option as above. */
    static JsonElement updateRestrictions(Call c) throws ApiError {
        JsonObject stored = merchantRestrictions(c, ownCard(c, "cardReferenceNo"));
        stored.add("restrictionsList", applyRows(c, stored.getAsJsonArray("restrictionsList"), MERCHANT_EDITABLE));
        String option = Json.str(c.params, RECEIPT_OPTION);
        if (option != null && !option.isEmpty()) {
            stored.addProperty("enabledCardholderToggle", "1".equals(option));
            stored.addProperty("enabledPrimaryCardholderToggle", "2".equals(option));
            stored.addProperty("enabledBothToggle", "3".equals(option));
        }
        return JsonNull.INSTANCE;
    }

    /** Copies the merchant restrictions of fromCardReferenceNo onto toCardReferenceNo; answers the new ones. */
    static JsonElement copyRestrictions(Call c) throws ApiError {
        JsonObject from = merchantRestrictions(c, ownCard(c, "fromCardReferenceNo"));
        JsonObject target = merchantRestrictions(c, ownCard(c, "toCardReferenceNo"));
        target.add("restrictionsList", from.getAsJsonArray("restrictionsList").deepCopy());
        return target.deepCopy();
    }

    private static JsonObject merchantRestrictions(Call c, String cardRef) {
        JsonObject all = c.state.seed("restrictions_merchant").getAsJsonObject().getAsJsonObject("cards");
        if (!all.has(cardRef)) {
            JsonObject none = new JsonObject();
            none.add("restrictionsList", new JsonArray());
            all.add(cardRef, none);
        }
        return all.getAsJsonObject(cardRef);
    }

    // ---- shared ----

    /** A selector data set by name: a list of {key, value}. */
    static JsonElement getSelectorData(Call c) throws ApiError {
        String name = c.require("data set", "dataSource");
        JsonElement set = c.state.seed("restrictions_selector_data").getAsJsonObject().get(name);
        if (set == null) throw new ApiError(UNKNOWN_DATA_SET, "The list " + name + " is not available.");
        return set.deepCopy();
    }

    /** The card reference number in that parameter, when the card is the signed-in user's. */
    private static String ownCard(Call c, String param) throws ApiError {
        String user = c.requireUser();
        String ref = c.require("card", param);
        if (c.state.cardOf(user, ref) != null) return ref;
        throw new ApiError(UNKNOWN_CARD, "The card was not found.");
    }

    /**
     * A copy of the stored rows with the sent rows' editable fields (restReqObj.restrictions[i].field,
     * matched to a stored row by id) written in. A switch the bank locked (chRestricted "Y") may not change.
     */
    private static JsonArray applyRows(Call c, JsonArray stored, String[] editable) throws ApiError {
        Map<Integer, JsonObject> sent = new TreeMap<>();
        for (Map.Entry<String, JsonElement> p : c.params.entrySet()) {
            Matcher m = ROW_FIELD.matcher(p.getKey());
            if (m.matches()) sent.computeIfAbsent(Integer.parseInt(m.group(1)), i -> new JsonObject()).add(m.group(2), p.getValue());
        }
        JsonArray out = stored.deepCopy();
        for (JsonObject row : sent.values()) {
            JsonObject target = null;
            for (JsonElement e : out) {
                if (Json.str(e.getAsJsonObject(), "id") != null && Json.str(e.getAsJsonObject(), "id").equals(Json.str(row, "id"))) target = e.getAsJsonObject();
            }
            if (target == null) continue;
            if ("Y".equalsIgnoreCase(Json.str(target, "chRestricted")) && row.has("restrictionAllowed")
                    && !Json.str(row, "restrictionAllowed").equalsIgnoreCase(Json.str(target, "restrictionAllowed")))
                throw new ApiError(RESTRICTION_LOCKED, Json.str(target, "restrictionName") + " is set by the bank and cannot be changed.");
            for (String f : editable) {
                if (row.has(f)) target.add(f, row.get(f));
            }
        }
        return out;
    }
}
