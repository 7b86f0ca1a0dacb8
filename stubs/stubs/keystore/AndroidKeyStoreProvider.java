/*
 * Device stand-in: the hardware-backed "AndroidKeyStore" JCA provider, which Robolectric lacks.
 * It registers under the same name and keeps its keys in process memory (KeyStore, KeyGenerator
 * for AES, KeyPairGenerator for RSA and EC with KeyGenParameterSpec), so the app's own key-store
 * code runs unchanged. Call install() once before the app touches the key store.
 */
package stubs.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", KeyStoreImpl.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaKeyPairGenerator.class.getName());
        put("KeyPairGenerator.EC", EcKeyPairGenerator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", AesCbcPkcs7Cipher.class.getName());
        put("Cipher.AES/ECB/PKCS7Padding", AesEcbPkcs7Cipher.class.getName());
    }

    /** Registers the provider once; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** Forgets every key, as a fresh device would have none. */
    public static void clearKeys() {
        ENTRIES.clear();
    }

    private static final class Entry {
        final Key key;
        final Certificate[] chain;
        final Date created = new Date();

        Entry(Key key, Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }
    }

    /** Self-signed certificate holding a generated public key, as the key store makes for each key pair. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        /**
         * Accepts any key without checking a signature, unlike a real certificate.
         */
        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class KeyStoreImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            return entry == null ? null : entry.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            return entry == null || entry.chain == null ? null : entry.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null || chain.length == 0 ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, new Certificate[]{cert}));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            if (alias != null) {
                ENTRIES.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return alias != null && ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            return entry != null && entry.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            return entry != null && entry.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                if (e.getValue().chain != null && e.getValue().chain.length > 0 && e.getValue().chain[0].equals(cert)) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * Does nothing, where the Android key store throws UnsupportedOperationException.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Accepts any stream, where the Android key store rejects a non-null one.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Entry entry = alias == null ? null : ENTRIES.get(alias);
            if (entry == null) {
                return null;
            }
            if (entry.key instanceof SecretKey) {
                return new KeyStore.SecretKeyEntry((SecretKey) entry.key);
            }
            if (entry.key instanceof PrivateKey) {
                return new KeyStore.PrivateKeyEntry((PrivateKey) entry.key, entry.chain);
            }
            return new KeyStore.TrustedCertificateEntry(entry.chain[0]);
        }
    }

    private static String aliasOf(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof KeyGenParameterSpec) {
            return ((KeyGenParameterSpec) params).getKeystoreAlias();
        }
        if (params instanceof KeyPairGeneratorSpec) {
            return ((KeyPairGeneratorSpec) params).getKeystoreAlias();
        }
        throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
    }

    private static int keySizeOf(AlgorithmParameterSpec params, int defaultSize) {
        int size = -1;
        if (params instanceof KeyGenParameterSpec) {
            size = ((KeyGenParameterSpec) params).getKeySize();
        } else if (params instanceof KeyPairGeneratorSpec) {
            size = ((KeyPairGeneratorSpec) params).getKeySize();
        }
        return size > 0 ? size : defaultSize;
    }

    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Only the alias and size are taken; the spec's purposes, block modes, paddings and
            // user-authentication rules go unenforced, unlike the Android key store.
            alias = aliasOf(params);
            keySize = keySizeOf(params, 256);
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(alias, new Entry(key, null));
            return key;
        }
    }

    abstract static class BaseKeyPairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        private String alias;
        private AlgorithmParameterSpec params;
        private SecureRandom random = new SecureRandom();

        BaseKeyPairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("KeyGenParameterSpec required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            this.alias = aliasOf(params);
            this.params = params;
            if (random != null) {
                this.random = random;
            }
        }

        abstract void configure(KeyPairGenerator generator, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException;

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, defaultProviderFor(algorithm));
                configure(generator, params, random);
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(alias, new Entry(pair.getPrivate(), new Certificate[]{new KeyCertificate(pair.getPublic())}));
                return pair;
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Provider defaultProviderFor(String algorithm) throws NoSuchAlgorithmException {
        for (Provider p : Security.getProviders()) {
            if (!NAME.equals(p.getName()) && p.getService("KeyPairGenerator", algorithm) != null) {
                return p;
            }
        }
        throw new NoSuchAlgorithmException(algorithm);
    }

    public static final class RsaKeyPairGenerator extends BaseKeyPairGenerator {
        public RsaKeyPairGenerator() {
            super("RSA");
        }

        @Override
        void configure(KeyPairGenerator generator, AlgorithmParameterSpec params, SecureRandom random) {
            generator.initialize(keySizeOf(params, 2048), random);
        }
    }

    public static final class EcKeyPairGenerator extends BaseKeyPairGenerator {
        public EcKeyPairGenerator() {
            super("EC");
        }

        @Override
        void configure(KeyPairGenerator generator, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            AlgorithmParameterSpec curve = params instanceof KeyGenParameterSpec
                    ? ((KeyGenParameterSpec) params).getAlgorithmParameterSpec() : null;
            String name = curve instanceof ECGenParameterSpec ? ((ECGenParameterSpec) curve).getName() : null;
            if (name == null) {
                int size = keySizeOf(params, 256);
                // Any size but 384 and 521 gives P-256, so 224 does too, where the Android key
                // store makes a P-224 key.
                name = size == 384 ? "secp384r1" : size == 521 ? "secp521r1" : "secp256r1";
            } else if (name.equalsIgnoreCase("prime256v1") || name.equalsIgnoreCase("P-256")) {
                name = "secp256r1";
            }
            generator.initialize(new ECGenParameterSpec(name), random);
        }
    }

    /** PKCS#7 padding over 16-byte AES blocks is PKCS#5 padding; the JDK knows it by that name. */
    abstract static class DelegatingCipher extends CipherSpi {
        private final Cipher delegate;

        DelegatingCipher(String transformation) {
            try {
                delegate = Cipher.getInstance(transformation, "SunJCE");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return delegate.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return delegate.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return delegate.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return delegate.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            delegate.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            delegate.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return delegate.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return delegate.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return delegate.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return delegate.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }

    public static final class AesCbcPkcs7Cipher extends DelegatingCipher {
        public AesCbcPkcs7Cipher() {
            super("AES/CBC/PKCS5Padding");
        }
    }

    public static final class AesEcbPkcs7Cipher extends DelegatingCipher {
        public AesEcbPkcs7Cipher() {
            super("AES/ECB/PKCS5Padding");
        }
    }
}
