// Stand-in for the bank's server (see StubServer): share funds endpoints
// (com.i2c.mcpcc.transfer.api.C2cTransferService: card to card and to a friends-and-family member;
// com.i2c.mcpcc.services.qrpayment.QrPaymentService: paying a merchant by its QR code).
// data/sharefunds.json holds the fee of each transfer type, the exchange rates (units of a currency
// to one US dollar) and the ISO letter codes; data/sharefunds_merchants.json the merchants by the
// text of their QR code. A quote (getTransferQuote) and a QR payment (getQrFee) are kept for the
// user until the transfer or payment that follows uses them; balances move in data/cards.json, and
// transfers show in data/transferhistory.json, QR payments in data/cards_transactions.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class ShareFundsEndpoints {
    public static final String CHECK_C2C_ALLOWED = "api/checkC2CAllowed";
    public static final String CONVERT_CURRENCY = "api/convertCurrency";
    public static final String TRANSFER_QUOTE = "api/getTransferQuote";
    public static final String TRANSFER_FUNDS = "api/transferFunds";
    public static final String UPDATE_TRANSFER = "api/updateTransfer";
    public static final String MERCHANT_DETAIL = "api/getMerchantDetail";
    public static final String QR_FEE = "api/getQrFee";
    public static final String MERCHANT_PAYMENT = "api/transferMerchantPayment";

    /** the card is neither one of the user's nor one of the user's friends and family */
    public static final String UNKNOWN_CARD = "70";
    /** funds may not move between the two cards, or the transfer type is not offered */
    public static final String NOT_ALLOWED = "71";
    public static final String INVALID_AMOUNT = "72";
    public static final String INSUFFICIENT_FUNDS = "73";
    /** the transfer is not the one the user's last quote was given for */
    public static final String NO_QUOTE = "74";
    public static final String UNKNOWN_CURRENCY = "75";
    /** the transfer to change is not (or no longer) scheduled */
    public static final String NOT_SCHEDULED = "76";
    public static final String UNKNOWN_MERCHANT = "77";
    /** no merchant was scanned, or no fee asked for, before the payment */
    public static final String NO_PAYMENT = "78";

    private static final String QUOTES = "sharefunds_quotes";
    private static final String QR_PAYMENTS = "sharefunds_qr_payments";

    private ShareFundsEndpoints() {
    }

    static void register(StubServer s) {
        s.route(CHECK_C2C_ALLOWED, ShareFundsEndpoints::checkC2CAllowed);
        s.route(CONVERT_CURRENCY, ShareFundsEndpoints::convertCurrency);
        s.route(TRANSFER_QUOTE, ShareFundsEndpoints::transferQuote);
        s.route(TRANSFER_FUNDS, c -> transfer(c, null));
        s.route(UPDATE_TRANSFER, c -> transfer(c, c.require("transfer", "transferId")));
        s.route(MERCHANT_DETAIL, ShareFundsEndpoints::merchantDetail);
        s.route(QR_FEE, ShareFundsEndpoints::qrFee);
        s.route(MERCHANT_PAYMENT, ShareFundsEndpoints::merchantPayment);
    }

    // ---- card to card ----

    /** Funds may move from one of the user's cards to another card of the user's or of a member. */
    static JsonElement checkC2CAllowed(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject from = ownCard(c, user, c.require("card", "fromCardReferenceNo"));
        String to = c.require("card to send to", "toCardReferenceNo");
        destination(c, user, to);
        if (to.equals(Json.str(from, "cardReferenceNo"))) throw new ApiError(NOT_ALLOWED, "A card cannot send funds to itself.");
        return new JsonPrimitive("Y");
    }

    /**
     * The rate from the currency the amount is entered in (selectedCurrency: a code, letter code or
     * symbol) to the other one: from the source card's currency to the destination's unless the
     * destination's currency is the one selected.
     */
    static JsonElement convertCurrency(Call c) throws ApiError {
        ownCard(c, c.requireUser(), c.require("card", "cardReferenceNo"));
        String from = currency(c, c.require("currency", "fromCurrencyCode"));
        String to = currency(c, c.require("card to send to", "toCurrencyCode"));
        boolean inDestination = !from.equals(to) && to.equals(selected(c));
        JsonObject out = new JsonObject();
        out.addProperty("EXCH_RATE", plain(inDestination ? rate(c, to, from) : rate(c, from, to)));
        return out;
    }

    /**
     * The quote of a transfer: FEE of the transfer type, EXCH_RATE, AMOUNT debited (without the fee)
     * and TRNF_AMOUNT credited; the amount is in the selected currency. Kept for the user as the
     * transfer that transferFunds / updateTransfer may make.
     */
    static JsonElement transferQuote(Call c) throws ApiError {
        String user = c.requireUser();
        String code = c.require("transfer type", "transactionCode");
        JsonObject card = ownCard(c, user, c.require("card", "cardReferenceNo"));
        BigDecimal fee = fee(c, code);
        BigDecimal amount = amount(c);
        String from = currency(c, Json.str(card, "currencyCode"));
        String to = currency(c, c.require("card to send to", "toCurrencyCode"));
        boolean inDestination = !from.equals(to) && to.equals(selected(c));
        BigDecimal rate = inDestination ? rate(c, to, from) : rate(c, from, to);
        BigDecimal debit = inDestination ? money(amount.multiply(rate)) : amount;
        BigDecimal credit = inDestination ? amount : money(amount.multiply(rate));
        checkBalance(card, debit.add(fee));

        JsonArray quotes = c.state.seedArray(QUOTES);
        quotes.asList().removeIf(q -> user.equals(Json.str(q.getAsJsonObject(), "userId")));
        JsonObject quote = new JsonObject();
        quote.addProperty("userId", user);
        quote.addProperty("transactionCode", code);
        quote.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        quote.addProperty("amount", debit.toPlainString());
        quote.addProperty("fee", fee.toPlainString());
        quote.addProperty("credit", credit.toPlainString());
        quote.addProperty("toCurrency", to);
        quotes.add(quote);

        JsonObject out = new JsonObject();
        out.addProperty("FEE", fee.toPlainString());
        out.addProperty("EXCH_RATE", plain(rate));
        out.addProperty("AMOUNT", debit.toPlainString());
        out.addProperty("TRNF_AMOUNT", credit.toPlainString());
        return out;
    }

    /**
     * Makes the quoted transfer (transferId null), or changes the user's scheduled transfer of that
     * id to it: frequency "OD" schedules it on odRepetition, any other makes it now (the amount and
     * fee leave the card, the credit reaches the destination when it is a card of this bank).
     */
    static JsonElement transfer(Call c, String transferId) throws ApiError {
        String user = c.requireUser();
        JsonObject scheduled = transferId == null ? null : scheduledTransfer(c, user, transferId);
        JsonObject card = ownCard(c, user, c.require("card", "fromCardReferenceNo"));
        String toRef = c.require("card to send to", "toCardReferenceNo");
        JsonObject to = destination(c, user, toRef);
        BigDecimal amount = amount(c);
        JsonObject quote = null;
        for (JsonElement e : c.state.seedArray(QUOTES)) {
            if (user.equals(Json.str(e.getAsJsonObject(), "userId"))) quote = e.getAsJsonObject();
        }
        if (quote == null || !Json.str(quote, "transactionCode").equals(Json.str(c.params, "transactionCode"))
                || !Json.str(quote, "cardReferenceNo").equals(Json.str(card, "cardReferenceNo"))
                || new BigDecimal(Json.str(quote, "amount")).compareTo(amount) != 0) {
            throw new ApiError(NO_QUOTE, "This transfer is not the one quoted. Please start the transfer again.");
        }
        if (toRef.equals(Json.str(card, "cardReferenceNo"))) throw new ApiError(NOT_ALLOWED, "A card cannot send funds to itself.");
        BigDecimal fee = new BigDecimal(Json.str(quote, "fee"));
        BigDecimal credit = new BigDecimal(Json.str(quote, "credit"));
        boolean later = "OD".equalsIgnoreCase(Json.str(c.params, "frequency"));
        LocalDate day = later ? day(c.require("transfer date", "odRepetition")) : LocalDate.now();
        if (!later) {
            checkBalance(card, amount.add(fee));
            card.addProperty("availableBalance", ServerState.balance(card).subtract(amount).subtract(fee).toPlainString());
            JsonObject toCard = bankCard(c, toRef);
            if (toCard != null) toCard.addProperty("availableBalance", ServerState.balance(toCard).add(credit).toPlainString());
        }
        c.state.seedArray(QUOTES).remove(quote);

        JsonObject row = scheduled != null ? scheduled : new JsonObject();
        if (scheduled == null) {
            row.addProperty("transferId", nextTransferId(c));
            c.state.seedArray("transferhistory").asList().add(0, row);
        }
        boolean own = isOwn(c, user, toRef);
        row.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        row.addProperty("scheduled", later);
        row.remove("daysAgo");
        row.remove("daysAhead");
        row.addProperty(later ? "daysAhead" : "daysAgo", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), day)));
        row.addProperty("ownerACHType", own ? "Y" : "N");
        row.addProperty("isExternalCard", own ? "N" : "Y");
        row.addProperty("status", later ? "S" : "P");
        row.addProperty("statusDesc", later ? "Scheduled" : "Processed");
        if (later) row.addProperty("freqDesc", "Once");
        else row.remove("freqDesc");
        row.addProperty("amount", amount.toPlainString());
        row.addProperty("fee", fee.toPlainString());
        row.addProperty("fromCurrency", Json.str(card, "currencyCode"));
        row.addProperty("toCurrency", Json.str(quote, "toCurrency"));
        row.addProperty("fromReferenceId", Json.str(card, "cardReferenceNo"));
        row.addProperty("fromAccountNameForDisplay", Json.str(card, "cardHolderName"));
        row.addProperty("fromAccountNoForDisplay", Json.str(card, "maskedCardNo"));
        row.addProperty("toReferenceId", toRef);
        row.addProperty("toAccountNameForDisplay", own ? Json.str(to, "cardHolderName") : Json.str(to, "buddyNick"));
        row.addProperty("toAccountNoForDisplay", Json.str(to, "maskedCardNo"));
        row.addProperty("comments", Json.str(c.params, "comments"));

        JsonObject out = new JsonObject();
        out.addProperty("transId", Json.str(row, "transferId"));
        return out;
    }

    // ---- QR payment ----

    /** The merchant of a scanned QR code (QrMerchantDetailModel); kept as the user's payment to make. */
    static JsonElement merchantDetail(Call c) throws ApiError {
        String user = c.requireUser();
        String code = c.require("QR code", "qrCode");
        JsonObject merchant = null;
        for (JsonElement e : c.state.seedArray("sharefunds_merchants")) {
            if (code.trim().equals(Json.str(e.getAsJsonObject(), "qrCode"))) merchant = e.getAsJsonObject();
        }
        if (merchant == null) throw new ApiError(UNKNOWN_MERCHANT, "This QR code is not a merchant's payment code.");
        JsonArray payments = c.state.seedArray(QR_PAYMENTS);
        payments.asList().removeIf(p -> user.equals(Json.str(p.getAsJsonObject(), "userId")));
        JsonObject payment = new JsonObject();
        payment.addProperty("userId", user);
        payment.addProperty("qrCode", Json.str(merchant, "qrCode"));
        payments.add(payment);

        JsonObject info = merchant.deepCopy();
        info.remove("qrCode");
        info.remove("fee");
        JsonObject out = new JsonObject();
        out.add("stakeholderInfo", info);
        return out;
    }

    /** The merchant's fee for paying amount and tip from the card; the payment is kept for transferMerchantPayment. */
    static JsonElement qrFee(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject payment = qrPayment(c, user);
        JsonObject card = ownCard(c, user, c.require("card", "cardReferenceNo"));
        BigDecimal amount = amount(c);
        String tipText = Json.str(c.params, "tipAmount");
        BigDecimal tip = tipText == null || !tipText.trim().matches("\\d+(\\.\\d+)?") ? BigDecimal.ZERO : money(new BigDecimal(tipText.trim()));
        JsonObject merchant = merchant(c, payment);
        if (tip.signum() > 0 && !"true".equals(Json.str(merchant, "isTipAmountAllowed")))
            throw new ApiError(NOT_ALLOWED, "This merchant does not take tips.");
        BigDecimal fee = new BigDecimal(Json.str(merchant, "fee"));
        payment.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        payment.addProperty("amount", amount.toPlainString());
        payment.addProperty("tip", tip.toPlainString());
        payment.addProperty("fee", fee.toPlainString());
        JsonObject out = new JsonObject();
        out.addProperty("fee", fee);
        return out;
    }

    /**
     * Pays the kept payment: amount, tip and fee leave the card (INSUFFICIENT_FUNDS when they are
     * more than its balance) and show in its transactions; the answer holds a receipt code picture.
     */
    static JsonElement merchantPayment(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject payment = qrPayment(c, user);
        if (!payment.has("amount")) throw new ApiError(NO_PAYMENT, "Please enter the amount to pay again.");
        JsonObject card = ownCard(c, user, Json.str(payment, "cardReferenceNo"));
        BigDecimal debit = new BigDecimal(Json.str(payment, "amount")).add(new BigDecimal(Json.str(payment, "tip")))
                .add(new BigDecimal(Json.str(payment, "fee")));
        if (debit.compareTo(ServerState.balance(card)) > 0) {
            throw new ApiError(INSUFFICIENT_FUNDS, "The payment, tip and fee (" + debit.toPlainString()
                    + ") are more than the card's available balance.");
        }
        card.addProperty("availableBalance", ServerState.balance(card).subtract(debit).toPlainString());
        c.state.seedArray(QR_PAYMENTS).remove(payment);

        int number = 7001;
        for (JsonElement e : c.state.seedArray("cards_transactions")) {
            String description = Json.str(e.getAsJsonObject(), "description");
            if (description != null && description.startsWith("QR payment")) number++;
        }
        String transferId = "P" + number;
        String transactionId = "QR" + number;
        JsonObject row = new JsonObject();
        row.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));
        row.addProperty("daysAgo", 0);
        row.addProperty("amount", debit.negate().toPlainString());
        row.addProperty("messageTypeIdentifier", "0200");
        row.addProperty("description", "QR payment " + transactionId);
        row.addProperty("merchant", Json.str(merchant(c, payment), "stakeHolderName"));
        c.state.seedArray("cards_transactions").asList().add(0, row);

        JsonObject out = new JsonObject();
        out.addProperty("qrImage", receiptPicture(transactionId));
        out.addProperty("transactionId", transactionId);
        out.addProperty("transferId", transferId);
        return out;
    }

    // ---- helpers ----

    private static JsonObject ownCard(Call c, String user, String ref) throws ApiError {
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        throw new ApiError(UNKNOWN_CARD, "This card was not found.");
    }

    private static boolean isOwn(Call c, String user, String ref) {
        if (c.state.cardOf(user, ref) != null) return true;
        return false;
    }

    /** The user's own card, or the user's friends-and-family member, of that card reference. */
    private static JsonObject destination(Call c, String user, String ref) throws ApiError {
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
            JsonObject m = e.getAsJsonObject();
            if (user.equalsIgnoreCase(Json.str(m, "userId")) && ref.equals(Json.str(m, "cardReffrenceNo"))) return m;
        }
        throw new ApiError(UNKNOWN_CARD, "This card is neither yours nor one of your friends and family.");
    }

    /** A card of this bank (of any user), or null for a card elsewhere. */
    private static JsonObject bankCard(Call c, String ref) {
        for (JsonElement e : c.state.seedArray("cards")) {
            if (ref.equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject scheduledTransfer(Call c, String user, String id) throws ApiError {
        for (JsonElement e : c.state.seedArray("transferhistory")) {
            JsonObject t = e.getAsJsonObject();
            if (id.equals(Json.str(t, "transferId")) && isOwn(c, user, Json.str(t, "cardReferenceNo")) && t.get("scheduled").getAsBoolean()) return t;
        }
        throw new ApiError(NOT_SCHEDULED, "This transfer is no longer scheduled.");
    }

    private static JsonObject qrPayment(Call c, String user) throws ApiError {
        for (JsonElement e : c.state.seedArray(QR_PAYMENTS)) {
            if (user.equals(Json.str(e.getAsJsonObject(), "userId"))) return e.getAsJsonObject();
        }
        throw new ApiError(NO_PAYMENT, "Please scan the merchant's QR code again.");
    }

    private static JsonObject merchant(Call c, JsonObject payment) throws ApiError {
        for (JsonElement e : c.state.seedArray("sharefunds_merchants")) {
            if (Json.str(payment, "qrCode").equals(Json.str(e.getAsJsonObject(), "qrCode"))) return e.getAsJsonObject();
        }
        throw new ApiError(UNKNOWN_MERCHANT, "This QR code is not a merchant's payment code.");
    }

    private static BigDecimal amount(Call c) throws ApiError {
        String text = c.require("amount", "amount").trim();
        BigDecimal amount = text.matches("\\d+(\\.\\d+)?") ? money(new BigDecimal(text)) : BigDecimal.ZERO;
        if (amount.signum() <= 0) throw new ApiError(INVALID_AMOUNT, "Please enter an amount greater than zero.");
        return amount;
    }

    private static BigDecimal fee(Call c, String transactionCode) throws ApiError {
        String fee = Json.str(c.state.seed("sharefunds").getAsJsonObject().getAsJsonObject("fees"), transactionCode);
        if (fee == null) throw new ApiError(NOT_ALLOWED, "This kind of transfer is not offered.");
        return new BigDecimal(fee);
    }

    private static void checkBalance(JsonObject card, BigDecimal debit) throws ApiError {
        if (debit.compareTo(ServerState.balance(card)) > 0) {
            throw new ApiError(INSUFFICIENT_FUNDS, "The amount and the fee (" + debit.toPlainString()
                    + ") are more than the card's available balance.");
        }
    }


    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** The numeric code of a currency given by its code, letter code (USD) or symbol ($). */
    private static String currency(Call c, String given) throws ApiError {
        if (given != null) {
            String g = given.trim();
            JsonObject rates = c.state.seed("sharefunds").getAsJsonObject().getAsJsonObject("usdRates");
            if (rates.has(g)) return g;
            String letters = Json.str(c.state.seed("sharefunds").getAsJsonObject().getAsJsonObject("letterCodes"), g.toUpperCase(Locale.ROOT));
            if (letters != null) return letters;
            for (var e : c.state.seed("currencies").getAsJsonObject().entrySet()) {
                if (g.equals(Json.str(e.getValue().getAsJsonObject(), "currencySymbol"))) return e.getKey();
            }
        }
        throw new ApiError(UNKNOWN_CURRENCY, "No exchange rate is known for the currency " + given + ".");
    }

    /** The currency the amount is entered in, or null when none is selected. */
    private static String selected(Call c) throws ApiError {
        String s = Json.str(c.params, "selectedCurrency");
        return s == null || s.isBlank() ? null : currency(c, s);
    }

    /** Units of {@code to} for one unit of {@code from}. */
    static BigDecimal rate(Call c, String from, String to) {
        JsonObject rates = c.state.seed("sharefunds").getAsJsonObject().getAsJsonObject("usdRates");
        return new BigDecimal(Json.str(rates, to)).divide(new BigDecimal(Json.str(rates, from)), 6, RoundingMode.HALF_UP);
    }

    /** A date sent as MM/dd/yyyy (or yyyy-MM-dd, or MMM dd, yyyy). */
    private static LocalDate day(String text) throws ApiError {
        for (String pattern : new String[]{"MM/dd/yyyy", "yyyy-MM-dd", "MMM dd, yyyy", "MMM dd,yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.US));
            } catch (DateTimeParseException ignored) {
                // the next pattern
            }
        }
        throw new ApiError(Endpoints.MISSING_FIELD, "Please choose the transfer date.");
    }

    private static String nextTransferId(Call c) {
        long max = 5000;
        for (JsonElement e : c.state.seedArray("transferhistory")) {
            String id = Json.str(e.getAsJsonObject(), "transferId");
            if (id != null && id.matches("T\\d+")) max = Math.max(max, Long.parseLong(id.substring(1)));
        }
        return "T" + (max + 1);
    }

    /** A square of black and white modules drawn from the transaction id, as PNG in Base64. */
    private static String receiptPicture(String transactionId) {
        int modules = 21, scale = 6;
        BufferedImage img = new BufferedImage(modules * scale, modules * scale, BufferedImage.TYPE_INT_RGB);
        long bits = transactionId.hashCode() * 0x9E3779B97F4A7C15L;
        for (int y = 0; y < modules; y++) {
            for (int x = 0; x < modules; x++) {
                bits = bits * 6364136223846793005L + 1442695040888963407L;
                int rgb = (bits >>> 63) == 1 ? Color.BLACK.getRGB() : Color.WHITE.getRGB();
                for (int dy = 0; dy < scale; dy++) for (int dx = 0; dx < scale; dx++) img.setRGB(x * scale + dx, y * scale + dy, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
