// Stand-in for the bank's server (see StubServer): its in-memory state. Each data/NAME.json seed file
// is read once, on first use, and then lives (and changes) in memory only; the sessions of signed-in
// users are kept here too.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerState {
    private final Path dataDir;
    private final Map<String, JsonElement> seeds = new HashMap<>();
    /** session id (the JSESSIONID cookie) -> user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public ServerState(Path dataDir) {
        this.dataDir = dataDir;
    }

    public Path dataDir() {
        return dataDir;
    }

    /** The in-memory content of data/NAME.json (JsonNull when there is no such file). */
    public synchronized JsonElement seed(String name) {
        return seeds.computeIfAbsent(name, n -> {
            try {
                return Json.readFile(dataDir.resolve(n + ".json"), JsonNull.INSTANCE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public synchronized JsonArray seedArray(String name) {
        JsonElement e = seed(name);
        if (!e.isJsonArray()) {
            e = new JsonArray();
            seeds.put(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The user of that id (compared ignoring case, as user ids are typed by people), or null. */
    public synchronized JsonObject findUser(String userId) {
        if (userId == null) return null;
        for (JsonElement e : seedArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (userId.trim().equalsIgnoreCase(Json.str(u, "userId"))) return u;
        }
        return null;
    }

    /** The cards whose owner ("userId") is that user, in file order. */
    public synchronized JsonArray cardsOf(String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArray("cards")) {
            if (userId.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "userId"))) out.add(e);
        }
        return out;
    }

    /** The user's card of that reference number, or null. */
    public synchronized JsonObject cardOf(String userId, String cardReferenceNo) {
        if (cardReferenceNo == null) return null;
        for (JsonElement e : cardsOf(userId)) {
            if (cardReferenceNo.equals(Json.str(e.getAsJsonObject(), "cardReferenceNo"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A card's available balance (0 when it has none). */
    public static java.math.BigDecimal balance(JsonObject card) {
        String b = Json.str(card, "availableBalance");
        return new java.math.BigDecimal(b != null ? b : "0");
    }

    public String openSession(String userId) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, userId);
        return id;
    }

    /** The user id of a live session, or null. */
    public String sessionUser(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public void closeSession(String sessionId) {
        if (sessionId != null) sessions.remove(sessionId);
    }
}
