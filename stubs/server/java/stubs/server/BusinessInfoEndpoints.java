// Stand-in for the bank's server (see StubServer): businessinformation endpoints. The calls are
// those of com.i2c.mcpcc.network.api.BusinessInfoService. data/businessinformation.json holds the
// lists the profile's fields pick from ("lists", by request name; "fieldLists": field -> list) and
// each user's business profile ("profiles": user id -> field groups, the fields keeping list keys).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class BusinessInfoEndpoints {
    public static final String FETCH_USER_PROFILE = "api/fetchUserProfile";
    public static final String FETCH_MISC_LISTS = "api/fetchMiscLists";
    public static final String UPDATE_BUSINESS_INFO = "api/updateBusinessInfo";

    /** the user has no business profile, or it has no group of that id */
    public static final String NO_PROFILE = "P1";
    /** a list of the request is not one the server keeps */
    public static final String UNKNOWN_LIST = "P2";
    /** a value is not one of its field's list, or the e-mail address is not one */
    public static final String INVALID_VALUE = "P3";

    /** the field of the business address that names the country */
    private static final String COUNTRY = "mblCountry";
    private static final String STATE = "mblState";
    private static final String EMAIL = "mblEmail";

    private BusinessInfoEndpoints() {
    }

    static void register(StubServer s) {
        s.route(FETCH_USER_PROFILE, BusinessInfoEndpoints::fetchUserProfile);
        s.route(FETCH_MISC_LISTS, BusinessInfoEndpoints::fetchMiscLists);
        s.route(UPDATE_BUSINESS_INFO, BusinessInfoEndpoints::updateBusinessInfo);
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("businessinformation").getAsJsonObject();
    }

    /** The signed-in user's profile groups (the card sent must be the user's). */
    private static JsonArray profile(Call c) throws ApiError {
        CardsEndpoints.requireCard(c);
        JsonElement groups = seed(c).getAsJsonObject("profiles").get(c.requireUser());
        if (groups == null) throw new ApiError(NO_PROFILE, "No business profile was found for you.");
        return groups.getAsJsonArray();
    }

    /** The profile as {listProcFieldsBean}; the country is given by its name, as the screens show it. */
    static JsonElement fetchUserProfile(Call c) throws ApiError {
        JsonArray groups = profile(c).deepCopy();
        for (JsonElement g : groups) {
            for (JsonElement f : g.getAsJsonObject().getAsJsonArray("procOptFieldList")) {
                JsonObject field = f.getAsJsonObject();
                if (COUNTRY.equals(Json.str(field, "procFieldId"))) {
                    JsonObject country = item(list(c, "CountryStateList"), Json.str(field, "fieldValue"));
                    if (country != null) field.add("fieldValue", country.get("value"));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("listProcFieldsBean", groups);
        return out;
    }

    /** The lists named in reqLists (comma separated), each in its field of SecureMiscListResponse. */
    static JsonElement fetchMiscLists(Call c) throws ApiError {
        c.requireUser();
        JsonObject names = seed(c).getAsJsonObject("responseFields");
        JsonObject out = new JsonObject();
        for (String name : c.require("lists", "reqLists").split(",")) {
            String field = Json.str(names, name.trim());
            if (field == null) throw new ApiError(UNKNOWN_LIST, "The list " + name.trim() + " is not available.");
            out.add(field, list(c, name.trim()));
        }
        return out;
    }

    /**
     * Saves the fields of group groupId that the request carries: a field with a list takes only
     * one of its keys, the e-mail an address, and the address keeps a state of its country (when
     * the country has states). Answers the whole profile.
     */
    static JsonElement updateBusinessInfo(Call c) throws ApiError {
        String groupId = c.require("group", "groupId");
        JsonObject group = null;
        for (JsonElement g : profile(c)) {
            if (groupId.equals(Json.str(g.getAsJsonObject(), "procGroupId"))) group = g.getAsJsonObject();
        }
        if (group == null) throw new ApiError(NO_PROFILE, "No business profile was found for you.");
        JsonObject fieldLists = seed(c).getAsJsonObject("fieldLists");
        JsonObject changes = new JsonObject();
        for (JsonElement f : group.getAsJsonArray("procOptFieldList")) {
            String id = Json.str(f.getAsJsonObject(), "procFieldId");
            String value = Json.str(c.params, id);
            if (value == null) continue;
            String listName = Json.str(fieldLists, id);
            if (listName != null && item(list(c, listName), value) == null)
                throw new ApiError(INVALID_VALUE, "Please select a valid " + Json.str(f.getAsJsonObject(), "fieldName").toLowerCase() + ".");
            if (EMAIL.equals(id) && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new ApiError(INVALID_VALUE, "Please enter a valid e-mail address.");
            changes.addProperty(id, value.trim());
        }
        if (changes.has(STATE) || changes.has(COUNTRY)) {
            String country = changes.has(COUNTRY) ? Json.str(changes, COUNTRY) : fieldValue(group, COUNTRY);
            String state = changes.has(STATE) ? Json.str(changes, STATE) : fieldValue(group, STATE);
            JsonObject countryItem = item(list(c, "CountryStateList"), country);
            JsonElement states = countryItem == null || !countryItem.has("extrasList") ? null
                    : countryItem.getAsJsonObject("extrasList").get("stateList");
            if (states != null && item(states.getAsJsonArray(), state) == null)
                throw new ApiError(INVALID_VALUE, "Please select a state of the country.");
        }
        for (JsonElement f : group.getAsJsonArray("procOptFieldList")) {
            JsonObject field = f.getAsJsonObject();
            String id = Json.str(field, "procFieldId");
            if (changes.has(id)) field.add("fieldValue", changes.get(id));
        }
        return fetchUserProfile(c);
    }

    private static JsonArray list(Call c, String name) {
        return seed(c).getAsJsonObject("lists").getAsJsonArray(name);
    }

    /** The item of the list whose key is that value (any case), or null. */
    private static JsonObject item(JsonArray list, String key) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("key").getAsString().equalsIgnoreCase(key)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String fieldValue(JsonObject group, String id) {
        for (JsonElement f : group.getAsJsonArray("procOptFieldList")) {
            if (id.equals(Json.str(f.getAsJsonObject(), "procFieldId"))) return Json.str(f.getAsJsonObject(), "fieldValue");
        }
        return null;
    }
}
