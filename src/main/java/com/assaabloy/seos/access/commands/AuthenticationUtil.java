/*
 * Builds and checks the cryptograms of a secure-channel mutual authentication.
 * constructMutualAuthData joins the host key material with both randoms, encrypts them under a
 * zero IV and appends a trimmed CMAC. validateAuthResponse reverses this on the card's reply: it
 * checks the MAC before decrypting, and its overloads then check the card and host randoms at the
 * start of the plaintext. The card random is either compared with a known value or recomputed from
 * a counter through PseudoRandomCalculator. In test mode, fixed vectors replace fresh random data
 * so that exchanges are reproducible.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.internal.crypto.CryptoUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Internal utility class for the secure channel mutual authentication.
 */
final class AuthenticationUtil {

  private AuthenticationUtil() {
    // util class as final with private constructor
  }

  /**
   * Byte lengths of each challenge random and of the host key material produced by the generators
   * below.
   */
  static final int RANDOM_LENGTH = 8;
  static final int KEY_MATERIAL_LENGTH = 16;

  /**
   * Returned by the generators in test mode in place of SecureRandom output.
   */
  private static final byte[] TEST_VECTOR_KEY_IFD = HexUtils.toBytes("81828384858687888990919293949596");
  private static final byte[] TEST_VECTOR_RANDOM_IFD = HexUtils.toBytes("8181818181818181");

  /**
   * The plaintext is keyIfd || randomIfd || randomIcc, for example 16 + 8 + 8 = 32 bytes when the
   * generated sizes are used.
   */
  static AuthenticationTemplate constructMutualAuthData(SymmetricKeyPair keyPair,
                                                        byte[] keyIfd,
                                                        byte[] randomIfd,
                                                        byte[] randomIcc) {
    byte[] cryptogramPlainData = new FluentOutputStream().write(keyIfd).write(randomIfd).write(randomIcc).toByteArray();
    // The IV is one cipher block of zeros, and validateAuthResponse uses the same IV when
    // decrypting.
    final byte[] initialChainingValue = new byte[keyPair.encryptionAlgorithm().blockSize()];

    final byte[] cryptogram
        = keyPair.encryptionKey()
        .encrypt(cryptogramPlainData, initialChainingValue, false);

    // The MAC is taken over the ciphertext, not the plaintext, and is trimmed to the Seos MAC size
    // before it is appended.
    final byte[] mac = CryptoUtils.trimMacToSeosSize(keyPair.macKey().cmac(cryptogram));

    byte[] responseTemplateContent
        = new FluentOutputStream().write(cryptogram).write(mac).toByteArray();
    // The template content is cryptogram || mac, wrapped under RESPONSE_TAG.
    return new AuthenticationTemplate(AuthenticationTemplate.RESPONSE_TAG,
        responseTemplateContent);
  }

  static byte[] generateRandom(boolean testMode) {
    return randomBytes(testMode, TEST_VECTOR_RANDOM_IFD, RANDOM_LENGTH);
  }

  static byte[] generateRandomKeyMaterial(boolean testMode) {
    return randomBytes(testMode, TEST_VECTOR_KEY_IFD, KEY_MATERIAL_LENGTH);
  }

  private static byte[] randomBytes(boolean testMode, byte[] testVector, int length) {
    if (testMode) {
      return ArrayUtils.copy(testVector);
    } else {
      byte[] data = new byte[length];
      // A new SecureRandom is created on each call, so no generator state is shared between
      // sessions.
      new SecureRandom().nextBytes(data);
      return data;
    }
  }

