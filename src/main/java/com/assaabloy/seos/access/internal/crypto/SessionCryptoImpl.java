/*
 * Secure-messaging state for one established session. Encryption and MAC session keys are derived
 * by hashing an authentication result, or taken from a stored SessionEstablishmentResult. Outgoing
 * command data becomes a cryptogram tag, an empty expected-length tag and an 8-byte MAC tag.
 * Responses have their MAC and secured status word checked. A send sequence counter leads every
 * MAC input; calculateCommandMac and verifyResponse advance it according to the COMMAND/RESPONSE
 * transition, so messages must be processed in the order the peer counts them. resetSessionState
 * restores the initial counter, and optional KEK keys are passed on to KekProtected objects.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;

final class SessionCryptoImpl extends SeosCryptoBase {

    /**
     * Last message direction; calculateCounterIncrement uses it to decide how far the counter
     * moves.
     */
    enum State {
        INITIALIZED, COMMAND, RESPONSE
    }

    private static final int SESSION_KEY_LENGTH = 16;

    private static final int BYTES_IN_LONG = 8;

    private static final AsmClient LOGGER = LoggerFactory.getLogger(SessionCryptoImpl.class);

    /**
     * Three zero bytes that, with one counter byte, form a 4-byte big-endian hash counter prefix
     * in key derivation.
     */
    private static final byte[] THREE_BYTES_ZERO = HexUtils.toBytes("000000");

    private final BlockCipherPadding paddingAlgorithm = new ISO7816d4Padding();

    private State state = State.INITIALIZED;

    private final EncryptionAlgorithm encryptionAlgorithm;

    /**
     * Kept unchanged so resetSessionState and keys() can return to the starting counter.
     */
    private byte[] initialSendSequenceCounter;

    /**
     * Mutated in place by incrementSendSequenceCounter; only its last 8 bytes ever change.
     */
    private byte[] sendSequenceCounter;

    /**
     * Null means no KEK support; protectWithKek then does nothing.
     */
    private SymmetricKeyPair kekWrappingKeys;

    /**
     * Creates new session crypto instance.
     *
     * @param encryptionAlgorithm
     *         encryption algorithm to use
     * @param encryptionKey
     *         encryption key
     * @param macKey
     *         mac key
     * @param kekEncrypt
     *         symmetric key for kek key encryption
     * @param kekMac
     *         symmetric mac key for kek key unwrapping
     * @param sendSequenceCounter
     *         send sequence counter for enc/mac
     */
    SessionCryptoImpl(
            EncryptionAlgorithm encryptionAlgorithm,
            SymmetricKey encryptionKey,
            SymmetricKey macKey,
            SymmetricKey kekEncrypt,
            SymmetricKey kekMac,
            byte[] sendSequenceCounter) {
        super(encryptionKey, macKey, true, new byte[encryptionAlgorithm.blockSize()]);
        this.encryptionAlgorithm = encryptionAlgorithm;

        // Two separate copies, so advancing the working counter never alters the initial value.
        this.initialSendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
        this.sendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
        // A KEK pair is formed only when both keys are present; one alone is ignored.
        if (kekEncrypt != null && kekMac != null) {
            this.kekWrappingKeys = new SymmetricKeyPair(kekEncrypt, kekMac);
        }
    }

    /**
     * Creates crypto without KEK support.
     *
     * @param encryptionKey
     *         encryption key
     * @param macKey
     *         mac key
     * @param sendSequenceCounter
     *         send sequence counter for enc/mac
     */
    private SessionCryptoImpl(
            EncryptionAlgorithm encryptionAlgorithm,
            SymmetricKey encryptionKey,
            SymmetricKey macKey,
            byte[] sendSequenceCounter) {
        // Used by key derivation from an authentication result, where no KEK keys exist.
        this(encryptionAlgorithm, encryptionKey, macKey, null, null, sendSequenceCounter);
    }


    /**
     * Applies padding to the data.
     *
     * @param data
     *         data to pad
     * @return padded data as byte array
     */
    private byte[] applyPadding(byte[] data) {
        // Always pads: for block size 16, 20 bytes get 12 bytes of padding (32 total), 16 bytes
        // get a full 16-byte block, and empty input becomes one padding block.
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bas.write(data, 0, data.length);
        int blocksize = encryptionAlgorithm.blockSize();
        int blockMultiplier = 0;
        if (data.length % blocksize != 0) {
            blockMultiplier = data.length % blocksize;
        }
        byte[] tmpBuf = new byte[blocksize - blockMultiplier];
        // ISO 7816-4 padding writes a single 0x80 byte followed by zeros.
        paddingAlgorithm.addPadding(tmpBuf, 0);
        bas.write(tmpBuf, 0, tmpBuf.length);
        return bas.toByteArray();
    }

    static long bytesToLong(byte[] bytes) {
        // Big-endian; reads the first 8 bytes and throws if fewer are present.
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * Creates mac based on concatenated input data taking into account that the data
     * will be padded before the actual mac is calculated.
     */
    private byte[] calculateCommandMac(byte[] header, byte[] macInputData) {
        // The counter is advanced before the MAC is computed, so every call changes session state
        // even if its result is discarded.
        State newState = State.COMMAND;
        incrementSendSequenceCounter(calculateCounterIncrement(newState));
        state = newState;

        // Header and tag data are padded separately, so each starts on a block boundary.
        FluentOutputStream computeMac = new FluentOutputStream()
                .write(sendSequenceCounter)
                .write(applyPadding(header))
                .write(applyPadding(macInputData));

        return CryptoUtils.trimMacToSeosSize(calculateMac(computeMac.toByteArray()));
    }

    /**
     * Takes the first half-block of the card random, then of the reader random; with block size 16
     * that is 8 + 8 bytes. Shorter randoms are zero-padded by Arrays.copyOf.
     */
    static byte[] calculateInitialSendSequenceCounter(byte[] randomIfd, byte[] randomIcc, int blockSize) {
        FluentOutputStream fos = new FluentOutputStream();
        int halfBlockSize = blockSize / 2;
        fos.write(Arrays.copyOf(randomIcc, halfBlockSize));
        fos.write(Arrays.copyOf(randomIfd, halfBlockSize));

        return fos.toByteArray();
    }

    static KeyDerivationResult calculateSessionKeyData(
            EncryptionAlgorithm encryptionAlgorithm,
            HashAlgorithm hashAlgorithm,
            AuthenticationResult authenticationResult) {
        // Hashes counter-prefixed text until at least twice keySize bytes are collected, then cuts
        // two 16-byte keys from the front.
        byte[] keyIfd, keyIcc;

        // lets calculate hash (digest)
        int hashCounter = 1;
        FluentOutputStream fos = new FluentOutputStream();
        // keySize is compared with a byte count. For keySize 16, a 32-byte SHA-256 digest ends the
        // loop after one pass, while 20-byte SHA-1 digests need two passes (40 bytes).
        while (fos.size() < (encryptionAlgorithm.keySize() * 2)) {
            FluentOutputStream textFos = new FluentOutputStream();
            textFos.write(THREE_BYTES_ZERO);
            textFos.write((byte) hashCounter);

            // Each key half is cut or zero-padded to keySize / 2 bytes.
            keyIfd = Arrays.copyOf(authenticationResult.keyIfd(), encryptionAlgorithm.keySize() / 2);
            keyIcc = Arrays.copyOf(authenticationResult.keyIcc(), encryptionAlgorithm.keySize() / 2);

            textFos.write(keyIfd);
            textFos.write(keyIcc);

            // The algorithm id is written twice, once for encryption and once for MAC.
            textFos.write(encryptionAlgorithm.algorithmId()); //ENC
            textFos.write(encryptionAlgorithm.algorithmId()); //MAC

            textFos.write(authenticationResult.randomIcc());//nonce2
            textFos.write(authenticationResult.randomIfd());//nonce1
            byte[] text = textFos.toByteArray();

            /// Calculating digest from 'text'
            Digest digest = createDigest(hashAlgorithm);
            digest.update(text, 0, text.length);
            byte[] result = new byte[digest.getDigestSize()];
            digest.doFinal(result, 0);
            fos.write(result);
            hashCounter++;
        }
        /// Preparing session ENC and MAC keys from big array size 2*encryptionAlgorithmKeySize
        byte[] result = fos.toByteArray();

        // Key length is fixed at 16 bytes regardless of algorithm key size; bytes beyond 32 are
        // discarded.
        byte[] sessionEnc = Arrays.copyOfRange(result, 0, SESSION_KEY_LENGTH);
        byte[] sessionMac = Arrays.copyOfRange(result, SESSION_KEY_LENGTH, SESSION_KEY_LENGTH * 2);

        return new KeyDerivationResult(new SymmetricKeyBc(encryptionAlgorithm, sessionEnc),
                new SymmetricKeyBc(encryptionAlgorithm, sessionMac));
    }

    static Digest createDigest(HashAlgorithm hashAlgorithm) {
        // Only SHA-1 and SHA-256 are accepted; any other value throws SeosException.
        switch (hashAlgorithm) {
            case SHA_1:
                return new SHA1Digest();
            case SHA_256:
                return new SHA256Digest();
            default:
                throw new SeosException("Hash algorithm not supported: " + hashAlgorithm);
        }
    }

    /**
     * Creates a new SessionCryptoImpl using authentication result to form enc and mac keys.
     *
     * @param encryptionAlgorithm
     *         encryption algorithm
     * @param hashAlgorithm
     *         hash algorithm
     * @param authenticationResult
     *         outcome of authentication process
     * @return session encryption service
     */
    static SessionCryptoImpl createSessionEncryptionService(EncryptionAlgorithm encryptionAlgorithm,
            HashAlgorithm hashAlgorithm, AuthenticationResult authenticationResult) {

        // Keys and the initial counter both come from the same authentication result; the
        // resulting instance has no KEK keys.
        KeyDerivationResult keyDerivationResult = calculateSessionKeyData(encryptionAlgorithm, hashAlgorithm,
                authenticationResult);

        byte[] initialSendSequenceCounter = calculateInitialSendSequenceCounter(authenticationResult.randomIfd(),
                authenticationResult.randomIcc(), encryptionAlgorithm.blockSize());

        return new SessionCryptoImpl(encryptionAlgorithm, keyDerivationResult.encryptionKey(), keyDerivationResult
                .macKey(), initialSendSequenceCounter);
    }

    static byte[] longToBytes(long x) {
        // Big-endian 8-byte form, the inverse of bytesToLong.
        ByteBuffer buffer = ByteBuffer.allocate(BYTES_IN_LONG);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Indicates if service supports establishment of KEKs (Key Encryption Key).
     *
     * @return true if support leveraging KEKs, false otherwise
     */
    private boolean supportsKek() {
        return kekWrappingKeys != null;
    }

    /**
     * Examines current state and state transition to understand how much SSC needs to be incremented.
     *
     * @param newState
     *         state to go to
     * @return delta how much send sequence counter needs to be increased
     */
    int calculateCounterIncrement(State newState) {

        // Counter steps: INITIALIZED to COMMAND gives 1, INITIALIZED to RESPONSE gives 2, a change
        // of direction gives 1, and repeating a direction gives 2, as if the opposite message had
        // been counted in between.
        if (newState == State.INITIALIZED) {
            throw new IllegalArgumentException("Can't go to INITIALIZED state");
        }

        if (state == State.INITIALIZED) {
            if (newState == State.RESPONSE) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (state != newState) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public SecureData createSecureData(ApduCommand command, byte[] data, Byte expectedLength) {
        // encrypt comes from the base class with the session encryption key.
        byte[] cryptogram = encrypt(data);
        SecureDataTag cryptogramTag = SecureDataTag.createTag(SecureData.Tags.CRYPTOGRAM, cryptogram);

        // An empty expected-length tag is included both in the MAC input and in the output.
        SecureDataTag lengthExpectedTag = SecureDataTag.createTag(SecureData.Tags.LENGTH_EXPECTED);

        FluentOutputStream macInput = new FluentOutputStream()
                .write(cryptogramTag.toByteArray())
                .write(lengthExpectedTag.toByteArray());

        // The MAC covers the padded command header and the encoded cryptogram and length-expected
        // tags, in that order, after the counter.
        byte[] mac = calculateCommandMac(command.getHeader(), macInput.toByteArray());
        SecureDataTag macTag = new SecureDataTag(SecureData.Tags.MAC, mac);

        // Tag order here is the serialized order sent with the command.
        SecureData secureData = new SecureData(cryptogramTag, lengthExpectedTag, macTag);
        LOGGER.debug("Securing apdu content of {} bytes, {}, {}", data.length, cryptogramTag, macTag);
        return secureData;
    }

    byte[] getSendSequenceCounter() {
        return ArrayUtils.copy(sendSequenceCounter);
    }

    State getState() {
        return this.state;
    }

    void incrementSendSequenceCounter(int increment) {
        // Only the low 8 bytes are treated as a big-endian long; a counter shorter than 8 bytes
        // throws. Overflow wraps within those bytes without carrying into higher ones. Example:
        // ...00FF plus 1 gives ...0100.
        int len = sendSequenceCounter.length;
        int start = len - BYTES_IN_LONG;
        byte[] lowBytes = Arrays.copyOfRange(sendSequenceCounter, start, start + BYTES_IN_LONG);
        long bytesAsLong = bytesToLong(lowBytes);
        byte[] incremented = longToBytes(bytesAsLong + increment);
        System.arraycopy(incremented, 0, sendSequenceCounter, start, incremented.length);
    }

    @Override
    public SessionEstablishmentResult keys() {
        // Reports the initial counter, not the current one, so a session rebuilt from this result
        // starts from the beginning. KEK keys are null when no pair is held.
        return new SessionEstablishmentResult(encryptionAlgorithm, new KeyDerivationResult(encryptionKey(), macKey(),
                kekWrappingKeys != null ? kekWrappingKeys.encryptionKey() : null,
                kekWrappingKeys != null ? kekWrappingKeys.macKey() : null),initialSendSequenceCounter);
    }

    @Override
    public void protectWithKek(KekProtected kekProtected) {
        // Without KEK keys the object is left untouched.
        if (supportsKek()) {
            kekProtected.protect(kekWrappingKeys);
        }
    }

    @Override
    public void resetSessionState() {
        // Copies the initial counter again so later increments cannot alter it.
        sendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);
        state = State.INITIALIZED;
    }

    void setSendSequenceCounter(byte[] sendSequenceCounter) {
        this.sendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
    }

    void setState(State state) {
        this.state = state;
    }

    @Override
    public void staticKekKeys(SymmetricKeyPair staticKek) {
        // A null pair is ignored; any other pair replaces keys set at construction.
        if (staticKek != null) {
            kekWrappingKeys = staticKek;
        }
    }

    @Override
    public void verifyResponse(SecureData responseData, StatusWord plainStatusWord) {
        // Advances the counter before checking, so a failed check still leaves the session moved
        // to RESPONSE.
        State newState = State.RESPONSE;
        incrementSendSequenceCounter(calculateCounterIncrement(newState));
        state = newState;

        // The response MAC covers the counter plus all non-MAC tags in received order, padded as
        // one block.
        FluentOutputStream output = new FluentOutputStream()
                .write(sendSequenceCounter)
                .write(applyPadding(responseData.toByteArrayExcludeMac()));

        // The response must contain a MAC tag; getDataTag returns null otherwise and getData then
        // fails.
        byte[] responseMac = responseData.getDataTag(SecureData.Tags.MAC).getData();
        byte[] calculatedMac = CryptoUtils.trimMacToSeosSize(
                calculateMac(output.toByteArray()));

        // MAC is checked before the status word, so a tampered response fails here first.
        CryptoUtils.validateMac(calculatedMac, responseMac);

        SecureDataTag statusWordTag = responseData.getDataTag(SecureData.Tags.STATUS_WORD);
        StatusWord securedStatusWord = statusWordTag != null ? StatusWord.parse(statusWordTag.getData()) : null;
        // A missing secured status word is rejected the same way as a mismatching one.
        if (securedStatusWord == null || !securedStatusWord.equals(plainStatusWord)) {
            throw new SeosException(
                    "Secured status word does not match plain SW"
                            + ", secured: " + (securedStatusWord != null ? securedStatusWord.toHexString() : "null")
                            + ", plain: " + plainStatusWord.toHexString());
        }
    }
}
