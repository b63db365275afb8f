// Stand-in for the bank's server (see StubServer): giftcard endpoints. The calls are those of
// com.i2c.mcpcc.services.giftcard.GiftCardApi. data/giftcard.json holds how a card is verified
// ("settings": the card field, the security fields or the captcha, and what the look-up shows: "1"
// the balance before sign-in, "2" the activity to a signed-in user) and the gift cards, each with
// its number, access code, balance and transactions (dated "daysAgo" days before today).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class GiftCardEndpoints {
    public static final String GET_GIFT_CARD_DETAILS = "api/getGiftCardDetails";
    public static final String GET_GIFT_CARD_BALANCE = "api/getGiftCardBalance";

    /** no gift card has that number (reference, member id) with that access code */
    public static final String WRONG_GIFT_CARD = "81";
    /** a date of the activity filter is not a yyyy-MM-dd date */
    public static final String BAD_FILTER_DATE = "82";

    /** rows of one page of a card's activity */
    static final int PAGE_SIZE = 10;

    private GiftCardEndpoints() {
    }

    static void register(StubServer s) {
        s.route(GET_GIFT_CARD_DETAILS, GiftCardEndpoints::getGiftCardDetails);
        s.route(GET_GIFT_CARD_BALANCE, GiftCardEndpoints::getGiftCardBalance);
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("giftcard").getAsJsonObject();
    }

    /**
     * Without a card: how the look-up asks for one (the settings; allowCardActivity is the signed-in
     * user's when a session is live). With a card (the request of getGiftCardBalance and pageNo and
     * filters): the card checked again, with that page of its activity.
     */
    static JsonElement getGiftCardDetails(Call c) throws ApiError {
        JsonObject settings = seed(c).getAsJsonObject("settings");
        if (cardNumber(c) == null) {
            JsonObject out = settings.deepCopy();
            out.remove("allowCardActivitySignedIn");
            if (c.state.sessionUser(c.sessionId) != null) out.add("allowCardActivity", settings.get("allowCardActivitySignedIn"));
            return out;
        }
        return details(c, findCard(c));
    }

    /** Checks the card and its security fields (or the captcha); answers its balance, card and first activity page. */
    static JsonElement getGiftCardBalance(Call c) throws ApiError {
        JsonObject settings = seed(c).getAsJsonObject("settings");
        if (!"Y".equalsIgnoreCase(Json.str(settings, "enableSecurityVerification"))) PublicEndpoints.checkCaptcha(c);
        return details(c, findCard(c));
    }

    /** The card number (or reference or member id, as settings.verFields asks for) sent, digits and letters only; null when none. */
    private static String cardNumber(Call c) {
        String v = Json.str(c.params, "appReqBean.cardNo", "appReqBean.cardReferenceNo", "appReqBean.memberId");
        return v == null || v.isBlank() ? null : v.replaceAll("[^0-9A-Za-z]", "");
    }

    /** The gift card of the number sent whose security fields (settings.procOpts) all match; else WRONG_GIFT_CARD. */
    private static JsonObject findCard(Call c) throws ApiError {
        String number = cardNumber(c);
        JsonObject settings = seed(c).getAsJsonObject("settings");
        boolean fields = "Y".equalsIgnoreCase(Json.str(settings, "enableSecurityVerification"));
        for (JsonElement e : seed(c).getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            if (number == null || !(number.equals(Json.str(card, "cardNo")) || number.equals(Json.str(card, "cardReferenceNo"))
                    || number.equals(Json.str(card, "memberId")))) continue;
            boolean match = true;
            if (fields) {
                for (JsonElement f : settings.getAsJsonArray("procOpts")) {
                    String id = Json.str(f.getAsJsonObject(), "procFieldId");
                    String sent = Json.str(c.params, id);
                    match &= sent != null && sent.trim().equals(Json.str(card, id));
                }
            }
            if (match) return card;
        }
        throw new ApiError(WRONG_GIFT_CARD, "The card number or access code is not correct.");
    }

    /** The card's balance and card data, its activity count and page pageNo, newest first, within the filters. */
    private static JsonObject details(Call c, JsonObject card) throws ApiError {
        List<JsonObject> rows = activity(c, card);
        String page = Json.str(c.params, "pageNo");
        int first = (page == null || page.isBlank() ? 0 : Integer.parseInt(page.trim())) * PAGE_SIZE;
        JsonArray shown = new JsonArray();
        for (int i = first; i < rows.size() && i < first + PAGE_SIZE; i++) shown.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("availableBalance", Json.str(card, "availableBalance"));
        out.add("cardInfo", card.getAsJsonObject("cardInfo").deepCopy());
        out.add("transactionHistory", shown);
        out.addProperty("totalTransactionsCount", rows.size());
        return out;
    }

    /**
     * The card's transactions, newest first, as TransactionHistory rows: within dateFrom..dateTo
     * (yyyy-MM-dd) when both are sent, else within transactionDurationCriteria (LAST_THIRTY_DAYS,
     * LAST_SIX_MONTHS, by default six months); of historyStatementType P (posted) or A (pending),
     * B both; of debitCreditTrans D or C, else both.
     */
    private static List<JsonObject> activity(Call c, JsonObject card) throws ApiError {
        LocalDate today = LocalDate.now();
        LocalDate from;
        LocalDate to = today;
        String dateFrom = Json.str(c.params, "dateFrom");
        String dateTo = Json.str(c.params, "dateTo");
        if (dateFrom != null && !dateFrom.isBlank() && dateTo != null && !dateTo.isBlank()) {
            try {
                from = LocalDate.parse(dateFrom.trim());
                to = LocalDate.parse(dateTo.trim());
            } catch (DateTimeParseException e) {
                throw new ApiError(BAD_FILTER_DATE, "The dates of the filter are not valid.");
            }
        } else {
            from = "LAST_THIRTY_DAYS".equals(Json.str(c.params, "transactionDurationCriteria")) ? today.minusDays(30) : today.minusMonths(6);
        }
        String status = Json.str(c.params, "historyStatementType");
        String type = Json.str(c.params, "debitCreditTrans");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : card.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            LocalDate date = today.minusDays(t.get("daysAgo").getAsLong());
            if (date.isBefore(from) || date.isAfter(to)) continue;
            if (status != null && !"B".equals(status) && !status.equals(Json.str(t, "transStatus"))) continue;
            if (type != null && !"ALL".equals(type) && !type.equals(Json.str(t, "debitCredit"))) continue;
            JsonObject row = t.deepCopy();
            row.remove("daysAgo");
            row.remove("debitCredit");
            row.addProperty("transDate", date.toString());
            row.addProperty("currencyCode", Json.str(card.getAsJsonObject("cardInfo"), "currencyCode"));
            row.addProperty("currencySymbol", Json.str(card.getAsJsonObject("cardInfo"), "currencySymbol"));
            rows.add(row);
        }
        rows.sort((a, b) -> Json.str(b, "transDate").compareTo(Json.str(a, "transDate")));
        return rows;
    }
}
