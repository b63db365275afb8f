// Stand-in for the bank's server (see StubServer): bank endpoints (card-to-bank and bank-to-card
// transfers, bank linking through Plaid, load funds). The users' bank accounts are in
// data/bank_accounts.json, the settings (purposes of payment, frequencies, fees, load limits, the
// ways to load a card by its program) in
// data/bank.json (the bank-to-card frequencies and durations in data/misc_data.json, which
// getMiscData serves), and the accounts of Plaid's sandbox bank by public token in data/bank_plaid.json.
// A transfer moves the card's balance (data/cards.json) when it is made now, and is listed in the
// transfer history (data/transferhistory.json): posted, or scheduled for its date; so is a load of
// funds, which adds the amount to the card at once.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class BankEndpoints {
    // com.i2c.mcpcc.cardtobank.service.CardToBankService
    public static final String FETCH_C2B_DATA = "api/fetchC2BData";
    public static final String CARD_TO_BANK_LIST = "api/getCardToBankList";
    public static final String FREQUENCY_LIST = "api/getFrequencyList";
    public static final String TRANSFER_FEE = "api/getTransferFee";
    public static final String MAKE_C2B_TRANSFER = "api/makeC2BTransfer";
    public static final String EDIT_C2B_TRANSFER = "api/editC2BTransfer";
    public static final String MAKE_B2C_TRANSFER = "api/makeB2CTransfer";
    // com.i2c.mcpcc.misc.service.MiscDataService
    public static final String VERIFIED_BANKS = "api/getVerifiedBanks";
    // com.i2c.mcpcc.network.services.BankService (signed in)
    public static final String LINK_TOKEN = "api/fetchLinkToken.action";
    public static final String LINK_ACCOUNTS = "api/fetchExternalAchAccountsList.action";
    // com.i2c.mcpcc.loadfunds.service.LoadFundsService (signed in)
    public static final String LOAD_FUNDS_DATA = "api/getLoadFundsData";
    public static final String TRANSFER_AMOUNT_LIMIT = "api/getTransferAmountLimit";
    public static final String LOAD_FUNDS_TERMS = "api/getLoadFundsTermsAndConditions";
    public static final String LOAD_FUNDS = "api/loadFunds";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "B1";
    /** the bank account is not one of the user's */
    public static final String UNKNOWN_BANK = "B2";
    /** the amount is not a number above zero */
    public static final String BAD_AMOUNT = "B3";
    /** the frequency, duration or purpose is not one offered */
    public static final String NOT_OFFERED = "B4";
    /** the transfer date is missing, not a date, or not after today */
    public static final String BAD_DATE = "B5";
    /** the card's balance does not cover the amount and the fee */
    public static final String LOW_BALANCE = "B6";
    /** no scheduled transfer of the user's has that id */
    public static final String UNKNOWN_TRANSFER = "B7";
    /** Plaid's public token is not one of an account */
    public static final String NOT_LINKED = "B8";
    /** a part of a recurring transfer (threshold, count, end date, maximum) is missing or wrong */
    public static final String BAD_SCHEDULE = "B9";
    /** the amount is outside what the card may be loaded with now */
    public static final String OUT_OF_LIMITS = "B10";
    /** the credit card's number, expiry date (MMYY) or security code is not valid */
    public static final String BAD_CREDIT_CARD = "B11";

    static final String ACCOUNTS = "bank_accounts";
    static final String SETTINGS = "bank";
    static final String PLAID = "bank_plaid";
    static final String HISTORY = "transferhistory";
    private static final String BEAN = "recurringTrnsfrReqBean.";
    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private BankEndpoints() {
    }

    static void register(StubServer s) {
        s.route(FETCH_C2B_DATA, c -> {
            c.requireUser();
            return settings(c).get("c2b");
        });
        s.route(CARD_TO_BANK_LIST, BankEndpoints::banks);
        s.route(VERIFIED_BANKS, BankEndpoints::banks);
        s.route(FREQUENCY_LIST, BankEndpoints::frequencyList);
        s.route(TRANSFER_FEE, BankEndpoints::transferFee);
        s.route(MAKE_C2B_TRANSFER, c -> cardToBank(c, null));
        s.route(EDIT_C2B_TRANSFER, c -> cardToBank(c, c.require("transfer", "transferId")));
        s.route(MAKE_B2C_TRANSFER, BankEndpoints::bankToCard);
        s.route(LINK_TOKEN, c -> {
            c.requireUser();
            return linkToken(c);
        });
        s.route(LINK_ACCOUNTS, BankEndpoints::linkAccounts);
        s.route(CardPinEndpoints.MISC_DATA, BankEndpoints::miscData);
        s.route(LOAD_FUNDS_DATA, BankEndpoints::loadFundsData);
        s.route(TRANSFER_AMOUNT_LIMIT, c -> loadLimits(c, ownCard(c, "cardReferenceNo")));
        s.route(LOAD_FUNDS, BankEndpoints::loadFunds);
        s.route(LOAD_FUNDS_TERMS, c -> {
            ownCard(c, "cardReferenceNo");
            return settings(c).getAsJsonObject("loadFunds").get("terms");
        });
    }

    /** The signed-in user's verified bank accounts: [{accountSerialNo, accountNickName, maskedAccountNo}]. */
    static JsonElement banks(Call c) throws ApiError {
        String user = c.requireUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.seedArray(ACCOUNTS)) {
            if (!user.equals(Json.str(e.getAsJsonObject(), "userId"))) continue;
            JsonObject bank = e.getAsJsonObject().deepCopy();
            bank.remove("userId");
            out.add(bank);
        }
        return out;
    }

    /** {moduleCode, reqLists: "FrequenciesList"} -> {frequencyDataList: [{key, value}]} */
    static JsonElement frequencyList(Call c) throws ApiError {
        c.requireUser();
        JsonElement list = settings(c).getAsJsonObject("frequencies").get(c.require("module", "moduleCode"));
        if (!"FrequenciesList".equals(c.require("list", "reqLists")) || list == null)
            throw new ApiError(NOT_OFFERED, "The list is not available.");
        JsonObject o = new JsonObject();
        o.add("frequencyDataList", list.deepCopy());
        return o;
    }

    /**
     * getMiscData (CardPinEndpoints answers each list under its own name), and when a bank-to-card
     * transfer is edited its frequencies ("FrequenciesListEditB2C": the same ones) as frequenciesListB2C.
     */
    static JsonElement miscData(Call c) throws ApiError {
        JsonObject o = CardPinEndpoints.miscData(c).getAsJsonObject();
        if (c.require("lists", "reqLists").contains("FrequenciesListEditB2C")) o.add("frequenciesListB2C", lists(c).get("FrequenciesListB2C"));
        return o;
    }

    /** The fee of the module's transfer between the user's bank account and card: {serviceFee, achProcessDays, achBusinessDays}. */
    static JsonElement transferFee(Call c) throws ApiError {
        ownCard(c, "cardReferenceNo");
        ownBank(c, "bankAccountSerialNo");
        String date = Json.str(c.params, "transferDate");
        if (date != null && !date.isBlank()) date(date);
        JsonElement fee = settings(c).getAsJsonObject("fees").get(c.require("module", "taskId"));
        if (fee == null) throw new ApiError(NOT_OFFERED, "This transfer is not offered.");
        return fee;
    }

    /**
     * A card-to-bank transfer (frequencyType O: now, OD: on transferDate) of amount plus the fee
     * from the card to the bank account, with the purpose (popCode) the settings ask for. Made
     * now, it takes the card's balance; on a date, it is scheduled. With editedId the scheduled
     * transfer of that id is changed instead.
     */
    static JsonElement cardToBank(Call c, String editedId) throws ApiError {
        JsonObject card = ownCard(c, "cardReferenceNo");
        JsonObject bank = ownBank(c, "bankAccountSerialNo");
        BigDecimal amount = amount(c.require("amount", "amount"));
        JsonObject settings = settings(c);
        String frequency = offered(settings.getAsJsonObject("frequencies").getAsJsonArray("mblC2BTrnsf"),
                c.require("frequency", "frequencyType"), "frequency");
        JsonObject c2b = settings.getAsJsonObject("c2b");
        String purpose = Json.str(c.params, "popCode");
        if ("2".equals(Json.str(c2b, "paymentCodeOpts")) || purpose != null) {
            JsonArray purposes = new JsonArray();
            for (JsonElement p : c2b.getAsJsonArray("paymentOfPurposeList")) {
                JsonObject o = new JsonObject();
                o.addProperty("key", Json.str(p.getAsJsonObject(), "id"));
                purposes.add(o);
            }
            offered(purposes, c.require("purpose of payment", "popCode"), "purpose of payment");
        }
        BigDecimal fee = new BigDecimal(Json.str(settings.getAsJsonObject("fees").getAsJsonObject("m_WithdrawFunds"), "serviceFee"));
        JsonObject edited = editedId == null ? null : scheduled(c, editedId);
        JsonObject t = edited == null ? newTransfer(c, card, "C2B", "2") : edited.deepCopy();
        if ("OD".equals(frequency)) {
            schedule(t, futureDate(Json.str(c.params, "transferDate")));
        } else {
            BigDecimal balance = new BigDecimal(Json.str(card, "availableBalance"));
            if (balance.compareTo(amount.add(fee)) < 0)
                throw new ApiError(LOW_BALANCE, "Your balance does not cover the amount and the fee of " + Json.str(card, "currencySymbol") + fee.toPlainString() + ".");
            card.addProperty("availableBalance", balance.subtract(amount).subtract(fee).setScale(2, RoundingMode.HALF_UP).toPlainString());
            post(t);
        }
        t.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.addProperty("fee", fee.toPlainString());
        t.addProperty("frequencyType", frequency);
        t.addProperty("bankAccountSerialNo", Json.str(bank, "accountSerialNo"));
        t.addProperty("fromAccountNameForDisplay", Json.str(card, "cardHolderName"));
        t.addProperty("fromAccountNoForDisplay", Json.str(card, "maskedCardNo"));
        t.addProperty("toAccountNameForDisplay", Json.str(bank, "accountNickName"));
        t.addProperty("toAccountNoForDisplay", Json.str(bank, "maskedAccountNo"));
        copy(c, "comments", t, "comments");
        copy(c, "popCode", t, "popCode");
        return keep(c, edited, t);
    }

    /**
     * A bank-to-card transfer (recurringTrnsfrReqBean.*): O now (the card gets the amount), OD on
     * transferDate, W / M weekly or monthly from transferDate, DT whenever the card's balance falls
     * below thresholdAmount. A recurring one runs for its duration: C transferCount times, D until
     * endDate, A until maxAmount has been moved. With recurringTransId or transferId the scheduled
     * transfer of that id is changed instead.
     */
    static JsonElement bankToCard(Call c) throws ApiError {
        JsonObject card = ownCard(c, BEAN + "cardReferenceNo");
        JsonObject bank = ownBank(c, BEAN + "bankAccountSerialNo");
        BigDecimal amount = amount(c.require("amount", BEAN + "amount"));
        JsonObject settings = settings(c);
        String frequency = offered(lists(c).getAsJsonArray("FrequenciesListB2C"), c.require("frequency", BEAN + "frequencyType"), "frequency");
        String editedId = Json.str(c.params, BEAN + "recurringTransId", BEAN + "transferId");
        // a repeat from the history sends the id of the posted transfer it repeats: a new transfer
        JsonObject edited = editedId == null || posted(c, editedId) ? null : scheduled(c, editedId);
        JsonObject t = edited == null ? newTransfer(c, card, "B2C", "1") : edited.deepCopy();
        for (String part : new String[]{"thresholdAmount", "transferDuration", "transferCount", "endDate", "maxAmount"}) t.remove(part);
        if ("O".equals(frequency)) {
            BigDecimal balance = new BigDecimal(Json.str(card, "availableBalance"));
            card.addProperty("availableBalance", balance.add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
            post(t);
        } else {
            LocalDate start = "DT".equals(frequency) ? LocalDate.now().plusDays(1) : futureDate(Json.str(c.params, BEAN + "transferDate"));
            schedule(t, start);
            if (!"OD".equals(frequency)) recurring(c, t, frequency, start, amount, settings);
        }
        t.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.addProperty("fee", Json.str(settings.getAsJsonObject("fees").getAsJsonObject("m_LoadFunds"), "serviceFee"));
        t.addProperty("frequencyType", frequency);
        t.addProperty("bankAccountSerialNo", Json.str(bank, "accountSerialNo"));
        t.addProperty("fromReferenceId", Json.str(card, "cardReferenceNo"));
        t.addProperty("fromAccountNameForDisplay", Json.str(bank, "accountNickName"));
        t.addProperty("fromAccountNoForDisplay", Json.str(bank, "maskedAccountNo"));
        t.addProperty("toAccountNameForDisplay", Json.str(card, "cardHolderName"));
        t.addProperty("toAccountNoForDisplay", Json.str(card, "maskedCardNo"));
        copy(c, BEAN + "comments", t, "comments");
        return keep(c, edited, t);
    }

    /** The duration of a recurring bank-to-card transfer, kept with it; its last run's day for the history. */
    private static void recurring(Call c, JsonObject t, String frequency, LocalDate start, BigDecimal amount, JsonObject settings) throws ApiError {
        if ("DT".equals(frequency)) {
            BigDecimal threshold = number(Json.str(c.params, BEAN + "thresholdAmount"));
            if (threshold == null || threshold.signum() <= 0)
                throw new ApiError(BAD_SCHEDULE, "Please enter the balance below which the transfer is made.");
            t.addProperty("thresholdAmount", threshold.toPlainString());
        }
        String duration = offered(lists(c).getAsJsonArray("TransferDurationList"), c.require("duration", BEAN + "transferDuration"), "duration");
        LocalDate end;
        long step = "M".equals(frequency) ? 30 : 7;
        if ("C".equals(duration)) {
            BigDecimal count = number(Json.str(c.params, BEAN + "transferCount"));
            if (count == null || count.signum() <= 0 || count.stripTrailingZeros().scale() > 0)
                throw new ApiError(BAD_SCHEDULE, "Please enter how many transfers to make.");
            t.addProperty("transferCount", count.toPlainString());
            end = start.plusDays(step * (count.longValue() - 1));
        } else if ("D".equals(duration)) {
            end = date(c.require("end date", BEAN + "endDate"));
            if (!end.isAfter(start)) throw new ApiError(BAD_SCHEDULE, "The end date must be after the first transfer's date.");
            t.addProperty("endDate", end.toString());
        } else {
            BigDecimal max = number(Json.str(c.params, BEAN + "maxAmount"));
            if (max == null || max.compareTo(amount) < 0)
                throw new ApiError(BAD_SCHEDULE, "The total amount must be at least the amount of one transfer.");
            t.addProperty("maxAmount", max.toPlainString());
            end = start.plusDays(step * (max.divide(amount, 0, RoundingMode.DOWN).longValue() - 1));
        }
        t.addProperty("transferDuration", duration);
        if (!t.has("recurringTransId")) t.addProperty("recurringTransId", "R" + Json.str(t, "transferId"));
        t.addProperty("startDaysAgo", -ChronoUnit.DAYS.between(LocalDate.now(), start));
        t.addProperty("endDaysAhead", ChronoUnit.DAYS.between(LocalDate.now(), end));
    }

    /**
     * Links the accounts of Plaid's public token ({cardEnrllment.publicToken}) to the user as
     * verified bank accounts (an account linked before stays as it is) and answers them:
     * [{achSrNo, bankName, accountName, bankLast4No}].
     */
    static JsonElement linkAccounts(Call c) throws ApiError {
        String user = c.requireUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : plaidAccounts(c, "cardEnrllment.publicToken")) {
            JsonObject plaid = e.getAsJsonObject();
            String masked = "****" + Json.str(plaid, "mask");
            String nickname = Json.str(plaid, "bankName");
            JsonObject bank = null;
            for (JsonElement b : c.state.seedArray(ACCOUNTS)) {
                JsonObject o = b.getAsJsonObject();
                if (user.equals(Json.str(o, "userId")) && masked.equals(Json.str(o, "maskedAccountNo")) && nickname.equals(Json.str(o, "accountNickName"))) bank = o;
            }
            if (bank == null) {
                bank = new JsonObject();
                bank.addProperty("userId", user);
                bank.addProperty("accountSerialNo", "ACH" + (c.state.seedArray(ACCOUNTS).size() + 101));
                bank.addProperty("accountNickName", nickname);
                bank.addProperty("maskedAccountNo", masked);
                c.state.seedArray(ACCOUNTS).add(bank);
            }
            out.add(linkedAccount(Json.str(bank, "accountSerialNo"), plaid));
        }
        return out;
    }

    /** A Plaid link token for the app ({packageName}). */
    static JsonObject linkToken(Call c) throws ApiError {
        c.require("app", "packageName");
        JsonObject o = new JsonObject();
        o.addProperty("linkToken", "link-sandbox-" + UUID.randomUUID());
        return o;
    }

    /** The accounts of Plaid's public token ({name}); NOT_LINKED when it is not one of an account. */
    static JsonArray plaidAccounts(Call c, String name) throws ApiError {
        JsonElement linked = c.state.seed(PLAID).getAsJsonObject().get(c.require("public token", name));
        if (linked == null) throw new ApiError(NOT_LINKED, "Your bank account could not be linked. Please try again.");
        return linked.getAsJsonArray();
    }

    /** A linked account as the app lists it: {achSrNo, bankName, accountName, bankLast4No}. */
    static JsonObject linkedAccount(String achSrNo, JsonObject plaid) {
        JsonObject o = new JsonObject();
        o.addProperty("achSrNo", achSrNo);
        o.addProperty("bankName", Json.str(plaid, "bankName"));
        o.addProperty("accountName", Json.str(plaid, "accountName"));
        o.addProperty("bankLast4No", Json.str(plaid, "mask"));
        return o;
    }

    /** How the card may be loaded: {paymentTypesList (the ways its program offers), showLoadFundsTnC}. */
    static JsonElement loadFundsData(Call c) throws ApiError {
        JsonObject card = ownCard(c, "cardReferenceNo");
        JsonObject loadFunds = settings(c).getAsJsonObject("loadFunds");
        JsonObject o = new JsonObject();
        o.add("paymentTypesList", loadFunds.getAsJsonObject("paymentTypes").get(Json.str(card, "cardProgramId")));
        o.addProperty("showLoadFundsTnC", Json.str(loadFunds, "showLoadFundsTnC"));
        return o;
    }

    /**
     * The amounts the card may be loaded with now: from the program's minimum up to what its
     * maximum balance leaves above the card's balance ({availableMinLimit, availableMaxLimit}).
     */
    static JsonObject loadLimits(Call c, JsonObject card) throws ApiError {
        JsonObject limits = settings(c).getAsJsonObject("loadFunds").getAsJsonObject("limits").getAsJsonObject(Json.str(card, "cardProgramId"));
        if (limits == null) throw new ApiError(NOT_OFFERED, "This card cannot be loaded.");
        BigDecimal room = new BigDecimal(Json.str(limits, "maxCardBalance")).subtract(new BigDecimal(Json.str(card, "availableBalance")));
        JsonObject o = new JsonObject();
        o.addProperty("availableMinLimit", new BigDecimal(Json.str(limits, "minLoadAmount")));
        o.addProperty("availableMaxLimit", room.max(BigDecimal.ZERO));
        return o;
    }

    /**
     * Loads the amount onto the card (cardReferenceNo, amount) from a way its program offers
     * (paymentType): a credit card ("c") of creditCardNo, expiryDate (MMYY) and cvv, or the saved
     * source that the way's description names ("s", "q"). The amount must lie within the card's
     * load limits. The load is posted in the transfer history; answers {transferId, isApprovalPending}.
     */
    static JsonElement loadFunds(Call c) throws ApiError {
        JsonObject card = ownCard(c, "cardReferenceNo");
        String type = c.require("way to pay", "paymentType");
        JsonObject way = null;
        JsonElement ways = settings(c).getAsJsonObject("loadFunds").getAsJsonObject("paymentTypes").get(Json.str(card, "cardProgramId"));
        for (JsonElement e : ways == null ? new JsonArray() : ways.getAsJsonArray()) {
            if (type.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "id"))) way = e.getAsJsonObject();
        }
        if (way == null) throw new ApiError(NOT_OFFERED, "This card cannot be loaded this way.");
        BigDecimal amount = amount(c.require("amount", "amount"));
        JsonObject limits = loadLimits(c, card);
        BigDecimal min = limits.get("availableMinLimit").getAsBigDecimal();
        BigDecimal max = limits.get("availableMaxLimit").getAsBigDecimal();
        String symbol = Json.str(card, "currencySymbol");
        if (amount.compareTo(min) < 0 || amount.compareTo(max) > 0)
            throw new ApiError(OUT_OF_LIMITS, "You can load from " + symbol + min.setScale(2, RoundingMode.HALF_UP) + " to " + symbol + max.setScale(2, RoundingMode.HALF_UP) + ".");
        String sourceNo = null;
        if ("c".equalsIgnoreCase(type)) {
            String number = c.require("card number", "creditCardNo").replace(" ", "");
            String expiry = c.require("expiry date", "expiryDate");
            if (!luhn(number) || !expiry.matches("(0[1-9]|1[0-2])[0-9]{2}") || !c.require("security code", "cvv").matches("[0-9]{3,4}")
                    || YearMonth.of(2000 + Integer.parseInt(expiry.substring(2)), Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now()))
                throw new ApiError(BAD_CREDIT_CARD, "Please check the card number, expiry date and security code.");
            sourceNo = "****" + number.substring(number.length() - 4);
        }
        card.addProperty("availableBalance", ServerState.balance(card).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject t = newTransfer(c, card, "LF", "1");
        post(t);
        t.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        t.addProperty("fee", "0.00");
        t.addProperty("frequencyType", "O");
        t.addProperty("fromAccountNameForDisplay", Json.str(way, "description"));
        if (sourceNo != null) t.addProperty("fromAccountNoForDisplay", sourceNo);
        t.addProperty("toAccountNameForDisplay", Json.str(card, "cardHolderName"));
        t.addProperty("toAccountNoForDisplay", Json.str(card, "maskedCardNo"));
        return keep(c, null, t);
    }

    /** A card number of 13 to 19 digits whose Luhn check digit is right. */
    private static boolean luhn(String number) {
        if (!number.matches("[0-9]{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    // ---- helpers ----

    private static JsonObject settings(Call c) {
        return c.state.seed(SETTINGS).getAsJsonObject();
    }

    /** The lists the app asks with getMiscData (data/misc_data.json): the bank-to-card frequencies and durations. */
    private static JsonObject lists(Call c) {
        return c.state.seed("misc_data").getAsJsonObject();
    }

    private static JsonObject ownCard(Call c, String param) throws ApiError {
        String user = c.requireUser();
        String ref = c.require("card", param);
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        throw new ApiError(UNKNOWN_CARD, "The card is not one of yours.");
    }

    private static JsonObject ownBank(Call c, String param) throws ApiError {
        String user = c.requireUser();
        String serial = c.require("bank account", param);
        for (JsonElement e : c.state.seedArray(ACCOUNTS)) {
            JsonObject o = e.getAsJsonObject();
            if (user.equals(Json.str(o, "userId")) && serial.equals(Json.str(o, "accountSerialNo"))) return o;
        }
        throw new ApiError(UNKNOWN_BANK, "The bank account is not one of yours.");
    }

    /** The key, when the list ({key, value}) offers it. */
    private static String offered(JsonArray list, String key, String what) throws ApiError {
        for (JsonElement e : list) {
            if (key.trim().equals(Json.str(e.getAsJsonObject(), "key"))) return key.trim();
        }
        throw new ApiError(NOT_OFFERED, "The " + what + " is not one offered.");
    }

    private static BigDecimal number(String value) {
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal amount(String value) throws ApiError {
        BigDecimal amount = number(value);
        if (amount == null || amount.signum() <= 0) throw new ApiError(BAD_AMOUNT, "Please enter an amount greater than zero.");
        return amount;
    }

    private static LocalDate date(String value) throws ApiError {
        try {
            return LocalDate.parse(value.trim(), SERVER_DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError(BAD_DATE, "Please select a valid date.");
        }
    }

    /** A date (MM/dd/yyyy) after today. */
    private static LocalDate futureDate(String value) throws ApiError {
        if (value == null || value.isBlank()) throw new ApiError(BAD_DATE, "Please select the transfer date.");
        LocalDate day = date(value);
        if (!day.isAfter(LocalDate.now())) throw new ApiError(BAD_DATE, "The transfer date must be after today.");
        return day;
    }

    /** A new transfer of the card (listed in the history by keep); its id is prefix and number. */
    private static JsonObject newTransfer(Call c, JsonObject card, String prefix, String ownerAchType) {
        JsonObject t = new JsonObject();
        t.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        t.addProperty("transferId", prefix + (c.state.seedArray(HISTORY).size() + 1001));
        t.addProperty("ownerACHType", ownerAchType);
        t.addProperty("fromCurrency", Json.str(card, "currencyCode"));
        t.addProperty("toCurrency", Json.str(card, "currencyCode"));
        return t;
    }

    /** The checked transfer goes into the history (a new one) or takes the edited one's place; answers it. */
    private static JsonObject keep(Call c, JsonObject edited, JsonObject t) {
        JsonArray history = c.state.seedArray(HISTORY);
        if (edited == null) history.add(t);
        else history.set(history.asList().indexOf(edited), t);
        return answer(t);
    }

    /** The user's scheduled transfer of that transfer id or recurring id. */
    private static JsonObject scheduled(Call c, String id) throws ApiError {
        String user = c.requireUser();
        for (JsonElement e : c.state.seedArray(HISTORY)) {
            JsonObject t = e.getAsJsonObject();
            if ((id.equals(Json.str(t, "transferId")) || id.equals(Json.str(t, "recurringTransId")))
                    && t.has("scheduled") && t.get("scheduled").getAsBoolean()) {
                for (JsonElement card : c.state.cardsOf(user)) {
                    if (Json.str(card.getAsJsonObject(), "cardReferenceNo").equals(Json.str(t, "cardReferenceNo"))) return t;
                }
            }
        }
        throw new ApiError(UNKNOWN_TRANSFER, "The scheduled transfer cannot be found.");
    }

    private static boolean posted(Call c, String id) {
        for (JsonElement e : c.state.seedArray(HISTORY)) {
            JsonObject t = e.getAsJsonObject();
            if (id.equals(Json.str(t, "transferId")) && t.has("scheduled") && !t.get("scheduled").getAsBoolean()) return true;
        }
        return false;
    }

    private static void post(JsonObject t) {
        t.addProperty("scheduled", false);
        t.addProperty("daysAgo", 0);
        t.remove("daysAhead");
        t.addProperty("status", "P");
        t.addProperty("statusDesc", "Processed");
    }

    private static void schedule(JsonObject t, LocalDate day) {
        t.addProperty("scheduled", true);
        t.addProperty("daysAhead", ChronoUnit.DAYS.between(LocalDate.now(), day));
        t.remove("daysAgo");
        t.addProperty("status", "S");
        t.addProperty("statusDesc", "Scheduled");
    }

    private static void copy(Call c, String param, JsonObject t, String field) {
        String v = Json.str(c.params, param);
        if (v != null && !v.isBlank()) t.addProperty(field, v);
        else t.remove(field);
    }

    /** {transferId (the recurring id of a recurring one), isApprovalPending} */
    private static JsonObject answer(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("transferId", t.has("recurringTransId") ? Json.str(t, "recurringTransId") : Json.str(t, "transferId"));
        o.addProperty("isApprovalPending", "N");
        return o;
    }
}
