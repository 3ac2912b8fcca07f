package standin;

/*
 * Stand-in for the app's back-end server (its Web API cannot be had here): a small HTTP server on
 * 127.0.0.1 at a free port, answering the paths that api/ApiService and home/HomeService call, in the
 * JSON shapes of the app's items/ models. It keeps its own state (accounts, tokens, points, orders ...)
 * in memory, starts from the data file stubs/server/data.json, and computes every answer from that
 * state and the request. The codes a phone would get by SMS go to smsOutbox (printed and kept).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ServerStandIn {

    /** One request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body;

        public String query(String name) {
            return query.get(name);
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A handler answers a request with an object that is sent as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A customer account, found by phone number or by its access token. Each area keeps its part here. */
    public static class Account {
        public final int id;
        public final String phone;
        public String tempSessionToken;
        public String verificationCode;
        public String sessionToken;
        public String accessToken;
        /** Access tokens expire; Security/Login with the session token gives a new one. */
        public long accessTokenExpiry;
        /** Every access token issued to the account, the current one included. */
        public final Map<String, IssuedToken> issuedTokens = new HashMap<>();
        public boolean completed;
        public boolean hasReferral;
        /** The account's own six-character code that others may enter as their referral. */
        public String referralCode;
        public String referredBy;
        /** Profile fields as Profile/UpdateProfile sends them (FirstName, LastName, Gender, ...). */
        public final JsonObject profile = new JsonObject();
        public String playerId;
        public String language;
        public int points;
        /** Ledger rows, newest first: objects of the shape MyPointsItems reads. */
        public final List<JsonObject> ledger = new ArrayList<>();
        /** Notifications, newest first: objects of the shape NotificationItems reads. */
        public final List<JsonObject> notifications = new ArrayList<>();
        /** Redeemed rewards, newest first, in the shape RewardItems reads. */
        public final List<JsonObject> rewards = new ArrayList<>();
        /** Delivery addresses in the shape AddressItems reads. */
        public final List<JsonObject> addresses = new ArrayList<>();
        /** Orders placed, newest first, in the stand-in's own order shape (see stubs/server/ORDERS.md). */
        public final List<JsonObject> orders = new ArrayList<>();

        Account(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /**
     * Thrown by a handler to answer with a bare HTTP status (401 for a bad access token); status 0
     * closes the connection unanswered, as a lost network would.
     */
    public static class Status extends RuntimeException {
        final int code;

        public Status(int code) {
            this.code = code;
        }
    }

    private static ServerStandIn instance;

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer server;

    // state
    public String versionNumber;
    public boolean forceUpdate;
    public String lastDateToUpdate;
    public final List<JsonObject> crashReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> smsOutbox = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** How long a new access token lives, in milliseconds. */
    public long accessTokenLifetime = 60 * 60 * 1000L;
    private int nextId = 1;

    /** The server of this JVM, started on first use. */
    public static synchronized ServerStandIn get() {
        if (instance == null) {
            try {
                instance = new ServerStandIn(Paths.get("stubs/server/data.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    ServerStandIn(java.nio.file.Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        // each area of the server may keep its starting data in a file of its own beside this one
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(dataFile.getParent())) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.sorted()::iterator) {
                if (file.toString().endsWith(".json") && !file.equals(dataFile)) {
                    JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                    part.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                }
            }
        }
        JsonObject version = data.getAsJsonObject("applicationVersion");
        versionNumber = version.get("VersionNumber").getAsString();
        forceUpdate = version.get("ForceUpdate").getAsBoolean();
        lastDateToUpdate = version.get("LastDateToUpdate").isJsonNull() ? null : version.get("LastDateToUpdate").getAsString();
        commonRoutes();
        AccountRoutes.register(this);
        MainRoutes.register(this);
        LoyaltyRoutes.register(this);
        CatalogueRoutes.register(this);
        OrderRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** A new account for this phone number (digits with the calling code, e.g. "962791234567"). */
    public synchronized Account createAccount(String phone) {
        Account account = new Account(nextId++, phone);
        account.referralCode = String.format("R%05d", account.id);
        accounts.put(phone, account);
        return account;
    }

    /**
     * Gives the account a new access token that lives accessTokenLifetime from now. Those issued
     * before it stay good until their own expiry, while the session they were issued in lasts.
     */
    public synchronized String issueAccessToken(Account account) {
        IssuedToken replaced = account.issuedTokens.get(account.accessToken);
        if (replaced != null) {
            account.issuedTokens.put(account.accessToken, new IssuedToken(replaced.session(), account.accessTokenExpiry));
        }
        account.accessToken = token();
        account.accessTokenExpiry = System.currentTimeMillis() + accessTokenLifetime;
        account.issuedTokens.put(account.accessToken, new IssuedToken(account.sessionToken, account.accessTokenExpiry));
        return account.accessToken;
    }

    /** An access token as it was issued: the session it belongs to and when it expires. */
    public record IssuedToken(String session, long expiry) {
    }

    /** A new random token. */
    public static String token() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The account whose unexpired access token the request carries ("bearer TOKEN"), of the account's
     * current session; else answers 401.
     */
    public synchronized Account user(Request request) {
        String header = request.headers.get("authorization");
        if (header != null && header.toLowerCase().startsWith("bearer ")) {
            String token = header.substring(7);
            for (Account account : accounts.values()) {
                IssuedToken issued = account.issuedTokens.get(token);
                long expiry = token.equals(account.accessToken) ? account.accessTokenExpiry : issued == null ? 0 : issued.expiry();
                if (issued != null && java.util.Objects.equals(issued.session(), account.sessionToken)
                        && System.currentTimeMillis() < expiry) {
                    return account;
                }
            }
        }
        throw new Status(401);
    }

    /** The base URL of the server's own pictures: data files name pictures relative to it. */
    public String imageUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + name;
    }

    /** The base URL that ApiConfig.baseUrl points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Sets the handler of a path; returns the one it replaces, if any. */
    public Handler route(String methodAndPath, Handler handler) {
        return routes.put(methodAndPath, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        request.path = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                request.query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        request.body = readAll(exchange.getRequestBody());
        requestLog.add(request.method + " " + request.path);
        if (request.path.startsWith("images/")) {
            // every picture is one plain placeholder
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PICTURE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PICTURE);
            }
            return;
        }

        int status = 200;
        String reply;
        Handler handler = routes.get(request.method + " " + request.path);
        try {
            if (handler == null) {
                status = 404;
                reply = "{\"Message\":\"No route " + request.method + " " + request.path + "\"}";
            } else {
                Object answer;
                synchronized (this) {
                    answer = handler.handle(request);
                }
                reply = answer instanceof String ? (String) answer : gson.toJson(answer);
            }
        } catch (Status s) {
            if (s.code == 0) {
                exchange.close();
                return;
            }
            status = s.code;
            reply = "";
        } catch (Exception e) {
            status = 500;
            reply = gson.toJson(Collections.singletonMap("Message", String.valueOf(e)));
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    /** The entry's Arabic name ("NameAr") when the request asks for Arabic (UserLanguage 1) and it has one, else "Name". */
    public static String name(JsonObject entry, Request request) {
        return entry.get("1".equals(request.headers.get("userlanguage")) && entry.has("NameAr") ? "NameAr" : "Name").getAsString();
    }

    /** A reply of the app's common shape: IsSucceeded, Errors and the given fields. */
    public static Map<String, Object> reply(boolean succeeded, Object... fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("IsSucceeded", succeeded);
        reply.put("Errors", new ArrayList<>());
        for (int i = 0; i + 1 < fields.length; i += 2) {
            reply.put((String) fields[i], fields[i + 1]);
        }
        return reply;
    }

    /** A failed reply carrying one error of the app's Errors shape. */
    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("ErrorCode", code);
        error.put("ErrorMessage", message);
        Map<String, Object> reply = reply(false);
        reply.put("Errors", Collections.singletonList(error));
        return reply;
    }

    private void commonRoutes() {
        route("GET Common/GetApplicationVersion", r -> reply(true,
                "VersionNumber", versionNumber, "ForceUpdate", forceUpdate,
                "LastDateToUpdate", lastDateToUpdate, "DownLoadUrl", null));
        route("POST Common/ApplicationLogException", r -> {
            crashReports.add(r.json());
            return reply(true);
        });
    }

    /** A 1x1 PNG of the app's green. */
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQjlMAAAExAJqS8XmBAAAAAElFTkSuQmCC");
}
