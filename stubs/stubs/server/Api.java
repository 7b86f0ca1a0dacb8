/*
 * Stand-in for the app's own server (the real one is not served): the app's api/v10 endpoints.
 * Each answers from the request and the in-memory State; calls wrapped in a device JWT
 * (pairing_uid + content) are checked against the key the device registered at pairing.
 */
package stubs.server;

import static stubs.server.AppServer.Fail;
import static stubs.server.AppServer.Reply;
import static stubs.server.AppServer.ok;
import static stubs.server.AppServer.require;
import static stubs.server.AppServer.str;
import static stubs.server.AppServer.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Api {
    private final AppServer server;
    private final State state;

    Api(AppServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** The calling device, the claims it signed and whether its secure key signed them. */
    private static final class Call {
        State.Account account;
        State.User user;
        JsonObject claims;
        boolean secureKey;
    }

    private Call call(JsonObject body) throws Fail {
        String pairingUid = require(body, "pairing_uid");
        State.Account account = state.accounts.get(pairingUid);
        if (account == null) throw new Fail(404, "Device is not paired", "device_not_found");
        Call c = new Call();
        c.account = account;
        c.user = state.user(account.email);
        String content = str(body, "content");
        try {
            c.claims = Crypto.claims(content, account.securePublicKey, account.publicKey);
        } catch (Crypto.BadSignature e) {
            throw new Fail(401, e.getMessage(), e.code);
        }
        c.secureKey = content != null && account.securePublicKey != null
                && Crypto.signerIndex(content, account.securePublicKey) == 0;
        return c;
    }

    Reply handle(String path, JsonObject body) throws Fail {
        switch (path) {
            case "signup/register":
            case "signup/silent_register": return register(body);
            case "signup/send_out_of_band": return sendOutOfBand(body);
            case "signup/confirm_out_of_band": return confirmOutOfBand(body);
            case "signup/invite": return invite(body);
            case "send_qr_channel": return sendQrChannel(body);
            default: break;
        }
        Call c = call(body);
        switch (path) {
            case "signup/pairing_uid": return pairingUid(c);
            case "check_login": return checkLogin(c);
            case "get_user_settings": return ok(settings(c.account));
            case "user_profile": return ok(profile(c.user));
            case "set_name": return setName(c);
            case "add_email_address": return addEmail(c);
            case "remove_email_address": return removeEmail(c);
            case "resend_verification_email": return resendEmail(c);
            case "set_phone_number": return setPhone(c);
            case "verify_phone_number": return verifyPhone(c);
            case "remove_phone_number": return removePhone(c);
            case "resend_confirmation_text": return resendText(c);
            case "questions": return questions();
            case "set_qa": return setQa(c);
            case "set_custom_qa": return setCustomQa(c);
            case "remove_security_question": return removeQuestion(c);
            case "devices": return devices(c);
            case "unpair_device": return unpair(c);
            case "audit_logs": return auditLogs(c);
            case "find_audit_log": return findAuditLog(c);
            case "approve": return answer(c, true);
            case "reject": return answer(c, false);
            case "transactions": return transactions(c);
            case "applications": return applications(c);
            case "policies/get_policies": return getPolicies(c);
            case "policies/set_policies": return setPolicies(c);
            case "workstations/list": return listWorkstations(c);
            case "workstations/pair": return pairWorkstation(c);
            case "workstations/send_command": return workstationCommand(c);
            case "user_is_fido_enrolled": return fidoEnrolled(c);
            case "set_fido_enrolled": return setFidoEnrolled(c);
            case "behavior_data": return behaviorData(c);
            case "next_silent_push_time": return nextSilentPush(c);
            case "biobehavioral_loa_page": return loaPage(c);
            default: throw new Fail(404, "No such endpoint api/v10/" + path, "not_found");
        }
    }

    private static JsonObject obj() {
        return new JsonObject();
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        if (list != null) list.forEach(a::add);
        return a;
    }

    private static long number(JsonObject o, String key) throws Fail {
        String v = require(o, key);
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number", "bad_request");
        }
    }

    // ---- pairing ----

    private Reply register(JsonObject b) throws Fail {
        String token = require(b, "invitation_token");
        State.Invitation inv = state.invitations.get(token);
        if (inv == null) throw new Fail(404, "Invitation code is not valid", "invalid_invitation_code");
        if (inv.pairingUid != null) throw new Fail(409, "Invitation code has already been used", "invitation_code_used");
        String email = str(b, "email_address");
        if (email != null && !email.trim().equalsIgnoreCase(inv.email)) {
            throw new Fail(422, "E-mail address does not match the invitation", "email_mismatch");
        }
        List<State.Account> others = state.devicesOf(inv.email);
        State.Account a = new State.Account();
        a.pairingUid = java.util.UUID.randomUUID().toString();
        a.deviceId = state.nextId();
        a.email = inv.email;
        a.deviceUid = str(b, "device_uid") != null ? str(b, "device_uid") : a.pairingUid;
        a.publicKey = Crypto.parseDeviceKey(str(b, "public_key"));
        a.securePublicKey = Crypto.parseDeviceKey(str(b, "secure_public_key"));
        a.pushToken = str(b, "push_token");
        a.pushProvider = str(b, "push_provider");
        readDevice(a, b);
        a.totpSecret = Crypto.newTotpSecret();
        defaultSettings(a);
        inv.settings.entrySet().forEach(e -> a.settings.add(e.getKey(), e.getValue()));
        a.pendingVerification = new ArrayList<>(inv.verification);
        inv.pairingUid = a.pairingUid;
        State.User user = state.user(inv.email);
        state.accounts.put(a.pairingUid, a);
        for (State.Account o : others) state.queuePush(o, Map.of("operation", "device_paired"));

        JsonObject r = obj();
        r.addProperty("pairing_uid", a.pairingUid);
        r.addProperty("device_id", a.deviceId);
        r.addProperty("totp_title", inv.licenseName + ":" + a.email);
        r.addProperty("totp_secret", a.totpSecret);
        r.addProperty("encrypted_totp_secret", "");
        r.addProperty("channel", "");
        r.addProperty("is_new_user", others.isEmpty());
        r.add("identity_verification_policies", strings(a.pendingVerification));
        r.addProperty("identity_verification_required", !a.pendingVerification.isEmpty());
        r.add("identity_verification_methods", verificationMethods(user, others));
        JsonObject factors = obj();
        factors.addProperty("register_mobile_factor", user.phoneConfirmed ? "hidden" : "optional");
        factors.addProperty("register_kba_factor", user.answer != null ? "hidden" : "optional");
        factors.addProperty("register_email_factor", "hidden");
        factors.addProperty("register_passcode_factor", "optional");
        r.add("profile_factors", factors);
        r.add("settings", settings(a));
        r.addProperty("message", "Device paired");
        return ok(r);
    }

    private static void readDevice(State.Account a, JsonObject b) {
        for (String k : new String[]{"os_type", "device_type", "device_brand", "os_version", "app_version",
                "app_identifier", "api_version", "build", "push_mode", "device_secure_storage"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) a.device.add(k, b.get(k));
        }
    }

    private JsonObject verificationMethods(State.User user, List<State.Account> others) {
        JsonObject m = obj();
        m.addProperty("security_question_id", user.questionId != null ? user.questionId : 0);
        m.addProperty("security_question", user.answer != null ? user.question : null);
        List<String> verified = new ArrayList<>();
        user.emails.forEach((e, v) -> { if (v) verified.add(e); });
        m.add("email_addresses", strings(verified));
        m.addProperty("phone_number", user.phoneConfirmed ? user.phone : null);
        JsonArray pushes = new JsonArray();
        for (State.Account o : others) {
            JsonObject p = obj();
            p.addProperty("id", o.deviceId);
            p.addProperty("name", str(o.device, "device_type"));
            pushes.add(p);
        }
        m.add("push_notification", pushes);
        m.addProperty("totp", !others.isEmpty());
        return m;
    }

    /** A wrong code is answered as the app reads it: a successful request whose body says success=false and why. */
    private static Reply refused(String message) {
        JsonObject r = obj();
        r.addProperty("success", false);
        r.addProperty("message", message);
        return ok(r);
    }

    private State.Account oobAccount(JsonObject b) throws Fail {
        State.Account a = state.accounts.get(require(b, "pairing_uid"));
        if (a == null) throw new Fail(404, "Device is not paired", "device_not_found");
        return a;
    }

    /** Sends the out-of-band challenge: a code by e-mail/SMS (shown in /admin/state) or a push to the other devices. */
    private Reply sendOutOfBand(JsonObject b) throws Fail {
        State.Account a = oobAccount(b);
        String method = require(b, "identity_verification_method").toLowerCase(Locale.ROOT);
        a.oobMethod = method;
        a.oobConfirmed = false;
        a.oobCode = null;
        JsonObject r = obj();
        switch (method) {
            case "email":
            case "sms":
            case "text":
            case "call":
                a.oobCode = Crypto.digits(6);
                r.addProperty("message", "Code sent by " + method);
                break;
            case "push":
                List<State.Account> others = state.devicesOf(a.email);
                others.remove(a);
                if (others.isEmpty()) throw new Fail(409, "No other paired device to confirm on", "no_other_device");
                for (State.Account o : others) {
                    State.AuditLog log = new State.AuditLog();
                    log.id = state.nextId();
                    log.pairingUid = o.pairingUid;
                    log.application = "New device";
                    log.message = "Confirm pairing of " + str(a.device, "device_type");
                    log.event = "Pairing";
                    log.expiresAt = log.createdAt.plusSeconds(300);
                    log.oobFor = a.pairingUid;
                    state.auditLogs.add(log);
                    Map<String, String> push = new LinkedHashMap<>();
                    push.put("audit_log_uuid", log.uuid);
                    push.put("audit_log_id", String.valueOf(log.id));
                    push.put("interactive_type", "force_push_accept_decline_category");
                    push.put("title", log.application);
                    push.put("body", log.message);
                    state.queuePush(o, push);
                }
                r.addProperty("message", "Push sent to " + others.size() + " device(s)");
                break;
            case "security_question":
            case "totp":
                r.addProperty("message", "Answer the challenge");
                break;
            default:
                throw new Fail(422, "Unknown verification method " + method, "invalid_verification_method");
        }
        return ok(r);
    }

    private Reply confirmOutOfBand(JsonObject b) throws Fail {
        State.Account a = oobAccount(b);
        String method = str(b, "identity_verification_method") != null
                ? str(b, "identity_verification_method").toLowerCase(Locale.ROOT) : a.oobMethod;
        String answer = str(b, "challenge_response");
        State.User user = state.user(a.email);
        boolean confirmed;
        if (method == null) throw new Fail(409, "No verification was started", "verification_not_started");
        switch (method) {
            case "email":
            case "sms":
            case "text":
            case "call":
                confirmed = a.oobCode != null && method.equals(a.oobMethod) && a.oobCode.equals(answer == null ? null : answer.trim());
                break;
            case "push":
                if (!a.oobConfirmed) throw new Fail(409, "Waiting for approval on another device", "verification_pending");
                confirmed = true;
                break;
            case "security_question":
                confirmed = user.answer != null && answer != null && user.answer.equalsIgnoreCase(answer.trim());
                break;
            case "totp":
                confirmed = false;
                for (State.Account o : state.devicesOf(a.email)) {
                    if (o != a && Crypto.totpMatches(o.totpSecret, answer)) confirmed = true;
                }
                break;
            default:
                throw new Fail(422, "Unknown verification method " + method, "invalid_verification_method");
        }
        if (!confirmed) return refused("Verification failed");
        a.oobConfirmed = true;
        a.oobCode = null;
        a.pendingVerification.clear();
        JsonObject r = obj();
        r.addProperty("totp_title", "Security:" + a.email);
        r.addProperty("totp_secret", a.totpSecret);
        r.addProperty("encrypted_totp_secret", "");
        return ok(r);
    }

    /** An e-mail invitation as the server would send it: a fresh invitation code for that address. */
    private Reply invite(JsonObject b) throws Fail {
        String email = require(b, "email_address").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "E-mail address is not valid", "invalid_email");
        JsonObject req = obj();
        req.addProperty("email", email);
        JsonObject inv = server.createInvitation(req);
        JsonObject record = obj();
        record.addProperty("email", email);
        record.addProperty("first_name", str(b, "first_name"));
        record.addProperty("last_name", str(b, "last_name"));
        record.addProperty("mobile_phone_number", str(b, "mobile_phone_number"));
        record.addProperty("uid", str(b, "uid"));
        record.addProperty("link", str(inv, "link"));
        state.invites.add(record);
        if (str(b, "first_name") != null) state.user(email).firstName = str(b, "first_name");
        if (str(b, "last_name") != null) state.user(email).lastName = str(b, "last_name");
        JsonObject r = obj();
        r.addProperty("message", "Invitation sent to " + email);
        r.add("on_premise_server_url", com.google.gson.JsonNull.INSTANCE);
        return ok(r);
    }

    private Reply pairingUid(Call c) {
        JsonObject r = obj();
        r.addProperty("pairing_uid", c.account.pairingUid);
        return ok(r);
    }

    private Reply checkLogin(Call c) throws Fail {
        if (!c.account.pendingVerification.isEmpty() && !c.account.oobConfirmed) {
            throw new Fail(403, "Identity verification required", "identity_verification_required");
        }
        readDevice(c.account, c.claims);
        if (str(c.claims, "push_token") != null) c.account.pushToken = str(c.claims, "push_token");
        if (str(c.claims, "push_provider") != null) c.account.pushProvider = str(c.claims, "push_provider");
        c.account.lastLogin = Instant.now();
        JsonObject r = obj();
        r.addProperty("signed_in", true);
        r.addProperty("update_mandatory", false);
        String st = "finished";
        if (c.account.pendingVerification.contains("security_question")) st = "waiting_for_security_questions";
        if (c.user.emails.containsValue(false) || c.account.pendingVerification.contains("email")) st = "waiting_for_email_confirm";
        r.addProperty("state", st);
        return ok(r);
    }

    // ---- settings and profile ----

    private static void defaultSettings(State.Account a) {
        JsonObject s = a.settings;
        s.addProperty("username", a.email);
        for (String on : new String[]{"isEnableTOTP", "isEnableQRScan", "isEnableFido", "isEnableApplications",
                "isEnableSettings", "isEnablePolicy", "isDashboardWorkstations", "showPasscodeMenu"}) {
            s.addProperty(on, true);
        }
        for (String off : new String[]{"isEnableBasicMode", "isEnableTrack", "isEnableHID", "isEnableBLE", "isEnableVault",
                "isEnableHealth", "isDashboardWorkstationsAuto", "isPasscodeRequiredToMfa", "isPasscodeRequiredToTotp",
                "isFidoRequiredToMfa", "isForceEightDigitPasscode", "requireSecureStorage", "secureLoginQrScan",
                "passcodeIgnoreIfSystemPin", "isDebugMode", "disableShield", "disableShieldAndProfile",
                "mobileDashboardCollapse"}) {
            s.addProperty(off, false);
        }
        s.addProperty("mobileDashboardPollSeconds", 30);
    }

    /** Each setting goes out under its property name and its snake_case form (isEnableBasicMode, enable_basic_mode). */
    private static JsonObject settings(State.Account a) {
        JsonObject out = obj();
        for (Map.Entry<String, JsonElement> e : a.settings.entrySet()) {
            out.add(e.getKey(), e.getValue());
            String snake = e.getKey().replaceFirst("^is(?=[A-Z])", "")
                    .replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2")
                    .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
            if (!out.has(snake)) out.add(snake, e.getValue());
        }
        return out;
    }

    private static boolean setting(State.Account a, String name) {
        JsonElement e = a.settings.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private JsonObject profile(State.User u) {
        JsonObject r = obj();
        JsonArray emails = new JsonArray();
        u.emails.forEach((e, v) -> {
            JsonObject o = obj();
            o.addProperty("email", e);
            o.addProperty("verified", v);
            emails.add(o);
        });
        r.add("email_addresses", emails);
        r.addProperty("first_name", u.firstName);
        r.addProperty("last_name", u.lastName);
        r.addProperty("mobile_phone_number", u.phone);
        r.addProperty("mobile_phone_number_confirmed", u.phoneConfirmed);
        r.addProperty("security_question", u.answer != null ? u.question : "");
        r.addProperty("paired_mobile_devices_count", state.devicesOf(u.email).size());
        r.addProperty("paired_workstations_count", workstationsOf(u.email).size());
        JsonObject organization = obj();
        organization.addProperty("id", 1);
        organization.addProperty("name", "Security");
        JsonArray organizations = new JsonArray();
        organizations.add(organization);
        r.add("organizations", organizations);
        r.add("organization_admins", new JsonArray());
        return r;
    }

    private Reply setName(Call c) {
        if (str(c.claims, "first_name") != null) c.user.firstName = str(c.claims, "first_name");
        if (str(c.claims, "last_name") != null) c.user.lastName = str(c.claims, "last_name");
        if (str(c.claims, "name") != null) {
            String[] parts = str(c.claims, "name").trim().split("\\s+", 2);
            c.user.firstName = parts[0];
            c.user.lastName = parts.length > 1 ? parts[1] : "";
        }
        return ok(obj());
    }

    private static String emailClaim(JsonObject claims) throws Fail {
        String e = str(claims, "email") != null ? str(claims, "email") : require(claims, "email_address");
        return e.trim().toLowerCase();
    }

    private Reply addEmail(Call c) throws Fail {
        String email = emailClaim(c.claims);
        if (c.user.emails.containsKey(email)) throw new Fail(409, "E-mail address already added", "email_exists");
        c.user.emails.put(email, false);
        JsonObject r = obj();
        r.addProperty("message", "Verification e-mail sent to " + email);
        return ok(r);
    }

    private Reply removeEmail(Call c) throws Fail {
        String email = emailClaim(c.claims);
        if (email.equals(c.user.email)) throw new Fail(422, "The primary e-mail address cannot be removed", "primary_email");
        if (c.user.emails.remove(email) == null) throw new Fail(404, "No such e-mail address", "not_found");
        return ok(obj());
    }

    private Reply resendEmail(Call c) throws Fail {
        if (!c.user.emails.containsValue(false)) throw new Fail(409, "No unverified e-mail address", "nothing_to_verify");
        return ok(obj());
    }

    private Reply setPhone(Call c) throws Fail {
        c.user.pendingPhone = require(c.claims, "mobile_phone_number");
        c.user.phoneCode = Crypto.digits(6);
        JsonObject r = obj();
        r.addProperty("message", "Code sent to " + c.user.pendingPhone);
        return ok(r);
    }

    private Reply verifyPhone(Call c) throws Fail {
        String token = require(c.claims, "mobile_token");
        String number = str(c.claims, "mobile_phone_number");
        if (c.user.phoneCode == null) throw new Fail(409, "No phone number to confirm", "nothing_to_verify");
        if (number != null && !number.equals(c.user.pendingPhone)) throw new Fail(422, "Phone number does not match", "phone_mismatch");
        if (!c.user.phoneCode.equals(token.trim())) return refused("Wrong confirmation code");
        c.user.phone = c.user.pendingPhone;
        c.user.phoneConfirmed = true;
        c.user.pendingPhone = null;
        c.user.phoneCode = null;
        return ok(obj());
    }

    private Reply removePhone(Call c) {
        c.user.phone = "";
        c.user.phoneConfirmed = false;
        return ok(obj());
    }

    private Reply resendText(Call c) throws Fail {
        if (c.user.pendingPhone == null) throw new Fail(409, "No phone number to confirm", "nothing_to_verify");
        c.user.phoneCode = Crypto.digits(6);
        return ok(obj());
    }

    private Reply questions() {
        JsonArray list = new JsonArray();
        state.questions.forEach((id, q) -> {
            JsonObject o = obj();
            o.addProperty("id", id);
            o.addProperty("question", q);
            list.add(o);
        });
        JsonObject r = obj();
        r.add("questions", list);
        return ok(r);
    }

    private Reply setQa(Call c) throws Fail {
        int id = (int) number(c.claims, "question_id");
        String q = state.questions.get(id);
        if (q == null) throw new Fail(404, "No such question", "not_found");
        c.user.questionId = id;
        c.user.question = q;
        c.user.answer = require(c.claims, "answer").trim();
        c.account.pendingVerification.remove("security_question");
        return ok(obj());
    }

    private Reply setCustomQa(Call c) throws Fail {
        c.user.questionId = 0;
        c.user.question = require(c.claims, "custom_question");
        c.user.answer = require(c.claims, "answer").trim();
        c.account.pendingVerification.remove("security_question");
        return ok(obj());
    }

    private Reply removeQuestion(Call c) {
        c.user.questionId = null;
        c.user.question = "";
        c.user.answer = null;
        return ok(obj());
    }

    // ---- devices ----

    private Reply devices(Call c) {
        JsonArray list = new JsonArray();
        for (State.Account a : state.devicesOf(c.account.email)) {
            JsonObject d = obj();
            d.addProperty("is_current_device", a == c.account);
            d.addProperty("unique_identity", a.pairingUid);
            d.addProperty("device_type", str(a.device, "device_type"));
            d.addProperty("device_brand", str(a.device, "device_brand"));
            d.addProperty("os_type", str(a.device, "os_type"));
            d.addProperty("app_version", str(a.device, "app_version"));
            d.addProperty("os_version", str(a.device, "os_version"));
            list.add(d);
        }
        JsonObject r = obj();
        r.add("devices", list);
        return ok(r);
    }

    /** Unpairs the device named in the claims (unique_identity / device_id) or else the caller. */
    private Reply unpair(Call c) throws Fail {
        State.Account target = c.account;
        String other = str(c.claims, "unique_identity") != null ? str(c.claims, "unique_identity") : str(c.claims, "device_id");
        if (other != null) {
            target = null;
            for (State.Account a : state.devicesOf(c.account.email)) {
                if (a.pairingUid.equals(other) || other.equals(String.valueOf(a.deviceId)) || other.equals(a.deviceUid)) target = a;
            }
            if (target == null) throw new Fail(404, "No such device", "device_not_found");
        }
        state.accounts.remove(target.pairingUid);
        if (target != c.account) state.queuePush(target, Map.of("operation", "unpair_device"));
        JsonObject r = obj();
        r.addProperty("message", "Device unpaired");
        return ok(r);
    }

    // ---- sign-in requests ----

    JsonObject auditLog(State.AuditLog log) {
        JsonObject o = obj();
        o.addProperty("uuid", log.uuid);
        o.addProperty("id", String.valueOf(log.id));
        o.addProperty("location", log.location);
        o.addProperty("log_type", log.logType);
        o.addProperty("event", log.event);
        o.addProperty("time", time(log.createdAt.truncatedTo(ChronoUnit.SECONDS)));
        o.addProperty("application_type", log.applicationType);
        o.addProperty("application", log.application);
        o.addProperty("description", log.message);
        o.addProperty("pairing_uid", log.pairingUid);
        if ("tfalog".equals(log.logType)) {
            JsonObject tfa = obj();
            tfa.addProperty("message", log.message);
            tfa.addProperty("channel", "mobile");
            tfa.addProperty("expires_at", time(log.expiresAt == null ? null : log.expiresAt.truncatedTo(ChronoUnit.SECONDS)));
            tfa.addProperty("created_at", time(log.createdAt.truncatedTo(ChronoUnit.SECONDS)));
            tfa.addProperty("out_of_band_method_name", "");
            tfa.addProperty("location", log.location);
            tfa.addProperty("notification_type", log.kind);
            tfa.addProperty("status", log.currentStatus());
            JsonObject meta = obj();
            meta.addProperty("type", log.event);
            meta.addProperty("amount", log.amount);
            tfa.add("meta_data", meta);
            tfa.addProperty("push_kind", log.pushKind);
            tfa.add("symbol_push_choices", log.symbols == null ? null : strings(log.symbols));
            tfa.add("auth_options", strings(List.of(log.kind)));
            o.add("tfa", tfa);
        }
        if (log.workstation != null) {
            State.Workstation w = log.workstation;
            JsonObject ws = obj();
            ws.addProperty("os", w.os);
            ws.addProperty("unique_user_id", w.uniqueUserId);
            ws.addProperty("domain_name", w.domainName);
            ws.addProperty("unique_workstation_id", w.uniqueWorkstationId);
            ws.addProperty("session_state", w.state);
            ws.addProperty("username", w.username);
            ws.addProperty("name", w.name);
            o.add("workstation", ws);
            JsonObject ev = obj();
            ev.addProperty("offline", false);
            ev.addProperty("event", log.event);
            ev.addProperty("event_date", time(log.createdAt.truncatedTo(ChronoUnit.SECONDS)));
            o.add("workstation_event", ev);
        }
        return o;
    }

    private List<State.AuditLog> logsOf(State.Account a) {
        List<State.AuditLog> list = new ArrayList<>();
        for (State.AuditLog log : state.auditLogs) if (a.pairingUid.equals(log.pairingUid)) list.add(log);
        list.sort(Comparator.comparing((State.AuditLog l) -> l.createdAt).thenComparingLong(l -> l.id).reversed());
        return list;
    }

    private State.AuditLog findLog(Call c) throws Fail {
        String uuid = str(c.claims, "audit_log_uuid");
        String id = str(c.claims, "audit_log_id");
        for (State.AuditLog log : state.auditLogs) {
            boolean match = (uuid != null && !uuid.isBlank() && uuid.equals(log.uuid))
                    || (id != null && !id.isBlank() && (id.equals(String.valueOf(log.id)) || id.equals(log.id + ".0")));
            if (match) {
                if (!c.account.pairingUid.equals(log.pairingUid)) break;
                return log;
            }
        }
        throw new Fail(404, "Request not found", "audit_log_not_found");
    }

    private Reply auditLogs(Call c) {
        String app = str(c.claims, "app_id");
        int page = c.claims.has("page") ? c.claims.get("page").getAsInt() : 1;
        int perPage = c.claims.has("per_page") ? c.claims.get("per_page").getAsInt() : 30;
        List<State.AuditLog> logs = new ArrayList<>();
        for (State.AuditLog log : logsOf(c.account)) {
            if (app == null || app.equals(log.application) || app.equals(state.application(log.application).uid)) logs.add(log);
        }
        JsonArray list = new JsonArray();
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < Math.min(logs.size(), from + perPage); i++) list.add(auditLog(logs.get(i)));
        JsonObject r = obj();
        r.add("audit_logs", list);
        return ok(r);
    }

    private Reply findAuditLog(Call c) throws Fail {
        JsonObject r = obj();
        r.add("audit_log", auditLog(findLog(c)));
        return ok(r);
    }

    /** Records the answer to a pending sign-in request; a symbol push needs the symbol the requester shows. */
    private Reply answer(Call c, boolean approve) throws Fail {
        State.AuditLog log = findLog(c);
        String status = log.currentStatus();
        if (!"pending".equals(status)) throw new Fail(409, "Request already " + status, "request_" + status);
        log.answeredAt = Instant.now();
        log.authInfo = c.claims.has("auth_info") && c.claims.get("auth_info").isJsonObject() ? c.claims.getAsJsonObject("auth_info") : null;
        log.chosenSymbol = str(c.claims, "chosen_symbol");
        if (approve && log.symbol != null && !log.symbol.equals(log.chosenSymbol)) {
            log.status = "rejected";
            throw new Fail(422, "Wrong symbol chosen", "wrong_symbol");
        }
        if (approve && "fido_push".equals(log.kind) && !c.secureKey && c.account.securePublicKey != null) {
            throw new Fail(401, "Approval must be signed with the secure key", "secure_key_signature_required");
        }
        log.status = approve ? "approved" : "rejected";
        if (log.oobFor != null && approve) {
            State.Account pairing = state.accounts.get(log.oobFor);
            if (pairing != null) pairing.oobConfirmed = true;
        }
        if (approve && log.oobFor == null) state.application(log.application).lastAuth = log.answeredAt;
        JsonObject r = obj();
        r.addProperty("message", approve ? "Request approved" : "Request declined");
        return ok(r);
    }

    private Reply transactions(Call c) {
        String appUid = str(c.claims, "app_uid");
        String type = str(c.claims, "notification_type");
        int limit = 50;
        try {
            if (str(c.claims, "limit") != null) limit = (int) Double.parseDouble(str(c.claims, "limit"));
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        JsonArray list = new JsonArray();
        for (State.AuditLog log : logsOf(c.account)) {
            if (list.size() >= limit) break;
            if (!"tfalog".equals(log.logType) || !"pending".equals(log.currentStatus())) continue;
            State.Application app = state.application(log.application);
            if (appUid != null && !appUid.isBlank() && !appUid.equals(app.uid) && !appUid.equals(app.name)) continue;
            if (type != null && !type.equalsIgnoreCase(log.kind)) continue;
            JsonObject t = obj();
            t.addProperty("id", log.id);
            t.addProperty("user_id", c.user.id);
            t.addProperty("access_token", log.uuid);
            t.addProperty("otp", "");
            t.addProperty("channel", "mobile");
            t.addProperty("status", log.status);
            t.addProperty("message", log.message);
            t.addProperty("created_at", time(log.createdAt.truncatedTo(ChronoUnit.SECONDS)));
            t.addProperty("location", log.location);
            t.addProperty("expires_at", time(log.expiresAt.truncatedTo(ChronoUnit.SECONDS)));
            t.addProperty("updated_at", time(log.createdAt.truncatedTo(ChronoUnit.SECONDS)));
            JsonObject meta = obj();
            meta.addProperty("type", log.event);
            meta.addProperty("amount", log.amount);
            t.add("meta_data", meta);
            t.addProperty("notification_type", log.kind);
            t.addProperty("out_of_band_method_name", "");
            t.add("application", application(app));
            list.add(t);
        }
        JsonObject r = obj();
        r.add("transactions", list);
        return ok(r);
    }

    JsonObject application(State.Application app) {
        JsonObject o = obj();
        o.addProperty("id", app.id);
        o.addProperty("name", app.name);
        o.addProperty("uid", app.uid);
        o.addProperty("secret", app.secret);
        o.addProperty("color", app.color);
        o.addProperty("last_auth", time(app.lastAuth == null ? null : app.lastAuth.truncatedTo(ChronoUnit.SECONDS)));
        o.add("possiblePolicies", strings(List.of("amount_limited", "time_limited", "lock_policy")));
        o.addProperty("type", app.type);
        return o;
    }

    private Reply applications(Call c) {
        String search = "*".equals(str(c.claims, "search")) ? null : str(c.claims, "search");
        JsonArray list = new JsonArray();
        for (State.Application app : state.applications) {
            if (search == null || app.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) list.add(application(app));
        }
        JsonObject r = obj();
        r.add("applications", list);
        return ok(r);
    }

    private Reply getPolicies(Call c) {
        String appId = str(c.claims, "application_id");
        JsonObject p = appId != null ? c.user.policies.get(appId) : null;
        if (p == null) p = c.user.policies.get("");
        if (p == null) {
            p = obj();
            for (String flag : new String[]{"amount_limited_lower_enabled", "amount_limited_upper_enabled",
                    "time_limited_enabled", "lock_policy_enabled", "time_limited_one_time"}) {
                p.addProperty(flag, false);
            }
        }
        JsonObject r = obj();
        r.add("policies", p);
        return ok(r);
    }

    private Reply setPolicies(Call c) {
        JsonObject p = c.claims.deepCopy();
        String key = str(p, "application_id") != null ? str(p, "application_id")
                : str(p, "application_type") != null ? str(p, "application_type") : "";
        p.remove("application_id");
        p.addProperty("timestamp", time(Instant.now().truncatedTo(ChronoUnit.SECONDS)));
        c.user.policies.put(key, p);
        return ok(obj());
    }

    // ---- QR login ----

    private Reply sendQrChannel(JsonObject body) throws Fail {
        Call c = call(body);
        String channel = require(c.claims, "channel");
        State.QrChannel qr = state.qrChannels.get(channel);
        if (qr == null) throw new Fail(404, "QR code is not valid or has expired", "qr_channel_not_found");
        if (!"waiting".equals(qr.status)) throw new Fail(409, "QR code was already used", "qr_channel_used");
        boolean secureRequired = setting(c.account, "secureLoginQrScan");
        if (secureRequired && !c.secureKey) {
            throw new Fail(401, "Sign-in by QR code needs biometrics", "secure_key_signature_required");
        }
        qr.status = "logged_in";
        qr.pairingUid = c.account.pairingUid;
        qr.secureKey = c.secureKey;
        qr.authInfo = c.claims.has("auth_info") && c.claims.get("auth_info").isJsonObject() ? c.claims.getAsJsonObject("auth_info") : null;
        JsonObject r = obj();
        r.addProperty("secure_key_required", secureRequired);
        r.addProperty("message", "Signed in to " + qr.application);
        return ok(r);
    }

    // ---- workstations ----

    private List<State.Workstation> workstationsOf(String email) {
        List<State.Workstation> list = new ArrayList<>();
        for (State.Workstation w : state.workstations) if (w.paired && w.email.equalsIgnoreCase(email)) list.add(w);
        return list;
    }

    JsonObject workstation(State.Workstation w) {
        JsonObject o = obj();
        o.addProperty("id", w.id);
        o.addProperty("unique_workstation_id", w.uniqueWorkstationId);
        o.addProperty("unique_device_id", w.uniqueDeviceId);
        o.addProperty("name", w.name);
        o.addProperty("username", w.username);
        o.addProperty("session_state", w.state);
        JsonObject attrs = obj();
        attrs.addProperty("username", w.username);
        o.add("system_attributes", attrs);
        o.addProperty("user_id", state.user(w.email).id);
        o.addProperty("paired", w.paired);
        o.addProperty("last_ip_address", w.ipAddress);
        o.addProperty("public_key", w.publicKey);
        o.addProperty("domain_name", w.domainName);
        o.addProperty("os", w.os);
        o.addProperty("unique_user_id", w.uniqueUserId);
        o.addProperty("pinned", false);
        o.addProperty("persistent", true);
        o.add("encrypted_totp_seed", com.google.gson.JsonNull.INSTANCE);
        o.addProperty("totp_seed", w.totpSeed);
        o.addProperty("pairingUid", w.pairingUid);
        return o;
    }

    private Reply listWorkstations(Call c) {
        JsonArray list = new JsonArray();
        for (State.Workstation w : workstationsOf(c.account.email)) list.add(workstation(w));
        JsonObject r = obj();
        r.add("workstations", list);
        return ok(r);
    }

    private void workstationLog(Call c, State.Workstation w, String event) {
        State.AuditLog log = new State.AuditLog();
        log.id = state.nextId();
        log.pairingUid = c.account.pairingUid;
        log.logType = "workstationlog";
        log.application = w.name;
        log.event = event;
        log.message = event + " " + w.name;
        log.status = "done";
        log.workstation = w;
        state.auditLogs.add(log);
    }

    private Reply pairWorkstation(Call c) throws Fail {
        String wid = require(c.claims, "unique_workstation_id");
        String uid = require(c.claims, "unique_user_id");
        String key = require(c.claims, "public_key");
        State.Workstation w = null;
        for (State.Workstation x : state.workstations) {
            if (x.uniqueWorkstationId.equals(wid) && uid.equals(x.uniqueUserId) && x.email.equalsIgnoreCase(c.account.email)) w = x;
        }
        if (w == null) {
            w = new State.Workstation();
            w.id = state.nextId();
            w.email = c.account.email;
            w.uniqueWorkstationId = wid;
            w.uniqueUserId = uid;
            state.workstations.add(w);
        }
        w.name = str(c.claims, "name") != null ? str(c.claims, "name") : wid;
        w.username = require(c.claims, "username");
        w.ipAddress = str(c.claims, "ip_address");
        w.publicKey = key;
        w.domainName = str(c.claims, "domain_name");
        w.os = str(c.claims, "os");
        w.totpSeed = str(c.claims, "totp_seed");
        w.pairingUid = c.account.pairingUid;
        w.paired = true;
        w.state = "unlocked";
        workstationLog(c, w, "paired");
        for (State.Account o : state.devicesOf(c.account.email)) {
            if (o != c.account) state.queuePush(o, Map.of("operation", "refresh_workstations"));
        }
        JsonObject r = obj();
        r.addProperty("message", "Workstation paired");
        return ok(r);
    }

    private Reply workstationCommand(Call c) throws Fail {
        long id = number(c.claims, "workstation_id");
        String command = require(c.claims, "command").toLowerCase(Locale.ROOT);
        State.Workstation w = null;
        for (State.Workstation x : workstationsOf(c.account.email)) if (x.id == id) w = x;
        if (w == null) throw new Fail(404, "Workstation not found", "workstation_not_found");
        switch (command) {
            case "lock": w.state = "locked"; break;
            case "unlock":
            case "login": w.state = "unlocked"; break;
            case "logout": w.state = "logged_out"; break;
            case "unpair": w.paired = false; break;
            default: throw new Fail(422, "Unknown command " + command, "invalid_command");
        }
        w.commands.add(command);
        workstationLog(c, w, command);
        JsonObject r = obj();
        r.addProperty("message", "Command " + command + " sent to " + w.name);
        return ok(r);
    }

    // ---- FIDO flag, behaviour ----

    private Reply fidoEnrolled(Call c) {
        JsonObject r = obj();
        r.addProperty("is_enrolled", c.user.fidoEnrolled);
        return ok(r);
    }

    private Reply setFidoEnrolled(Call c) throws Fail {
        c.user.fidoEnrolled = Boolean.parseBoolean(require(c.claims, "enrolled"));
        return ok(obj());
    }

    private Reply behaviorData(Call c) {
        c.account.behaviorSamples++;
        c.account.behaviorData.add(c.claims);
        return ok(obj());
    }

    private Reply nextSilentPush(Call c) {
        c.account.silentPush = c.claims;
        return ok(obj());
    }

    private Reply loaPage(Call c) {
        String html = "<html><body><h3>Level of assurance</h3><p>" + c.account.behaviorSamples
                + " behaviour sample(s) received from this device.</p></body></html>";
        JsonObject r = obj();
        r.addProperty("data", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
        return ok(r);
    }

    // ---- admin view ----

    JsonObject describe() {
        JsonObject out = obj();
        JsonArray invitations = new JsonArray();
        for (State.Invitation i : state.invitations.values()) {
            JsonObject o = obj();
            o.addProperty("invitation_token", i.token);
            o.addProperty("email", i.email);
            o.addProperty("used_by", i.pairingUid);
            invitations.add(o);
        }
        out.add("invitations", invitations);
        JsonArray accounts = new JsonArray();
        for (State.Account a : state.accounts.values()) {
            JsonObject o = obj();
            o.addProperty("pairing_uid", a.pairingUid);
            o.addProperty("email", a.email);
            o.addProperty("device_id", a.deviceId);
            o.addProperty("push_token", a.pushToken);
            o.addProperty("has_key", a.publicKey != null);
            o.addProperty("has_secure_key", a.securePublicKey != null);
            o.add("device", a.device);
            o.addProperty("totp_secret", a.totpSecret);
            o.add("pending_verification", strings(a.pendingVerification));
            o.addProperty("oob_method", a.oobMethod);
            o.addProperty("oob_code", a.oobCode);
            o.addProperty("oob_confirmed", a.oobConfirmed);
            o.addProperty("last_login", time(a.lastLogin));
            o.add("behavior_data", AppServer.GSON.toJsonTree(a.behaviorData));
            o.add("silent_push", a.silentPush);
            o.add("settings", a.settings);
            accounts.add(o);
        }
        out.add("accounts", accounts);
        JsonArray users = new JsonArray();
        for (State.User u : state.users.values()) {
            JsonObject o = profile(u);
            o.addProperty("email", u.email);
            o.addProperty("pending_phone", u.pendingPhone);
            o.addProperty("phone_code", u.phoneCode);
            o.addProperty("fido_enrolled", u.fidoEnrolled);
            o.add("policies", AppServer.GSON.toJsonTree(u.policies));
            users.add(o);
        }
        out.add("users", users);
        JsonArray logs = new JsonArray();
        for (State.AuditLog log : state.auditLogs) {
            JsonObject o = auditLog(log);
            o.addProperty("status", log.currentStatus());
            o.addProperty("answered_at", time(log.answeredAt));
            o.addProperty("chosen_symbol", log.chosenSymbol);
            o.addProperty("correct_symbol", log.symbol);
            if (log.authInfo != null) o.add("auth_info", log.authInfo);
            logs.add(o);
        }
        out.add("audit_logs", logs);
        JsonArray ws = new JsonArray();
        for (State.Workstation w : state.workstations) {
            JsonObject o = workstation(w);
            o.addProperty("email", w.email);
            o.add("commands", strings(w.commands));
            ws.add(o);
        }
        out.add("workstations", ws);
        JsonArray apps = new JsonArray();
        for (State.Application app : state.applications) apps.add(application(app));
        out.add("applications", apps);
        out.add("qr_channels", AppServer.GSON.toJsonTree(state.qrChannels.values()));
        JsonObject pending = obj();
        state.pushes.forEach((token, q) -> pending.add(token, AppServer.GSON.toJsonTree(q)));
        out.add("pushes", pending);
        JsonArray invites = new JsonArray();
        state.invites.forEach(invites::add);
        out.add("invites", invites);
        return out;
    }
}
