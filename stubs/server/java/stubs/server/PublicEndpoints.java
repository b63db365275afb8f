// Stand-in for the bank's server (see StubServer): public screens endpoints (the captcha, user
// activation, forgot password, contact us, the media tiles). Seeds: data/public_captcha.json (the
// questions; the captchas handed out are kept in it, in memory, until answered),
// data/public_contactus.json (the subjects; the messages received are added to it),
// data/public_media_tiles.json (tile id -> HTML).
// A user without a password to activate has "activated": false in data/users.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class PublicEndpoints {
    // ---- paths ----
    /** com.i2c.mobile.base.widget.CaptchaWidget: {taskId} -> {encCaptchaId, question, items: [{id, label}]} */
    public static final String CAPTCHA = "api/captcha";
    /** com.i2c.mcpcc.services.activateUser.ActivateUserService */
    public static final String ACTIVATE_USER = "api/activateUser";
    public static final String ACTIVATE_USER_SUCCESS = "api/activateUserSuccess";
    /** forgot password (com.i2c.mcpcc.api.ApiService) */
    public static final String FORGOT_PASSWORD = "api/forgotPassword";
    /** com.i2c.mcpcc.api.contactus.ContactUsService */
    public static final String CONTACT_US_SUBJECTS = "api/getContactUsSubjects";
    public static final String SECURE_CONTACT_US_SUBJECTS = "api/getSecureContactUsSubjects";
    public static final String SEND_CONTACT_US = "api/sendContactUs";
    public static final String SEND_SECURE_CONTACT_US = "api/sendSecureContactUs";
    /** com.i2c.mcpcc.mediatile.api.MediaTileService: {mediaTileId} -> {mediaTileContent} */
    public static final String MEDIA_TILE_CONTENT = "api/fetchPublicMediaTileContent";

    // ---- response codes ----
    /** the captcha answer is missing or wrong, or its captcha was answered before (the app's ResponseCodes.IVV) */
    public static final String WRONG_CAPTCHA = "IVV";
    /** activation: the user has a password already */
    public static final String ALREADY_ACTIVE = "40";
    /** activation: this client has not passed the user id and captcha check (or the steps came out of order) */
    public static final String NOT_VERIFIED = "41";
    /** activation: the new password breaks a rule */
    public static final String PASSWORD_RULES = "42";
    /** contact us: the email address is not one */
    public static final String INVALID_EMAIL = "43";
    /** contact us: the subject is not (or no longer) offered */
    public static final String NO_SUCH_SUBJECT = "44";
    /** forgot password: the user id and email address are not those of one user */
    public static final String DETAILS_MISMATCH = "45";
    /** no media tile of that id */
    public static final String NO_SUCH_TILE = "NRF";

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private PublicEndpoints() {
    }

    static void register(StubServer s) {
        s.route(CAPTCHA, PublicEndpoints::captcha);
        s.route(ACTIVATE_USER, PublicEndpoints::activateUser);
        s.route(ACTIVATE_USER_SUCCESS, PublicEndpoints::activateUserSuccess);
        s.route(FORGOT_PASSWORD, PublicEndpoints::forgotPassword);
        s.route(CONTACT_US_SUBJECTS, PublicEndpoints::contactUsSubjects);
        s.route(SECURE_CONTACT_US_SUBJECTS, PublicEndpoints::secureContactUsSubjects);
        s.route(SEND_CONTACT_US, PublicEndpoints::sendContactUs);
        s.route(SEND_SECURE_CONTACT_US, PublicEndpoints::sendSecureContactUs);
        s.route(MEDIA_TILE_CONTENT, PublicEndpoints::mediaTileContent);
    }

    // ---------------------------------------------------------------- captcha

    /** Hands out the next question of data/public_captcha.json under a new id; its answer is kept. */
    static JsonElement captcha(Call c) {
        synchronized (c.state) {
            JsonObject seed = c.state.seed("public_captcha").getAsJsonObject();
            JsonArray questions = seed.getAsJsonArray("questions");
            int next = seed.has("next") ? seed.get("next").getAsInt() : 0;
            seed.addProperty("next", next + 1);
            JsonObject question = questions.get(next % questions.size()).getAsJsonObject();
            String id = UUID.randomUUID().toString();
            issued(seed).add(id, question.get("answer"));
            JsonObject out = new JsonObject();
            out.addProperty("encCaptchaId", id);
            out.add("question", question.get("question"));
            out.add("items", question.get("items"));
            return out;
        }
    }

    /** The answers of the captchas handed out and not yet answered: captcha id -> item ids. */
    static JsonObject issued(JsonObject captchaSeed) {
        if (!captchaSeed.has("issued")) captchaSeed.add("issued", new JsonObject());
        return captchaSeed.getAsJsonObject("issued");
    }

    /**
     * Checks the request's captcha answer: the picked item ids (userCaptchaItems, comma separated)
     * must be those of the captcha encCaptchaVerId. A captcha answers once, right or wrong.
     */
    static void checkCaptcha(Call c) throws ApiError {
        String id = Json.str(c.params, "encCaptchaVerId");
        String picked = Json.str(c.params, "userCaptchaItems");
        JsonElement answer;
        synchronized (c.state) {
            answer = id == null ? null : issued(c.state.seed("public_captcha").getAsJsonObject()).remove(id);
        }
        Set<String> expected = new TreeSet<>();
        if (answer != null) answer.getAsJsonArray().forEach(e -> expected.add(e.getAsString()));
        if (answer == null || picked == null || !expected.equals(new TreeSet<>(Arrays.asList(picked.split("\\s*,\\s*")))))
            throw new ApiError(WRONG_CAPTCHA, "The items you picked do not answer the question. Please try again.");
    }

    // ---------------------------------------------------------------- activation

    /**
     * Without userPassword: the first step, {userId, userCaptchaItems, encCaptchaVerId}: the user
     * exists and has no password yet, and the captcha is answered; this client (its session cookie)
     * may then go on. With userPassword: the last step, the password is set (see setPassword).
     */
    static JsonElement activateUser(Call c) throws ApiError {
        String userId = c.require("user id", "userId");
        if (c.params.has("userPassword")) return setPassword(c, userId);
        checkCaptcha(c);
        JsonObject user = c.state.findUser(userId);
        if (user == null) throw new ApiError(Endpoints.UNKNOWN_USER, "The user id you entered is not registered.");
        if (!user.has("activated") || user.get("activated").getAsBoolean())
            throw new ApiError(ALREADY_ACTIVE, "This user is active already. Please sign in.");
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        user.addProperty("activationSession", session);
        user.addProperty("activationStep", "verified");
        c.setCookie(StubServer.SESSION_COOKIE, session, false);
        return model("verified");
    }

    /** The checked user (of this client's session) goes on to choose a password. */
    static JsonElement activateUserSuccess(Call c) throws ApiError {
        JsonObject user = activationOf(c, "verified");
        user.addProperty("activationStep", "confirmed");
        return model("confirmed");
    }

    /**
     * Sets the password of the user this client activates (see newPassword). The user is active
     * then and signs in with it.
     */
    static JsonElement setPassword(Call c, String userId) throws ApiError {
        JsonObject user = activationOf(c, "confirmed");
        if (!userId.trim().equalsIgnoreCase(Json.str(user, "userId")))
            throw new ApiError(NOT_VERIFIED, "Please start the activation again.");
        user.addProperty("password", newPassword(c, user));
        user.addProperty("activated", true);
        user.remove("activationSession");
        user.remove("activationStep");
        return model("activated");
    }

    /**
     * The user's new password of the request (userPassword, userConfirmPassword): both entries the
     * same; 8 to preloginInfo.chUserPwdLength characters, all of preloginInfo.newPasswordAlwdChars
     * (the configuration's), of at least three kinds (lower case, upper case, digit, other); not
     * holding the user id.
     */
    private static String newPassword(Call c, JsonObject user) throws ApiError {
        String password = c.require("password", "userPassword");
        if (!password.equals(Json.str(c.params, "userConfirmPassword")))
            throw new ApiError(PASSWORD_RULES, "The passwords do not match.");
        JsonObject rules = Endpoints.config(c).getAsJsonObject().getAsJsonObject("preloginInfo");
        int max = Integer.parseInt(Json.str(rules, "chUserPwdLength"));
        boolean kinds = Arrays.stream(new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"})
                .filter(password::matches).count() >= 3;
        if (password.length() < 8 || password.length() > max || !kinds
                || !password.matches("[" + Json.str(rules, "newPasswordAlwdChars") + "]*"))
            throw new ApiError(PASSWORD_RULES, "The password does not keep the password rules.");
        if (password.toLowerCase().contains(Json.str(user, "userId").toLowerCase()))
            throw new ApiError(PASSWORD_RULES, "The password must not hold your user id.");
        return password;
    }

    /**
     * Forgot password, {userId, email, userPassword, userConfirmPassword}: the email address must be
     * the one on file of that user (a mismatch does not say which detail is wrong); then the new
     * password (see newPassword) replaces the old one.
     */
    static JsonElement forgotPassword(Call c) throws ApiError {
        JsonObject user = c.state.findUser(c.require("user id", "userId"));
        String email = c.require("email address", "email");
        if (user == null || !email.trim().equalsIgnoreCase(Json.str(user, "email")))
            throw new ApiError(DETAILS_MISMATCH, "The user ID and email address you entered do not match our records.");
        user.addProperty("password", newPassword(c, user));
        return new JsonPrimitive("reset");
    }

    /** The user whose activation this client (its session cookie) runs, at that step. */
    private static JsonObject activationOf(Call c, String step) throws ApiError {
        synchronized (c.state) {
            for (JsonElement e : c.state.seedArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (c.sessionId != null && c.sessionId.equals(Json.str(u, "activationSession"))
                        && step.equals(Json.str(u, "activationStep"))) return u;
            }
        }
        throw new ApiError(NOT_VERIFIED, "Please start the activation again.");
    }

    /** The ActivateUserModel answer. */
    private static JsonObject model(String response) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        return o;
    }

    // ---------------------------------------------------------------- contact us

    /** The subjects of data/public_contactus.json as {contactUsSubjectList: [...]}. */
    static JsonElement contactUsSubjects(Call c) {
        JsonObject o = new JsonObject();
        o.add("contactUsSubjectList", contactUs(c).get("subjects").deepCopy());
        return o;
    }

    static JsonElement secureContactUsSubjects(Call c) throws ApiError {
        c.requireUser();
        return contactUsSubjects(c);
    }

    /** A message sent before sign-in: the form's checks, then the captcha's. */
    static JsonElement sendContactUs(Call c) throws ApiError {
        JsonObject message = message(c);
        checkCaptcha(c);
        return store(c, message);
    }

    /** A message of the signed-in user (no captcha). */
    static JsonElement sendSecureContactUs(Call c) throws ApiError {
        String userId = c.requireUser();
        JsonObject message = message(c);
        message.addProperty("userId", userId);
        return store(c, message);
    }

    /** The message of the request: names, a valid email address, an offered subject, the text. */
    private static JsonObject message(Call c) throws ApiError {
        JsonObject m = new JsonObject();
        m.addProperty("firstName", c.require("first name", "firstName"));
        m.addProperty("lastName", c.require("last name", "lastName"));
        String email = c.require("email address", "email");
        if (!email.trim().matches(EMAIL)) throw new ApiError(INVALID_EMAIL, "Please enter a valid email address.");
        m.addProperty("email", email.trim());
        String subject = c.require("subject", "subject");
        boolean offered = false;
        for (JsonElement s : contactUs(c).getAsJsonArray("subjects")) {
            offered |= subject.equals(Json.str(s.getAsJsonObject(), "key"));
        }
        if (!offered) throw new ApiError(NO_SUCH_SUBJECT, "The subject you chose is not offered any more.");
        m.addProperty("subject", subject);
        m.addProperty("message", c.require("message", "message"));
        return m;
    }

    /** Adds the message to the received ones; answers its ticket number. */
    private static JsonElement store(Call c, JsonObject message) {
        synchronized (c.state) {
            JsonObject seed = contactUs(c);
            if (!seed.has("messages")) seed.add("messages", new JsonArray());
            JsonArray messages = seed.getAsJsonArray("messages");
            String ticket = "CU" + (1001 + messages.size());
            message.addProperty("ticketNo", ticket);
            messages.add(message);
            return new JsonPrimitive(ticket);
        }
    }

    private static JsonObject contactUs(Call c) {
        return c.state.seed("public_contactus").getAsJsonObject();
    }

    // ---------------------------------------------------------------- media tiles

    /** The HTML of a media tile of data/public_media_tiles.json. */
    static JsonElement mediaTileContent(Call c) throws ApiError {
        String id = c.require("media tile id", "mediaTileId");
        JsonElement html = c.state.seed("public_media_tiles").getAsJsonObject().get(id);
        if (html == null) throw new ApiError(NO_SUCH_TILE, "No content found.");
        JsonObject o = new JsonObject();
        o.add("mediaTileContent", html);
        return o;
    }
}
