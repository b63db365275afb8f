// Stand-in for the bank's server (see StubServer): the JSON helper. Reads the seed files, parses a
// request's parameters (JSON body, form body, query string) and writes the answer envelope that
// /work/contracts.md defines: {"responseCode", "responseDesc", "responsePayload"}.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Json {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** The parsed content of a seed file; an absent file gives {@code fallback}. */
    public static JsonElement readFile(Path file, JsonElement fallback) throws IOException {
        if (!Files.isRegularFile(file)) return fallback;
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
    }

    /**
     * A request's parameters as one object: the query string, then a form body
     * (application/x-www-form-urlencoded, Retrofit's @FieldMap) or a JSON object body (@Body).
     * A JSON body that is not an object is kept under the key "body".
     */
    public static JsonObject params(String query, String contentType, String body) {
        JsonObject out = new JsonObject();
        addForm(out, query);
        if (body != null && !body.isBlank()) {
            if (contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded")) {
                addForm(out, body);
            } else {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    for (var en : e.getAsJsonObject().entrySet()) out.add(en.getKey(), en.getValue());
                } else {
                    out.add("body", e);
                }
            }
        }
        return out;
    }

    /**
     * As {@link #params(String, String, String)}, and a multipart/form-data body (Retrofit's @Part,
     * @PartMap): a text part as its text, a file part (one with a filename) as its bytes in Base64.
     */
    public static JsonObject params(String query, String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return params(query, contentType, new String(body, StandardCharsets.UTF_8));
        }
        JsonObject out = params(query, null, (String) null);
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("; name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            out.addProperty(name.group(1), part.substring(0, head).contains("filename=")
                    ? java.util.Base64.getEncoder().encodeToString(value) : new String(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void addForm(JsonObject out, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.addProperty(k, v);
        }
    }

    /** The envelope of every answer. */
    public static String envelope(String code, String desc, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("responseDesc", desc);
        o.add("responsePayload", payload == null ? JsonNull.INSTANCE : payload);
        return GSON.toJson(o);
    }

    /** An envelope as the embedded SDK reads it: {"responseObject": {responseCode, responseDescription, responsePayload}}. */
    public static String sdkEnvelope(String envelope) {
        JsonObject o = JsonParser.parseString(envelope).getAsJsonObject();
        o.add("responseDescription", o.remove("responseDesc"));
        JsonObject wrapped = new JsonObject();
        wrapped.add("responseObject", o);
        return GSON.toJson(wrapped);
    }

    /** The string value of the first of {@code keys} present and not null in {@code o}, else null. */
    public static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }
}
