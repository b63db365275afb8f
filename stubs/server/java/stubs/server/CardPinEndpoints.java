// Stand-in for the bank's server (see StubServer): card PIN and card management endpoints.
// Reveal, unlock and send PIN are the verification forms of DynamicVerificationFragment (POST
// api/<action>), each verified by the user's password; the PINs are those of data/security_pins.json
// (card reference number -> PIN), the cards whose PIN is locked (too many wrong tries) are listed in
// data/cardpin_locked_pins.json. A reissue blocks the card and adds its new card to data/cards.json,
// the fee of the shipping method paid from the balance moved over; the lists it picks from
// (designs, reasons, shipping methods) are those of data/misc_data.json, served by getMiscData. A
// backup card link needs the terms of data/cardpin_terms.json (by card program) accepted for the
// primary card, and marks the backup card as linked to it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class CardPinEndpoints {
    // the actions of RevealPin, UnlockPin and SendPin (DynamicVerificationFragment.GenericFormService)
    public static final String REVEAL_PIN = "api/revealCardPin.action";
    public static final String UNLOCK_PIN = "api/resetCardPin.action";
    public static final String SEND_PIN = "api/sendCardPin.action";
    // com.i2c.mcpcc.misc.service.MiscDataService, com.i2c.mcpcc.network.blockreissue.BlockReissueService
    public static final String MISC_DATA = "api/getMiscData";
    public static final String REISSUE_CARD = "api/reissueCard";
    // com.i2c.mcpcc.api.ApiService, termsconditions.api.TermsConditionService, cardlink.api.CardLinkService
    public static final String TERMS = "api/getTermsAndConditions";
    public static final String SUBMIT_TERMS = "api/submitTermsAndConditions";
    public static final String LINK_BACKUP_CARD = "api/linkBackupCard";

    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "70";
    /** the password given as verification is not the user's */
    public static final String NOT_VERIFIED = "71";
    /** the card's PIN is locked */
    public static final String PIN_LOCKED = "72";
    /** an unlock for a PIN that is not locked */
    public static final String PIN_NOT_LOCKED = "73";
    /** a design, reason or shipping method that is not offered */
    public static final String NOT_OFFERED = "74";
    /** the balance does not cover the reissue fee */
    public static final String LOW_BALANCE = "75";
    /** the card cannot be reissued (already replaced) */
    public static final String NOT_REISSUABLE = "76";
    /** the two cards cannot be linked (same card, other program, already linked) */
    public static final String NOT_LINKABLE = "77";
    /** a link before the terms were accepted */
    public static final String TERMS_NOT_ACCEPTED = "78";
    /** the card has no PIN on file */
    public static final String NO_PIN = "79";

    private static final String LOCKED_PINS = "cardpin_locked_pins";
    /** the PINs sent: {cardReferenceNo, sentTo} (in memory only) */
    private static final String SENT_PINS = "cardpin_sent_pins";
    /** the terms accepted: {userId, cardReferenceNo, tncInstId} (in memory only) */
    private static final String TERMS_OPT_INS = "cardpin_terms_optins";
    private static final String PIN_DISPLAY_SECONDS = "30";

    private CardPinEndpoints() {
    }

    static void register(StubServer s) {
        s.route(REVEAL_PIN, CardPinEndpoints::revealPin);
        s.route(UNLOCK_PIN, CardPinEndpoints::unlockPin);
        s.route(SEND_PIN, CardPinEndpoints::sendPin);
        s.route(MISC_DATA, CardPinEndpoints::miscData);
        s.route(REISSUE_CARD, CardPinEndpoints::reissueCard);
        s.route(TERMS, CardPinEndpoints::terms);
        s.route(SUBMIT_TERMS, CardPinEndpoints::submitTerms);
        s.route(LINK_BACKUP_CARD, CardPinEndpoints::linkBackupCard);
    }

    // ---- PIN ----

    /** The card's PIN (encPin: Base64, as the app decrypts it) and how long to show it; not while it is locked, nor when it has none. */
    static JsonElement revealPin(Call c) throws ApiError {
        JsonObject card = verifiedCard(c);
        if (isLocked(c, card)) throw new ApiError(PIN_LOCKED, "The PIN of this card is locked. Unlock it first.");
        String pin = Json.str(c.state.seed("security_pins").getAsJsonObject(), ref(card));
        if (pin == null) throw new ApiError(NO_PIN, "This card has no PIN yet. Please set one first.");
        JsonObject o = new JsonObject();
        o.addProperty("encPin", Base64.getEncoder().encodeToString(pin.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("pinDispTimeSecconds", PIN_DISPLAY_SECONDS);
        return o;
    }

    /** Unlocks the card's locked PIN. */
    static JsonElement unlockPin(Call c) throws ApiError {
        JsonObject card = verifiedCard(c);
        if (!isLocked(c, card)) throw new ApiError(PIN_NOT_LOCKED, "The PIN of this card is not locked.");
        JsonArray locked = c.state.seedArray(LOCKED_PINS);
        locked.remove(new JsonPrimitive(ref(card)));
        return new JsonObject();
    }

    /** Sends the card's PIN to the user's mobile number (else e-mail address); answers where to. */
    static JsonElement sendPin(Call c) throws ApiError {
        JsonObject card = verifiedCard(c);
        JsonObject user = c.state.findUser(c.requireUser());
        String to = Json.str(user, "mobileNo", "email");
        JsonObject sent = new JsonObject();
        sent.addProperty("cardReferenceNo", ref(card));
        sent.addProperty("sentTo", to);
        c.state.seedArray(SENT_PINS).add(sent);
        JsonObject o = new JsonObject();
        o.addProperty("sentTo", to);
        return o;
    }

    private static boolean isLocked(Call c, JsonObject card) {
        return c.state.seedArray(LOCKED_PINS).contains(new JsonPrimitive(ref(card)));
    }

    /** The user's card named by cardReferenceNo, once the password sent matches the user's. */
    private static JsonObject verifiedCard(Call c) throws ApiError {
        JsonObject card = ownCard(c, c.require("card", "cardReferenceNo"));
        String password = c.require("password", "password");
        if (!password.equals(Json.str(c.state.findUser(c.requireUser()), "password")))
            throw new ApiError(NOT_VERIFIED, "The password you entered is incorrect.");
        return card;
    }

    // ---- reissue ----

    /**
     * The lists named in reqLists (comma separated), each from data/misc_data.json under its name,
     * answered in the field of that name with a small first letter ("CardDesignList" -> cardDesignList).
     */
    static JsonElement miscData(Call c) throws ApiError {
        c.requireUser();
        JsonObject lists = c.state.seed("misc_data").getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String name : c.require("lists", "reqLists").split(",")) {
            name = name.trim();
            if (lists.has(name)) o.add(Character.toLowerCase(name.charAt(0)) + name.substring(1), lists.get(name));
        }
        return o;
    }

    /**
     * Blocks the card and adds the new one (inactive until activated, same holder and program, the
     * design asked for) with the old card's balance less the shipping method's fee; answers the new
     * card's serial number and expiry and the old card's expiry (Base64, as the app decrypts them).
     */
    static JsonElement reissueCard(Call c) throws ApiError {
        JsonObject card = ownCard(c, c.require("card", "cardReferenceNo"));
        if ("R".equals(Json.str(card, "statusCode")))
            throw new ApiError(NOT_REISSUABLE, "This card has already been replaced.");
        JsonObject lists = c.state.seed("misc_data").getAsJsonObject();
        JsonObject shipping = offered(lists, "ReissueShippingMethodlist", "key", c.require("shipping method", "shippingMethod"));
        JsonObject design = offered(lists, "CardDesignList", "cardDesignId", c.require("card design", "cardDesignId"));
        offered(lists, "ReissueReasonsList", "reissueReasonId", c.require("reason", "reissueReasonId"));
        BigDecimal balance = new BigDecimal(Json.str(card, "availableBalance"));
        BigDecimal fee = new BigDecimal(Json.str(shipping, "fee"));
        if (balance.compareTo(fee) < 0)
            throw new ApiError(LOW_BALANCE, "Your balance does not cover the reissue fee of " + Json.str(card, "currencySymbol") + fee.toPlainString() + ".");

        JsonArray cards = c.state.seedArray("cards");
        int n = cards.size() + 1;
        JsonObject newCard = card.deepCopy();
        String masked = Json.str(card, "maskedCardNo");
        newCard.addProperty("cardReferenceNo", String.valueOf(200000000000L + n));
        newCard.addProperty("cardSerialNo", String.valueOf(9000 + n));
        newCard.addProperty("maskedCardNo", masked.substring(0, masked.length() - 4) + String.format("%04d", 7000 + n));
        newCard.addProperty("statusCode", "I");
        newCard.addProperty("cardStatusAbrv", "Inactive");
        newCard.addProperty("isActive", "N");
        newCard.addProperty("cardDesignId", Json.str(design, "cardDesignId"));
        newCard.addProperty("availableBalance", balance.subtract(fee).toPlainString());
        newCard.addProperty("expiryDate", "12/29");
        cards.add(newCard);
        String oldExpiry = Json.str(card, "expiryDate");
        card.addProperty("statusCode", "R");
        card.addProperty("cardStatusAbrv", "Replaced");
        card.addProperty("isActive", "N");
        card.addProperty("isPrimary", false);
        card.addProperty("availableBalance", "0.00");

        JsonObject o = new JsonObject();
        o.addProperty("cardSrNo", Json.str(newCard, "cardSerialNo"));
        o.addProperty("newExpiry", encode("12/29"));
        o.addProperty("expiryDate", oldExpiry == null ? null : encode(oldExpiry));
        return o;
    }

    private static JsonObject offered(JsonObject lists, String list, String idField, String id) throws ApiError {
        for (JsonElement e : lists.getAsJsonArray(list)) {
            if (id.equals(Json.str(e.getAsJsonObject(), idField))) return e.getAsJsonObject();
        }
        throw new ApiError(NOT_OFFERED, "The option you chose is not offered for this card.");
    }

    private static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- backup card ----

    /** The terms of the card's program for the location asked (tncLocationCode). */
    static JsonElement terms(Call c) throws ApiError {
        JsonObject card = ownCard(c, c.require("card", "cardReferenceNo"));
        JsonObject terms = termsOf(c, card);
        if (!Json.str(terms, "tncLocCode").equals(c.require("terms location", "termsAndConditionReqObj.tncLocationCode")))
            throw new ApiError(NOT_OFFERED, "No terms and conditions were found.");
        return terms;
    }

    /** Records that the user accepted (userOptIn "Y") the terms instance for the card. */
    static JsonElement submitTerms(Call c) throws ApiError {
        JsonObject card = ownCard(c, c.require("card", "cardReferenceNo"));
        String instance = c.require("terms", "termsAndConditionReqObj.tncInstId");
        if (!"Y".equals(Json.str(c.params, "termsAndConditionReqObj.userOptIn")) || !instance.equals(Json.str(termsOf(c, card), "tncInstId")))
            throw new ApiError(NOT_OFFERED, "No terms and conditions were found.");
        JsonObject optIn = new JsonObject();
        optIn.addProperty("userId", c.requireUser());
        optIn.addProperty("cardReferenceNo", ref(card));
        optIn.addProperty("tncInstId", instance);
        c.state.seedArray(TERMS_OPT_INS).add(optIn);
        return new JsonObject();
    }

    /**
     * Makes the second card the first's backup (cardLinkType "B", parentCardReferenceNo the
     * primary's): both the user's, of one program, neither linked yet, the terms accepted for the
     * primary card.
     */
    static JsonElement linkBackupCard(Call c) throws ApiError {
        JsonObject primary = ownCard(c, c.require("card", "cardLinkUnlinkReqObj.cardReferenceNo"));
        JsonObject backup = ownCard(c, c.require("backup card", "cardLinkUnlinkReqObj.backupCardReferenceNo"));
        if (primary == backup || !Json.str(primary, "cardProgramId").equals(Json.str(backup, "cardProgramId"))
                || Json.str(primary, "parentCardReferenceNo") != null || Json.str(backup, "parentCardReferenceNo") != null)
            throw new ApiError(NOT_LINKABLE, "These cards cannot be linked.");
        boolean accepted = false;
        for (JsonElement e : c.state.seedArray(TERMS_OPT_INS)) {
            accepted |= ref(primary).equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"));
        }
        if (!accepted) throw new ApiError(TERMS_NOT_ACCEPTED, "Please accept the terms and conditions first.");
        backup.addProperty("cardLinkType", "B");
        backup.addProperty("parentCardReferenceNo", ref(primary));
        return new JsonPrimitive("linked");
    }

    private static JsonObject termsOf(Call c, JsonObject card) throws ApiError {
        JsonElement terms = c.state.seed("cardpin_terms").getAsJsonObject().get(Json.str(card, "cardProgramId"));
        if (terms == null) throw new ApiError(NOT_OFFERED, "No terms and conditions were found.");
        return terms.getAsJsonObject();
    }

    // ---- cards ----

    private static String ref(JsonObject card) {
        return Json.str(card, "cardReferenceNo");
    }

    /** The signed-in user's card of that reference number. */
    private static JsonObject ownCard(Call c, String ref) throws ApiError {
        JsonObject own = c.state.cardOf(c.requireUser(), ref);
        if (own != null) return own;
        throw new ApiError(UNKNOWN_CARD, "The card was not found.");
    }
}
