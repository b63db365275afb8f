// Stand-in for the bank's server (see StubServer): security endpoints. Password changes work on
// the users of data/users.json (a change clears "pwdExpireDays", a forced change takes the
// user's "m_ForceChangePwd" login setup flag away); the cards' PINs live in data/security_pins.json
// (card reference number -> PIN), the security questions and the users' answers in
// data/security_questions.json, the users' other sessions in data/security_sessions.json (the
// sign-in answer lists them as "concurrentSessions").
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Call;

public final class SecurityEndpoints {
    // com.i2c.mcpcc.api.service.ChangePasswordService
    public static final String CHANGE_PASSWORD = "api/changePassword";
    public static final String FORCE_CHANGE_PASSWORD = "api/forceChangePassword";
    // com.i2c.mcpcc.service.api.ChangePinService, and ForgotPin's verification form
    public static final String VERIFY_CURRENT_PIN = "api/verifyCurrentPin";
    public static final String CHANGE_PIN = "api/changePin";
    public static final String FORGOT_PIN_VERIFICATION = "api/forgotPinVerification.action";
    // com.i2c.mcpcc.api.secretquestions.SecretQuestionService
    public static final String GET_SECRET_QUESTIONS = "api/getSecretQuestions";
    public static final String UPDATE_SECRET_QUESTIONS = "api/updateSecretQuestions";
    // com.i2c.mcpcc.services.session.ConcurrentSessionService
    public static final String KILL_SESSION = "api/killSession";
    public static final String KILL_ALL_SESSIONS = "api/killAllSessions";

    /** the current password sent is not the user's */
    public static final String WRONG_CURRENT_PASSWORD = "51";
    /** the new password and its confirmation differ */
    public static final String PASSWORD_MISMATCH = "52";
    /** the new password is the current one */
    public static final String PASSWORD_NOT_NEW = "53";
    /** the card is not one of the signed-in user's */
    public static final String UNKNOWN_CARD = "54";
    /** the PIN sent is not the card's */
    public static final String WRONG_PIN = "55";
    /** a new PIN breaks the card's rules (its length, no sequence), or differs from its confirmation */
    public static final String PIN_NOT_ALLOWED = "56";
    /** the forgotten PIN's verification failed, or a new PIN came without the old one or that verification */
    public static final String PIN_NOT_VERIFIED = "57";
    /** a security question chosen twice or unknown */
    public static final String BAD_QUESTIONS = "58";
    /** no such session of the user */
    public static final String UNKNOWN_SESSION = "59";

    private static final String FORCE_CHANGE_TASK = "m_ForceChangePwd";
    /** card reference numbers whose forgotten PIN may be set anew (in memory only) */
    private static final String PIN_RESETS = "security_pin_resets";

    private SecurityEndpoints() {
    }

    static void register(StubServer s) {
        s.route(Endpoints.SIGN_IN, SecurityEndpoints::signIn);
        s.route(CHANGE_PASSWORD, SecurityEndpoints::changePassword);
        s.route(FORCE_CHANGE_PASSWORD, SecurityEndpoints::forceChangePassword);
        s.route(VERIFY_CURRENT_PIN, SecurityEndpoints::verifyCurrentPin);
        s.route(CHANGE_PIN, SecurityEndpoints::changePin);
        s.route(FORGOT_PIN_VERIFICATION, SecurityEndpoints::forgotPinVerification);
        s.route(GET_SECRET_QUESTIONS, SecurityEndpoints::getSecretQuestions);
        s.route(UPDATE_SECRET_QUESTIONS, SecurityEndpoints::updateSecretQuestions);
        s.route(KILL_SESSION, SecurityEndpoints::killSession);
        s.route(KILL_ALL_SESSIONS, SecurityEndpoints::killAllSessions);
    }

    /** Endpoints.signIn, its answer listing the user's other sessions too. */
    static JsonElement signIn(Call c) throws ApiError {
        JsonObject profile = Endpoints.signIn(c).getAsJsonObject();
        JsonArray sessions = new JsonArray();
        for (JsonElement e : c.state.seedArray("security_sessions")) {
            if (Json.str(profile, "userId").equalsIgnoreCase(Json.str(e.getAsJsonObject(), "userId"))) sessions.add(e.deepCopy());
        }
        profile.add("concurrentSessions", sessions);
        return profile;
    }

