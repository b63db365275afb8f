// Stand-in for the bank's server (see StubServer): interfundstransfer endpoints. A user's
// registration for inter-funds transfers (com.i2c.mcpcc.ift.service.RegistrationApi) and the
// transfers to the user's beneficiaries (BeneficiaryService, IftService, IftCardService): verifyIft
// checks and prices a transfer and keeps it for the card; submit makes the card's checked transfer:
// it debits the card and, when the beneficiary's account is a card here, credits that card; a
// beneficiary whose details lack a field of its country's is refused (A3) until the user edits them
// (IftAccountDetailService gives the fields with their values, BeneficiaryService saves them); a
// beneficiary is added in one of the countries taken (BeneficiaryService.getBnfCountries), with the
// country's currency and purposes of payment.
//
// Seeds: data/interfundstransfer.json (the registration fee and the registered users, the
// transfer fee, the transfer settings and their changes by card, the exchange rates "from:to"
// (units of "to" for one "from"), the transfers made, the checked transfers by "user:card", the
// fields a beneficiary's details need by country serial number, the countries taken by serial
// number with their name, currency and purposes of payment),
// data/interfundstransfer_beneficiaries.json (user id -> beneficiaries; a "cardReferenceNo" names
// the card here that receives the money; "details" holds a value per field id).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class InterFundsTransferEndpoints {
    public static final String CHECK_USER_REGISTRATION = "api/checkUserRegistration";
    public static final String USER_REGISTRATION = "api/userRegistration";
    public static final String FETCH_BENEFICIARIES = "api/fetchBeneficiaries";
    public static final String IFT_TRANSFER_DATA = "api/getIftTransferData";
    public static final String VERIFY_IFT = "api/verifyIft";
    public static final String SUBMIT = "api/submit";
    public static final String ACCOUNT_DETAIL = "api/getIftAccountDetail";
    public static final String UPDATE_BENEFICIARY = "api/updateBeneficiary";
    public static final String BNF_COUNTRIES = "api/getBnfCountries";

    /** the card is not one of the signed-in user's */
    public static final String CARD_NOT_FOUND = "41";
    /** the beneficiary is not one of the signed-in user's */
    public static final String BENEFICIARY_NOT_FOUND = "42";
    /** the amount is not a positive number */
    public static final String INVALID_AMOUNT = "50";
    /** the amount and the fee are more than the card's available balance */
    public static final String INSUFFICIENT_FUNDS = "51";
    /** the amount is more than the card's transfer limit */
    public static final String LIMIT_EXCEEDED = "54";
    /** the transfer currency is neither the card's nor the beneficiary's, or the card allows no exchange */
    public static final String CURRENCY_NOT_ALLOWED = "55";
    /** submit without a checked transfer of the card */
    public static final String NOTHING_TO_SUBMIT = "56";
    /** the user is registered already */
    public static final String ALREADY_REGISTERED = "57";
    /** the purpose is not one of the beneficiary's */
    public static final String INVALID_PURPOSE = "58";
    /** a field of the beneficiary's details that its country needs is empty */
    public static final String DETAILS_INCOMPLETE = "A3";
    /** beneficiaries in the country are not taken */
    public static final String COUNTRY_NOT_TAKEN = "59";

    private static final String REQ = "iftReqBean.";

    private InterFundsTransferEndpoints() {
    }

    static void register(StubServer s) {
        s.route(CHECK_USER_REGISTRATION, InterFundsTransferEndpoints::checkUserRegistration);
        s.route(USER_REGISTRATION, InterFundsTransferEndpoints::userRegistration);
        s.route(FETCH_BENEFICIARIES, InterFundsTransferEndpoints::fetchBeneficiaries);
        s.route(IFT_TRANSFER_DATA, InterFundsTransferEndpoints::transferData);
        s.route(VERIFY_IFT, InterFundsTransferEndpoints::verify);
        s.route(SUBMIT, InterFundsTransferEndpoints::submit);
        s.route(ACCOUNT_DETAIL, InterFundsTransferEndpoints::accountDetail);
        s.route(UPDATE_BENEFICIARY, InterFundsTransferEndpoints::updateBeneficiary);
        s.route(BNF_COUNTRIES, InterFundsTransferEndpoints::countries);
    }

    private static JsonObject settings(Call c) {
        return c.state.seed("interfundstransfer").getAsJsonObject();
    }

    private static boolean registered(Call c, String user) {
        for (JsonElement e : settings(c).getAsJsonArray("registeredUsers")) {
            if (user.equalsIgnoreCase(e.getAsString())) return true;
        }
        return false;
    }

    /** Whether the user is registered, and the registration fee. */
    static JsonElement checkUserRegistration(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject o = new JsonObject();
        o.addProperty("userRegistered", registered(c, user));
        o.addProperty("userRegFee", Json.str(settings(c), "registrationFee"));
        return o;
    }

    /** Registers the user (ALREADY_REGISTERED when registered). */
    static JsonElement userRegistration(Call c) throws ApiError {
        String user = c.requireUser();
        if (registered(c, user)) throw new ApiError(ALREADY_REGISTERED, "You are registered for inter-funds transfers already.");
        settings(c).getAsJsonArray("registeredUsers").add(user);
        return checkUserRegistration(c);
    }

    /** The user's beneficiaries (without the card that receives the money). */
    static JsonElement fetchBeneficiaries(Call c) throws ApiError {
        String user = c.requireUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : beneficiaries(c, user)) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.remove("cardReferenceNo");
            b.remove("details");
            out.add(b);
        }
        JsonObject o = new JsonObject();
        o.add("recepiantsList", out);
        return o;
    }

    private static JsonArray beneficiaries(Call c, String user) {
        JsonObject all = c.state.seed("interfundstransfer_beneficiaries").getAsJsonObject();
        if (!all.has(user)) all.add(user, new JsonArray());
        return all.getAsJsonArray(user);
    }

    /** The countries taken: {countryList: [{key: ccSrNo, value: name}]}. */
    static JsonElement countries(Call c) throws ApiError {
        c.requireUser();
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> e : settings(c).getAsJsonObject("countries").entrySet()) {
            JsonObject country = new JsonObject();
            country.addProperty("key", e.getKey());
            country.add("value", e.getValue().getAsJsonObject().get("desc"));
            list.add(country);
        }
        JsonObject o = new JsonObject();
        o.add("countryList", list);
        return o;
    }

    /**
     * The request's beneficiary (iftReqBean.recepiantSrNo), else a new one, not yet the user's, of the country
     * iftReqBean.ccSrNo (COUNTRY_NOT_TAKEN for another) with its name, currency and purposes of payment.
     */
    private static JsonObject requestBeneficiary(Call c, String user) throws ApiError {
        String recipient = Json.str(c.params, REQ + "recepiantSrNo");
        if (recipient != null) return beneficiary(c, user, recipient);
        String ccSrNo = c.require("country", REQ + "ccSrNo");
        JsonElement country = settings(c).getAsJsonObject("countries").get(ccSrNo);
        if (country == null) throw new ApiError(COUNTRY_NOT_TAKEN, "Beneficiaries in this country are not taken.");
        JsonObject bnf = country.getAsJsonObject().deepCopy();
        bnf.addProperty("ccSrNo", ccSrNo);
        JsonElement currency = c.state.seed("currencies").getAsJsonObject().get(Json.str(bnf, "currencyCode"));
        if (currency != null) bnf.add("currencySymbol", currency.getAsJsonObject().get("currencySymbol"));
        return bnf;
    }

    /** The user's beneficiary of that serial number, or BENEFICIARY_NOT_FOUND. */
    private static JsonObject beneficiary(Call c, String user, String recipient) throws ApiError {
        for (JsonElement e : beneficiaries(c, user)) {
            if (recipient.equals(Json.str(e.getAsJsonObject(), "recipientSrNo"))) return e.getAsJsonObject();
        }
        throw new ApiError(BENEFICIARY_NOT_FOUND, "This beneficiary was not found.");
    }

    /** The fields ({procFieldId, fieldName}) the beneficiary's country needs. */
    private static JsonArray fields(Call c, JsonObject bnf) {
        JsonElement list = settings(c).getAsJsonObject("beneficiaryFields").get(Json.str(bnf, "ccSrNo"));
        return list != null ? list.getAsJsonArray() : new JsonArray();
    }

    /** The first of the country's fields that the details leave empty, or null. */
    private static String missing(Call c, JsonObject bnf, JsonObject details) {
        for (JsonElement f : fields(c, bnf)) {
            String value = details == null ? null : Json.str(details, Json.str(f.getAsJsonObject(), "procFieldId"));
            if (value == null || value.isBlank()) return Json.str(f.getAsJsonObject(), "fieldName");
        }
        return null;
    }

    /**
     * The beneficiary's fields to edit ({iftReqBean.recepiantSrNo}), or a new one's of the country
     * iftReqBean.ccSrNo: {recepiantProcList: [{procFieldId, fieldName, fieldValue}]}.
     */
    static JsonElement accountDetail(Call c) throws ApiError {
        JsonObject bnf = requestBeneficiary(c, c.requireUser());
        JsonArray list = new JsonArray();
        for (JsonElement e : fields(c, bnf)) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            JsonObject details = bnf.getAsJsonObject("details");
            f.addProperty("fieldValue", details == null ? null : Json.str(details, Json.str(f, "procFieldId")));
            list.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("recepiantProcList", list);
        return o;
    }

    /**
     * Saves the beneficiary's details (iftReqBean.recepiantSrNo and a value per field id of its
     * country, all needed), or adds a beneficiary of iftReqBean.ccSrNo with them: its account title
     * becomes the given and family names, its masked account number the last four of accountNo or
     * iban. Answers the beneficiary.
     */
    static JsonElement updateBeneficiary(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject bnf = requestBeneficiary(c, user);
        JsonObject details = new JsonObject();
        for (JsonElement f : fields(c, bnf)) {
            String id = Json.str(f.getAsJsonObject(), "procFieldId");
            String value = Json.str(c.params, id);
            if (value != null) details.addProperty(id, value.trim());
        }
        String missing = missing(c, bnf, details);
        if (missing != null) throw new ApiError(DETAILS_INCOMPLETE, "Please enter the beneficiary's " + missing.toLowerCase() + ".");
        bnf.add("details", details);
        if (!bnf.has("recipientSrNo")) {
            int last = 7000;
            for (JsonElement users : c.state.seed("interfundstransfer_beneficiaries").getAsJsonObject().asMap().values()) {
                for (JsonElement b : users.getAsJsonArray()) last = Math.max(last, Integer.parseInt(Json.str(b.getAsJsonObject(), "recipientSrNo")));
            }
            bnf.addProperty("recipientSrNo", String.valueOf(last + 1));
            beneficiaries(c, user).add(bnf);
        }
        if (details.has("givenName")) bnf.addProperty("accountTitle", Json.str(details, "givenName") + " " + Json.str(details, "familyName"));
        String account = Json.str(details, "accountNo", "iban");
        if (account != null && account.length() > 4) bnf.addProperty("maskedAccountNo", "****" + account.substring(account.length() - 4));
        JsonObject out = bnf.deepCopy();
        out.remove("cardReferenceNo");
        out.remove("details");
        return out;
    }

    /** The card's transfer settings: the default ones with the card's changes. */
    static JsonElement transferData(Call c) throws ApiError {
        return cardSettings(c, ownCard(c, c.requireUser()));
    }

    private static JsonObject cardSettings(Call c, JsonObject card) {
        JsonObject out = settings(c).getAsJsonObject("settings").deepCopy();
        JsonElement own = settings(c).getAsJsonObject("cardSettings").get(Json.str(card, "cardReferenceNo"));
        if (own != null) {
            for (java.util.Map.Entry<String, JsonElement> e : own.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    /**
     * Checks the transfer (beneficiary, purpose, comments when the card shows them, amount,
     * currency), prices it in the card's currency (the amount, converted when it is in the
     * beneficiary's currency, plus the fee) and keeps it for submit.
     */
    static JsonElement verify(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = ownCard(c, user);
        JsonObject settings = cardSettings(c, card);
        String recipient = c.require("beneficiary", REQ + "recepiantSrNo");
        JsonObject bnf = beneficiary(c, user, recipient);
        JsonArray purposes = bnf.getAsJsonArray("purposeOfPaymentList");
        String purpose = null;
        if (purposes != null && !purposes.isEmpty()) {
            purpose = c.require("purpose of payment", REQ + "purposeOfPayment");
            boolean known = false;
            for (JsonElement p : purposes) known |= purpose.equals(Json.str(p.getAsJsonObject(), "code"));
            if (!known) throw new ApiError(INVALID_PURPOSE, "This purpose of payment is not available for the beneficiary.");
        }
        String comments = "N".equalsIgnoreCase(Json.str(settings, "showComments")) ? null : c.require("comments", REQ + "comments");
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.require("amount", REQ + "amount").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) throw new ApiError(INVALID_AMOUNT, "Please enter an amount greater than zero.");

        String cardCurrency = Json.str(card, "currencyCode");
        String bnfCurrency = Json.str(bnf, "currencyCode");
        String currency = c.require("transfer currency", REQ + "iftTransferCurrencyCode");
        boolean exchange = !"N".equalsIgnoreCase(Json.str(settings, "allowCurrencyExchange"));
        if (!currency.equals(cardCurrency) && !(exchange && currency.equals(bnfCurrency))) {
            throw new ApiError(CURRENCY_NOT_ALLOWED, "This card cannot send money in this currency.");
        }
        BigDecimal rate = rate(c, cardCurrency, bnfCurrency);
        BigDecimal principal;
        BigDecimal credited;
        BigDecimal shownRate;
        if (currency.equals(cardCurrency)) {
            principal = amount;
            credited = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
            shownRate = rate;
        } else {
            principal = amount.divide(rate, 2, RoundingMode.HALF_UP);
            credited = amount;
            shownRate = BigDecimal.ONE.divide(rate, 4, RoundingMode.HALF_UP);
        }
        BigDecimal limit = new BigDecimal(Json.str(settings, "maxTransferLimitFraudParam"));
        if (principal.compareTo(limit) > 0) {
            throw new ApiError(LIMIT_EXCEEDED, "The amount cannot be more than " + money(c, cardCurrency, limit) + ".");
        }
        BigDecimal fee = new BigDecimal(Json.str(settings(c), "transferFee"));
        BigDecimal total = principal.add(fee);
        if (total.compareTo(ServerState.balance(card)) > 0) {
            throw new ApiError(INSUFFICIENT_FUNDS, "The amount and the fee (" + money(c, cardCurrency, total)
                    + ") are more than the card's available balance.");
        }

        JsonObject pending = new JsonObject();
        pending.addProperty("recipientSrNo", recipient);
        pending.addProperty("purposeOfPayment", purpose);
        pending.addProperty("comments", comments);
        pending.addProperty("currencyCode", currency);
        pending.addProperty("amount", amount.toPlainString());
        pending.addProperty("debitAmount", principal.toPlainString());
        pending.addProperty("creditAmount", credited.toPlainString());
        pending.addProperty("fee", fee.toPlainString());
        pending.addProperty("totalDebitAmount", total.toPlainString());
        settings(c).getAsJsonObject("pending").add(user + ":" + Json.str(card, "cardReferenceNo"), pending);

        JsonObject o = new JsonObject();
        o.addProperty("transferAmount", money(c, currency, amount));
        o.addProperty("fee", money(c, cardCurrency, fee));
        o.addProperty("exchangeRate", shownRate.stripTrailingZeros().toPlainString());
        o.addProperty("totalDebitAmount", money(c, cardCurrency, total));
        return o;
    }

    /**
     * Makes the card's checked transfer: debits the card (INSUFFICIENT_FUNDS when its balance has
     * fallen below the total since), credits the beneficiary's card here, and records the transfer.
     */
    static JsonElement submit(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = ownCard(c, user);
        String key = user + ":" + Json.str(card, "cardReferenceNo");
        JsonElement p = settings(c).getAsJsonObject("pending").remove(key);
        if (p == null) throw new ApiError(NOTHING_TO_SUBMIT, "Please enter the transfer again.");
        JsonObject t = p.getAsJsonObject();
        JsonObject bnf = beneficiary(c, user, Json.str(t, "recipientSrNo"));
        if (missing(c, bnf, bnf.getAsJsonObject("details")) != null)
            throw new ApiError(DETAILS_INCOMPLETE, "The beneficiary's details are incomplete. Please update them and send the transfer again.");
        BigDecimal total = new BigDecimal(Json.str(t, "totalDebitAmount"));
        if (total.compareTo(ServerState.balance(card)) > 0) {
            throw new ApiError(INSUFFICIENT_FUNDS, "The amount and the fee are more than the card's available balance.");
        }
        card.addProperty("availableBalance", ServerState.balance(card).subtract(total).toPlainString());
        for (JsonElement e : beneficiaries(c, user)) {
            JsonObject b = e.getAsJsonObject();
            String toCard = Json.str(b, "cardReferenceNo");
            if (toCard == null || !Json.str(t, "recipientSrNo").equals(Json.str(b, "recipientSrNo"))) continue;
            for (JsonElement o : c.state.seedArray("cards")) {
                JsonObject other = o.getAsJsonObject();
                if (toCard.equals(Json.str(other, "cardReferenceNo"))) {
                    other.addProperty("availableBalance", ServerState.balance(other).add(new BigDecimal(Json.str(t, "creditAmount"))).toPlainString());
                }
            }
        }
        JsonArray transfers = settings(c).getAsJsonArray("transfers");
        LocalDateTime now = LocalDateTime.now();
        t.addProperty("iftTransId", "IFT" + (1001 + transfers.size()));
        t.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        t.addProperty("transDate", now.format(DateTimeFormatter.ISO_LOCAL_DATE));
        t.addProperty("transTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        transfers.add(t);

        JsonObject o = new JsonObject();
        for (String f : new String[]{"iftTransId", "transDate", "transTime"}) o.add(f, t.get(f));
        o.add("transId", t.get("iftTransId"));
        o.addProperty("paymentOnHold", "N");
        return o;
    }

    /** Units of "to" for one unit of "from": 1 for one currency, else data's rate (or its inverse). */
    private static BigDecimal rate(Call c, String from, String to) throws ApiError {
        if (from.equals(to)) return BigDecimal.ONE;
        JsonObject rates = settings(c).getAsJsonObject("exchangeRates");
        String r = Json.str(rates, from + ":" + to);
        if (r != null) return new BigDecimal(r);
        r = Json.str(rates, to + ":" + from);
        if (r != null) return BigDecimal.ONE.divide(new BigDecimal(r), 6, RoundingMode.HALF_UP);
        throw new ApiError(CURRENCY_NOT_ALLOWED, "Transfers to this beneficiary's currency are not available.");
    }

    /** The amount with the currency's symbol (data/currencies.json), e.g. "$12.50". */
    private static String money(Call c, String currencyCode, BigDecimal amount) {
        JsonElement cur = c.state.seed("currencies").getAsJsonObject().get(currencyCode);
        String symbol = cur != null ? Json.str(cur.getAsJsonObject(), "currencySymbol") : null;
        return (symbol != null ? symbol : currencyCode + " ") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The signed-in user's card of the request's cardReferenceNo, or CARD_NOT_FOUND. */
    private static JsonObject ownCard(Call c, String user) throws ApiError {
        String ref = c.require("card", "cardReferenceNo");
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        throw new ApiError(CARD_NOT_FOUND, "This card was not found.");
    }

}
