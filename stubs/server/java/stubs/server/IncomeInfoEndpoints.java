// Stand-in for the bank's server (see StubServer): incomeinfo endpoints. The calls are those of
// com.i2c.mcpcc.network.api.IncomeInfoApi. data/incomeinfo.json holds the lists the income fields
// pick from ("lists", by request name, with the answer's field for each in "responseFields";
// "fieldLists": field -> list) and each user's income information ("incomeInfo": user id -> field
// groups, the fields keeping list keys).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class IncomeInfoEndpoints {
    public static final String FETCH_MISC_LIST_OF_DATA = "api/fetchMiscListOfData";
    public static final String FETCH_INCOME_INFO = "api/fetchIncomeInfo";
    public static final String UPDATE_INCOME_INFO = "api/updateIncomeInfo";

    /** the user has no income information, or it has no group of that id */
    public static final String NO_INCOME_INFO = "P4";
    /** a list of the request is not one the server keeps */
    public static final String UNKNOWN_LIST = "P5";
    /** a value is not one of its field's list, or the annual income is not an amount */
    public static final String INVALID_VALUE = "P6";

    private static final String ANNUAL_INCOME = "mblAnnualIncome";

    private IncomeInfoEndpoints() {
    }

    static void register(StubServer s) {
        s.route(FETCH_MISC_LIST_OF_DATA, IncomeInfoEndpoints::fetchMiscListOfData);
        s.route(FETCH_INCOME_INFO, IncomeInfoEndpoints::fetchIncomeInfo);
        s.route(UPDATE_INCOME_INFO, IncomeInfoEndpoints::updateIncomeInfo);
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("incomeinfo").getAsJsonObject();
    }

    /** The list named in reqLists, in its field of MiscListOfDataResponse. */
    static JsonElement fetchMiscListOfData(Call c) throws ApiError {
        c.requireUser();
        String name = c.require("list", "reqLists").trim();
        String field = Json.str(seed(c).getAsJsonObject("responseFields"), name);
        if (field == null) throw new ApiError(UNKNOWN_LIST, "The list " + name + " is not available.");
        JsonObject out = new JsonObject();
        out.add(field, seed(c).getAsJsonObject("lists").get(name));
        return out;
    }

    /** The signed-in user's income groups (the card sent must be the user's). */
    private static JsonArray incomeInfo(Call c) throws ApiError {
        CardsEndpoints.requireCard(c);
        JsonElement groups = seed(c).getAsJsonObject("incomeInfo").get(c.requireUser());
        if (groups == null) throw new ApiError(NO_INCOME_INFO, "No income information was found for you.");
        return groups.getAsJsonArray();
    }

    /** The income information as {listProcFieldsBean}. */
    static JsonElement fetchIncomeInfo(Call c) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("listProcFieldsBean", incomeInfo(c).deepCopy());
        return out;
    }

    /**
     * Saves the fields of group requestBean.groupFieldId that the request carries: a field with a
     * list takes only one of its keys, the annual income an amount. Answers the saved groups.
     */
    static JsonElement updateIncomeInfo(Call c) throws ApiError {
        String groupId = c.require("group", "requestBean.groupFieldId");
        JsonObject group = null;
        for (JsonElement g : incomeInfo(c)) {
            if (groupId.equals(Json.str(g.getAsJsonObject(), "procGroupId"))) group = g.getAsJsonObject();
        }
        if (group == null) throw new ApiError(NO_INCOME_INFO, "No income information was found for you.");
        JsonObject fieldLists = seed(c).getAsJsonObject("fieldLists");
        JsonObject changes = new JsonObject();
        for (JsonElement f : group.getAsJsonArray("procOptFieldList")) {
            JsonObject field = f.getAsJsonObject();
            String id = Json.str(field, "procFieldId");
            String value = Json.str(c.params, id);
            if (value == null) continue;
            String listName = Json.str(fieldLists, id);
            if (listName != null && !inList(seed(c).getAsJsonObject("lists").getAsJsonArray(listName), value))
                throw new ApiError(INVALID_VALUE, "Please select a valid " + Json.str(field, "fieldName").toLowerCase() + ".");
            if (ANNUAL_INCOME.equals(id) && !value.trim().matches("\\d+(\\.\\d{1,2})?"))
                throw new ApiError(INVALID_VALUE, "Please enter your annual income as an amount, e.g. 52000.");
            changes.addProperty(id, value.trim());
        }
        for (JsonElement f : group.getAsJsonArray("procOptFieldList")) {
            JsonObject field = f.getAsJsonObject();
            String id = Json.str(field, "procFieldId");
            if (changes.has(id)) field.add("fieldValue", changes.get(id));
        }
        return fetchIncomeInfo(c);
    }

    private static boolean inList(JsonArray list, String key) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("key").getAsString().equalsIgnoreCase(key)) return true;
        }
        return false;
    }
}
