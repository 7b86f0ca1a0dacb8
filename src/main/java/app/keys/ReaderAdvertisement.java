/*
 * Parses a reader's BLE scan record into a version, a flag for whether bit 7 is clear, timing
 * values and the opening types the reader supports. Any unrecognised or malformed record yields
 * the caller's fallback instead of an exception.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.ReaderVersion;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ReaderAdvertisement {

  public static final short MAGIC = 302;
  public static final int VERSION_0 = 0;
  private static final int HEADER_LENGTH = 4;
  private static final byte TYPE_MASK = (byte) 0b11110000;
  private static final byte HIGH_BIT_MASK = (byte) 0b10000000;

  private boolean highBitClear;
  private TimingParams timing;
  private byte version;
  private Set<OpeningType> openingTypes;

  public ReaderAdvertisement(byte version, int lowComAmplitude, int lowComQuietInterval, int highComQuietInterval, boolean highBitClear, Set<OpeningType> openingTypes) {
    this.version = version;
    this.highBitClear = highBitClear;
    this.openingTypes = openingTypes;
    this.timing = new TimingParams(lowComAmplitude, lowComQuietInterval, highComQuietInterval);
  }

  /**
   * Reads a little-endian short, so the first two bytes are swapped before comparing with MAGIC;
   * short input throws BufferUnderflowException, which the catch turns into the fallback.
   */
  public static ReaderAdvertisement parse(byte[] scanBytes, ReaderAdvertisement compatibilityFallback) {
    try {
      final ByteBuffer buf = ByteBuffer.wrap(scanBytes);

      if (Short.reverseBytes(buf.getShort()) != MAGIC) {
        return compatibilityFallback;
      }

      // The version is stored in the upper nibble of the first byte
      byte firstByte = buf.get();
      // Example: a first byte of 0x1A gives (0x1A & 0xF0) >>> 4 = 1. When the top bit is set, sign
      // extension leaves a value other than 1, so that record falls back.
      byte version = (byte) ((firstByte & TYPE_MASK) >>> HEADER_LENGTH);

      if (version != 1) {
        return compatibilityFallback;
      }

      return parseBody(buf, version);
    } catch (Exception e) {
      return compatibilityFallback;
    }
  }

  private static ReaderAdvertisement parseBody(ByteBuffer buf, byte version) {
    Set<OpeningType> openingTypes = new HashSet<>();

    byte secondByte = buf.get();

    boolean highBitClear = (secondByte & HIGH_BIT_MASK) == 0;

    for (OpeningType openingType : OpeningType.values()) {
      // Each type whose mask shares a set bit with the second byte is added, so a single byte can
      // enable several opening types.
      if ((openingType.supportedBitMask() & secondByte) > 0) {
        openingTypes.add(openingType);
      }
    }

    // Each timing value is a signed byte, so it ranges from -128 to 127 when widened to the int
    // constructor parameters.
    byte lowComAmplitude = buf.get();
    byte lowComQuietInterval = buf.get();

    // The fourth body byte is optional and becomes the high-com quiet interval, defaulting to 0
    // when the record ends early.
    byte optionalByte = buf.hasRemaining() ? buf.get() : (byte) 0;

    // EnumSet.copyOf throws IllegalArgumentException for an empty HashSet, so a record that
    // enables no opening type ends in parse's catch and returns the fallback.
    return new ReaderAdvertisement(version, lowComAmplitude, lowComQuietInterval, optionalByte, highBitClear, EnumSet.copyOf(openingTypes));
  }

  public boolean isHighBitClear() {
    return highBitClear;
  }

  public TimingParams getTiming() {
    return timing;
  }

  public byte getVersion() {
    return version;
  }

  public ReaderVersion getReaderVersion() {
    // parse only produces version 1, but the public constructor can set any version: 0 maps to V0,
    // and any value other than 0 or 1 maps to V1NA.
    return (version == 1) ? ReaderVersion.V1 : (version == 0) ? ReaderVersion.V0 : ReaderVersion.V1NA;
  }

  public boolean supportsOpeningType(OpeningType openingType) {
    return openingTypes.contains(openingType);
  }
}
