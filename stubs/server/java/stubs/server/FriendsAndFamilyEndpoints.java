// Stand-in for the bank's server (see StubServer): friends and family endpoints
// (com.i2c.mcpcc.friendsandfamily.service.FnfService). A user's members live in
// data/friendsandfamily_members.json (owner "userId"; "fullCardNo" of an external card stays on the
// server); the bank's customers that the member search finds are the app's users (users.json with
// their cards.json cards) and data/friendsandfamily_customers.json; the add options and external
// member settings are data/friendsandfamily_settings.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class FriendsAndFamilyEndpoints {
    public static final String FETCH_FNF_ACCOUNTS = "api/fetchFnfAccounts";
    public static final String SEARCH_BUDDIES = "api/searchBuddies";
    public static final String ADD_BUDDY = "api/addBuddy";
    public static final String VERIFY_FNF = "api/verifyFnf";
    public static final String ADD_FNF = "api/addFnf";
    public static final String UPDATE_FNF = "api/updateFnf";
    public static final String DELETE_BUDDY = "api/deleteBuddy";
    public static final String PROFILE_PIC_THUMBNAIL = "api/getProfilePicThumbnail";

    /** the member search found no customer */
    public static final String NO_CUSTOMER_FOUND = "60";
    /** a page after the last one of the search results (the app's ResponseCodes.RN) */
    public static final String NO_MORE_RESULTS = "RN";
    /** no member of that serial number in the user's list */
    public static final String UNKNOWN_MEMBER = "61";
    public static final String ALREADY_MEMBER = "62";
    public static final String OWN_CARD = "63";
    public static final String NICK_TAKEN = "64";
    public static final String INVALID_CARD = "65";
    public static final String TERMS_NOT_ACCEPTED = "66";
    /** no customer has the card to add */
    public static final String UNKNOWN_CARD = "67";
    /** the customer has no public profile picture */
    public static final String NO_PICTURE = "68";

    private static final String NICK = "appReqBean.fnfNick";
    private static final String SERIAL = "appReqBean.fnfSrNo";
    private static final String CARD_NUMBER = "appReqBean.cardNumber";
    private static final String COMMENTS = "appReqBean.comments";
    private static final String TERMS_ACCEPTED = "appReqBean.isTermsAccepted";
    /** request field -> member field of an external member's address */
    private static final String[][] ADDRESS = {{"appReqBean.address1", "buddyAddress1"}, {"appReqBean.address2", "buddyAddress2"},
            {"appReqBean.city", "buddyCity"}, {"appReqBean.state", "buddyState"}, {"appReqBean.country", "buddyCountry"},
            {"appReqBean.zipCode", "buddyZip"}};

    private FriendsAndFamilyEndpoints() {
    }

    static void register(StubServer s) {
        s.route(FETCH_FNF_ACCOUNTS, FriendsAndFamilyEndpoints::fetchFnfAccounts);
        s.route(SEARCH_BUDDIES, FriendsAndFamilyEndpoints::searchBuddies);
        s.route(ADD_BUDDY, FriendsAndFamilyEndpoints::addBuddy);
        s.route(VERIFY_FNF, FriendsAndFamilyEndpoints::verifyFnf);
        s.route(ADD_FNF, FriendsAndFamilyEndpoints::addFnf);
        s.route(UPDATE_FNF, FriendsAndFamilyEndpoints::updateFnf);
        s.route(DELETE_BUDDY, FriendsAndFamilyEndpoints::deleteBuddy);
        s.route(PROFILE_PIC_THUMBNAIL, FriendsAndFamilyEndpoints::profilePicThumbnail);
    }

    /**
     * The user's members with the add options and the external member settings (FnfAccountsResponse),
     * whose termsAndConditions are the bytes of data/friendsandfamily_terms.pdf (a byte array, as Gson
     * reads a ByteArray).
     */
    static JsonElement fetchFnfAccounts(Call c) throws ApiError {
        JsonObject out = c.state.seed("friendsandfamily_settings").getAsJsonObject().deepCopy();
        try {
            out.getAsJsonObject("externalFNFParameters").add("termsAndConditions", Json.GSON.toJsonTree(
                    Files.readAllBytes(c.state.dataDir().resolve("friendsandfamily_terms.pdf"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.add("fnfAccounts", members(c, c.requireUser()));
        return out;
    }

    /**
     * The customers matching every criterion given (first and last name: the start of the name; email;
     * phone: its last digits; account number: a card reference number), one row a card, a page of
     * customerSearchPageSize rows; the user's own cards are left out.
     */
    static JsonElement searchBuddies(Call c) throws ApiError {
        String userId = c.requireUser();
        String first = param(c, "firstName"), last = param(c, "lastName"), email = param(c, "email");
        String phone = param(c, "phoneNo"), account = param(c, "accountNo");
        if (first == null && last == null && email == null && phone == null && account == null)
            throw new ApiError(Endpoints.MISSING_FIELD, "Please enter what to search for.");
        JsonArray rows = new JsonArray();
        for (JsonElement e : customers(c)) {
            JsonObject p = e.getAsJsonObject();
            if (userId.equalsIgnoreCase(Json.str(p, "userId"))) continue;
            if (!startsWith(Json.str(p, "firstName"), first) || !startsWith(Json.str(p, "lastName"), last)) continue;
            if (email != null && !email.equalsIgnoreCase(Json.str(p, "email"))) continue;
            if (phone != null && (digits(phone).isEmpty() || !digits(Json.str(p, "mobileNo")).endsWith(digits(phone)))) continue;
            for (JsonElement card : p.getAsJsonArray("cards")) {
                String ref = Json.str(card.getAsJsonObject(), "cardReferenceNo");
                if (account != null && !account.equals(ref)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("cardReferenceNo", ref);
                row.addProperty("firstName", Json.str(p, "firstName"));
                row.addProperty("lastName", Json.str(p, "lastName"));
                row.addProperty("isAddressPublic", "N");
                row.addProperty("isAlreadyAddedAsBuddy", memberByCard(c, userId, ref) != null ? "Y" : "N");
                row.addProperty("isPicturePublic", publicPicture(p) != null ? "Y" : "N");
                rows.add(row);
            }
        }
        if (rows.isEmpty()) throw new ApiError(NO_CUSTOMER_FOUND, "No customer matches your search.");
        int size = Integer.parseInt(Json.str(c.state.seed("friendsandfamily_settings").getAsJsonObject()
                .getAsJsonObject("miscParameters"), "customerSearchPageSize"));
        String pageNo = param(c, "pageNo");
        int page = pageNo == null || !pageNo.matches("\\d+") ? 1 : Math.max(1, Integer.parseInt(pageNo));
        if ((page - 1) * size >= rows.size()) throw new ApiError(NO_MORE_RESULTS, "There are no more results.");
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) pageRows.add(rows.get(i));
        JsonObject out = new JsonObject();
        out.add("userList", pageRows);
        return out;
    }

    /** Adds a customer's card (found by the search) as a member under a nickname. */
    static JsonElement addBuddy(Call c) throws ApiError {
        String userId = c.requireUser();
        String nick = c.require("nickname", "nickName").trim();
        String ref = c.require("card", "cardReferenceNo");
        JsonObject owner = null, card = null;
        for (JsonElement e : customers(c)) {
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("cards")) {
                if (ref.equals(Json.str(k.getAsJsonObject(), "cardReferenceNo"))) {
                    owner = e.getAsJsonObject();
                    card = k.getAsJsonObject();
                }
            }
        }
        if (card == null) throw new ApiError(UNKNOWN_CARD, "No customer has this card.");
        if (userId.equalsIgnoreCase(Json.str(owner, "userId"))) throw new ApiError(OWN_CARD, "You cannot add your own card.");
        if (memberByCard(c, userId, ref) != null)
            throw new ApiError(ALREADY_MEMBER, "This card is already in your friends and family.");
        checkNick(c, userId, nick, null);
        JsonObject m = newMember(c, userId, nick, ref, Json.str(card, "maskedCardNo"), "N");
        m.addProperty("firstName", Json.str(owner, "firstName"));
        m.addProperty("lastName", Json.str(owner, "lastName"));
        m.addProperty("emailAddress", Json.str(owner, "email"));
        m.addProperty("mobileNo", Json.str(owner, "mobileNo"));
        m.addProperty("address", Json.str(owner, "address"));
        m.addProperty("comments", param(c, "comments"));
        m.addProperty("isPicturePublic", publicPicture(owner) != null);
        return accounts(c, userId);
    }

    /** Checks an external member's details before an add or a change: the card number, the terms, the nickname. */
    static JsonElement verifyFnf(Call c) throws ApiError {
        String userId = c.requireUser();
        checkExternal(c, userId);
        return new JsonPrimitive("verified");
    }

    /** Adds another bank's card as an external member. */
    static JsonElement addFnf(Call c) throws ApiError {
        String userId = c.requireUser();
        c.require("card number", CARD_NUMBER);
        c.require("nickname", NICK);
        checkExternal(c, userId);
        String number = digits(param(c, CARD_NUMBER));
        String serial = nextSerial(c);
        JsonObject m = newMember(c, userId, param(c, NICK), "EXT" + serial, number.substring(0, 4) + " **** **** "
                + number.substring(number.length() - 4), "Y");
        m.addProperty("fullCardNo", number);
        m.addProperty("comments", param(c, COMMENTS));
        setAddress(c, m);
        return accounts(c, userId);
    }

    /** Changes a member's nickname, comments and (external) address, as far as sent. */
    static JsonElement updateFnf(Call c) throws ApiError {
        String userId = c.requireUser();
        JsonObject m = member(c, userId, c.require("member", SERIAL));
        if (c.params.has(NICK)) {
            String nick = c.require("nickname", NICK).trim();
            checkNick(c, userId, nick, Json.str(m, "buddySerialNo"));
            m.addProperty("buddyNick", nick);
        }
        if (c.params.has(COMMENTS)) m.addProperty("comments", param(c, COMMENTS));
        setAddress(c, m);
        return accounts(c, userId);
    }

    /** Takes a member off the user's list. */
    static JsonElement deleteBuddy(Call c) throws ApiError {
        String userId = c.requireUser();
        JsonObject m = member(c, userId, c.require("member", "buddySerialNo"));
        c.state.seedArray("friendsandfamily_members").remove(m);
        return accounts(c, userId);
    }

    /** A customer's public profile picture, by card reference number (fId) or by mobile number (mobileNo). */
    static JsonElement profilePicThumbnail(Call c) throws ApiError {
        c.requireUser();
        String fId = param(c, "fId"), mobileNo = param(c, "mobileNo");
        if (fId == null && mobileNo == null) throw new ApiError(Endpoints.MISSING_FIELD, "Please enter the customer.");
        for (JsonElement e : customers(c)) {
            JsonObject p = e.getAsJsonObject();
            boolean match = mobileNo != null ? mobileNo.equals(Json.str(p, "mobileNo")) : false;
            for (JsonElement k : p.getAsJsonArray("cards")) {
                match |= fId != null && fId.equals(Json.str(k.getAsJsonObject(), "cardReferenceNo"));
            }
            if (!match || publicPicture(p) == null) continue;
            JsonArray bytes = new JsonArray();
            for (byte b : Base64.getDecoder().decode(publicPicture(p))) bytes.add(b);
            JsonObject image = new JsonObject();
            image.add("imageData", bytes);
            JsonObject out = new JsonObject();
            out.addProperty("searchIdentifier", fId != null ? fId : mobileNo);
            out.add("profileImage", image);
            return out;
        }
        throw new ApiError(NO_PICTURE, "This customer has no profile picture.");
    }

    // ---- helpers ----

    /** The bank's customers: the app's users with their cards, then data/friendsandfamily_customers.json. */
    private static JsonArray customers(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.seedArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            for (String k : new String[]{"userId", "firstName", "lastName", "email", "mobileNo"}) p.add(k, u.get(k));
            p.add("cards", c.state.cardsOf(Json.str(u, "userId")));
            out.add(p);
        }
        out.addAll(c.state.seedArray("friendsandfamily_customers"));
        return out;
    }

    private static String publicPicture(JsonObject customer) {
        JsonElement pub = customer.get("isPicturePublic");
        return pub != null && pub.getAsBoolean() ? Json.str(customer, "picture") : null;
    }

    /** The user's members as the app sees them (without owner and full card number). */
    private static JsonArray members(Call c, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
            if (!userId.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "userId"))) continue;
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("userId");
            m.remove("fullCardNo");
            out.add(m);
        }
        return out;
    }

    private static JsonObject accounts(Call c, String userId) {
        JsonObject out = new JsonObject();
        out.add("fnfAccounts", members(c, userId));
        return out;
    }

    private static JsonObject member(Call c, String userId, String serial) throws ApiError {
        for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
            JsonObject m = e.getAsJsonObject();
            if (userId.equalsIgnoreCase(Json.str(m, "userId")) && serial.equals(Json.str(m, "buddySerialNo"))) return m;
        }
        throw new ApiError(UNKNOWN_MEMBER, "This member is not in your friends and family.");
    }

    private static JsonObject memberByCard(Call c, String userId, String cardReferenceNo) {
        for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
            JsonObject m = e.getAsJsonObject();
            if (userId.equalsIgnoreCase(Json.str(m, "userId")) && cardReferenceNo.equals(Json.str(m, "cardReffrenceNo"))) return m;
        }
        return null;
    }

    private static JsonObject newMember(Call c, String userId, String nick, String ref, String masked, String external) {
        JsonObject m = new JsonObject();
        m.addProperty("userId", userId);
        m.addProperty("buddySerialNo", nextSerial(c));
        m.addProperty("buddyNick", nick.trim());
        m.addProperty("cardReffrenceNo", ref);
        m.addProperty("maskedCardNo", masked);
        m.addProperty("createdOn", LocalDate.now().toString());
        m.addProperty("isExternalCard", external);
        m.addProperty("fnfType", "Y".equals(external) ? "External" : "Internal");
        c.state.seedArray("friendsandfamily_members").add(m);
        return m;
    }

    private static String nextSerial(Call c) {
        int max = 500;
        for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
            max = Math.max(max, Integer.parseInt(Json.str(e.getAsJsonObject(), "buddySerialNo")));
        }
        return String.valueOf(max + 1);
    }

    /** The nickname is not blank and no other member of the user has it (ignoring case). */
    private static void checkNick(Call c, String userId, String nick, String exceptSerial) throws ApiError {
        if (nick == null || nick.isBlank()) throw new ApiError(Endpoints.MISSING_FIELD, "Please enter a nickname.");
        for (JsonElement e : members(c, userId)) {
            JsonObject m = e.getAsJsonObject();
            if (nick.trim().equalsIgnoreCase(Json.str(m, "buddyNick")) && !Json.str(m, "buddySerialNo").equals(exceptSerial))
                throw new ApiError(NICK_TAKEN, "You already have a member with this nickname.");
        }
    }

    /** An external member's card number (when sent) is a valid one not yet added, with the terms accepted; a sent nickname is free. */
    private static void checkExternal(Call c, String userId) throws ApiError {
        String number = param(c, CARD_NUMBER);
        if (number != null) {
            String digits = digits(number);
            if (!digits.equals(number.replace(" ", "")) || digits.length() < 13 || digits.length() > 19 || !luhn(digits))
                throw new ApiError(INVALID_CARD, "The card number is not valid.");
            for (JsonElement e : c.state.seedArray("friendsandfamily_members")) {
                JsonObject m = e.getAsJsonObject();
                if (userId.equalsIgnoreCase(Json.str(m, "userId")) && digits.equals(Json.str(m, "fullCardNo")))
                    throw new ApiError(ALREADY_MEMBER, "This card is already in your friends and family.");
            }
            JsonObject ext = c.state.seed("friendsandfamily_settings").getAsJsonObject().getAsJsonObject("externalFNFParameters");
            if ("Y".equals(Json.str(ext, "showTermsAndConditions")) && !"Y".equals(param(c, TERMS_ACCEPTED)))
                throw new ApiError(TERMS_NOT_ACCEPTED, "Please accept the terms and conditions.");
        }
        if (c.params.has(NICK)) checkNick(c, userId, param(c, NICK), null);
    }

    private static void setAddress(Call c, JsonObject m) {
        for (String[] field : ADDRESS) {
            if (c.params.has(field[0])) m.addProperty(field[1], param(c, field[0]));
        }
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

    /** A parameter's value, or null when it is missing or blank. */
    private static String param(Call c, String name) {
        String v = Json.str(c.params, name);
        return v == null || v.isBlank() ? null : v;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean startsWith(String value, String prefix) {
        return prefix == null || value != null && value.toLowerCase().startsWith(prefix.trim().toLowerCase());
    }
}
