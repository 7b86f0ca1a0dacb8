/*
 * Stand-in for the app's cloud services (not served): device enrolment by QR code
 * (mobileservice/api/v1/deviceEnrollment), answers to cloud push requests
 * (mobileservice/api/v1/pushaccept/{requestId}), QR login seeds (mobileservice/api/v1/qrlogin),
 * the URL pairing page (secureauthN) and the MDM token endpoint (mdm/token). The admin side issues enrolment codes, QR logins and
 * push requests; answers are kept in memory.
 */
package stubs.server;

import static stubs.server.AppServer.Fail;
import static stubs.server.AppServer.Reply;
import static stubs.server.AppServer.require;
import static stubs.server.AppServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Cloud {
    private static final String PREFIX = "mobileservice/api/v1/";

    private final AppServer server;
    private final Map<String, Enrollment> enrollments = new LinkedHashMap<>();
    private final Map<String, PushRequest> requests = new LinkedHashMap<>();
    private final Map<String, QrLogin> qrLogins = new LinkedHashMap<>();
    private final Map<String, Instant> mdmTokens = new LinkedHashMap<>();

    private static final class Enrollment {
        String code;
        String secret;
        String account;
        String issuer;
        boolean mdm;
        JsonObject device;
        String pushToken;
        Instant enrolledAt;
    }

    private static final class PushRequest {
        String id;
        String enrollmentCode;
        String message;
        Instant expiresAt;
        String status = "pending";
        JsonObject answer;
    }

    private static final class QrLogin {
        String requestId;
        String clientSecret;
        String status = "waiting";
        String seed;
    }

    Cloud(AppServer server) {
        this.server = server;
    }

    private static Reply sa(int code, String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return new Reply(code, o, true);
    }

    /** The id before ':' in a Basic authorization header. */
    private static String basicId(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon > 0 && colon < decoded.length() - 1 ? decoded.substring(0, colon) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Reply handle(String path, String authorization, JsonObject body) throws Fail {
        if (path.equals("mdm/token")) return mdmToken(body);
        if (!path.startsWith(PREFIX)) throw new Fail(404, "No such endpoint " + path, "not_found");
        String op = path.substring(PREFIX.length());
        if (op.equals("deviceEnrollment")) return enroll(authorization, body);
        if (op.startsWith("pushaccept/")) return pushAccept(op.substring("pushaccept/".length()), authorization, body);
        if (op.equals("qrlogin")) return qrLogin(authorization, body);
        throw new Fail(404, "No such endpoint " + path, "not_found");
    }

    private Reply enroll(String authorization, JsonObject body) {
        String code = str(body, "enrollmentCode");
        Enrollment e = code == null ? null : enrollments.get(code);
        if (e == null) return sa(404, "wrong", "Unknown enrollment code");
        if (!code.equals(basicId(authorization))) return sa(401, "denied", "Authorization does not match the enrollment code");
        if (e.enrolledAt != null) return sa(409, "expired", "Enrollment code already used");
        JsonObject device = body.has("device") && body.get("device").isJsonObject() ? body.getAsJsonObject("device") : body;
        if (e.mdm) {
            JsonObject app = body.has("app") && body.get("app").isJsonObject() ? body.getAsJsonObject("app") : new JsonObject();
            if (!app.has("mdmValidationSuccess") || !app.get("mdmValidationSuccess").getAsBoolean()) {
                return sa(403, "denied", "Device management check required");
            }
        }
        e.device = device;
        e.pushToken = str(device, "pushToken");
        e.enrolledAt = Instant.now();
        return sa(200, "accepted", "Device enrolled for " + e.account);
    }

    private Reply pushAccept(String requestId, String authorization, JsonObject body) {
        PushRequest r = requests.get(requestId);
        if (r == null) return sa(404, "wrong", "Unknown request");
        if (!requestId.equals(basicId(authorization))) return sa(401, "denied", "Authorization does not match the request");
        if (!"pending".equals(r.status)) return sa(409, "expired", "Request already " + r.status);
        if (Instant.now().isAfter(r.expiresAt)) {
            r.status = "expired";
            return sa(410, "expired", "Request expired");
        }
        r.answer = body;
        String response = str(body, "response");
        boolean wasNotMe = body.has("wasNotMe") && body.get("wasNotMe").getAsBoolean();
        r.status = wasNotMe ? "fraud" : "accept".equalsIgnoreCase(response) || "accepted".equalsIgnoreCase(response) || "approve".equalsIgnoreCase(response) ? "accepted" : "denied";
        String token = str(body, "tokenUpgrade");
        Enrollment e = enrollments.get(r.enrollmentCode);
        if (token != null && e != null) e.pushToken = token;
        return sa(200, "accepted".equals(r.status) ? "accepted" : "denied", "Answer recorded: " + r.status);
    }

    private Reply qrLogin(String authorization, JsonObject body) {
        String requestId = str(body, "requestId");
        QrLogin q = requestId == null ? null : qrLogins.get(requestId);
        if (q == null) return sa(404, "wrong", "Unknown QR login request");
        if (authorization == null || !authorization.equals("Bearer " + q.clientSecret)) return sa(401, "denied", "Wrong client secret");
        if (!"waiting".equals(q.status)) return sa(409, "expired", "QR login already used");
        q.seed = str(body, "oathSeed");
        q.status = "logged_in";
        return sa(200, "accepted", "Signed in");
    }

    private Reply mdmToken(JsonObject body) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mdmTokens.put(token, Instant.now().plusSeconds(3600));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 3600);
        o.addProperty("device_id", str(body, "device_id"));
        return new Reply(200, o, true);
    }

    /**
     * The pairing page a typed server URL opens in the app's web view (.../secureauth998?code=...):
     * a GET sets the enrolment's cookies, the app's POST of its device form enrols it once.
     */
    Reply urlPairing(String method, Map<String, String> query, JsonObject form, java.util.List<String> cookies) {
        Enrollment e = enrollments.get(query.getOrDefault("code", ""));
        if (e == null) return sa(404, "wrong", "Unknown enrollment code");
        if ("GET".equals(method)) {
            cookies.add("SecretKey=" + e.secret);
            cookies.add("OTPLength=6");
            cookies.add("TimeInterval=30");
            cookies.add("ServerTime=" + Instant.now().getEpochSecond());
            cookies.add("mdmValidation=" + e.mdm);
            cookies.add("enrollmentCode=" + e.code);
            cookies.add("accountName=" + e.account);
            cookies.add("issuer=" + e.issuer);
            return sa(200, "ok", "Pairing page for " + e.account);
        }
        if (e.enrolledAt != null) return sa(409, "expired", "Enrollment code already used");
        if (e.mdm && !"true".equals(str(form, "mdmValidationSuccess"))) return sa(403, "denied", "Device management check required");
        e.device = form;
        e.pushToken = str(form, "PushToken");
        e.enrolledAt = Instant.now();
        return sa(200, "accepted", "Device enrolled for " + e.account);
    }

    // ---- admin ----

    /** Issues an enrolment QR code; body: account, optional issuer, mdm (true = MDM check required). */
    JsonObject createEnrollment(JsonObject body) throws Fail {
        Enrollment e = new Enrollment();
        e.code = Crypto.digits(10);
        e.secret = Crypto.newTotpSecret();
        e.account = require(body, "account");
        e.issuer = str(body, "issuer") != null ? str(body, "issuer") : "Security";
        e.mdm = body.has("mdm") && body.get("mdm").getAsBoolean();
        enrollments.put(e.code, e);
        String base = server.baseUrl();
        String qr = "otpauth://totp/" + enc(e.issuer) + ":" + enc(e.account)
                + "?secret=" + e.secret + "&issuer=" + enc(e.issuer) + "&digits=6&period=30"
                + "&enrollmentcode=" + e.code + "&saver=1"
                + "&servertime=" + Instant.now().getEpochSecond()
                + "&mobileHref=" + enc(base + PREFIX + "deviceEnrollment")
                + "&mobileServicesUrl=" + enc(base + "mobileservice/")
                + "&mdmValidation=" + e.mdm;
        JsonObject out = new JsonObject();
        out.addProperty("enrollment_code", e.code);
        out.addProperty("secret", e.secret);
        out.addProperty("qr_text", qr);
        String png = server.writeQr(qr, "enrollment-" + e.code + ".png");
        if (png != null) out.addProperty("qr_png", png);
        return out;
    }

    /** Queues a cloud push request for an enrolled account; body: account or enrollment_code, optional message, kind (PINFO | SPAN | PCODE), was_not_me (true = offer "was not me"). */
    JsonObject createPushRequest(JsonObject body) throws Fail {
        Enrollment e = str(body, "enrollment_code") != null ? enrollments.get(str(body, "enrollment_code")) : null;
        if (e == null) {
            String account = require(body, "account");
            for (Enrollment x : enrollments.values()) if (x.enrolledAt != null && x.account.equals(account)) e = x;
        }
        if (e == null || e.enrolledAt == null) throw new Fail(404, "No enrolled device for that account", "device_not_found");
        PushRequest r = new PushRequest();
        r.id = UUID.randomUUID().toString();
        r.enrollmentCode = e.code;
        r.message = str(body, "message") != null ? str(body, "message") : "Sign-in request";
        r.expiresAt = Instant.now().plusSeconds(120);
        requests.put(r.id, r);
        JsonObject info = new JsonObject();
        info.addProperty("enrollmentCode", e.code);
        info.addProperty("requestId", r.id);
        info.addProperty("IdPName", e.issuer);
        info.addProperty("userId", e.account);
        info.addProperty("ip", "127.0.0.1");
        info.addProperty("location", str(body, "location") != null ? str(body, "location") : "");
        info.addProperty("requestTimeStamp", System.currentTimeMillis());
        info.addProperty("expiredTime", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSX")
                .format(r.expiresAt.atOffset(ZoneOffset.UTC)));
        if (body.has("was_not_me") && body.get("was_not_me").getAsBoolean()) {
            JsonObject wasNotMe = new JsonObject();
            wasNotMe.addProperty("enable", true);
            JsonObject features = new JsonObject();
            features.add("wasNotMe", wasNotMe);
            info.add("features", features);
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", r.id);
        content.addProperty("pushType", str(body, "kind") != null ? str(body, "kind") : "PINFO");
        content.addProperty("cloud", "");
        content.addProperty("cb", server.baseUrl() + PREFIX + "pushaccept/" + r.id);
        content.add("info", info);
        Map<String, String> push = new LinkedHashMap<>();
        push.put("title", e.issuer);
        push.put("message", r.message);
        push.put("content", AppServer.GSON.toJson(content));
        if (e.pushToken != null) {
            server.state.pushes.computeIfAbsent(e.pushToken, t -> new java.util.ArrayDeque<>()).add(push);
        }
        JsonObject out = new JsonObject();
        out.addProperty("request_id", r.id);
        out.addProperty("push_token", e.pushToken);
        return out;
    }

    JsonObject createQrLogin(JsonObject body) {
        QrLogin q = new QrLogin();
        q.requestId = UUID.randomUUID().toString();
        q.clientSecret = UUID.randomUUID().toString().replace("-", "");
        qrLogins.put(q.requestId, q);
        String qr = server.baseUrl() + "qrLogin?mobileServicesUrl=" + enc(server.baseUrl() + "mobileservice/")
                + "&tempClientIdSecret=" + q.clientSecret + "&requestId=" + q.requestId;
        JsonObject out = new JsonObject();
        out.addProperty("request_id", q.requestId);
        out.addProperty("qr_text", qr);
        String png = server.writeQr(qr, "cloud-qr-login-" + q.requestId + ".png");
        if (png != null) out.addProperty("qr_png", png);
        return out;
    }

    JsonObject describe() {
        JsonObject out = new JsonObject();
        JsonArray en = new JsonArray();
        for (Enrollment e : enrollments.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("enrollment_code", e.code);
            o.addProperty("account", e.account);
            o.addProperty("enrolled", e.enrolledAt != null);
            o.addProperty("push_token", e.pushToken);
            if (e.device != null) o.add("device", e.device);
            en.add(o);
        }
        out.add("enrollments", en);
        JsonArray rq = new JsonArray();
        for (PushRequest r : requests.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("request_id", r.id);
            o.addProperty("enrollment_code", r.enrollmentCode);
            o.addProperty("status", r.status);
            if (r.answer != null) o.add("answer", r.answer);
            rq.add(o);
        }
        out.add("push_requests", rq);
        JsonArray ql = new JsonArray();
        for (QrLogin q : qrLogins.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("request_id", q.requestId);
            o.addProperty("status", q.status);
            o.addProperty("seed_received", q.seed != null);
            ql.add(o);
        }
        out.add("qr_logins", ql);
        out.addProperty("mdm_tokens_issued", mdmTokens.size());
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
