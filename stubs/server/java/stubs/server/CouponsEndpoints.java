// Stand-in for the bank's server (see StubServer): coupons endpoints. The calls are those of
// com.i2c.mcpcc.api.coupons.CouponsService. data/coupons.json holds the coupon statuses (the status
// filter's list, and each status's name) and each card's coupons (by card reference number; each
// expires "expiresInDays" days after today; I invited, A accepted, R declined).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class CouponsEndpoints {
    public static final String GET_COUPONS = "api/getCoupons";
    public static final String GET_COUPON_STATUS_LIST = "api/getCouponStatusList";
    public static final String UPDATE_COUPON_STATUS = "api/updateCouponStatus";

    /** the card has no coupon of that id and program */
    public static final String UNKNOWN_COUPON = "K1";
    /** the coupon was accepted or declined already */
    public static final String ALREADY_ANSWERED = "K2";
    /** the answer is neither A (accept) nor R (decline) */
    public static final String BAD_STATUS = "K3";

    private static final String INVITED = "I";
    /** the form of a coupon's expiry date, as the app reads it */
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("MMM dd,yyyy", Locale.US);

    private CouponsEndpoints() {
    }

    static void register(StubServer s) {
        s.route(GET_COUPONS, CouponsEndpoints::getCoupons);
        s.route(GET_COUPON_STATUS_LIST, CouponsEndpoints::getCouponStatusList);
        s.route(UPDATE_COUPON_STATUS, CouponsEndpoints::updateCouponStatus);
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("coupons").getAsJsonObject();
    }

    /** The coupons of the signed-in user's card of the request (none: an empty list). */
    private static JsonArray couponsOf(Call c) throws ApiError {
        String ref = Json.str(CardsEndpoints.requireCard(c), "cardReferenceNo");
        JsonObject all = seed(c).getAsJsonObject("coupons");
        if (!all.has(ref)) all.add(ref, new JsonArray());
        return all.getAsJsonArray(ref);
    }

    /** Page pageNo (from 1) of the card's coupons of that status (none: every status), and the page size. */
    static JsonElement getCoupons(Call c) throws ApiError {
        JsonArray coupons = couponsOf(c);
        String status = Json.str(c.params, "status");
        int pageSize = seed(c).get("pageSize").getAsInt();
        int page = Math.max(1, Integer.parseInt(c.require("page", "pageNo")));
        JsonArray matching = new JsonArray();
        for (JsonElement e : coupons) {
            if (status == null || status.isBlank() || status.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "couponStatus"))) {
                matching.add(e);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(matching.size(), page * pageSize); i++) {
            out.add(shown(c, matching.get(i).getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("coupons", out);
        answer.addProperty("pageSize", String.valueOf(pageSize));
        return answer;
    }

    /** A coupon as the app shows it: its expiry date, its status's name, and the actions of an invited one. */
    private static JsonObject shown(Call c, JsonObject coupon) {
        JsonObject out = coupon.deepCopy();
        out.remove("expiresInDays");
        out.addProperty("couponExpiryDate", LocalDate.now().plusDays(coupon.get("expiresInDays").getAsLong()).format(EXPIRY));
        out.addProperty("couponStatusDesc", Json.str(seed(c).getAsJsonObject("statusNames"), Json.str(coupon, "couponStatus")));
        out.addProperty("showActionButtons", INVITED.equals(Json.str(coupon, "couponStatus")));
        return out;
    }

    /** The statuses the coupon list filters by, as {couponStatusList}. */
    static JsonElement getCouponStatusList(Call c) throws ApiError {
        c.requireUser();
        JsonObject out = new JsonObject();
        out.add("couponStatusList", seed(c).get("statusList").deepCopy());
        return out;
    }

    /** Accepts (A) or declines (R) an invited coupon of the card; the day of the answer is kept. */
    static JsonElement updateCouponStatus(Call c) throws ApiError {
        JsonArray coupons = couponsOf(c);
        String id = c.require("coupon", "pwPrgCouponId");
        String status = c.require("answer", "status");
        JsonObject coupon = null;
        for (JsonElement e : coupons) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(Json.str(o, "pwPrgCouponId")) && Json.str(o, "pwPrgId").equals(Json.str(c.params, "pwPrgId"))) coupon = o;
        }
        if (coupon == null) throw new ApiError(UNKNOWN_COUPON, "The coupon was not found.");
        if (!"A".equals(status) && !"R".equals(status)) throw new ApiError(BAD_STATUS, "A coupon can only be accepted or declined.");
        if (!INVITED.equals(Json.str(coupon, "couponStatus")))
            throw new ApiError(ALREADY_ANSWERED, "This coupon was accepted or declined already.");
        coupon.addProperty("couponStatus", status);
        coupon.addProperty("accepDeclineDate", LocalDate.now().toString());
        JsonObject out = new JsonObject();
        out.addProperty("responseCode", Endpoints.SUCCESS);
        return out;
    }
}
