/*
 * Stand-in for the app's own server (the real one is not served): one small HTTP server on
 * 127.0.0.1 that answers the app's POST api/v10/... calls from what the app sent and what it
 * holds in memory, plus an admin side under /admin/ for the start command, the tests and people
 * trying the app (create an invitation, queue a sign-in request, hand out queued pushes, list
 * the state). It stands in for the translation server too: GET/HEAD Android/{id}_strings.yml
 * answer from stubs/translations, with an ETag.
 *
 * Start: AppServer.start(port) (0 = any free port; port() tells which) or from the command line
 * `java stubs.server.AppServer [port] [invite=email]`; the port also comes from the system
 * property stubs.server.port, default 8089. The base URL is put in stubs.server.url and translations.url (the app's translation host).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class AppServer {
    public static final int DEFAULT_PORT = 8089;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final State state = new State();
    private final HttpServer http;
    private final Api api;
    private final Cloud cloud;
    private final Fido2 fido2 = new Fido2();
    private final Uaf uaf;
    private boolean signResponses = true;
    private Path qrDir = Paths.get(System.getProperty("stubs.server.qrDir", "target/stub-server"));

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        api = new Api(this);
        cloud = new Cloud(this);
        uaf = new Uaf(this);
        http.createContext("/", this::handle);
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        System.setProperty("stubs.server.url", server.baseUrl());
        System.setProperty("translations.url", server.baseUrl());
        return server;
    }

    /** Port from the system property stubs.server.port, else DEFAULT_PORT. */
    public static AppServer start() throws IOException {
        return start(Integer.getInteger("stubs.server.port", DEFAULT_PORT));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's server address (license url): ends in "/" as Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Responses carry their fields as a JWT signed with the server key too (on by default). */
    public void setSignResponses(boolean sign) {
        signResponses = sign;
    }

    public void setQrDir(Path dir) {
        qrDir = dir;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stubs.server.port", DEFAULT_PORT);
        String invite = null;
        for (String arg : args) {
            if (arg.startsWith("invite=")) invite = arg.substring(7);
            else port = Integer.parseInt(arg);
        }
        AppServer server = start(port);
        System.out.println("Stand-in server at " + server.baseUrl() + " (admin: " + server.baseUrl() + "admin/state)");
        if (invite != null) {
            JsonObject body = new JsonObject();
            body.addProperty("email", invite);
            System.out.println(GSON.toJson(server.createInvitation(body)));
        }
    }

    // ---- plumbing ----

    static final class Reply {
        final int status;
        final JsonObject body;
        final boolean plain;

        Reply(int status, JsonObject body, boolean plain) {
            this.status = status;
            this.body = body;
            this.plain = plain;
        }
    }

    static Reply ok(JsonObject body) {
        if (!body.has("success")) body.addProperty("success", true);
        if (!body.has("message")) body.addProperty("message", "");
        return new Reply(200, body, false);
    }

    static Reply error(int status, String message, String responseCode) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("message", message);
        body.addProperty("response_code", responseCode);
        body.addProperty("errorCode", status);
        return new Reply(status, body, true);
    }

    public static final class Fail extends Exception {
        final Reply reply;

        Fail(int status, String message, String code) {
            super(message);
            reply = error(status, message, code);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.matches("/Android/[a-z]+_strings\\.yml")) {
                sendStrings(exchange, method, Paths.get("stubs/translations", path.substring("/Android/".length())));
                return;
            }
            JsonObject body = readBody(exchange);
            Reply reply;
            String cookie = null;
            List<String> cookies = new ArrayList<>();
            try {
                synchronized (state) {
                    if (path.startsWith("/admin/")) {
                        reply = admin(method, path.substring("/admin/".length()), body, query(exchange));
                    } else if (path.startsWith("/api/v10/") && "POST".equals(method)) {
                        reply = api.handle(path.substring("/api/v10/".length()), body);
                    } else if ((path.startsWith("/attestation/") || path.startsWith("/assertion/")) && "POST".equals(method)) {
                        Fido2.Result r = fido2.handle(path, exchange.getRequestHeaders().getFirst("Cookie"), exchange.getRequestHeaders().getFirst("Host"), body);
                        reply = r.reply;
                        cookie = r.cookie;
                    } else if (path.endsWith("/Get") && "POST".equals(method)) {
                        reply = uaf.get(body);
                    } else if (path.endsWith("/Send/Reg") || path.endsWith("/Send/Auth")) {
                        reply = uaf.send(body, path.endsWith("/Reg"));
                    } else if (path.endsWith("/facets") && "GET".equals(method)) {
                        reply = uaf.facetsList();
                    } else if ((path.startsWith("/mobileservice/") || path.equals("/mdm/token")) && "POST".equals(method)) {
                        reply = cloud.handle(path.substring(1), exchange.getRequestHeaders().getFirst("Authorization"), body);
                    } else if (path.matches("/secureauth\\d+")) {
                        reply = cloud.urlPairing(method, query(exchange), body, cookies);
                    } else if (path.endsWith("/invitation") && "GET".equals(method)) {
                        reply = invitationPage(query(exchange));
                    } else {
                        reply = error(404, "No such endpoint: " + method + " " + path, "not_found");
                    }
                }
            } catch (Fail f) {
                reply = f.reply;
            }
            if (cookie != null) exchange.getResponseHeaders().add("Set-Cookie", cookie);
            cookies.forEach(c -> exchange.getResponseHeaders().add("Set-Cookie", c));
            send(exchange, reply);
        } catch (Exception e) {
            send(exchange, error(500, String.valueOf(e), "server_error"));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException, Fail {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) return json.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // form bodies below
            }
            JsonObject form = new JsonObject();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (form.size() == 0) throw new Fail(400, "Body is not JSON", "bad_request");
            return form;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } else {
                map.put("", URLDecoder.decode(pair, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        JsonObject out = reply.body;
        if (signResponses && !reply.plain) {
            out = reply.body.deepCopy();
            out.addProperty("content", Crypto.sign(reply.body));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The translation server's side: a language's strings file from stubs/translations (HEAD or GET), its ETag from its content. */
    private static void sendStrings(HttpExchange exchange, String method, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(bytes) + "\"");
        exchange.getResponseHeaders().set("Content-Type", "text/yaml; charset=utf-8");
        boolean head = "HEAD".equals(method);
        exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String require(JsonObject o, String key) throws Fail {
        String v = str(o, key);
        if (v == null || v.isBlank()) throw new Fail(400, "Missing " + key, "missing_parameter");
        return v;
    }

    static String time(Instant t) {
        return t == null ? null : t.toString();
    }

    // ---- admin side ----

    private Reply admin(String method, String path, JsonObject body, Map<String, String> query) throws Fail {
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (!body.has(q.getKey())) body.addProperty(q.getKey(), q.getValue());
        }
        switch (path) {
            case "invitation": return new Reply(200, createInvitation(body), true);
            case "request": return new Reply(200, queueRequest(body), true);
            case "pushes": return new Reply(200, takePushes(body), true);
            case "push": return new Reply(200, queueOperation(body), true);
            case "settings": return new Reply(200, updateSettings(body), true);
            case "application": return new Reply(200, api.application(state.application(require(body, "name"))), true);
            case "workstation": return new Reply(200, addWorkstation(body), true);
            case "qr_channel": return new Reply(200, createQrChannel(body), true);
            case "verify_email": return new Reply(200, verifyEmail(body), true);
            case "cloud_enrollment": return new Reply(200, cloud.createEnrollment(body), true);
            case "cloud_request": return new Reply(200, cloud.createPushRequest(body), true);
            case "cloud_qr_login": return new Reply(200, cloud.createQrLogin(body), true);
            case "facet": {
                uaf.facets.add(require(body, "id"));
                return uaf.facetsList();
            }
            case "state": {
                JsonObject all = api.describe();
                all.add("cloud", cloud.describe());
                all.add("fido2_credentials", fido2.describe());
                all.add("uaf_registrations", uaf.describe());
                return new Reply(200, all, true);
            }
            case "public_key": {
                JsonObject o = new JsonObject();
                o.addProperty("pem", Crypto.publicKeyPem());
                return new Reply(200, o, true);
            }
            default: throw new Fail(404, "No admin endpoint " + method + " /admin/" + path, "not_found");
        }
    }

    /** Issues an invitation that pairs once; body: email, optional license_name, ec, pin, verification, settings (user settings the device pairs with), phone (the user's confirmed number). */
    public JsonObject createInvitation(JsonObject body) throws Fail {
        State.Invitation inv = new State.Invitation();
        inv.token = UUID.randomUUID().toString().replace("-", "");
        inv.email = require(body, "email").trim().toLowerCase();
        inv.licenseName = str(body, "license_name") != null ? str(body, "license_name") : "Security";
        inv.ec = body.has("ec") ? body.get("ec").getAsInt() : null;
        inv.pin = body.has("pin") ? body.get("pin").getAsInt() : null;
        if (body.has("verification")) {
            for (JsonElement e : body.getAsJsonArray("verification")) inv.verification.add(e.getAsString());
        }
        if (body.has("settings")) inv.settings = body.getAsJsonObject("settings");
        state.invitations.put(inv.token, inv);
        State.User user = state.user(inv.email);
        if (body.has("phone")) {
            user.phone = body.get("phone").getAsString();
            user.phoneConfirmed = true;
        }

        JsonObject license = new JsonObject();
        license.addProperty("name", inv.licenseName);
        license.addProperty("url", baseUrl());
        license.addProperty("debug", true);
        license.addProperty("ssl", false);
        JsonObject code = new JsonObject();
        code.addProperty("invitation_token", inv.token);
        code.addProperty("email_address", inv.email);
        code.addProperty("license", Base64.getEncoder().encodeToString(GSON.toJson(license).getBytes(StandardCharsets.UTF_8)));
        if (inv.ec != null) code.addProperty("ec", inv.ec);
        if (inv.pin != null) code.addProperty("pin", inv.pin);
        String json = GSON.toJson(code);
        String encoded = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));

        JsonObject out = new JsonObject();
        out.addProperty("invitation_token", inv.token);
        out.addProperty("email", inv.email);
        out.addProperty("qr_text", encoded);
        out.addProperty("code", encoded);
        out.addProperty("link", baseUrl() + "invitation?" + URLEncoder.encode(encoded, StandardCharsets.UTF_8));
        String png = writeQr(encoded, "invitation-" + inv.token + ".png");
        if (png != null) out.addProperty("qr_png", png);
        return out;
    }

    String writeQr(String text, String name) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            Files.createDirectories(qrDir);
            Path file = qrDir.resolve(name).toAbsolutePath();
            ImageIO.write(image, "png", file.toFile());
            return file.toString();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private Reply invitationPage(Map<String, String> query) {
        JsonObject o = new JsonObject();
        String code = query.getOrDefault("", "");
        o.addProperty("code", code);
        return new Reply(200, o, true);
    }

    private List<State.Account> targets(JsonObject body) throws Fail {
        String pairingUid = str(body, "pairing_uid");
        if (pairingUid != null) {
            State.Account a = state.accounts.get(pairingUid);
            if (a == null) throw new Fail(404, "No paired device " + pairingUid, "device_not_found");
            return List.of(a);
        }
        List<State.Account> list = state.devicesOf(require(body, "email"));
        if (list.isEmpty()) throw new Fail(404, "No device paired for " + str(body, "email"), "device_not_found");
        return list;
    }

    /**
     * Queues a sign-in request as the admin side of an application would: one audit log per
     * paired device of the account, each pushed to the device's FCM token. Body: email or
     * pairing_uid; optional application, message, kind (push | symbol | fido), amount, type,
     * location, expires_in (seconds).
     */
    private JsonObject queueRequest(JsonObject body) throws Fail {
        List<State.Account> devices = targets(body);
        String kind = str(body, "kind") != null ? str(body, "kind") : "push";
        State.Application app = state.application(str(body, "application") != null ? str(body, "application") : "Web portal");
        long expires = body.has("expires_in") ? body.get("expires_in").getAsLong() : 300;
        JsonArray logs = new JsonArray();
        for (State.Account a : devices) {
            State.AuditLog log = new State.AuditLog();
            log.id = state.nextId();
            log.pairingUid = a.pairingUid;
            log.application = app.name;
            log.applicationType = app.type;
            log.message = str(body, "message") != null ? str(body, "message") : "Sign-in request to " + app.name;
            log.amount = str(body, "amount");
            log.event = str(body, "type") != null ? str(body, "type") : "Login";
            log.location = str(body, "location") != null ? str(body, "location") : "";
            log.expiresAt = log.createdAt.plusSeconds(expires);
            String category = "force_push_accept_decline_category";
            if ("symbol".equals(kind)) {
                log.kind = "symbol_push";
                log.pushKind = "symbol";
                log.symbols = new ArrayList<>(List.of(Crypto.digits(2), Crypto.digits(2), Crypto.digits(2)));
                log.symbol = log.symbols.get(Integer.parseInt(Crypto.digits(1)) % 3);
                category = "symbol_category";
            } else if ("fido".equals(kind)) {
                log.kind = "fido_push";
                log.pushKind = "fido";
                category = "fido_accept_decline_category";
            }
            state.auditLogs.add(log);
            Map<String, String> push = new LinkedHashMap<>();
            push.put("audit_log_uuid", log.uuid);
            push.put("audit_log_id", String.valueOf(log.id));
            push.put("interactive_type", category);
            push.put("title", app.name);
            push.put("body", log.message);
            state.queuePush(a, push);
            JsonObject o = api.auditLog(log);
            if (log.symbol != null) o.addProperty("correct_symbol", log.symbol);
            logs.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("requests", logs);
        return out;
    }

    /** Queues an operation push (unpair_device, refresh_workstations, email_verified, ...). */
    private JsonObject queueOperation(JsonObject body) throws Fail {
        String operation = require(body, "operation");
        int n = 0;
        for (State.Account a : targets(body)) {
            state.queuePush(a, Map.of("operation", operation));
            n++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("queued", n);
        return out;
    }

    /** Hands out (and removes) the pushes queued for one FCM token, or for all tokens. */
    private JsonObject takePushes(JsonObject body) {
        String token = str(body, "token");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Deque<Map<String, String>>> e : state.pushes.entrySet()) {
            if (token != null && !token.equals(e.getKey())) continue;
            JsonArray list = new JsonArray();
            while (!e.getValue().isEmpty()) list.add(GSON.toJsonTree(e.getValue().poll()));
            out.add(e.getKey(), list);
        }
        return out;
    }

    /** Merges settings into each matching device's user settings. */
    private JsonObject updateSettings(JsonObject body) throws Fail {
        JsonObject settings = body.has("settings") ? body.getAsJsonObject("settings") : new JsonObject();
        JsonObject out = new JsonObject();
        for (State.Account a : targets(body)) {
            for (Map.Entry<String, JsonElement> e : settings.entrySet()) a.settings.add(e.getKey(), e.getValue());
            out.add(a.pairingUid, a.settings.deepCopy());
        }
        return out;
    }

    private JsonObject addWorkstation(JsonObject body) throws Fail {
        State.Workstation w = new State.Workstation();
        w.id = state.nextId();
        w.email = require(body, "email").toLowerCase();
        w.name = str(body, "name") != null ? str(body, "name") : "Workstation " + w.id;
        w.username = str(body, "username") != null ? str(body, "username") : w.email;
        w.uniqueWorkstationId = str(body, "unique_workstation_id") != null ? str(body, "unique_workstation_id") : UUID.randomUUID().toString();
        w.uniqueUserId = str(body, "unique_user_id") != null ? str(body, "unique_user_id") : UUID.randomUUID().toString();
        w.os = str(body, "os") != null ? str(body, "os") : "Windows";
        w.domainName = str(body, "domain_name");
        w.ipAddress = str(body, "ip_address");
        w.totpSeed = str(body, "totp_seed");
        state.workstations.add(w);
        for (State.Account a : state.devicesOf(w.email)) state.queuePush(a, Map.of("operation", "refresh_workstations"));
        return api.workstation(w);
    }

    private JsonObject createQrChannel(JsonObject body) {
        State.QrChannel c = new State.QrChannel();
        c.channel = UUID.randomUUID().toString();
        c.application = str(body, "application") != null ? str(body, "application") : "Web portal";
        state.qrChannels.put(c.channel, c);
        JsonObject code = new JsonObject();
        code.addProperty("app_uid", state.application(c.application).uid);
        code.addProperty("channel", c.channel);
        String text = Base64.getEncoder().encodeToString(GSON.toJson(code).getBytes(StandardCharsets.UTF_8));
        JsonObject out = new JsonObject();
        out.addProperty("channel", c.channel);
        out.addProperty("qr_text", text);
        String png = writeQr(text, "qr-login-" + c.channel + ".png");
        if (png != null) out.addProperty("qr_png", png);
        return out;
    }

    private JsonObject verifyEmail(JsonObject body) throws Fail {
        String email = require(body, "email").toLowerCase();
        String owner = str(body, "user") != null ? str(body, "user").toLowerCase() : email;
        State.User u = state.users.get(owner);
        if (u == null || !u.emails.containsKey(email)) throw new Fail(404, "No such e-mail address " + email, "not_found");
        u.emails.put(email, true);
        for (State.Account a : state.devicesOf(owner)) state.queuePush(a, Map.of("operation", "email_verified"));
        JsonObject out = new JsonObject();
        out.addProperty("verified", email);
        return out;
    }
}
