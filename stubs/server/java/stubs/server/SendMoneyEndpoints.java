// Stand-in for the bank's server (see StubServer): sendmoney endpoints. Sending money to a person
// named by mobile number, e-mail address or Facebook friend (com.i2c.mcpcc.services.sendmoney.SendMoneyApi)
// and the card's send-money history with the reclaim of an unclaimed transfer
// (com.i2c.mcpcc.transfer.service.CardTransactionService).
//
// Seeds: data/sendmoney.json (the recipient field's options, fees by service and card program,
// history page size), data/sendmoney_customers.json (the bank's customers without an app login
// here; the users of users.json are customers too), data/sendmoney_facebook_friends.json
// (Facebook user id -> friends), data/sendmoney_history.json (the transfers, newest first, each
// with the cardReferenceNo that sent it).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class SendMoneyEndpoints {
    public static final String SEND_RECEIVE_MONEY_OPTIONS = "api/sendReceiveMoneyOptions";
    public static final String SOCIAL_MEDIA_CONTACTS = "api/socialMediaContacts";
    public static final String SERVICE_FEE = "api/serviceFee";
    public static final String HUNT_CUSTOMER = "api/huntCustomer";
    public static final String SEND_MONEY = "api/sendMoney";
    public static final String SEND_MONEY_HISTORY = "api/getSendMoneyHistory";
    public static final String RECLAIM_TRANSFER = "api/reclaimTransfer";

    /** huntCustomer: no customer has that mobile number, e-mail address or Facebook id (the app goes on without one) */
    public static final String NO_RECORD = "NRF";
    /** the card is not one of the signed-in user's */
    public static final String CARD_NOT_FOUND = "41";
    /** the amount is not a positive number */
    public static final String INVALID_AMOUNT = "50";
    /** amount plus fee is more than the card's available balance */
    public static final String INSUFFICIENT_FUNDS = "51";
    /** the transfer was claimed or reclaimed already */
    public static final String NOT_RECLAIMABLE = "52";
    /** no transfer of the card has that trace number */
    public static final String TRANSFER_NOT_FOUND = "53";

    private static final String SRM = "sendReceiveMoney.";

    private SendMoneyEndpoints() {
    }

    static void register(StubServer s) {
        s.route(SEND_RECEIVE_MONEY_OPTIONS, SendMoneyEndpoints::options);
        s.route(SOCIAL_MEDIA_CONTACTS, SendMoneyEndpoints::socialMediaContacts);
        s.route(SERVICE_FEE, SendMoneyEndpoints::serviceFee);
        s.route(HUNT_CUSTOMER, SendMoneyEndpoints::huntCustomer);
        s.route(SEND_MONEY, SendMoneyEndpoints::sendMoney);
        s.route(SEND_MONEY_HISTORY, SendMoneyEndpoints::history);
        s.route(RECLAIM_TRANSFER, SendMoneyEndpoints::reclaim);
    }

    private static JsonObject settings(Call c) {
        return c.state.seed("sendmoney").getAsJsonObject();
    }

    /** The utility buttons of the recipient field. */
    static JsonElement options(Call c) throws ApiError {
        c.requireUser();
        JsonObject o = new JsonObject();
        o.add("sendReceiveMoneyOptionsList", settings(c).get("options"));
        return o;
    }

    /** The Facebook friends of the Facebook user the app signed in as (the token stands for Facebook's answer). */
    static JsonElement socialMediaContacts(Call c) throws ApiError {
        c.requireUser();
        c.require("Facebook sign-in", "socialMediaRequest.accessToken");
        String fbUser = c.require("Facebook user", "socialMediaRequest.socialMediaUserId");
        JsonElement friends = c.state.seed("sendmoney_facebook_friends").getAsJsonObject().get(fbUser);
        JsonObject o = new JsonObject();
        o.add("socialMedialContactsList", friends != null ? friends.deepCopy() : new JsonArray());
        return o;
    }

    /** The fee of a service (its task id) for a card program; "0.00" when it has none. */
    static JsonElement serviceFee(Call c) throws ApiError {
        c.requireUser();
        JsonObject o = new JsonObject();
        o.addProperty("serviceFee", fee(c, c.require("service", "serviceCode"), Json.str(c.params, "cardProgramId")).toPlainString());
        return o;
    }

    private static BigDecimal fee(Call c, String serviceCode, String cardProgramId) {
        JsonElement byProgram = settings(c).getAsJsonObject("fees").get(serviceCode);
        String fee = byProgram != null && cardProgramId != null ? Json.str(byProgram.getAsJsonObject(), cardProgramId) : null;
        return new BigDecimal(fee != null ? fee : "0").setScale(2, RoundingMode.HALF_UP);
    }

    /** The customers named by mobile number (its last 10 digits), e-mail address or Facebook id; NRF when none. */
    static JsonElement huntCustomer(Call c) throws ApiError {
        String user = c.requireUser();
        JsonArray found = findCustomers(c, user, Json.str(c.params, SRM + "sendMoneyOption"));
        if (found.isEmpty()) throw new ApiError(NO_RECORD, "No customer was found for this recipient.");
        JsonObject o = new JsonObject();
        o.add("customersList", found);
        return o;
    }

    /** The other users (with their first card) and the customers of sendmoney_customers.json that match the request. */
    private static JsonArray findCustomers(Call c, String user, String option) throws ApiError {
        String key;
        String wanted;
        if ("M".equalsIgnoreCase(option)) {
            key = "mobileNo";
            wanted = lastDigits(c.require("recipient's mobile number", SRM + "mobileNo"));
        } else if ("E".equalsIgnoreCase(option)) {
            key = "emailAddress";
            wanted = c.require("recipient's e-mail address", SRM + "emailAddress");
        } else if ("F".equalsIgnoreCase(option)) {
            key = "sclMdiaUserId";
            wanted = c.require("recipient's Facebook id", SRM + "sclMdiaUserId");
        } else {
            throw new ApiError(Endpoints.MISSING_FIELD, "Please enter the recipient's mobile number or e-mail address.");
        }
        JsonArray candidates = new JsonArray();
        for (JsonElement e : c.state.seedArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (user.equalsIgnoreCase(Json.str(u, "userId"))) continue;
            JsonObject customer = new JsonObject();
            for (String f : new String[]{"firstName", "lastName", "mobileNo"}) customer.add(f, u.get(f));
            customer.add("emailAddress", u.get("email"));
            JsonArray cards = c.state.cardsOf(Json.str(u, "userId"));
            if (!cards.isEmpty()) customer.add("cardReferenceNo", cards.get(0).getAsJsonObject().get("cardReferenceNo"));
            candidates.add(customer);
        }
        candidates.addAll(c.state.seedArray("sendmoney_customers").deepCopy());
        JsonArray out = new JsonArray();
        for (JsonElement e : candidates) {
            JsonObject customer = e.getAsJsonObject();
            String have = Json.str(customer, key);
            if (have == null) continue;
            boolean match = "mobileNo".equals(key) ? lastDigits(have).equals(wanted) : have.equalsIgnoreCase(wanted.trim());
            if (match) {
                customer.remove("sclMdiaUserId");
                out.add(customer);
            }
        }
        return out;
    }

    private static String lastDigits(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** The signed-in user's card of that reference number, or CARD_NOT_FOUND. */
    private static JsonObject ownCard(Call c, String user) throws ApiError {
        String ref = c.require("card", "cardReferenceNo");
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        throw new ApiError(CARD_NOT_FOUND, "This card was not found.");
    }


    /**
     * Debits amount plus the card program's fee from the card (INSUFFICIENT_FUNDS when the balance
     * does not cover both), credits the amount, converted as share funds does, to the recipient's
     * card when it is one of the bank's cards here, and adds the transfer to the card's history:
     * processed for a known recipient (toCardReferenceNo), else unclaimed and reclaimable.
     */
    static JsonElement sendMoney(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = ownCard(c, user);
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.require("amount", SRM + "amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) throw new ApiError(INVALID_AMOUNT, "Please enter an amount greater than zero.");
        String option = c.require("send money option", SRM + "sendMoneyOption");
        String transferTo;
        if ("M".equalsIgnoreCase(option)) transferTo = c.require("recipient's mobile number", SRM + "mobileNo");
        else if ("E".equalsIgnoreCase(option)) transferTo = c.require("recipient's e-mail address", SRM + "emailAddress");
        else {
            c.require("recipient's Facebook id", SRM + "sclMdiaUserId");
            transferTo = (nz(Json.str(c.params, SRM + "recFirstName")) + " " + nz(Json.str(c.params, SRM + "recLastName"))).trim();
        }
        BigDecimal fee = fee(c, "m_SendMoney", Json.str(card, "cardProgramId"));
        BigDecimal debit = amount.add(fee);
        if (debit.compareTo(ServerState.balance(card)) > 0) {
            throw new ApiError(INSUFFICIENT_FUNDS, "The amount and the fee (" + debit.toPlainString()
                    + ") are more than the card's available balance.");
        }
        card.addProperty("availableBalance", ServerState.balance(card).subtract(debit).toPlainString());

        String toCard = Json.str(c.params, SRM + "toCardReferenceNo");
        JsonObject recipient = null;
        if (toCard != null) {
            for (JsonElement e : findCustomers(c, user, option)) {
                if (toCard.equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"))) recipient = e.getAsJsonObject();
            }
        }
        if (recipient != null) {
            for (JsonElement e : c.state.seedArray("cards")) {
                JsonObject other = e.getAsJsonObject();
                if (toCard.equals(Json.str(other, "cardReferenceNo"))) {
                    BigDecimal credit = amount.multiply(ShareFundsEndpoints.rate(c, Json.str(card, "currencyCode"), Json.str(other, "currencyCode")));
                    other.addProperty("availableBalance", ServerState.balance(other).add(credit.setScale(2, RoundingMode.HALF_UP)).toPlainString());
                }
            }
        }

        JsonArray history = c.state.seedArray("sendmoney_history");
        long trace = 1;
        for (JsonElement e : history) trace = Math.max(trace, e.getAsJsonObject().get("debitTraceAuditNo").getAsLong() + 1);
        JsonObject row = new JsonObject();
        row.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        row.addProperty("debitTraceAuditNo", trace);
        row.addProperty("paymentRefIdType", option.toUpperCase(Locale.ROOT));
        row.addProperty("transferType", "S");
        row.addProperty("recFirstName", recipient != null ? Json.str(recipient, "firstName") : Json.str(c.params, SRM + "recFirstName"));
        row.addProperty("recLastName", recipient != null ? Json.str(recipient, "lastName") : Json.str(c.params, SRM + "recLastName"));
        row.addProperty("transferTo", transferTo);
        row.addProperty("transferTypeDesc", "Money sent");
        row.addProperty("transferStatus", recipient != null ? "P" : "L");
        row.addProperty("transferStatusDesc", recipient != null ? "Processed" : "Unclaimed");
        row.addProperty("transferAmount", amount.toPlainString());
        row.addProperty("fee", fee.toPlainString());
        row.addProperty("transferDate", new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date()));
        row.addProperty("reclaimAvailable", recipient == null);
        history.asList().add(0, row);

        JsonObject o = new JsonObject();
        o.addProperty("debitTraceAuditNo", trace);
        return o;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** One page (pageNo from 1) of the card's transfers, newest first, and their count. */
    static JsonElement history(Call c) throws ApiError {
        String user = c.requireUser();
        String ref = Json.str(ownCard(c, user), "cardReferenceNo");
        int size = settings(c).get("historyPageSize").getAsInt();
        int page;
        try {
            page = Math.max(1, Integer.parseInt(nz(Json.str(c.params, "pageNo")).trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray rows = new JsonArray();
        int total = 0;
        for (JsonElement e : c.state.seedArray("sendmoney_history")) {
            if (!ref.equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"))) continue;
            if (total >= (page - 1) * size && total < page * size) rows.add(e.deepCopy());
            total++;
        }
        JsonObject o = new JsonObject();
        o.add("sendReceiveMoneyResObjList", rows);
        o.addProperty("transTotalCount", total);
        return o;
    }

    /** Takes back an unclaimed transfer: its amount returns to the card (the fee is not refunded). */
    static JsonElement reclaim(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = ownCard(c, user);
        String trace = c.require("transfer", "debitTraceAuditNo");
        for (JsonElement e : c.state.seedArray("sendmoney_history")) {
            JsonObject row = e.getAsJsonObject();
            if (!Json.str(card, "cardReferenceNo").equals(Json.str(row, "cardReferenceNo"))
                    || !trace.trim().equals(Json.str(row, "debitTraceAuditNo"))) continue;
            if (!row.get("reclaimAvailable").getAsBoolean()) {
                throw new ApiError(NOT_RECLAIMABLE, "This transfer can no longer be reclaimed.");
            }
            card.addProperty("availableBalance", ServerState.balance(card).add(row.get("transferAmount").getAsBigDecimal()).toPlainString());
            row.addProperty("transferStatus", "R");
            row.addProperty("transferStatusDesc", "Reclaimed");
            row.addProperty("reclaimAvailable", false);
            return new JsonObject();
        }
        throw new ApiError(TRANSFER_NOT_FOUND, "This transfer was not found.");
    }
}
