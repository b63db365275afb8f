// Stand-in for the bank's server (see StubServer): cardenrollment endpoints. A card enrolment is made
// before sign-in; starting one opens its session (the JSESSIONID cookie), which the later calls name.
// The applicant's identity check (KBA) passes when the last four digits of the SSN and the date of
// birth are those of an applicant of data/cardenrollment.json; the screens answered go on with the
// security deposit, or show the failed check. The deposit must lie within the program's limits; it
// is paid by card (the card details checked), or with the fees of getServiceFee from the bank
// account linked to the enrolment through Plaid (data/bank_plaid.json), which makes the secured card
// (added to data/cards.json, its credit limit the deposit). The enrolments live in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class CardEnrollmentEndpoints {
    // the action of CardEnrType's and CardEnrPayFromCredDeb's forms (DynamicVerificationFragment.GenericFormService)
    public static final String START = "api/startCardEnrollment";
    public static final String PAY_DEPOSIT = "api/payCardEnrSecurityDeposit";
    // com.i2c.mcpcc.remote.api.CardEnrollmentApi
    public static final String SUBMIT_DEPOSIT = "api/submitDepositInfo";
    public static final String SERVICE_FEE = "api/getServiceFee";
    public static final String PAY_DEPOSIT_FROM_BANK = "api/payCardEnrDepositFromBank";
    // com.i2c.mcpcc.network.services.BankService before sign-in: the enrolment's bank, linked through Plaid
    public static final String LINK_TOKEN = "api/fetchPublicLinkToken.action";
    public static final String LINK_ACCOUNTS = "api/fetchPublicExternalAchAccountsList.action";

    /** the call names no enrolment started (or its session ended) */
    public static final String NO_ENROLLMENT = "E1";
    /** the enrolment's identity check failed */
    public static final String NOT_VERIFIED = "E2";
    /** the deposit is not a number within the limits, or not for the deposit screen */
    public static final String BAD_DEPOSIT = "E3";
    /** a payment before the deposit was given */
    public static final String NO_DEPOSIT = "E4";
    /** the card the deposit is paid with was declined */
    public static final String CARD_DECLINED = "E5";
    /** a payment from a bank before a bank account was linked */
    public static final String NO_BANK = "E6";

    private static final String SEED = "cardenrollment";
    /** the enrolments: {enrollmentId, applicant (null when the check failed), deposit, bankAccounts, paidWith, amountTaken (from a bank), cardReferenceNo} */
    private static final String ENROLLMENTS = "cardenrollment_enrollments";

    private CardEnrollmentEndpoints() {
    }

    static void register(StubServer s) {
        s.route(START, CardEnrollmentEndpoints::start);
        s.route(SUBMIT_DEPOSIT, CardEnrollmentEndpoints::submitDeposit);
        s.route(SERVICE_FEE, CardEnrollmentEndpoints::serviceFee);
        s.route(PAY_DEPOSIT, CardEnrollmentEndpoints::payDeposit);
        s.route(PAY_DEPOSIT_FROM_BANK, CardEnrollmentEndpoints::payDepositFromBank);
        s.route(LINK_TOKEN, c -> {
            verifiedEnrollment(c);
            return BankEndpoints.linkToken(c);
        });
        s.route(LINK_ACCOUNTS, CardEnrollmentEndpoints::linkAccounts);
    }

    /** Starts an enrolment (a new session) with the identity check; answers its screens and deposit payment methods. */
    static JsonElement start(Call c) throws ApiError {
        String ssnLast4 = c.require("SSN's last four digits", "cardEnrollment.ssnLast4");
        String dateOfBirth = c.require("date of birth", "cardEnrollment.dateOfBirth");
        JsonObject seed = seed(c);
        JsonObject applicant = null;
        for (JsonElement e : seed.getAsJsonArray("applicants")) {
            JsonObject a = e.getAsJsonObject();
            if (ssnLast4.equals(Json.str(a, "ssnLast4")) && dateOfBirth.equals(Json.str(a, "dateOfBirth"))) applicant = a;
        }
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        c.setCookie(StubServer.SESSION_COOKIE, id, false);
        JsonObject enrollment = new JsonObject();
        enrollment.addProperty("enrollmentId", id);
        enrollment.add("applicant", applicant == null ? null : applicant.deepCopy());
        c.state.seedArray(ENROLLMENTS).add(enrollment);
        JsonObject answer = new JsonObject();
        answer.add("screenInfoBeanList", seed.get(applicant == null ? "kbaFailureScreens" : "screens").deepCopy());
        answer.addProperty("secureCardPaymntMthds", Json.str(seed, "secureCardPaymntMthds"));
        return answer;
    }

    /** Keeps the security deposit (cardEnrollment.mblDepositAmount) given on the deposit screen (requestBean.screenId). */
    static JsonElement submitDeposit(Call c) throws ApiError {
        JsonObject enrollment = verifiedEnrollment(c);
        JsonObject seed = seed(c);
        String screenId = Json.str(seed.getAsJsonArray("screens").get(0).getAsJsonObject(), "procGroupId");
        if (!screenId.equals(Json.str(c.params, "requestBean.screenId")))
            throw new ApiError(BAD_DEPOSIT, "The security deposit could not be saved. Please start again.");
        BigDecimal min = new BigDecimal(Json.str(seed, "depositMin"));
        BigDecimal max = new BigDecimal(Json.str(seed, "depositMax"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.require("security deposit", "cardEnrollment.mblDepositAmount").trim());
        } catch (NumberFormatException e) {
            amount = null;
        }
        if (amount == null || amount.compareTo(min) < 0 || amount.compareTo(max) > 0) {
            String symbol = Json.str(seed.getAsJsonObject("cardProgram"), "currencySymbol");
            throw new ApiError(BAD_DEPOSIT, "The security deposit must be between " + symbol + min.toPlainString() + " and " + symbol + max.toPlainString() + ".");
        }
        enrollment.addProperty("deposit", amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        return new JsonPrimitive("saved");
    }

    /** The fees of paying the deposit from a bank account. */
    static JsonElement serviceFee(Call c) throws ApiError {
        verifiedEnrollment(c);
        return seed(c).get("serviceFee");
    }

    /**
     * Pays the deposit with a card (cardEnrollment.payCardNo: 16 digits passing the Luhn check,
     * payCardExpiry MM/YY not past, payCardCvv 3 digits) and makes the secured card; answers it.
     */
    static JsonElement payDeposit(Call c) throws ApiError {
        JsonObject enrollment = verifiedEnrollment(c);
        if (Json.str(enrollment, "deposit") == null) throw new ApiError(NO_DEPOSIT, "Please give the security deposit first.");
        String cardNo = c.require("card number", "cardEnrollment.payCardNo").replace(" ", "");
        String expiry = c.require("expiry date", "cardEnrollment.payCardExpiry");
        String cvv = c.require("CVV", "cardEnrollment.payCardCvv");
        if (!cardNo.matches("\\d{16}") || !luhn(cardNo) || !cvv.matches("\\d{3}") || !notExpired(expiry))
            throw new ApiError(CARD_DECLINED, "The card was declined. Please check its details.");
        return makeCard(c, enrollment, "card ending " + cardNo.substring(12));
    }

    /**
     * The accounts of Plaid's public token ({cardEnrollment.publicToken}), kept as the enrolment's
     * bank accounts: [{achSrNo, bankName, accountName, bankLast4No}].
     */
    static JsonElement linkAccounts(Call c) throws ApiError {
        JsonObject enrollment = verifiedEnrollment(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : BankEndpoints.plaidAccounts(c, "cardEnrollment.publicToken")) {
            out.add(BankEndpoints.linkedAccount("PLAID" + (out.size() + 1), e.getAsJsonObject()));
        }
        enrollment.add("bankAccounts", out.deepCopy());
        return out;
    }

    /**
     * Takes the deposit and the fees of paying from a bank (getServiceFee's) from the bank account
     * linked to the enrolment (Plaid links the one account the user picks) and makes the secured
     * card; answers it.
     */
    static JsonElement payDepositFromBank(Call c) throws ApiError {
        JsonObject enrollment = verifiedEnrollment(c);
        if (Json.str(enrollment, "deposit") == null) throw new ApiError(NO_DEPOSIT, "Please give the security deposit first.");
        JsonArray banks = enrollment.getAsJsonArray("bankAccounts");
        if (banks == null || banks.isEmpty()) throw new ApiError(NO_BANK, "Please link your bank account first.");
        BigDecimal taken = new BigDecimal(Json.str(enrollment, "deposit"));
        for (java.util.Map.Entry<String, JsonElement> fee : seed(c).getAsJsonObject("serviceFee").entrySet()) {
            taken = taken.add(new BigDecimal(fee.getValue().getAsString()));
        }
        enrollment.addProperty("amountTaken", taken.toPlainString());
        return makeCard(c, enrollment, "bank account ending " + Json.str(banks.get(0).getAsJsonObject(), "bankLast4No"));
    }

    /** Makes the enrolment's secured card (its credit limit the deposit), paid as paidWith says; answers it. */
    private static JsonElement makeCard(Call c, JsonObject enrollment, String paidWith) {
        JsonObject applicant = enrollment.getAsJsonObject("applicant");
        JsonObject program = seed(c).getAsJsonObject("cardProgram");
        JsonArray cards = c.state.seedArray("cards");
        int n = cards.size() + 1;
        JsonObject card = new JsonObject();
        card.addProperty("cardReferenceNo", String.valueOf(400000000000L + n));
        card.addProperty("maskedCardNo", "4111 **** **** " + String.format("%04d", 5000 + n));
        card.addProperty("cardHolderName", Json.str(applicant, "firstName") + " " + Json.str(applicant, "lastName"));
        card.addProperty("firstName", Json.str(applicant, "firstName"));
        card.addProperty("lastName", Json.str(applicant, "lastName"));
        card.addProperty("cardProgramId", Json.str(program, "cardProgramId"));
        card.addProperty("cardProgrameName", Json.str(program, "cardProgrameName"));
        card.addProperty("currencyCode", Json.str(program, "currencyCode"));
        card.addProperty("currencySymbol", Json.str(program, "currencySymbol"));
        card.addProperty("statusCode", "I");
        card.addProperty("cardStatusAbrv", "Inactive");
        card.addProperty("isActive", "N");
        card.addProperty("type", "credit");
        card.addProperty("creditLimit", Json.str(enrollment, "deposit"));
        card.addProperty("availableBalance", Json.str(enrollment, "deposit"));
        cards.add(card);
        enrollment.addProperty("paidWith", paidWith);
        enrollment.addProperty("cardReferenceNo", Json.str(card, "cardReferenceNo"));

        JsonObject answer = new JsonObject();
        answer.addProperty("cardStatus", "I");
        answer.addProperty("cardStatusAbrv", "Inactive");
        answer.addProperty("cardProgramId", Json.str(program, "cardProgramId"));
        answer.addProperty("fullMaskedCardNumber", Json.str(card, "maskedCardNo"));
        answer.addProperty("firstName", Json.str(applicant, "firstName"));
        answer.addProperty("lastName", Json.str(applicant, "lastName"));
        answer.addProperty("currencyCode", Json.str(program, "currencyCode"));
        answer.addProperty("currencySymbol", Json.str(program, "currencySymbol"));
        return answer;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean notExpired(String expiry) {
        try {
            return !YearMonth.parse(expiry, DateTimeFormatter.ofPattern("MM/yy")).isBefore(YearMonth.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static JsonObject seed(Call c) {
        return c.state.seed(SEED).getAsJsonObject();
    }

    /** The caller's enrolment, whose identity check passed. */
    private static JsonObject verifiedEnrollment(Call c) throws ApiError {
        for (JsonElement e : c.state.seedArray(ENROLLMENTS)) {
            JsonObject enrollment = e.getAsJsonObject();
            if (Json.str(enrollment, "enrollmentId").equals(c.sessionId)) {
                if (enrollment.get("applicant").isJsonNull())
                    throw new ApiError(NOT_VERIFIED, "We could not verify your identity.");
                return enrollment;
            }
        }
        throw new ApiError(NO_ENROLLMENT, "Your enrolment has expired. Please start again.");
    }
}
