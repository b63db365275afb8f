// Stand-in for the bank's server that the app talks to (Retrofit, base URL = the "server_url"
// setting). A small HTTP server (JDK com.sun.net.httpserver + Gson): a path -> handler table
// (Endpoints), in-memory state seeded from stubs/server/data/*.json (ServerState), a session kept
// in the JSESSIONID cookie. Every answer is HTTP 200 with the envelope of /work/contracts.md:
// {"responseCode": "00" | error code, "responseDesc": message, "responsePayload": ...}.
//
// Run:   java -cp <test classpath> stubs.server.StubServer [PORT (8080)] [DATA_DIR (stubs/server/data)]
// Tests: StubServer s = StubServer.start(0, Path.of("stubs/server/data")); ... s.url(); s.stop();
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final Path DEFAULT_DATA_DIR = Path.of("stubs", "server", "data");
    public static final String SESSION_COOKIE = "JSESSIONID";

    /** What an endpoint does: the payload of a successful answer, or an ApiError. */
    @FunctionalInterface
    public interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    /** An error answer: responseCode {@code code} (not "00") with {@code getMessage()} as responseDesc. */
    public static final class ApiError extends Exception {
        public final String code;
        /** the answer's responsePayload with the error (null: none) */
        public final JsonElement payload;

        public ApiError(String code, String message) {
            this(code, message, null);
        }

        public ApiError(String code, String message, JsonElement payload) {
            super(message);
            this.code = code;
            this.payload = payload;
        }
    }

    /** One request as an endpoint sees it. */
    public static final class Call {
        public final ServerState state;
        public final String method;
        public final String path;
        /** query string, form fields and JSON body fields, merged */
        public final JsonObject params;
        /** the JSESSIONID the client sent, or null */
        public final String sessionId;
        final List<String> setCookies = new ArrayList<>();
        byte[] rawBody;
        final Map<String, String> rawHeaders = new LinkedHashMap<>();

        Call(ServerState state, String method, String path, JsonObject params, String sessionId) {
            this.state = state;
            this.method = method;
            this.path = path;
            this.params = params;
            this.sessionId = sessionId;
        }

        /** The signed-in user's id, or ApiError SESSION_EXPIRED when the session is missing or closed. */
        public String requireUser() throws ApiError {
            String user = state.sessionUser(sessionId);
            if (user == null) throw new ApiError(Endpoints.SESSION_EXPIRED, "Your session has expired. Please sign in again.");
            return user;
        }

        /** A parameter's value (first of the given names present), or ApiError MISSING_FIELD. */
        public String require(String label, String... names) throws ApiError {
            String v = Json.str(params, names);
            if (v == null || v.isBlank()) throw new ApiError(Endpoints.MISSING_FIELD, "Please enter your " + label + ".");
            return v;
        }

        public void setCookie(String name, String value, boolean delete) {
            setCookies.add(name + "=" + value + "; Path=/; HttpOnly" + (delete ? "; Max-Age=0" : ""));
        }

        /** A successful answer is these bytes with these headers (name, value, ...), not the JSON envelope (e.g. a file). */
        public void answerRaw(byte[] body, String... headers) {
            rawBody = body;
            for (int i = 0; i + 1 < headers.length; i += 2) rawHeaders.put(headers[i], headers[i + 1]);
        }
    }

    private final ServerState state;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private volatile boolean log;

    private StubServer(Path dataDir) {
        this.state = new ServerState(dataDir);
        Endpoints.register(this);
    }

    /** Starts a server on {@code port} (0 = a free port) with the seed files of {@code dataDir}. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer s = new StubServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress(port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_DIR);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to put into the app's "server_url" setting, e.g. http://localhost:8080/ */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public ServerState state() {
        return state;
    }

    /** Adds or replaces the handler of a path ("api/..."; no leading slash). */
    public StubServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Prints one line per request on stderr. */
    public StubServer logRequests(boolean on) {
        log = on;
        return this;
    }

    private void serve(HttpExchange ex) throws IOException {
        String answer;
        String code;
        Call call = null;
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject params = Json.params(ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), raw);
            call = new Call(state, ex.getRequestMethod(), path, params, sessionCookie(ex));
            Handler h = routes.get(path);
            if (h == null) throw new ApiError(Endpoints.NO_SUCH_SERVICE, "No such service: " + path);
            JsonElement payload = h.handle(call);
            code = Endpoints.SUCCESS;
            answer = Json.envelope(code, "Success", payload);
        } catch (ApiError e) {
            code = e.code;
            answer = Json.envelope(code, e.getMessage(), e.payload);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = Endpoints.SYSTEM_ERROR;
            answer = Json.envelope(code, "The service is not available right now (" + e + ").", null);
        }
        // the embedded SDK's calls (paths outside api/) read the envelope inside "responseObject"
        if (!path.startsWith("api/")) answer = Json.sdkEnvelope(answer);
        if (log) System.err.println(ex.getRequestMethod() + " " + path + " -> " + code);
        boolean rawAnswer = call != null && call.rawBody != null && Endpoints.SUCCESS.equals(code);
        byte[] out = rawAnswer ? call.rawBody : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (rawAnswer) call.rawHeaders.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (call != null) for (String c : call.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String sessionCookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(SESSION_COOKIE + "=")) return p.substring(SESSION_COOKIE.length() + 1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = args.length > 1 ? Path.of(args[1]) : DEFAULT_DATA_DIR;
        StubServer s = start(port, data).logRequests(true);
        System.out.println("stub server listening on " + s.url());
        System.out.println("data: " + data.toAbsolutePath().normalize() + "; endpoints: " + String.join(", ", s.routes.keySet()));
        System.out.flush();
        // The HTTP server's dispatcher thread keeps the JVM running until it is killed.
    }
}
