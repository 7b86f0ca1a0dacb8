/*
 * Stand-in for the app's own server (the real one is not served): its signing key, the check of
 * the JWTs the app signs with the key it registered at pairing, and the TOTP the server shares
 * with a paired device. The app verifies response JWTs with res/raw/eguardian_public_key.pem,
 * the public half of PRIVATE_KEY_PEM below.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    static final String PRIVATE_KEY_PEM =
            "-----BEGIN PRIVATE KEY-----\n" +
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCwMmupiz40Ey3A\n" +
            "5Gm22YT8daCH0wf7vn45BB6h6rOjKEfJccCTPfZ+H6//7+TcyOOgv9cML2unKE2h\n" +
            "jv5QC/rVZIb23UhS7NrBPdBn7Xa4XLSDQ3rW25NLFXpM+cZnEwTLXzPKFYY3oJq6\n" +
            "xsTtMGI1XeuU5BwnfVzEcyQo714Oqg553FusV145a77W8l+cGLhmRgsbnl3TF5yZ\n" +
            "2FqZq9ybFfmyzV+vxkw0t6LJekucNq0Qbo3aU4uuuGn3FeAF4bWVnLmCWdeLonxK\n" +
            "ml/TC2gZdkgJgIaQHw87hLC+engBRLCh1DVivMkywgm1z0+cpBKV4Tbu5LcffeNv\n" +
            "RuS5rnXJAgMBAAECggEAK2fwb+8WntuOrPNYO6xwf4U2y98oG1N9Yuxp43efU3Vr\n" +
            "4et9BokAPWfvAr0Fg4KV2RcJkj3oZmCeZ0uDyRJ6c7F1MkGnPI6PAYYJ3mB4m8hy\n" +
            "y9eG3oFvUtLysx3hS6k6yCMm7gTJcNDG7XZkMw51UzJVA/QCH5RZkyfOY6s8X54K\n" +
            "aXaUphc+b3VjK5bBJMD6Xh330RFdBjLIVxEnfVdQe+i+eUJ976uacS7aLOOdIak/\n" +
            "zYnIR2B97RiN7Yzz/SLsu1cjiBq0CM0S1vBdnJzaRe/YF8DJe1RheMu9rTblJrte\n" +
            "ieY4lwMxeWhV4Er6VyNqwtv0uO4QdusD/ZTfX5k+xQKBgQDhWBN9RYlXfllMoUiC\n" +
            "8HvXdsf5IArjLaUUlRNnsqKzrrp8htyF3Tp1FGBmqj1OH6bL4LyBn9dMb6TvtrJb\n" +
            "YdjqLk8bkiDKoHuP2s4lSBMtQYxQ636O7OnluO6oEwqyvYFDnAO11Bb5S5/rh8Vt\n" +
            "4NoWIUrVOdsck/Pc/EYxV6K6IwKBgQDIKrpLh6UXw+AHavUvBRqV4tmDvDow15aM\n" +
            "XZq29TLVPvsfxyihVvgzVYizacAW+qlCGnhx2VZgnVWM5ZjyABDR5oEm5rigyVQu\n" +
            "4+kD1sVxpWjk//Y+7PUfJzPsZgpU/fzGGWKK/GSCFiJmGBR2t6+ic174dHE79mcs\n" +
            "q1ekO5WhIwKBgQCqHbag1JTpUz4Q5pT6HJgxQb+XZ8QwWq4MCrqahzXi1d580ca6\n" +
            "3BcceeSIvK4JQ0XFFgTZCpUbZBEs0kx1RjneGFWqJ7fPoDWHlRQY+v9XI+vMzus8\n" +
            "9MdioCizA6UI6J0kMCxw4Qry6k9xHI9D8wJQwJNgwwuR2HO5+Uz4RQNY5wKBgGbN\n" +
            "ow6FpSHWhOnqYfB7Q5M1hhdlhdFt+DExJfPPbQMerKU+iTyLyT+8L1BOAM0Mgf+k\n" +
            "TrXSNM28IKMTjIDFzd2v8CcFmk9h9215ukQxewiKNpxeZZ8d3irY3I8OPUI3jCpG\n" +
            "AVl2lTxGl/Ytad0rK/ZYIK+kRj/Qpl7HxWRhAdFXAoGAZju4QhYaeFUQjiU4w8Yu\n" +
            "S2fMW4wkfgyLAWBgOLcKyz3YNwJQqnbvw05U9RjQ2Mh72YvyXxsEJVr1v7a6UNET\n" +
            "XYXDngi6Zoiy9IkadpRNZROxhoi7o3umkaJJVC1FFcptaNkC7A276TOnC70LOqi1\n" +
            "uAU7D0lRsirz0Y6rwW6+/vs=\n" +
            "-----END PRIVATE KEY-----\n";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static final PrivateKey SERVER_KEY;
    static final PublicKey SERVER_PUBLIC_KEY;

    static {
        try {
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            SERVER_KEY = rsa.generatePrivate(new PKCS8EncodedKeySpec(pemBody(PRIVATE_KEY_PEM)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) SERVER_KEY;
            SERVER_PUBLIC_KEY = rsa.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Crypto() {
    }

    static String publicKeyPem() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(SERVER_PUBLIC_KEY.getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
    }

    private static byte[] pemBody(String pem) {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }

    /** The key a device sent at pairing (PEM or bare Base64 of X.509), EC or RSA; null if unreadable. */
    static PublicKey parseDeviceKey(String pem) {
        if (pem == null || pem.isBlank()) return null;
        byte[] der;
        try {
            der = pemBody(pem);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String algorithm : new String[]{"EC", "RSA"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
            } catch (Exception ignored) {
                // try the next algorithm
            }
        }
        return null;
    }

    /** Signs the response fields as the claims of a JWT, the way the app's response handlers read them. */
    static String sign(JsonObject fields) {
        Map<String, Object> claims = GSON.fromJson(fields, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        return Jwts.builder().claims(claims).issuedAt(new Date()).signWith(SERVER_KEY).compact();
    }

    static final class BadSignature extends Exception {
        final String code;

        BadSignature(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Reads the claims of a JWT the device signed. With a registered key the signature and
     * expiry are checked; a device that registered no readable key has its claims read as sent.
     */
    static JsonObject claims(String jws, PublicKey... keys) throws BadSignature {
        if (jws == null || jws.isBlank()) return new JsonObject();
        boolean anyKey = false;
        for (PublicKey key : keys) {
            if (key == null) continue;
            anyKey = true;
            try {
                Map<String, Object> payload = new LinkedHashMap<>(
                        Jwts.parser().verifyWith(key).clockSkewSeconds(120).build().parseSignedClaims(jws).getPayload());
                payload.remove("exp");
                payload.remove("iat");
                return GSON.toJsonTree(payload).getAsJsonObject();
            } catch (ExpiredJwtException e) {
                throw new BadSignature("Signature has expired", "Signature has expired");
            } catch (Exception ignored) {
                // try the other registered key
            }
        }
        if (anyKey) throw new BadSignature("Signature verification failed", "invalid_signature");
        String[] parts = jws.split("\\.");
        if (parts.length < 2) throw new BadSignature("Content is not a JWT", "invalid_signature");
        try {
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject payload = GSON.fromJson(json, JsonObject.class);
            payload.remove("exp");
            return payload;
        } catch (Exception e) {
            throw new BadSignature("Content is not a JWT", "invalid_signature");
        }
    }

    /** Which of the keys signed the token, or -1. */
    static int signerIndex(String jws, PublicKey... keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) continue;
            try {
                Jwts.parser().verifyWith(keys[i]).clockSkewSeconds(120).build().parseSignedClaims(jws);
                return i;
            } catch (Exception ignored) {
                // not this key
            }
        }
        return -1;
    }

    static String newTotpSecret() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(BASE32.charAt(RANDOM.nextInt(32)));
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** RFC 6238 code (SHA-1, 6 digits, 30 s) of a Base32 secret for the given time step. */
    public static String totp(String base32Secret, long step) {
        try {
            ByteBuffer bits = ByteBuffer.allocate(base32Secret.length() * 5 / 8);
            int buffer = 0;
            int count = 0;
            for (char c : base32Secret.toUpperCase().toCharArray()) {
                int v = BASE32.indexOf(c);
                if (v < 0) continue;
                buffer = (buffer << 5) | v;
                count += 5;
                if (count >= 8) {
                    bits.put((byte) (buffer >> (count - 8)));
                    count -= 8;
                }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(bits.array(), 0, bits.position(), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int off = h[h.length - 1] & 0xf;
            int code = ((h[off] & 0x7f) << 24 | (h[off + 1] & 0xff) << 16 | (h[off + 2] & 0xff) << 8 | (h[off + 3] & 0xff)) % 1_000_000;
            return String.format("%06d", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts the code of the current 30 s step or one step either side. */
    static boolean totpMatches(String base32Secret, String code) {
        if (base32Secret == null || code == null) return false;
        long step = System.currentTimeMillis() / 30_000L;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(base32Secret, s).equals(code.trim())) return true;
        }
        return false;
    }
}
