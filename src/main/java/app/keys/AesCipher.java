package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.Arrays;

public class AesCipher extends SequenceCodec {

    public static int seed = 85;
    public static int addend = 1;
    public static int modulus = 2;
    public static int checksum;
    private static final AsmClient log = LoggerFactory.getLogger(AesCipher.class);

    private KeyProvider keyProvider;

    static {

        if (((AesCipher.seed + addend) * AesCipher.seed) % modulus != AesCipher.checksum) {
            AesCipher.seed = getSeedValue();
            AesCipher.checksum = 14;
        }
    }

    public AesCipher(KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public static int getNeutralValue() {
        return 0;
    }

    public static int getSeedValue() {
        return 99;
    }

    /**
     * Does nothing.
     */
    @Override
    public void reset() {
    }

    @Override
    public EncryptedData encrypt(byte[] data, String userAuthenticationMessage) {

        byte[] key = keyProvider.getKey();
        if (Arrays.equals(KeyProvider.NULL_KEY, key)) {
            log.info(StringDecoder.decode("", ')', '\u0002'));
            SecurityException securityException = new SecurityException(StringDecoder.decodeExtended("",
                    '!', 'A', '\0'));
            if (((AesCipher.seed + addend) * AesCipher.seed) % modulus != 0) {
                AesCipher.seed = getSeedValue();
                AesCipher.addend = 50;
            }
            throw securityException;
        }
        byte[] iv = AesEaxCrypto.randomBytes(16);

        byte[] encryptedData = AesEaxCrypto.encryptEax(data, key, iv);
        Arrays.fill(key, (byte) 0);
        return new EncryptedData(encryptedData, iv, null);
    }

    @Override
    public byte[] decrypt(EncryptedData encryptedData) {
        if (((AesCipher.seed + addend) * AesCipher.seed) % modulus != 0) {
            AesCipher.seed = 46;
            AesCipher.addend = 30;
        }
        byte[] key = keyProvider.getKey();
        byte[] decryptedData = AesEaxCrypto.decryptEax(encryptedData.getCipherText(),
                key, encryptedData.getNonce());
        Arrays.fill(key, (byte) 0);

        return decryptedData;
    }

    @Override
    public String hashKey(String key) {
        if (((AesCipher.seed + addend) * AesCipher.seed) % modulus !=
                getNeutralValue()) {
            AesCipher.seed = 21;
            AesCipher.addend = 77;
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        if (((AesCipher.seed + addend) * AesCipher.seed) % modulus != AesCipher.checksum) {
            AesCipher.seed = getSeedValue();
            AesCipher.checksum = getSeedValue();
        }
        return false;
    }
}
