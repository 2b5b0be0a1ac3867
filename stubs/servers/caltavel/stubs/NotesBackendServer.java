// Stands in for the notes backend, the server RestBackendApi talks to (it cannot be had here).
// A loopback HTTP server (JDK com.sun.net.httpserver and Gson) under the prefix /v1, keeping in
// memory the accounts, their tokens and the facts of each kind (users, userBooks, books, notes) as
// posted. A fact keeps the _version its writer gave it (the client marks a fact synced when the
// same uuid, or user and book, and _version come back), and GETs with since=N answer the facts
// whose _version is greater than N. Tokens travel as the bare Authorization header value.
// Another device is simulated through the same API: a second token of the same account
// (POST /auth/tokens/) or a second account (book endpoints take any account's token).
package caltavel.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesBackendServer {

    private static final String PREFIX = "/v1";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by userUuid
    private final Map<String, String> tokens = new HashMap<>();            // token -> userUuid
    private final Map<String, List<JsonObject>> facts = new HashMap<>();   // kind -> facts
    private long lastVersion;

    public static NotesBackendServer start(int port) throws IOException {
        NotesBackendServer result = new NotesBackendServer(port);
        result.server.start();
        return result;
    }

    public static void main(String[] args) throws IOException {
        NotesBackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.endpoint());
    }

    private NotesBackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        for (String kind : new String[] { "users", "userBooks", "books", "notes" }) {
            facts.put(kind, new ArrayList<JsonObject>());
        }
    }

    /** The endpoint for RestBackendFactory.create, without a trailing slash: "http://127.0.0.1:PORT/v1". */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    //#region http

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (!path.equals(PREFIX) && !path.startsWith(PREFIX + "/")) {
                throw new Failure(404, "no such resource: " + path);
            }
            String[] segments = path.substring(PREFIX.length()).replaceAll("^/|/$", "").split("/");
            String method = exchange.getRequestMethod();
            String body = drain(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            long since = since(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(method, segments, token, body, since);
            }
        } catch (Failure failure) {
            status = failure.status;
            reply = failure.body;
        } catch (RuntimeException ex) {
            status = 500;
            reply = error(ex.toString());
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String[] segments, String token, String body, long since) throws Failure {
        String id = segments.length > 1 ? segments[1] : null;
        String[] shape = segments.clone();
        if (shape.length > 1 && !shape[0].equals("auth")) shape[1] = "*";
        switch (method + " " + String.join("/", shape)) {
            case "POST accounts": return createAccount(body);
            case "POST accounts/*": return updateAccount(id, body);
            case "POST auth/tokens": return createToken(body);
            case "GET users/*": checkAccount(id); return read("users", "_uuid", id, since);
            case "POST users/*": checkAccount(id); checkToken(token, id); return write("users", body);
            case "GET users/*/books": checkToken(token, id); return read("userBooks", "userUuid", id, since);
            case "POST users/*/books": checkToken(token, id); return write("userBooks", body);
            case "GET books/*": checkToken(token, null); return read("books", "_uuid", id, since);
            case "POST books/*": checkToken(token, null); return write("books", body);
            case "GET books/*/notes": checkToken(token, null); return read("notes", "bookUuid", id, since);
            case "POST books/*/notes": checkToken(token, null); return write("notes", body);
            case "GET books/*/users": checkToken(token, null); return read("userBooks", "bookUuid", id, since);
            case "POST books/*/users": checkToken(token, null); return addUser(tokens.get(token), id, body);
            default: throw new Failure(404, "no such resource: " + method + " " + PREFIX + "/" + String.join("/", segments));
        }
    }

    //#endregion

    //#region accounts

    private JsonElement createAccount(String text) throws Failure {
        JsonObject body = json(text);
        String userUuid = string(body, "userUuid"), email = string(body, "email");
        String password = string(body, "password");
        List<JsonObject> errors = new ArrayList<>();
        if (accountByEmail(email) != null) errors.add(validationError("email", "conflict"));
        if (accounts.containsKey(userUuid)) errors.add(validationError("userUuid", "conflict"));
        if (!errors.isEmpty()) throw new Failure(409, validation(errors.toArray(new JsonObject[0])));
        accounts.put(userUuid, new Account(userUuid, email, password));
        return userToken(userUuid);
    }

    private JsonElement createToken(String text) throws Failure {
        JsonObject body = json(text);
        Account account = accountByEmail(string(body, "email"));
        if (account == null || !account.password.equals(string(body, "password"))) {
            throw new Failure(401, "wrong email or password");
        }
        return userToken(account.userUuid);
    }

    private JsonElement updateAccount(String userUuid, String text) throws Failure {
        JsonObject body = json(text);
        checkAccount(userUuid);
        Account account = accounts.get(userUuid);
        String newEmail = string(body, "newEmail");
        if (!account.password.equals(string(body, "oldPassword"))) {
            throw new Failure(422, validation(validationError("oldPassword", "unauthorized")));
        }
        Account other = accountByEmail(newEmail);
        if (other != null && other != account) {
            throw new Failure(409, validation(validationError("newEmail", "conflict")));
        }
        account.email = newEmail;
        account.password = string(body, "newPassword");
        return userToken(userUuid);
    }

    private JsonObject userToken(String userUuid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userUuid);
        JsonObject result = new JsonObject();
        result.addProperty("userUuid", userUuid);
        result.addProperty("authToken", token);
        return result;
    }

    private Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equals(email)) return account;
        }
        return null;
    }

    private void checkAccount(String userUuid) throws Failure {
        if (!accounts.containsKey(userUuid)) throw new Failure(404, "no account for user " + userUuid);
    }

    /** Any account's token when userUuid is null, else that user's own token; 401 otherwise. */
    private void checkToken(String token, String userUuid) throws Failure {
        String owner = token == null ? null : tokens.get(token);
        if (owner == null || (userUuid != null && !owner.equals(userUuid))) {
            throw new Failure(401, "missing or wrong Authorization token");
        }
    }

    //#endregion

    //#region facts

    private JsonElement read(String kind, String field, String value, long since) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject fact : facts.get(kind)) {
            if (is(fact.get(field), value) && version(fact) > since) found.add(fact);
        }
        found.sort((a, b) -> Long.compare(version(a), version(b)));
        return wrap(kind, found.toArray(new JsonElement[0]));
    }

    private JsonElement write(String kind, String text) {
        for (JsonElement fact : json(text).getAsJsonArray(kind)) store(kind, fact.getAsJsonObject());
        return new JsonObject();
    }

    private JsonElement addUser(String actorUuid, String bookUuid, String text) throws Failure {
        Account account = accountByEmail(string(json(text).getAsJsonObject("$addUser"), "email"));
        if (account == null) {
            throw new Failure(422, validation(validationError("$addUser.email", "not_found")));
        }
        if (hasBook(account.userUuid, bookUuid)) {
            throw new Failure(409, validation(validationError("$addUser.email", "conflict")));
        }
        JsonObject fact = new JsonObject();
        fact.addProperty("_actor", actorUuid);
        fact.addProperty("_action", "assert");
        fact.addProperty("_version", lastVersion = Math.max(System.currentTimeMillis(), lastVersion + 1));
        fact.addProperty("userUuid", account.userUuid);
        fact.addProperty("bookUuid", bookUuid);
        store("userBooks", fact);
        return wrap("userBooks", fact);
    }

    /** The user has the book when the latest fact of that user and book asserts it. */
    private boolean hasBook(String userUuid, String bookUuid) {
        JsonObject latest = null;
        for (JsonObject fact : facts.get("userBooks")) {
            if (is(fact.get("userUuid"), userUuid) && is(fact.get("bookUuid"), bookUuid)
                    && (latest == null || version(fact) >= version(latest))) {
                latest = fact;
            }
        }
        return latest != null && is(latest.get("_action"), "assert");
    }

    /** Stores the fact, in place of the same fact (same uuid, or user and book, and _version) if stored. */
    private void store(String kind, JsonObject fact) {
        String[] keys = kind.equals("userBooks") ? new String[] { "userUuid", "bookUuid" } : new String[] { "_uuid" };
        List<JsonObject> stored = facts.get(kind);
        for (int i = 0; i < stored.size(); i++) {
            boolean same = version(stored.get(i)) == version(fact);
            for (String key : keys) same &= Objects.equals(stored.get(i).get(key), fact.get(key));
            if (same) {
                stored.set(i, fact);
                return;
            }
        }
        stored.add(fact);
    }

    private static long version(JsonObject fact) {
        return fact.get("_version").getAsLong();
    }

    private static boolean is(JsonElement element, String value) {
        return new JsonPrimitive(value).equals(element);
    }

    //#endregion

    //#region helpers

    private static String drain(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static long since(String query) {
        Matcher since = Pattern.compile("(?:^|&)since=([^&]*)").matcher(query == null ? "" : query);
        return since.find() ? Long.parseLong(since.group(1)) : 0;
    }

    private static String string(JsonObject body, String name) {
        return body.get(name).getAsString();
    }

    private static JsonObject validationError(String path, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("path", path);
        error.addProperty("code", code);
        return error;
    }

    private static JsonObject validation(JsonObject... errors) {
        return wrap("validation", errors);
    }

    /** {"name":[elements]} */
    private static JsonObject wrap(String name, JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) array.add(element);
        JsonObject result = new JsonObject();
        result.add(name, array);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("error", message);
        return result;
    }

    private static class Account {
        final String userUuid;
        String email, password;

        Account(String userUuid, String email, String password) {
            this.userUuid = userUuid; this.email = email; this.password = password;
        }
    }

    private static class Failure extends Exception {
        final int status;
        final JsonObject body;

        Failure(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }

        Failure(int status, String message) {
            this(status, error(message));
        }
    }

    //#endregion

}
