/*
 * Decodes Base32 text into bytes through a single shared instance built from a 32-character
 * alphabet. The constructor derives the bit width and mask from the alphabet length and indexes
 * each character. decodeBytes normalizes the input, then shifts each character's value into an int
 * buffer and emits a byte whenever eight bits have accumulated.
 */
package app.encoding;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base32 decoder using the A-Z, 2-7 alphabet.
 */
public class Base32 {

  private String alphabet;
  private char[] alphabetChars;
  private HashMap<Character, Integer> charIndex;
  private int mask;
  private int bitsPerChar;

  protected Base32(String alphabet) {
    this.alphabet = alphabet;
    alphabetChars = alphabet.toCharArray();
    this.mask = alphabetChars.length - 1;
    // With 32 characters, mask is 31 and bitsPerChar is 5; this derivation holds only for
    // power-of-two alphabet lengths.
    this.bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);
    charIndex = new HashMap<Character, Integer>();
    for (int i = 0; i < alphabetChars.length; i++) {
      charIndex.put(alphabetChars[i], i);
    }
  }

  private static final Base32 BASE32 = new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

  static Base32 getInstance() {
    return BASE32;
  }

  public static class DecodeException extends Exception {

    public DecodeException(String message) {
      super(message);
    }
  }

  public static byte[] decode(String encoded) throws DecodeException {
    return getInstance().decodeBytes(encoded);
  }

  protected byte[] decodeBytes(String encoded) throws DecodeException {

    // Drop separators and trailing '=' padding, then upper-case
    encoded = encoded.trim();
    encoded = encoded.replaceAll("-", "");
    encoded = encoded.replaceAll(" ", "");
    // Removes only '=' characters at the end; an '=' anywhere else later fails as an illegal
    // character.
    encoded = encoded.replaceFirst("[=]*$", "");
    encoded = encoded.toUpperCase(Locale.US);
    int encodedLength = encoded.length();
    if (encodedLength == 0) {
      return new byte[0];
    }
    // Leftover bits below a full byte are dropped: 7 characters give 35 bits, and 35 / 8 = 4
    // bytes.
    byte[] out = new byte[encoded.length() * bitsPerChar / 8];
    char[] encodedChars = encoded.toCharArray();
    int buffer = 0;
    int next = 0;
    int bitsLeft = 0;
    for (char c : encodedChars) {
      if (!charIndex.containsKey(c)) {
        throw new DecodeException("Illegal character: " + c);
      }
      int value = charIndex.get(c);
      // Bits shifted past the top of the int are lost, but only the eight bits just below bitsLeft
      // are ever read.
      buffer = buffer << bitsPerChar | value & this.mask;
      bitsLeft += bitsPerChar;
      if (bitsLeft >= 8) {
        // After two characters bitsLeft is 10, so shifting right by 2 yields the oldest 8 bits,
        // and 2 bits stay pending.
        out[next] = (byte) (buffer >> (bitsLeft - 8));
        bitsLeft -= 8;
        next++;
      }
    }
    return out;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }
}
