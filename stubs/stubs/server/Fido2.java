/*
 * Stand-in for the app's FIDO2 server (not served): /attestation/options/ and /result/ register a
 * credential, /assertion/options/ and /result/ check a sign-in with it. The session of an options
 * call travels in the fido-session cookie; challenges, credentials (COSE EC2/RSA keys read from the
 * attestation object) and sign counters are kept in memory. The relying party id is the authority
 * the app reached the server at, as the FIDO library keys its credentials; authenticator data must
 * carry its hash.
 */
package stubs.server;

import static stubs.server.AppServer.Fail;
import static stubs.server.AppServer.Reply;
import static stubs.server.AppServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Fido2 {
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Credential> credentials = new LinkedHashMap<>();

    private static final class Session {
        String id;
        String challenge;
        String username;
        String rpId;
        boolean registration;
    }

    private static final class Credential {
        String id;
        String username;
        PublicKey key;
        int alg;
        long counter;
        String aaguid;
    }

    /** A reply plus the cookie that carries the session of an options call. */
    static final class Result {
        final Reply reply;
        final String cookie;

        Result(Reply reply, String cookie) {
            this.reply = reply;
            this.cookie = cookie;
        }
    }

    private static Reply status(int code, JsonObject body, String error) {
        body.addProperty("status", error == null ? "ok" : "failed");
        body.addProperty("errorMessage", error == null ? "" : error);
        return new Reply(code, body, true);
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static byte[] unb64(String s) {
        return Base64.getUrlDecoder().decode(s.replace('+', '-').replace('/', '_').replace("=", ""));
    }

    Result handle(String path, String cookie, String host, JsonObject body) {
        try {
            switch (path) {
                case "/attestation/options/": return options(body, host, true);
                case "/assertion/options/": return options(body, host, false);
                case "/attestation/result/": return new Result(registrationResult(session(cookie, true), body), null);
                case "/assertion/result/": return new Result(assertionResult(session(cookie, false), body), null);
                default: return new Result(status(404, new JsonObject(), "No such endpoint " + path), null);
            }
        } catch (Fail f) {
            return new Result(status(f.reply.status, new JsonObject(), f.getMessage()), null);
        }
    }

    private Session session(String cookie, boolean registration) throws Fail {
        String id = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("fido-session=")) id = p.substring("fido-session=".length());
            }
        }
        Session s = id == null ? null : sessions.remove(id);
        if (s == null || s.registration != registration) throw new Fail(400, "No options call for this session", "no_session");
        return s;
    }

    private Result options(JsonObject body, String host, boolean registration) throws Fail {
        String username = str(body, "username");
        if (username == null || username.isBlank()) throw new Fail(400, "Missing username", "missing_parameter");
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.username = username;
        s.registration = registration;
        s.rpId = host;
        byte[] challenge = new byte[32];
        new java.security.SecureRandom().nextBytes(challenge);
        s.challenge = b64(challenge);
        JsonArray creds = new JsonArray();
        for (Credential c : credentials.values()) {
            if (!c.username.equals(username)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", "public-key");
            o.addProperty("id", c.id);
            creds.add(o);
        }
        if (!registration && creds.size() == 0) throw new Fail(404, "No credential registered for " + username, "not_found");
        sessions.put(s.id, s);
        JsonObject o = new JsonObject();
        o.addProperty("challenge", s.challenge);
        if (registration) {
            JsonObject rp = new JsonObject();
            rp.addProperty("id", s.rpId);
            rp.addProperty("name", "Security");
            o.add("rp", rp);
            JsonObject user = new JsonObject();
            user.addProperty("id", b64(username.getBytes(StandardCharsets.UTF_8)));
            user.addProperty("name", username);
            user.addProperty("displayName", str(body, "displayName") != null ? str(body, "displayName") : username);
            o.add("user", user);
            JsonArray params = new JsonArray();
            for (int alg : new int[]{-7, -257}) {
                JsonObject p = new JsonObject();
                p.addProperty("alg", alg);
                p.addProperty("type", "public-key");
                params.add(p);
            }
            o.add("pubKeyCredParams", params);
            o.addProperty("attestation", str(body, "attestation") != null ? str(body, "attestation") : "none");
            if (body.has("authenticatorSelection")) o.add("authenticatorSelection", body.get("authenticatorSelection"));
            o.add("excludeCredentials", creds);
            o.addProperty("timeout", "60000");
        } else {
            o.addProperty("rpId", s.rpId);
            o.add("allowCredentials", creds);
            o.addProperty("userVerification", str(body, "userVerification") != null ? str(body, "userVerification") : "preferred");
            o.addProperty("timeout", 60000);
        }
        return new Result(status(200, o, null), "fido-session=" + s.id + "; Path=/");
    }

    private static JsonObject clientData(JsonObject response, Session s, String type) throws Fail {
        JsonObject cd;
        try {
            cd = JsonParser.parseString(new String(unb64(str(response, "clientDataJSON")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "clientDataJSON is not readable", "bad_request");
        }
        if (!type.equals(str(cd, "type"))) throw new Fail(400, "clientDataJSON type is not " + type, "bad_request");
        String challenge = str(cd, "challenge");
        if (challenge == null || !Arrays.equals(unb64(challenge), unb64(s.challenge))) {
            throw new Fail(400, "Challenge does not match", "bad_challenge");
        }
        return cd;
    }

    /** The authenticator data opens with SHA-256 of the relying party id and shows the user was present. */
    private static void checkRpIdHash(byte[] auth, Session s) throws Fail {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.rpId.getBytes(StandardCharsets.UTF_8));
            if (!Arrays.equals(hash, Arrays.copyOf(auth, 32))) throw new Fail(400, "rpIdHash does not match " + s.rpId, "bad_rp_id");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if ((auth[32] & 0x01) == 0) throw new Fail(400, "User was not present", "user_not_present");
    }

    private Reply registrationResult(Session s, JsonObject body) throws Fail {
        JsonObject response = body.has("response") ? body.getAsJsonObject("response") : new JsonObject();
        clientData(response, s, "webauthn.create");
        Object att = new Cbor(unb64(AppServer.require(response, "attestationObject"))).read();
        if (!(att instanceof Map)) throw new Fail(400, "attestationObject is not a CBOR map", "bad_request");
        byte[] auth = (byte[]) ((Map<?, ?>) att).get("authData");
        if (auth == null || auth.length < 55 || (auth[32] & 0x40) == 0) throw new Fail(400, "No attested credential data", "bad_request");
        checkRpIdHash(auth, s);
        ByteBuffer buf = ByteBuffer.wrap(auth);
        buf.position(33);
        long counter = buf.getInt() & 0xffffffffL;
        byte[] aaguid = new byte[16];
        buf.get(aaguid);
        byte[] credId = new byte[buf.getShort() & 0xffff];
        buf.get(credId);
        Cbor cose = new Cbor(Arrays.copyOfRange(auth, buf.position(), auth.length));
        Map<?, ?> key = (Map<?, ?>) cose.read();
        Credential c = new Credential();
        c.id = b64(credId);
        c.username = s.username;
        c.counter = counter;
        c.aaguid = UUID.nameUUIDFromBytes(aaguid).toString();
        c.alg = ((Number) key.get(3L)).intValue();
        c.key = coseKey(key);
        credentials.put(c.id, c);
        JsonObject result = new JsonObject();
        result.addProperty("publicKey", b64(c.key.getEncoded()));
        JsonObject user = new JsonObject();
        user.addProperty("name", s.username);
        user.addProperty("displayName", s.username);
        user.addProperty("id", b64(s.username.getBytes(StandardCharsets.UTF_8)));
        result.add("user", user);
        result.addProperty("credType", "public-key");
        result.addProperty("aaguid", c.aaguid);
        result.addProperty("credentialId", c.id);
        result.addProperty("counter", counter);
        result.addProperty("status", "ok");
        JsonObject out = new JsonObject();
        out.add("result", result);
        return status(200, out, null);
    }

    private static PublicKey coseKey(Map<?, ?> key) throws Fail {
        try {
            long kty = ((Number) key.get(1L)).longValue();
            if (kty == 2) {
                AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
                p.init(new ECGenParameterSpec("secp256r1"));
                ECPoint point = new ECPoint(new BigInteger(1, (byte[]) key.get(-2L)), new BigInteger(1, (byte[]) key.get(-3L)));
                return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, p.getParameterSpec(ECParameterSpec.class)));
            }
            if (kty == 3) {
                return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                        new BigInteger(1, (byte[]) key.get(-1L)), new BigInteger(1, (byte[]) key.get(-2L))));
            }
        } catch (Exception e) {
            throw new Fail(400, "Credential public key is not readable: " + e, "bad_request");
        }
        throw new Fail(400, "Unsupported credential key type", "bad_request");
    }

    private Reply assertionResult(Session s, JsonObject body) throws Fail {
        Credential c = credentials.get(str(body, "id"));
        if (c == null || !c.username.equals(s.username)) throw new Fail(404, "Unknown credential", "not_found");
        JsonObject response = body.has("response") ? body.getAsJsonObject("response") : new JsonObject();
        clientData(response, s, "webauthn.get");
        byte[] auth = unb64(AppServer.require(response, "authenticatorData"));
        if (auth.length < 37) throw new Fail(400, "authenticatorData is too short", "bad_request");
        checkRpIdHash(auth, s);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(unb64(str(response, "clientDataJSON")));
            Signature sig = Signature.getInstance(c.alg == -257 ? "SHA256withRSA" : "SHA256withECDSA");
            sig.initVerify(c.key);
            sig.update(auth);
            sig.update(hash);
            if (!sig.verify(unb64(AppServer.require(response, "signature")))) throw new Fail(401, "Signature is not valid", "invalid_signature");
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(401, "Signature is not valid: " + e, "invalid_signature");
        }
        long counter = auth.length >= 37 ? ByteBuffer.wrap(auth, 33, 4).getInt() & 0xffffffffL : 0;
        if (counter != 0 && counter <= c.counter) throw new Fail(401, "Sign counter did not increase", "counter_replay");
        c.counter = counter;
        return status(200, new JsonObject(), null);
    }

    JsonArray describe() {
        JsonArray list = new JsonArray();
        for (Credential c : credentials.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("credential_id", c.id);
            o.addProperty("username", c.username);
            o.addProperty("alg", c.alg);
            o.addProperty("counter", c.counter);
            list.add(o);
        }
        return list;
    }

    /** Just enough CBOR to read an attestation object and a COSE key. */
    static final class Cbor {
        private final ByteBuffer in;

        Cbor(byte[] data) {
            in = ByteBuffer.wrap(data);
        }

        Object read() throws Fail {
            try {
                return item();
            } catch (RuntimeException e) {
                throw new Fail(400, "Malformed CBOR", "bad_request");
            }
        }

        private long length(int info) {
            if (info < 24) return info;
            if (info == 24) return in.get() & 0xff;
            if (info == 25) return in.getShort() & 0xffff;
            if (info == 26) return in.getInt() & 0xffffffffL;
            if (info == 27) return in.getLong();
            throw new IllegalStateException("indefinite length");
        }

        private Object item() {
            int b = in.get() & 0xff;
            int major = b >> 5;
            int info = b & 0x1f;
            switch (major) {
                case 0: return length(info);
                case 1: return -1 - length(info);
                case 2: {
                    byte[] bytes = new byte[(int) length(info)];
                    in.get(bytes);
                    return bytes;
                }
                case 3: {
                    byte[] bytes = new byte[(int) length(info)];
                    in.get(bytes);
                    return new String(bytes, StandardCharsets.UTF_8);
                }
                case 4: {
                    long n = length(info);
                    List<Object> list = new ArrayList<>();
                    for (long i = 0; i < n; i++) list.add(item());
                    return list;
                }
                case 5: {
                    long n = length(info);
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (long i = 0; i < n; i++) map.put(item(), item());
                    return map;
                }
                case 6:
                    length(info);
                    return item();
                default:
                    if (info == 20) return false;
                    if (info == 21) return true;
                    if (info == 22 || info == 23) return null;
                    return length(info);
            }
        }
    }
}
