package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Utility used on the client side to encode requests and decode responses.
 */
public abstract class SequenceCodec implements ApduCodec {

    private static final AsmClient logger = LoggerFactory.getLogger(SequenceCodec.class);

    private String[] encodeBase64(byte[][] rawAsBytes) {
        String[] base64EncodedArray = new String[rawAsBytes.length];
        
        for (int i = 0; i < rawAsBytes.length; i++) {
            base64EncodedArray[i] = Base64.toBase64String(rawAsBytes[i]);
        }
        
        return base64EncodedArray;
    }

    private byte[][] decodeBase64(String[] base64EncodedArray) {
        byte[][] rawAsBytes = new byte[base64EncodedArray.length][];
        
        for (int i = 0; i < base64EncodedArray.length; i++) {
            rawAsBytes[i] = Base64.decode(base64EncodedArray[i]);
        }
        
        return rawAsBytes;
    }

    private String joinStrings(String[] string) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < string.length; i++) {
            String stringPart = (i < string.length - 1) ? string[i] + StringDecoder.decodeAlt("", '\u00bc', '/', '\u0001') : string[i];
            joined.append(stringPart);
        }

        return joined.toString();
    }

    private String[] splitString(String joined) {
        return joined.split(StringDecoder.decode("", '¿', '\u0004'));
    }
    public static int zero() {
        return 0;
    }

    public static int getSeed() {
        return 49;
    }

    public static int getStep() {
        return 1;
    }


    /**
     * Decrypts the response, splits it and base64 decodes each part.
     * @param encrypted Encrypted response.
     * @return Decoded byte arrays, or null if the charset is not supported.
     */
    
    public byte[][] decodeResponse(EncryptedData encrypted)  {
        
        byte[] decrypted = null;
        
        decrypted = decryptData(encrypted);
        
        String joinedResponse;
        
        try {
            joinedResponse = new String(decrypted, StringDecoder.decodeAlt("", '¡', '\u0084', '\u0003'));
            return decodeBase64(splitString(joinedResponse));
        } catch (UnsupportedEncodingException e) {
            logger.error(StringDecoder.decodeAlt("", '~', 't', '\u0001'), e);
        }
        
        return null;
    }
    /**
     * Applies base64 encoding to the array of byte arrays, joins them into
     * one String and encrypts the result.
     *
     * @param byteArrays
     *            Raw byte arrays to be encoded.
     * @return The encrypted request, or null if the charset is not supported.
     */
    public EncryptedData encodeRequest(byte[][] byteArrays, String uuid)  {
        byte[] byteToEncrypt = null;

        try {
            byteToEncrypt = joinStrings(encodeBase64(byteArrays)).getBytes(StringDecoder.decode("", '\u00a0', '\u0004'));        	
        } catch (UnsupportedEncodingException e) {
            logger.error(StringDecoder.decode("", '\u0088', '\u0000'), e);
            return null;
        }
        
        EncryptedData encrypted = null;
        
        encrypted = encryptData(byteToEncrypt, uuid);
        
        return encrypted;

    }

}
