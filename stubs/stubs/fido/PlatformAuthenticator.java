/*
 * Device stand-in: the phone's FIDO2 platform authenticator behind Google Play services' FIDO2 API
 * (not available here), the screen its pending intents open. Registration makes a P-256 key pair
 * in the device key store ("AndroidKeyStore") for a new credential and the relying party, and
 * answers with a "none" attestation whose authenticator data holds the credential's COSE key.
 * Sign-in signs authenticatorData || SHA-256(clientDataJSON) with the key of a credential the
 * options allow; when the phone holds none of them it refuses with NOT_ALLOWED_ERR. The screen
 * finishes at once with its result in Fido.FIDO2_KEY_RESPONSE_EXTRA or Fido.FIDO2_KEY_ERROR_EXTRA.
 */
package stubs.fido;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.api.common.AuthenticatorResponses;
import com.google.android.gms.fido.fido2.api.common.ErrorCode;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAuthenticator extends Activity {
    public static final String REGISTER = "stubs.fido.REGISTER";
    public static final String SIGN = "stubs.fido.SIGN";
    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_CALLER = "caller";

    private static final int ES256 = -7;
    /** Signature counters per key alias, kept as the authenticator keeps them. */
    private static final Map<String, Integer> COUNTERS = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            byte[] options = getIntent().getByteArrayExtra(EXTRA_OPTIONS);
            byte[] response = REGISTER.equals(getIntent().getAction())
                    ? register(PublicKeyCredentialCreationOptions.deserializeFromBytes(options))
                    : sign(PublicKeyCredentialRequestOptions.deserializeFromBytes(options));
            result.putExtra(Fido.FIDO2_KEY_RESPONSE_EXTRA, response);
        } catch (Refusal r) {
            result.putExtra(Fido.FIDO2_KEY_ERROR_EXTRA, AuthenticatorResponses.error(r.code, r.getMessage()).serializeToBytes());
        } catch (GeneralSecurityException | JSONException e) {
            result.putExtra(Fido.FIDO2_KEY_ERROR_EXTRA, AuthenticatorResponses.error(ErrorCode.UNKNOWN_ERR, e.toString()).serializeToBytes());
        }
        // Finishes without a prompt; a device authenticator asks the user to confirm first.
        setResult(RESULT_OK, result);
        finish();
    }

    private static final class Refusal extends Exception {
        final ErrorCode code;

        Refusal(ErrorCode code, String message) {
            super(message);
            this.code = code;
        }
    }

    private byte[] register(PublicKeyCredentialCreationOptions options) throws GeneralSecurityException, JSONException, Refusal {
        boolean es256 = false;
        // Exclude list and user are ignored; a device authenticator refuses when an excluded
        // credential is already on it.
        for (PublicKeyCredentialParameters p : options.getParameters()) {
            es256 |= p.getAlgorithmIdAsInteger() == ES256;
        }
        if (!es256) throw new Refusal(ErrorCode.NOT_SUPPORTED_ERR, "The relying party allows no ES256 key");
        // The rp ID is not checked against the caller's Digital Asset Links, as Play services
        // does.
        String rpId = options.getRp().getId();
        byte[] credentialId = new byte[32];
        new SecureRandom().nextBytes(credentialId);
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(alias(rpId, credentialId), KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .build());
        KeyPair pair = generator.generateKeyPair();
        COUNTERS.put(alias(rpId, credentialId), 0);

        ECPublicKey key = (ECPublicKey) pair.getPublic();
        ByteArrayOutputStream cose = new ByteArrayOutputStream();
        head(cose, 5, 5);
        integer(cose, 1);
        integer(cose, 2); // kty: EC2
        integer(cose, 3);
        integer(cose, ES256); // alg
        integer(cose, -1);
        integer(cose, 1); // crv: P-256
        integer(cose, -2);
        bytes(cose, coordinate(key.getW().getAffineX()));
        integer(cose, -3);
        bytes(cose, coordinate(key.getW().getAffineY()));

        ByteArrayOutputStream authData = new ByteArrayOutputStream();
        authData.write(sha256(rpId.getBytes(StandardCharsets.UTF_8)), 0, 32);
        // Set without asking the user; a device authenticator sets these only after the user
        // confirms.
        authData.write(0x45); // user present, user verified, attested credential data
        authData.write(new byte[4], 0, 4); // sign count 0
        authData.write(new byte[16], 0, 16); // AAGUID: none
        authData.write(credentialId.length >> 8);
        authData.write(credentialId.length & 0xff);
        authData.write(credentialId, 0, credentialId.length);
        authData.write(cose.toByteArray(), 0, cose.size());

        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        head(attestation, 5, 3);
        text(attestation, "fmt");
        text(attestation, "none");
        text(attestation, "attStmt");
        head(attestation, 5, 0);
        text(attestation, "authData");
        bytes(attestation, authData.toByteArray());

        byte[] clientData = clientData("webauthn.create", options.getChallenge());
        return AuthenticatorResponses.attestation(credentialId, clientData, attestation.toByteArray()).serializeToBytes();
    }

    private byte[] sign(PublicKeyCredentialRequestOptions options) throws GeneralSecurityException, JSONException, Refusal {
        String rpId = options.getRpId();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        try {
            store.load(null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        // With no allow list this refuses, where a device authenticator offers its discoverable
        // credentials.
        if (options.getAllowList() != null) {
            for (PublicKeyCredentialDescriptor allowed : options.getAllowList()) {
                String alias = alias(rpId, allowed.getId());
                if (!store.containsAlias(alias)) continue;
                // Counters live only in memory and restart with the process; a device
                // authenticator keeps them.
                int counter = COUNTERS.merge(alias, 1, Integer::sum);
                byte[] authData = ByteBuffer.allocate(37).put(sha256(rpId.getBytes(StandardCharsets.UTF_8)))
                        .put((byte) 0x05) // user present, user verified
                        .putInt(counter).array();
                byte[] clientData = clientData("webauthn.get", options.getChallenge());
                java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
                signature.initSign((PrivateKey) store.getKey(alias, null));
                signature.update(authData);
                signature.update(sha256(clientData));
                return AuthenticatorResponses.assertion(allowed.getId(), clientData, authData, signature.sign(), null).serializeToBytes();
            }
        }
        throw new Refusal(ErrorCode.NOT_ALLOWED_ERR, "This phone holds none of the credentials allowed for " + rpId);
    }

    private static String alias(String rpId, byte[] credentialId) {
        return "fido2:" + rpId + ":" + b64(credentialId);
    }

    /** The client data of the calling app: its origin is the hash of its signing certificate (of its name, unsigned). */
    private byte[] clientData(String type, byte[] challenge) throws GeneralSecurityException, JSONException {
        String caller = getIntent().getStringExtra(EXTRA_CALLER);
        byte[] certificate = caller.getBytes(StandardCharsets.UTF_8);
        try {
            Signature[] signatures = getPackageManager().getPackageInfo(caller, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) certificate = signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            throw new GeneralSecurityException(e);
        }
        return new JSONObject()
                .put("type", type)
                .put("challenge", b64(challenge))
                .put("origin", "android:apk-key-hash:" + b64(sha256(certificate)))
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] coordinate(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - n, out, 32 - n, n);
        return out;
    }

    // CBOR, as much as an attestation object and a COSE key need.
    private static void head(ByteArrayOutputStream out, int major, long length) {
        if (length < 24) {
            out.write(major << 5 | (int) length);
        } else if (length < 256) {
            out.write(major << 5 | 24);
            out.write((int) length);
        } else {
            out.write(major << 5 | 25);
            out.write((int) (length >> 8));
            out.write((int) length & 0xff);
        }
    }

    private static void integer(ByteArrayOutputStream out, int value) {
        if (value >= 0) head(out, 0, value);
        else head(out, 1, -1L - value);
    }

    private static void bytes(ByteArrayOutputStream out, byte[] value) {
        head(out, 2, value.length);
        out.write(value, 0, value.length);
    }

    private static void text(ByteArrayOutputStream out, String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        head(out, 3, utf8.length);
        out.write(utf8, 0, utf8.length);
    }
}
