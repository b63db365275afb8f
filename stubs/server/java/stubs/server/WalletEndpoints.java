// Stand-in for the bank's server (see StubServer): wallet endpoints. For the embedded SDK's Google
// Pay push provisioning: the cards with their wallet tokens, the card check that asks for a
// one-time code first, the sending of that code, and the provisioning payload that makes a token;
// for the app (WalletService): the enrolment data of the phone (NFC) wallet. Seed data
// data/wallet.json: per user, the wallets it may push to ("provisioning") and the code that its SMS
// and email carry ("verificationCodes", fixed here so that a person at the console knows it).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class WalletEndpoints {
    // ---- paths ----
    /** sdk: {provisioningReqBean.sdkListOfCardRefNos "A,B,"}: the cards with their tokens, and the wallets the user may push to */
    public static final String ACTIVE_CARD_TOKENS = "fetchActiveCardTokensForSdk.action";
    /** sdk: {cardReferenceNo}: the card may go to a wallet once the one-time code sent for it comes back (+ externalId, chAuthenticationBean.mblVerificationCode) */
    public static final String CARD_DETAIL = "fetchCardDetailForSdk.action";
    /** sdk: {externalId, prefferedChannelOpt SMS | EMAIL}: sends the one-time code */
    public static final String SEND_CODE = "generatePublicVerificationCodeForSDK.action";
    /** sdk: {provisioningReqBean.cardReferenceNo, .walletType, .clientDeviceID, .clientWalletAccountID}: the card's data for the wallet, with a new token */
    public static final String PROVISIONING_PAYLOAD = "fetchSDKWalletProvPayload.action";
    /** app (WalletService.getEnrollmentPayload): {cardReferenceNo}: the data that enrols the card in the phone wallet */
    public static final String ENROLLMENT_PAYLOAD = "api/getEnrollmentPayload";

    // ---- response codes ----
    /** the card goes to a wallet only after a one-time code; the payload says where it can be sent */
    public static final String CODE_REQUIRED = "ADAUH";
    /** the one-time code is wrong, or its verification is unknown */
    public static final String WRONG_CODE = "ADAUHE";
    /** none of the cards named is the user's */
    public static final String UNKNOWN_CARD = "NRF";
    public static final String CARD_NOT_ACTIVE = "WL1";
    /** a provisioning payload asked for without the card's code verified */
    public static final String NOT_VERIFIED = "WL2";
    /** the phone wallet is not enabled for the user */
    public static final String NFC_NOT_ENABLED = "WL3";

    private static final String TOKENS = "wallet_tokens";
    private static final String VERIFICATIONS = "wallet_verifications";

    private WalletEndpoints() {
    }

    static void register(StubServer s) {
        s.route(ACTIVE_CARD_TOKENS, WalletEndpoints::activeCardTokens);
        s.route(CARD_DETAIL, WalletEndpoints::cardDetail);
        s.route(SEND_CODE, WalletEndpoints::sendCode);
        s.route(PROVISIONING_PAYLOAD, WalletEndpoints::provisioningPayload);
        s.route(ENROLLMENT_PAYLOAD, WalletEndpoints::enrollmentPayload);
    }

    /** The cards named, each with its wallet tokens; configParamMap: the user's wallets (Y/N). */
    static JsonElement activeCardTokens(Call c) throws ApiError {
        String user = c.requireUser();
        JsonArray cards = new JsonArray();
        for (String ref : c.require("cards", "provisioningReqBean.sdkListOfCardRefNos").split(",")) {
            JsonObject card = card(c, user, ref.trim());
            if (card == null) continue;
            JsonArray tokens = new JsonArray();
            for (JsonElement e : c.state.seedArray(TOKENS)) {
                JsonObject t = e.getAsJsonObject();
                if (ref.trim().equals(Json.str(t, "cardReferenceNo"))) tokens.add(t);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("cardReferenceNo", ref.trim());
            bean.addProperty("cardDisplayName", Json.str(card, "nickName", "cardHolderName"));
            bean.addProperty("lastFourOfCardNo", lastFour(card));
            bean.add("cardTokensList", tokens);
            cards.add(bean);
        }
        if (cards.isEmpty()) throw new ApiError(UNKNOWN_CARD, "No card found.");
        JsonObject o = new JsonObject();
        o.add("configParamMap", settings(c, user));
        o.add("cardInfoBeanList", cards);
        return o;
    }

    /**
     * Without a code: a new verification of the card (externalId), answered CODE_REQUIRED with the
     * channels ("O": the user picks SMS or email; "E" / "S": the only one, sent at once), the masked
     * email and mobile and the code's length. With a code: checks it against the verification.
     */
    static JsonElement cardDetail(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = activeCard(c, user, c.require("card", "cardReferenceNo"));
        String ref = Json.str(card, "cardReferenceNo");
        String code = Json.str(c.params, "chAuthenticationBean.mblVerificationCode");
        if (code == null) {
            JsonObject u = c.state.findUser(user);
            String email = Json.str(u, "email");
            String mobile = Json.str(u, "mobileNo");
            String channels = email != null && mobile != null ? "O" : email != null ? "E" : "S";
            JsonObject verification = new JsonObject();
            verification.addProperty("externalId", UUID.randomUUID().toString());
            verification.addProperty("userId", user);
            verification.addProperty("cardReferenceNo", ref);
            verification.addProperty("sent", !"O".equals(channels));
            verification.addProperty("verified", false);
            c.state.seedArray(VERIFICATIONS).add(verification);
            JsonObject fields = new JsonObject();
            fields.addProperty("fieldDataType", channels);
            if (email != null) fields.addProperty("maskedEmail", email.charAt(0) + "****" + email.substring(email.indexOf('@')));
            if (mobile != null) fields.addProperty("maskedMobileNo", "******" + mobile.substring(mobile.length() - 4));
            JsonArray length = new JsonArray();
            JsonObject field = new JsonObject();
            field.addProperty("fieldMinLength", String.valueOf(userCode(c, user).length()));
            length.add(field);
            fields.add("additionaAuthVerificationFields", length);
            JsonObject payload = new JsonObject();
            payload.addProperty("externalId", Json.str(verification, "externalId"));
            payload.add("addAuthVerificationFields", fields);
            throw new ApiError(CODE_REQUIRED, "Please verify the card with the code sent to you.", payload);
        }
        JsonObject verification = verification(c, c.require("verification", "externalId"));
        if (verification == null || !user.equals(Json.str(verification, "userId")) || !ref.equals(Json.str(verification, "cardReferenceNo")))
            throw new ApiError(WRONG_CODE, "Your verification has expired. Please start again.");
        if (!verification.get("sent").getAsBoolean() || !code.replace(",", "").trim().equals(userCode(c, user)))
            throw new ApiError(WRONG_CODE, "The verification code you entered is incorrect.");
        verification.addProperty("verified", true);
        return new JsonObject();
    }

    /** Sends the code of a verification by the channel picked (SMS to the mobile, or email). */
    static JsonElement sendCode(Call c) throws ApiError {
        JsonObject verification = verification(c, c.require("verification", "externalId"));
        if (verification == null) throw new ApiError(WRONG_CODE, "Your verification has expired. Please start again.");
        String channel = c.require("channel", "prefferedChannelOpt");
        JsonObject user = c.state.findUser(Json.str(verification, "userId"));
        if (Json.str(user, "SMS".equalsIgnoreCase(channel) ? "mobileNo" : "email") == null)
            throw new ApiError(Endpoints.MISSING_FIELD, "The code cannot be sent that way.");
        verification.addProperty("sent", true);
        return new JsonObject();
    }

    /** The card's data for the wallet, once its code was verified; records the new token (one per card, wallet and device). */
    static JsonElement provisioningPayload(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject card = activeCard(c, user, c.require("card", "provisioningReqBean.cardReferenceNo"));
        String ref = Json.str(card, "cardReferenceNo");
        JsonArray verifications = c.state.seedArray(VERIFICATIONS);
        JsonObject verified = null;
        for (JsonElement e : verifications) {
            JsonObject v = e.getAsJsonObject();
            if (user.equals(Json.str(v, "userId")) && ref.equals(Json.str(v, "cardReferenceNo")) && v.get("verified").getAsBoolean()) verified = v;
        }
        if (verified == null) throw new ApiError(NOT_VERIFIED, "Please verify the card with the code sent to you first.");
        verifications.remove(verified);
        String wallet = c.require("wallet", "provisioningReqBean.walletType");
        String device = c.require("device", "provisioningReqBean.clientDeviceID");
        JsonArray tokens = c.state.seedArray(TOKENS);
        for (int i = tokens.size() - 1; i >= 0; i--) {
            JsonObject t = tokens.get(i).getAsJsonObject();
            if (ref.equals(Json.str(t, "cardReferenceNo")) && wallet.equals(Json.str(t, "switchType")) && device.equals(Json.str(t, "boundDeviceIdx"))) tokens.remove(i);
        }
        JsonObject token = new JsonObject();
        token.addProperty("cardReferenceNo", ref);
        token.addProperty("tokenRefId", "TKN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
        token.addProperty("tokenStatus", "A");
        token.addProperty("switchType", wallet);
        token.addProperty("tokenNo", "");
        token.addProperty("boundDeviceIdx", device);
        token.addProperty("walletAccountId", c.require("wallet account", "provisioningReqBean.clientWalletAccountID"));
        tokens.add(token);
        JsonObject u = c.state.findUser(user);
        JsonObject o = new JsonObject();
        o.addProperty("addressStreet1", str(card, "address1"));
        o.addProperty("addressStreet2", "");
        o.addProperty("billCountryCode", str(u, "countryCode"));
        o.addProperty("cardholderName", str(card, "cardHolderName"));
        o.addProperty("cardSuffix", lastFour(card));
        o.addProperty("cardType", str(card, "type"));
        o.addProperty("city", str(card, "city"));
        o.addProperty("networkActivationData", "");
        o.addProperty("networkId", network(card));
        o.addProperty("networkPayLoadData", "");
        // the opaque payment card: the wallet's network takes the token reference from it
        o.addProperty("paymentCryptoData", Json.str(token, "tokenRefId"));
        o.addProperty("stateCode", str(card, "state"));
        o.addProperty("zipCode", str(card, "zipCode"));
        return o;
    }

    /** The phone wallet's enrolment data of an active card: paymentCryptoData (Base64 of {"cardLastFour"}) and a jwt. */
    static JsonElement enrollmentPayload(Call c) throws ApiError {
        String user = c.requireUser();
        JsonObject config = c.state.findUser(user).getAsJsonObject("config");
        if (config == null || !"Y".equalsIgnoreCase(Json.str(config, "enableNFCWallet")))
            throw new ApiError(NFC_NOT_ENABLED, "The phone wallet is not available for your account.");
        JsonObject card = activeCard(c, user, c.require("card", "cardReferenceNo"));
        JsonObject crypto = new JsonObject();
        crypto.addProperty("cardLastFour", lastFour(card));
        JsonObject o = new JsonObject();
        o.addProperty("paymentCryptoData", Base64.getEncoder().encodeToString(crypto.toString().getBytes(StandardCharsets.UTF_8)));
        o.addProperty("jwt", UUID.randomUUID().toString());
        return o;
    }

    private static JsonObject settings(Call c, String user) {
        JsonElement s = c.state.seed("wallet").getAsJsonObject().getAsJsonObject("provisioning").get(user);
        JsonObject o = new JsonObject();
        o.addProperty("enblGoogleProvflow", s == null ? "N" : Json.str(s.getAsJsonObject(), "enblGoogleProvflow"));
        o.addProperty("enblSamsungProvflow", s == null ? "N" : Json.str(s.getAsJsonObject(), "enblSamsungProvflow"));
        return o;
    }

    private static String userCode(Call c, String user) {
        return Json.str(c.state.seed("wallet").getAsJsonObject().getAsJsonObject("verificationCodes"), user);
    }

    private static JsonObject verification(Call c, String externalId) {
        for (JsonElement e : c.state.seedArray(VERIFICATIONS)) {
            if (externalId.equals(Json.str(e.getAsJsonObject(), "externalId"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's card of that reference number, or null. */
    private static JsonObject card(Call c, String user, String ref) {
        return c.state.cardOf(user, ref);
    }

    private static JsonObject activeCard(Call c, String user, String ref) throws ApiError {
        JsonObject card = card(c, user, ref);
        if (card == null) throw new ApiError(UNKNOWN_CARD, "No card found.");
        if (!"A".equals(Json.str(card, "statusCode")))
            throw new ApiError(CARD_NOT_ACTIVE, "This card cannot be added to a wallet while it is not active.");
        return card;
    }

    /** The last four digits of the card's number. */
    private static String lastFour(JsonObject card) {
        String digits = Json.str(card, "maskedCardNo").replaceAll("\\D", "");
        return digits.substring(Math.max(0, digits.length() - 4));
    }

    private static String network(JsonObject card) {
        String number = Json.str(card, "fullMaskedCardNo", "maskedCardNo");
        switch (number.charAt(0)) {
            case '4': return "VISA";
            case '5': return "MASTERCARD";
            case '3': return "AMEX";
            case '6': return "DISCOVER";
            default: return "";
        }
    }

    private static String str(JsonObject o, String key) {
        String v = Json.str(o, key);
        return v == null ? "" : v;
    }
}