  /**
   * The last 8 bytes of the response content are taken as the MAC and the rest as ciphertext.
   * Content shorter than 8 bytes gives a negative length, and Arrays.copyOf then throws
   * NegativeArraySizeException.
   */
  static byte[] validateAuthResponse(byte[] data,
                                     SymmetricKeyPair keyPair) {
    AuthenticationTemplate authenticationTemplate = AuthenticationTemplate.parse(data);
    SeosTag responseTag = AuthenticationTemplate.RESPONSE_TAG;

    if (!authenticationTemplate.containsTag(responseTag)) {
      throw new SeosException("Invalid response, expected response tag in the authentication template");
    }

    byte[] authResponseContent = authenticationTemplate.getContent(responseTag);
    // For example, 40 bytes of content split into 32 bytes of ciphertext and an 8-byte MAC.
    int encryptLength = authResponseContent.length - 8;
    byte[] encryptedData = Arrays.copyOf(authResponseContent, encryptLength);
    byte[] mac = Arrays.copyOfRange(authResponseContent, encryptedData.length, authResponseContent.length);
    byte[] calculatedMac = CryptoUtils.trimMacToSeosSize(keyPair.macKey().cmac(encryptedData));
    // Decryption runs only after the MAC check returns, so the plaintext is produced only for a
    // response whose MAC matched.
    CryptoUtils.validateMac(calculatedMac, mac);
    byte[] initialChainingValue = new byte[keyPair.encryptionAlgorithm().blockSize()];
    return keyPair.encryptionKey().decrypt(encryptedData, initialChainingValue, false);
  }

  private static void verifyArrayEquals(byte[] compareTo,
                                        byte[] calculated,
                                        String id) {
    if (!Arrays.equals(compareTo, calculated)) {
      throw new SeosException("Cryptogram data validation failed: " + id);
    }
  }

  /**
   * First compares against the random derived from the expected counter. On a mismatch, it reads
   * the card's counter from the first two received bytes (ByteBuffer's default big-endian order)
   * and derives again. A match there throws InvalidCounterException with that counter; any other
   * mismatch throws SeosException.
   */
  static void verifyRandomIcc(SymmetricKeyPair keyPair,
                              byte[] randomReceived,
                              short counter,
                              String id) {
    PseudoRandomCalculator.CardRandom cardRandomCalculated = PseudoRandomCalculator.calculateCardRandom(keyPair, counter);
    if (!Arrays.equals(randomReceived, cardRandomCalculated.randomIcc())) {
      short newCounter = ByteBuffer.wrap(randomReceived).getShort();
      cardRandomCalculated = PseudoRandomCalculator.calculateCardRandom(keyPair, newCounter);
      if (Arrays.equals(randomReceived, cardRandomCalculated.randomIcc())) {
        throw new InvalidCounterException(newCounter);
      }
      throw new SeosException("Cryptogram data validation failed: " + id);
    }
  }

  /**
   * This overload handles counter-derived card randoms. Plaintext bytes 0 to 7 are R.ICC and bytes
   * 8 to 15 are R.IFD; copyOfRange pads with zeros if the plaintext is shorter.
   */
  static byte[] validateAuthResponse(byte[] data,
                                     SymmetricKeyPair keyPair,
                                     short counter,
                                     byte[] randomIfdCompare) {
    byte[] decryptedResponse = validateAuthResponse(data, keyPair);
    byte[] randomReceived = Arrays.copyOfRange(decryptedResponse, 0, 8);
    verifyRandomIcc(keyPair, randomReceived, counter, "R.ICC");
    byte[] randomIfd = Arrays.copyOfRange(decryptedResponse, 8, 16);
    verifyArrayEquals(randomIfd, randomIfdCompare, "R.IFD");
    return decryptedResponse;
  }

  /**
   * This overload handles a card random that is known in advance, which is compared directly
   * instead of being recomputed from a counter.
   */
  static byte[] validateAuthResponse(byte[] data,
                                     SymmetricKeyPair keyPair,
                                     byte[] randomIccCompare,
                                     byte[] randomIfdCompare) {
    byte[] decryptedResponse = validateAuthResponse(data, keyPair);
    byte[] randomIcc = Arrays.copyOfRange(decryptedResponse, 0, 8);
    verifyArrayEquals(randomIcc, randomIccCompare, "R.ICC");
    byte[] randomIfd = Arrays.copyOfRange(decryptedResponse, 8, 16);
    verifyArrayEquals(randomIfd, randomIfdCompare, "R.IFD");
    return decryptedResponse;
  }

}