    // ---- passwords ----

    /** Checks the current password, then stores the new one; the password no longer expires soon. */
    static JsonElement changePassword(Call c) throws ApiError {
        JsonObject user = c.state.findUser(c.requireUser());
        String current = c.require("current password", "currentPassword");
        if (!current.equals(Json.str(user, "password")))
            throw new ApiError(WRONG_CURRENT_PASSWORD, "The current password you entered is incorrect.");
        storeNewPassword(c, user);
        user.remove("pwdExpireDays");
        return JsonNull.INSTANCE;
    }

    /** Stores the new password and takes the forced change off the user's setup steps; no new sign-in is needed. */
    static JsonElement forceChangePassword(Call c) throws ApiError {
        JsonObject user = c.state.findUser(c.requireUser());
        storeNewPassword(c, user);
        JsonObject flags = user.getAsJsonObject("loginSetupFlags");
        if (flags != null) {
            for (Iterator<JsonElement> it = flags.getAsJsonArray("flagsList").iterator(); it.hasNext(); ) {
                if (FORCE_CHANGE_TASK.equals(Json.str(it.next().getAsJsonObject(), "taskId"))) it.remove();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("loginRequired", "N");
        return o;
    }

    private static void storeNewPassword(Call c, JsonObject user) throws ApiError {
        String password = c.require("new password", "newPassword");
        if (!password.equals(c.require("password confirmation", "confirmPassword")))
            throw new ApiError(PASSWORD_MISMATCH, "The new password and its confirmation do not match.");
        if (password.equals(Json.str(user, "password")))
            throw new ApiError(PASSWORD_NOT_NEW, "Your new password must differ from the current one.");
        user.addProperty("password", password);
    }

    // ---- PINs ----

    static JsonElement verifyCurrentPin(Call c) throws ApiError {
        JsonObject card = ownCard(c);
        checkPin(c, card, c.require("current PIN", "currentPin"));
        return JsonNull.INSTANCE;
    }

    /**
     * Sets the card's new PIN: with the old PIN (checked), or after the forgotten PIN's
     * verification for the card; the new PIN has the card's length, is no sequence when the card
     * blocks those, and equals its confirmation.
     */
    static JsonElement changePin(Call c) throws ApiError {
        JsonObject card = ownCard(c);
        String ref = Json.str(card, "cardReferenceNo");
        String oldPin = Json.str(c.params, "oldPin");
        JsonArray resets = c.state.seedArray(PIN_RESETS);
        if (oldPin != null) checkPin(c, card, oldPin);
        else if (!resets.contains(new com.google.gson.JsonPrimitive(ref)))
            throw new ApiError(PIN_NOT_VERIFIED, "Please enter your current PIN or verify your identity first.");
        String pin = c.require("new PIN", "newPin");
        int length = card.has("pinLength") ? card.get("pinLength").getAsInt() : 4;
        if (!pin.matches("\\d{" + length + "}"))
            throw new ApiError(PIN_NOT_ALLOWED, "Your PIN must have " + length + " digits.");
        if ("Y".equalsIgnoreCase(Json.str(card, "blockSequencedPins")) && isSequence(pin))
            throw new ApiError(PIN_NOT_ALLOWED, "A PIN of consecutive digits is not allowed for this card.");
        if (!pin.equals(c.require("PIN confirmation", "confirmPin")))
            throw new ApiError(PIN_NOT_ALLOWED, "The new PIN and its confirmation do not match.");
        c.state.seed("security_pins").getAsJsonObject().addProperty(ref, pin);
        resets.remove(new com.google.gson.JsonPrimitive(ref));
        return JsonNull.INSTANCE;
    }

    /** The user's date of birth proves the identity: the card's PIN may then be set without the old one. */
    static JsonElement forgotPinVerification(Call c) throws ApiError {
        JsonObject card = ownCard(c);
        JsonObject user = c.state.findUser(c.requireUser());
        if (!c.require("date of birth", "dateOfBirth").trim().equals(Json.str(user, "dateOfBirth")))
            throw new ApiError(PIN_NOT_VERIFIED, "The details you entered do not match our records.");
        JsonArray resets = c.state.seedArray(PIN_RESETS);
        resets.add(Json.str(card, "cardReferenceNo"));
        return new JsonObject();
    }

    private static void checkPin(Call c, JsonObject card, String pin) throws ApiError {
        if (!pin.equals(Json.str(c.state.seed("security_pins").getAsJsonObject(), Json.str(card, "cardReferenceNo"))))
            throw new ApiError(WRONG_PIN, "The PIN you entered is incorrect.");
    }

    private static boolean isSequence(String pin) {
        int step = pin.charAt(1) - pin.charAt(0);
        for (int i = 1; i < pin.length(); i++) {
            if (Math.abs(step) != 1 || pin.charAt(i) - pin.charAt(i - 1) != step) return false;
        }
        return true;
    }

    /** The signed-in user's card named by cardReferenceNo. */
    private static JsonObject ownCard(Call c) throws ApiError {
        String user = c.requireUser();
        String ref = c.require("card", "cardReferenceNo");
        JsonObject own = c.state.cardOf(user, ref);
        if (own != null) return own;
        throw new ApiError(UNKNOWN_CARD, "The card was not found.");
    }

    // ---- security questions ----

    /** The questions to choose from, how many to answer, and the user's saved answers (each Base64, as the app decrypts it). */
    static JsonElement getSecretQuestions(Call c) throws ApiError {
        ownCard(c);
        JsonObject data = questions(c);
        JsonObject o = new JsonObject();
        o.add("defLimit", data.get("defLimit"));
        o.add("questionsList", data.get("questionsList").deepCopy());
        JsonArray answers = new JsonArray();
        JsonElement saved = data.getAsJsonObject("answers").get(c.requireUser());
        if (saved != null) {
            for (JsonElement e : saved.getAsJsonArray()) {
                JsonObject a = new JsonObject();
                a.add("question", question(data, Json.str(e.getAsJsonObject(), "questionId")));
                a.addProperty("answer", Base64.getEncoder().encodeToString(
                        Json.str(e.getAsJsonObject(), "answer").getBytes(StandardCharsets.UTF_8)));
                answers.add(a);
            }
        }
        o.add("answersList", answers);
        return o;
    }

    /** Stores the user's answers: secretQuestionN (a question id) and secretAnswerN for N up to defLimit, each question once. */
    static JsonElement updateSecretQuestions(Call c) throws ApiError {
        ownCard(c);
        JsonObject data = questions(c);
        JsonArray answers = new JsonArray();
        Set<String> chosen = new HashSet<>();
        for (int n = 1; n <= data.get("defLimit").getAsInt(); n++) {
            String id = c.require("security question " + n, "secretQuestion" + n);
            if (question(data, id) == null || !chosen.add(id))
                throw new ApiError(BAD_QUESTIONS, "Please choose a different question for each answer.");
            JsonObject a = new JsonObject();
            a.addProperty("questionId", id);
            a.addProperty("answer", c.require("answer " + n, "secretAnswer" + n).trim());
            answers.add(a);
        }
        data.getAsJsonObject("answers").add(c.requireUser(), answers);
        return JsonNull.INSTANCE;
    }

    private static JsonObject questions(Call c) {
        return c.state.seed("security_questions").getAsJsonObject();
    }

    private static JsonObject question(JsonObject data, String id) {
        for (JsonElement e : data.getAsJsonArray("questionsList")) {
            if (e.getAsJsonObject().get("questionId").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    // ---- sessions ----

    static JsonElement killSession(Call c) throws ApiError {
        String user = c.requireUser();
        String serial = c.require("session", "loginSerialNo");
        for (Iterator<JsonElement> it = c.state.seedArray("security_sessions").iterator(); it.hasNext(); ) {
            JsonObject s = it.next().getAsJsonObject();
            if (user.equalsIgnoreCase(Json.str(s, "userId")) && serial.equals(Json.str(s, "loginSerialNo"))) {
                it.remove();
                return JsonNull.INSTANCE;
            }
        }
        throw new ApiError(UNKNOWN_SESSION, "That session has ended already.");
    }

    static JsonElement killAllSessions(Call c) throws ApiError {
        String user = c.requireUser();
        c.state.seedArray("security_sessions").asList().removeIf(e -> user.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "userId")));
        return JsonNull.INSTANCE;
    }
}
