// Stand-in for the bank's server (see StubServer): additionalcardpayment endpoints. The calls are
// those of com.i2c.mcpcc.cardpayment.services.PaymentService and
// com.i2c.mcpcc.network.service.BulkPaymentService. A credit card's supplementary cards are its
// "supplementeryCardsList" in data/cards.json; data/additionalcardpayment.json holds the payment
// settings (amount options, whether the bulk payment has terms), the terms, and the users' bank
// accounts; each payment made is added to its "payments".
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class AdditionalCardPaymentEndpoints {
    public static final String MAKE_PAYMENT = "api/makePayment";
    public static final String GET_TERMS_CONDITIONS = "api/getTermsConditions";
    public static final String MAKE_BULK_PAYMENT = "api/makeBulkPayment";

    /** a payment names no supplementary card of the primary card */
    public static final String NOT_SUPPLEMENTARY = "83";
    /** a payment is from an account that is not one of the user's bank accounts */
    public static final String UNKNOWN_BANK_ACCOUNT = "84";
    /** a payment's amount is not above zero or more than the card owes */
    public static final String BAD_AMOUNT = "85";
    /** a payment's date is not a date, or lies in the past */
    public static final String BAD_PAYMENT_DATE = "86";

    private static final String ENTRY = "bulkPaymentReqInfo.makePaymentRequestInfos[";
    private static final List<DateTimeFormatter> DATES = List.of(
            DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US), DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US));

    private AdditionalCardPaymentEndpoints() {
    }

    static void register(StubServer s) {
        s.route(MAKE_PAYMENT, AdditionalCardPaymentEndpoints::makePayment);
        s.route(GET_TERMS_CONDITIONS, AdditionalCardPaymentEndpoints::getTermsConditions);
        s.route(MAKE_BULK_PAYMENT, AdditionalCardPaymentEndpoints::makeBulkPayment);
    }

    private static JsonObject seed(Call c) {
        return c.state.seed("additionalcardpayment").getAsJsonObject();
    }

    private static JsonArray bankAccounts(Call c, String userId) {
        JsonElement own = seed(c).getAsJsonObject("bankAccounts").get(userId);
        return own != null && own.isJsonArray() ? own.getAsJsonArray() : new JsonArray();
    }

    /** The signed-in user's card's payment options: the user's bank accounts, the amount options, the terms flag. */
    static JsonElement makePayment(Call c) throws ApiError {
        String userId = c.requireUser();
        CardsEndpoints.requireCard(c);
        JsonObject out = seed(c).getAsJsonObject("settings").deepCopy();
        out.add("achAccountsList", bankAccounts(c, userId).deepCopy());
        return out;
    }

    /** The terms of the bulk payment (location code "SC"). */
    static JsonElement getTermsConditions(Call c) throws ApiError {
        CardsEndpoints.requireCard(c);
        JsonObject terms = seed(c).getAsJsonObject("terms").deepCopy();
        terms.addProperty("tncLocCode", c.require("terms location", "tncLocCode"));
        return terms;
    }

    /**
     * Pays supplementary cards of the primary card cardReferenceNo from the user's bank accounts: each
     * entry i (bulkPaymentReqInfo.makePaymentRequestInfos[i].cardReferenceNo, achAccountNo, paymentType
     * C current balance / S statement balance / F variableAmount, bulkPaymentDate) is checked first;
     * then each card owes the amount less (outstanding and statement balance) and has that much more
     * credit available.
     */
    static JsonElement makeBulkPayment(Call c) throws ApiError {
        String userId = c.requireUser();
        JsonObject primary = CardsEndpoints.requireCard(c);
        JsonArray supplementary = primary.has("supplementeryCardsList") ? primary.getAsJsonArray("supplementeryCardsList") : new JsonArray();
        List<JsonObject> cards = new ArrayList<>();
        List<BigDecimal> amounts = new ArrayList<>();
        List<JsonObject> payments = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            String ref = Json.str(c.params, ENTRY + i + "].cardReferenceNo");
            if (ref == null) continue;
            JsonObject card = null;
            for (JsonElement e : supplementary) {
                if (ref.equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"))) card = e.getAsJsonObject();
            }
            if (card == null) throw new ApiError(NOT_SUPPLEMENTARY, "The card " + ref + " is not a supplementary card of this card.");
            String account = c.require("bank account", ENTRY + i + "].achAccountNo");
            boolean own = false;
            for (JsonElement e : bankAccounts(c, userId)) own |= account.equals(Json.str(e.getAsJsonObject(), "achSrNo"));
            if (!own) throw new ApiError(UNKNOWN_BANK_ACCOUNT, "The bank account was not found.");
            JsonObject statement = card.getAsJsonObject("creditCardStatementVo");
            BigDecimal owed = new BigDecimal(Json.str(statement, "outStandingLedgerBalance"));
            String type = c.require("payment amount", ENTRY + i + "].paymentType");
            BigDecimal amount;
            if ("C".equals(type)) amount = owed;
            else if ("S".equals(type)) amount = new BigDecimal(Json.str(statement, "statementBalance"));
            else amount = money(c.require("amount", ENTRY + i + "].variableAmount"));
            if (amount.signum() <= 0 || amount.compareTo(owed) > 0)
                throw new ApiError(BAD_AMOUNT, "The amount for the card " + Json.str(card, "maskedCardNo") + " must be above zero and at most its balance.");
            LocalDate date = paymentDate(c.require("payment date", ENTRY + i + "].bulkPaymentDate"));
            JsonObject payment = new JsonObject();
            payment.addProperty("cardReferenceNo", ref);
            payment.addProperty("achSrNo", account);
            payment.addProperty("amount", amount.toPlainString());
            payment.addProperty("paymentDate", date.toString());
            cards.add(card);
            amounts.add(amount);
            payments.add(payment);
        }
        if (cards.isEmpty()) throw new ApiError(Endpoints.MISSING_FIELD, "Please choose a card to pay.");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < cards.size(); i++) {
            JsonObject card = cards.get(i);
            JsonObject statement = card.getAsJsonObject("creditCardStatementVo");
            BigDecimal amount = amounts.get(i);
            BigDecimal owed = new BigDecimal(Json.str(statement, "outStandingLedgerBalance")).subtract(amount);
            BigDecimal due = new BigDecimal(Json.str(statement, "statementBalance")).subtract(amount).max(BigDecimal.ZERO);
            BigDecimal available = new BigDecimal(Json.str(statement, "availableCreditLimit")).add(amount);
            statement.addProperty("outStandingLedgerBalance", owed.setScale(2, RoundingMode.HALF_UP).toPlainString());
            statement.addProperty("statementBalance", due.setScale(2, RoundingMode.HALF_UP).toPlainString());
            statement.addProperty("availableCreditLimit", available.setScale(2, RoundingMode.HALF_UP).toPlainString());
            statement.addProperty("lastPaymentReceivedAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            statement.addProperty("lastPaymentReceiveDate", Json.str(payments.get(i), "paymentDate"));
            card.addProperty("availableBalance", available.setScale(2, RoundingMode.HALF_UP).toPlainString());
            seed(c).getAsJsonArray("payments").add(payments.get(i));
            total = total.add(amount);
        }
        JsonObject out = new JsonObject();
        out.addProperty("paymentsCount", cards.size());
        out.addProperty("totalAmount", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return out;
    }

    private static BigDecimal money(String amount) throws ApiError {
        try {
            return new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_AMOUNT, "The amount " + amount + " is not a number.");
        }
    }

    private static LocalDate paymentDate(String text) throws ApiError {
        for (DateTimeFormatter f : DATES) {
            try {
                LocalDate date = LocalDate.parse(text.trim(), f);
                if (date.isBefore(LocalDate.now())) throw new ApiError(BAD_PAYMENT_DATE, "The payment date may not lie in the past.");
                return date;
            } catch (DateTimeParseException ignored) {
                // the next form
            }
        }
        throw new ApiError(BAD_PAYMENT_DATE, "The payment date " + text + " is not a date.");
    }
}
