// Stand-in for the bank's server (see StubServer): cards endpoints. A card's protected data (full
// number, expiry, CVV), its promotion type and its benefits live in data/cards_details.json, keyed by
// card reference number; its transactions in data/cards_transactions.json (each dated "daysAgo" days
// before today). The calls are those of com.i2c.mcpcc.service.api.CardApiService and
// com.i2c.mcpcc.networking.api.BenefitService.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class CardsEndpoints {
    public static final String FETCH_CARD_DATA = "api/fetchCardData";
    public static final String GET_TRANSACTIONS = "api/getTransactions";
    public static final String GET_CASH_BACK_ATTRIBUTES = "api/getCashBackAttributes";
    public static final String FETCH_MINI_STATEMENT = "api/fetchMiniStatement";
    public static final String GET_RECIPIENT_DETAILS = "api/getRecipientDetails";
    public static final String ORDER_PLASTIC_CARD = "api/orderPlasticCard";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "61";
    /** a plastic card was asked for a card that has one (or has one ordered) */
    public static final String NOT_VIRTUAL = "62";
    /** a date is not in the MM/dd/yyyy form */
    public static final String BAD_DATE = "63";

    /** rows of one page of getTransactions */
    static final int PAGE_SIZE = 10;
    /** rows of a mini statement */
    static final int MINI_STATEMENT_SIZE = 5;

    private static final DateTimeFormatter REQUEST_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private CardsEndpoints() {
    }

    static void register(StubServer s) {
        s.route(FETCH_CARD_DATA, CardsEndpoints::fetchCardData);
        s.route(GET_TRANSACTIONS, CardsEndpoints::getTransactions);
        s.route(GET_CASH_BACK_ATTRIBUTES, CardsEndpoints::getCashBackAttributes);
        s.route(FETCH_MINI_STATEMENT, CardsEndpoints::fetchMiniStatement);
        s.route(GET_RECIPIENT_DETAILS, CardsEndpoints::getRecipientDetails);
        s.route(ORDER_PLASTIC_CARD, CardsEndpoints::orderPlasticCard);
    }

    /** The signed-in user's card named by the request's cardReferenceNo. */
    static JsonObject requireCard(Call c) throws ApiError {
        String userId = c.requireUser();
        String ref = c.require("card", "cardReferenceNo");
        JsonObject own = c.state.cardOf(userId, ref);
        if (own != null) return own;
        throw new ApiError(UNKNOWN_CARD, "The card was not found.");
    }

    private static JsonObject details(Call c, JsonObject card) {
        JsonElement d = c.state.seed("cards_details");
        JsonElement own = d.isJsonObject() ? d.getAsJsonObject().get(Json.str(card, "cardReferenceNo")) : null;
        return own != null && own.isJsonObject() ? own.getAsJsonObject() : new JsonObject();
    }

    private static String encrypt(String plain) {
        return plain == null ? null : Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** The card's number, expiry (yyyy-MM-dd) and CVV, encrypted as the app decrypts them. */
    static JsonElement fetchCardData(Call c) throws ApiError {
        JsonObject d = details(c, requireCard(c));
        JsonObject out = new JsonObject();
        out.addProperty("EncCardno", encrypt(Json.str(d, "cardNo")));
        out.addProperty("EncExpiryDate", encrypt(Json.str(d, "expiryDate")));
        out.addProperty("EncCvv", encrypt(Json.str(d, "cvv")));
        return out;
    }

    /** The card's transactions, newest first, each with its date (today less "daysAgo"). */
    private static List<JsonObject> transactions(Call c, JsonObject card) {
        List<JsonObject> rows = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : c.state.seedArray("cards_transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (!Json.str(card, "cardReferenceNo").equals(Json.str(t, "cardReferenceNo"))) continue;
            JsonObject row = t.deepCopy();
            row.addProperty("date", today.minusDays(t.get("daysAgo").getAsLong()).toString());
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject t) -> Json.str(t, "date")).reversed());
        return rows;
    }

    private static LocalDate requestDate(Call c, String label, String name) throws ApiError {
        try {
            return LocalDate.parse(c.require(label, name), REQUEST_DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError(BAD_DATE, "The " + label + " is not a valid date.");
        }
    }

    /** One page (from row startIndex) of the card's transactions between fromDate and toDate. */
    static JsonElement getTransactions(Call c) throws ApiError {
        JsonObject card = requireCard(c);
        LocalDate from = requestDate(c, "start date", "fromDate");
        LocalDate to = requestDate(c, "end date", "toDate");
        String start = Json.str(c.params, "startIndex");
        int first = start == null || start.isBlank() ? 0 : Integer.parseInt(start.trim());
        List<JsonObject> inRange = new ArrayList<>();
        for (JsonObject t : transactions(c, card)) {
            LocalDate date = LocalDate.parse(Json.str(t, "date"));
            if (!date.isBefore(from) && !date.isAfter(to)) inRange.add(t);
        }
        JsonArray out = new JsonArray();
        for (int i = first; i < inRange.size() && i < first + PAGE_SIZE; i++) {
            JsonObject t = inRange.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("amount", Json.str(t, "amount"));
            row.addProperty("messageTypeIdentifier", Json.str(t, "messageTypeIdentifier"));
            row.addProperty("transactionDate", Json.str(t, "date"));
            row.addProperty("description", Json.str(t, "description"));
            out.add(row);
        }
        return out;
    }

    /** The credit card's promotion type ("C" cashback, otherwise rewards). */
    static JsonElement getCashBackAttributes(Call c) throws ApiError {
        JsonObject out = new JsonObject();
        out.addProperty("promotionType", Json.str(details(c, requireCard(c)), "promotionType"));
        return out;
    }

    /** The card's latest transactions, in the mini statement's form. */
    static JsonElement fetchMiniStatement(Call c) throws ApiError {
        JsonObject card = requireCard(c);
        JsonArray out = new JsonArray();
        for (JsonObject t : transactions(c, card)) {
            if (out.size() == MINI_STATEMENT_SIZE) break;
            JsonObject row = new JsonObject();
            row.addProperty("AMT", Json.str(t, "amount"));
            row.addProperty("DESCRIPTION", Json.str(t, "description"));
            row.addProperty("LOCATION", Json.str(t, "merchant"));
            row.addProperty("TRANSDATE", Json.str(t, "date"));
            row.addProperty("MESSAGETYPEIDENTIFIER", Json.str(t, "messageTypeIdentifier"));
            row.addProperty("CURRENCY_CODE", Json.str(card, "currencyCode"));
            row.addProperty("CURRENCY_SYMBOL", Json.str(card, "currencySymbol"));
            out.add(row);
        }
        return out;
    }

    /** The benefits paid onto the card (an empty list when none). */
    static JsonElement getRecipientDetails(Call c) throws ApiError {
        JsonElement benefits = details(c, requireCard(c)).get("benefits");
        JsonObject out = new JsonObject();
        out.add("listBenefitRecipientDetail", benefits != null && benefits.isJsonArray() ? benefits.deepCopy() : new JsonArray());
        return out;
    }

    /** Orders the plastic of a virtual card: from now on the card is no longer virtual. */
    static JsonElement orderPlasticCard(Call c) throws ApiError {
        JsonObject card = requireCard(c);
        if (!"Y".equalsIgnoreCase(Json.str(card, "isVirtualCard")))
            throw new ApiError(NOT_VIRTUAL, "A plastic card has already been ordered for this card.");
        card.addProperty("isVirtualCard", "N");
        card.addProperty("plasticOrderedOn", LocalDate.now().toString());
        JsonObject out = new JsonObject();
        out.addProperty("plasticOrderedOn", Json.str(card, "plasticOrderedOn"));
        return out;
    }
}
