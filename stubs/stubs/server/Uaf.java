/*
 * Stand-in for the app's FIDO UAF server (not served): POST Get hands out Reg/Auth/Dereg requests
 * with a fresh challenge, POST Send/Reg and Send/Auth check the final challenge the client signed
 * and the authenticator's TLV assertion (registered key, then its signature over the signed data),
 * GET facets lists the trusted facet ids. Registrations are kept in memory per user name.
 */
package stubs.server;

import static stubs.server.AppServer.Reply;
import static stubs.server.AppServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Uaf {
    private static final int TAG_SIGNED_DATA = 0x3E04;
    private static final int TAG_KRD = 0x3E03;
    private static final int TAG_AAID = 0x2E0B;
    private static final int TAG_KEYID = 0x2E09;
    private static final int TAG_FINAL_CHALLENGE = 0x2E0A;
    private static final int TAG_PUB_KEY = 0x2E0C;
    private static final int TAG_SIGNATURE = 0x2E06;
    private static final int TAG_COUNTERS = 0x2E0D;
    private static final int TAG_ATTESTATION_CERT = 0x2E05;

    private final AppServer server;
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    final Set<String> facets = new LinkedHashSet<>();

    private static final class Pending {
        String serverData;
        String op;
        String challenge;
        String username;
    }

    private static final class Registration {
        String username;
        String aaid;
        String keyId;
        PublicKey key;
        long signCounter;
    }

    Uaf(AppServer server) {
        this.server = server;
    }

    private static Reply result(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("Description", description);
        return new Reply(code == 1200 ? 200 : 400, o, true);
    }

    Reply facetsList() {
        JsonObject version = new JsonObject();
        version.addProperty("major", 1);
        version.addProperty("minor", 0);
        JsonObject tf = new JsonObject();
        tf.add("version", version);
        JsonArray ids = new JsonArray();
        facets.forEach(ids::add);
        tf.add("ids", ids);
        JsonArray list = new JsonArray();
        list.add(tf);
        JsonObject o = new JsonObject();
        o.add("trustedFacets", list);
        return new Reply(200, o, true);
    }

    /** Body: op (Reg | Auth | Dereg) and context {userName} (an object or a JSON string). */
    Reply get(JsonObject body) {
        String op = str(body, "op");
        JsonElement ctx = body.get("context");
        JsonObject context = ctx == null || ctx.isJsonNull() ? new JsonObject()
                : ctx.isJsonObject() ? ctx.getAsJsonObject() : JsonParser.parseString(ctx.getAsString()).getAsJsonObject();
        String username = str(context, "userName");
        if (op == null || username == null) return result(1401, "op and context.userName are needed");
        JsonObject header = new JsonObject();
        JsonObject upv = new JsonObject();
        upv.addProperty("major", 1);
        upv.addProperty("minor", 0);
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", server.baseUrl() + "facets");
        JsonObject message = new JsonObject();
        message.add("header", header);
        List<Registration> mine = new ArrayList<>();
        for (Registration r : registrations) if (r.username.equals(username)) mine.add(r);
        if ("Dereg".equals(op)) {
            JsonArray auths = new JsonArray();
            for (Registration r : mine) {
                JsonObject a = new JsonObject();
                a.addProperty("aaid", r.aaid);
                a.addProperty("keyID", r.keyId);
                auths.add(a);
            }
            registrations.removeAll(mine);
            message.add("authenticators", auths);
        } else {
            if ("Auth".equals(op) && mine.isEmpty()) return result(1404, "No authenticator registered for " + username);
            Pending p = new Pending();
            p.serverData = UUID.randomUUID().toString();
            p.op = op;
            p.username = username;
            byte[] challenge = new byte[32];
            new java.security.SecureRandom().nextBytes(challenge);
            p.challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(challenge);
            pending.put(p.serverData, p);
            header.addProperty("serverData", p.serverData);
            message.addProperty("challenge", p.challenge);
            message.addProperty("username", username);
            JsonObject policy = new JsonObject();
            JsonArray accepted = new JsonArray();
            if ("Auth".equals(op)) {
                for (Registration r : mine) accepted.add(criteria(List.of(r.aaid), List.of(r.keyId)));
            } else {
                accepted.add(criteria(List.of("0023#0001"), List.of()));
                accepted.add(criteria(List.of("0023#0002"), List.of()));
            }
            policy.add("accepted", accepted);
            message.add("policy", policy);
        }
        JsonArray array = new JsonArray();
        array.add(message);
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 1200);
        o.addProperty("op", op);
        o.addProperty("uafRequest", array.toString());
        o.addProperty("lifetimeMillis", 60000);
        return new Reply(200, o, true);
    }

    private static JsonArray criteria(List<String> aaids, List<String> keyIds) {
        JsonObject c = new JsonObject();
        JsonArray a = new JsonArray();
        aaids.forEach(a::add);
        c.add("aaid", a);
        JsonArray k = new JsonArray();
        keyIds.forEach(k::add);
        c.add("keyIDs", k);
        JsonArray set = new JsonArray();
        set.add(c);
        return set;
    }

    /** Send/Reg and Send/Auth: body {uafResponse} (or uafProtocolMessage), a JSON array as a string. */
    Reply send(JsonObject body, boolean registration) {
        String raw = str(body, "uafResponse") != null ? str(body, "uafResponse") : str(body, "uafProtocolMessage");
        if (raw == null) return result(1401, "uafResponse is missing");
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            JsonObject resp = parsed.isJsonArray() ? parsed.getAsJsonArray().get(0).getAsJsonObject() : parsed.getAsJsonObject();
            JsonObject header = resp.getAsJsonObject("header");
            Pending p = pending.remove(str(header, "serverData"));
            if (p == null || !p.op.equals(registration ? "Reg" : "Auth")) return result(1491, "Unknown or used serverData");
            String fcParams = str(resp, "fcParams");
            JsonObject fc = JsonParser.parseString(new String(decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the challenge in fcParams is compared. The appID and facetID are not checked
            // here, unlike a UAF server, which also matches them against its own appID and trusted
            // facets.
            if (!p.challenge.equals(str(fc, "challenge"))) return result(1491, "Challenge does not match");
            byte[] fcHash = java.security.MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
            JsonObject assertion = resp.getAsJsonArray("assertions").get(0).getAsJsonObject();
            byte[] tlv = decode(str(assertion, "assertion"));
            Map<Integer, byte[]> tags = new LinkedHashMap<>();
            Map<Integer, byte[]> raws = new LinkedHashMap<>();
            walk(tlv, 0, tlv.length, tags, raws);
            byte[] signedOver = raws.get(registration ? TAG_KRD : TAG_SIGNED_DATA);
            byte[] finalChallenge = tags.get(TAG_FINAL_CHALLENGE);
            if (signedOver == null || tags.get(TAG_SIGNATURE) == null) return result(1498, "Assertion has no signed data");
            // If the assertion has no final challenge hash, this stub lets it through. In UAF, the
            // signed data always carries that hash and a server rejects an assertion without it.
            if (finalChallenge != null && !Arrays.equals(finalChallenge, fcHash)) return result(1498, "Final challenge hash does not match");
            String aaid = new String(tags.getOrDefault(TAG_AAID, new byte[0]), StandardCharsets.UTF_8);
            String keyId = Base64.getUrlEncoder().withoutPadding().encodeToString(tags.getOrDefault(TAG_KEYID, new byte[0]));
            Registration reg;
            if (registration) {
                reg = new Registration();
                reg.username = p.username;
                reg.aaid = aaid;
                reg.keyId = keyId;
                reg.key = publicKey(tags.get(TAG_PUB_KEY));
                if (reg.key == null) return result(1498, "Public key is not readable");
            } else {
                reg = null;
                for (Registration r : registrations) {
                    if (r.username.equals(p.username) && r.keyId.equals(keyId) && r.aaid.equals(aaid)) reg = r;
                }
                if (reg == null) return result(1404, "Key is not registered");
            }
            PublicKey signer = reg.key;
            // The registration signature is checked only against the attestation certificate's own
            // key. Unlike a UAF server, this stub looks up no certificate chain or metadata trust
            // anchor.
            if (registration && tags.get(TAG_ATTESTATION_CERT) != null) {
                signer = java.security.cert.CertificateFactory.getInstance("X.509")
                        .generateCertificate(new java.io.ByteArrayInputStream(tags.get(TAG_ATTESTATION_CERT))).getPublicKey();
            }
            if (!verify(signer, signedOver, tags.get(TAG_SIGNATURE))) return result(1498, "Signature is not valid");
            byte[] counters = tags.get(TAG_COUNTERS);
            long counter = counters != null && counters.length >= 4 ? ByteBuffer.wrap(counters, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL : 0;
            if (!registration && counter != 0 && counter <= reg.signCounter) return result(1498, "Sign counter did not increase");
            reg.signCounter = counter;
            if (registration) registrations.add(reg);
            return result(1200, registration ? "Registered" : "Authenticated");
        } catch (Exception e) {
            return result(1498, "Response is not readable: " + e);
        }
    }

    private static byte[] decode(String s) {
        return Base64.getUrlDecoder().decode(s.replace('+', '-').replace('/', '_').replace("=", "").trim());
    }

    /** Collects leaf values by tag and the raw bytes (tag + length + value) of composite tags. */
    private static void walk(byte[] data, int from, int to, Map<Integer, byte[]> tags, Map<Integer, byte[]> raws) {
        int i = from;
        while (i + 4 <= to) {
            int tag = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
            int len = (data[i + 2] & 0xff) | (data[i + 3] & 0xff) << 8;
            int start = i + 4;
            if (start + len > to) break;
            if ((tag & 0x1000) != 0) {
                raws.put(tag, Arrays.copyOfRange(data, i, start + len));
                walk(data, start, start + len, tags, raws);
            } else {
                tags.putIfAbsent(tag, Arrays.copyOfRange(data, start, start + len));
            }
            i = start + len;
        }
    }

    private static PublicKey publicKey(byte[] bytes) {
        if (bytes == null) return null;
        for (String alg : new String[]{"EC", "RSA"}) {
            try {
                return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(bytes));
            } catch (Exception ignored) {
                // not DER of this kind
            }
        }
        if (bytes.length == 65 && bytes[0] == 4) {
            try {
                AlgorithmParameters p = AlgorithmParameters.getInstance("EC");
                p.init(new ECGenParameterSpec("secp256r1"));
                ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(bytes, 1, 33)), new BigInteger(1, Arrays.copyOfRange(bytes, 33, 65)));
                return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, p.getParameterSpec(ECParameterSpec.class)));
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    private static boolean verify(PublicKey key, byte[] data, byte[] signature) {
        try {
            boolean ec = key.getAlgorithm().equals("EC");
            Signature sig = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
            sig.initVerify(key);
            sig.update(data);
            return sig.verify(ec && signature.length == 64 ? der(signature) : signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** Raw r||s to ASN.1 DER. */
    private static byte[] der(byte[] raw) {
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        ByteBuffer b = ByteBuffer.allocate(6 + r.length + s.length);
        b.put((byte) 0x30).put((byte) (4 + r.length + s.length));
        b.put((byte) 0x02).put((byte) r.length).put(r);
        b.put((byte) 0x02).put((byte) s.length).put(s);
        return b.array();
    }

    JsonArray describe() {
        JsonArray list = new JsonArray();
        for (Registration r : registrations) {
            JsonObject o = new JsonObject();
            o.addProperty("username", r.username);
            o.addProperty("aaid", r.aaid);
            o.addProperty("key_id", r.keyId);
            o.addProperty("sign_counter", r.signCounter);
            list.add(o);
        }
        return list;
    }
}
