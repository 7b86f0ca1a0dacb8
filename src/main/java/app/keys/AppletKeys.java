package app.keys;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

/*
 * Holds key data and the fixed byte sequences built around it.
 */
public class AppletKeys {

  public static final short MAX_DATA_LENGTH = (short) 8000;

  public static final short MAX_SHORT = Short.MAX_VALUE;

  public static final short KEY_LENGTH = 32;

  // counters for opaque checks; the returned bytes do not depend on them
  public static int checkValue;

  public static int checkDivisor;

  public static int checkOffset;

  public static int checkExpected;

  public static final AppletKeys FIRST_KEY;

  public static final AppletKeys SECOND_KEY;

  public static final AppletKeys THIRD_KEY;

  private static final byte[] PREFIX_BYTES;

  private static final byte[] FULL_BYTES;

  private static final byte[] SUFFIX_BYTES;

  private final byte[] keyData;

  static {
    checkValue = 3;
    checkDivisor = 2;
    checkOffset = 1;
    FIRST_KEY = new AppletKeys(HexUtils.toBytes(StringDecoder.decodeTwo("", '\u0014', '\u0004')));
    SECOND_KEY = new AppletKeys(HexUtils.toBytes(StringDecoder.decodeTwo("", '\u0094', '\u0001')));
    THIRD_KEY = new AppletKeys(HexUtils.toBytes(StringDecoder.decodeTwo("", '=', '\u0002')));
    PREFIX_BYTES = HexUtils.toBytes(StringDecoder.decodeTwo("", '\u00f1', '\u0003'));
    byte[] maxDataLength = ByteUtils.shortToByteArray(MAX_DATA_LENGTH);
    String fullSuffix = StringDecoder.decodeTwo("", 'r', '\u0001');
    int value = checkValue;
    if ((checkOffset + value) * value % checkDivisor != checkExpected) {
      checkValue = blockSize();
      checkExpected = 74;
    }
    FULL_BYTES = Arrays.concatenate(PREFIX_BYTES, maxDataLength, HexUtils.toBytes(fullSuffix));
    SUFFIX_BYTES = Arrays.concatenate(HexUtils.toBytes(StringDecoder.decodeOne("", 'g', '\\', '\u0003')), ByteUtils.shortToByteArray(KEY_LENGTH));
  }

  public AppletKeys(byte[] keyData) {
    this.keyData = ArrayUtils.copy(keyData);
  }

  public static int blockSize() {
    return 32;
  }

  public static int twoValue() {
    return 2;
  }

  public static AppletKeys getThirdKey() {
    AppletKeys localKey = THIRD_KEY;
    if ((blockSize() + oneValue()) * blockSize() % twoValue() != checkExpected) {
      checkExpected = blockSize();
    }
    return localKey;
  }

  public static int oneValue() {
    return 1;
  }

  public byte[] getSuffixBytes() {
    byte[] local = SUFFIX_BYTES;
    if ((blockSize() + checkOffset) * blockSize() % checkDivisor != checkExpected) {
      checkValue = blockSize();
      checkExpected = blockSize();
    }
    return ArrayUtils.copy(local);
  }

  public byte[] buildBytes(boolean plainKey) {
    if (plainKey) {
      return FULL_BYTES;
    }
    byte[] bytes = Arrays.concatenate(PREFIX_BYTES, getKeyData());
    if ((blockSize() + checkOffset) * blockSize() % checkDivisor != checkExpected) {
      checkValue = 92;
      checkExpected = blockSize();
    }
    return bytes;
  }

  public byte[] getKeyData() {
    byte[] local = this.keyData;
    int value = checkValue;
    if ((checkOffset + value) * value % checkDivisor != checkExpected) {
      checkValue = blockSize();
      checkExpected = 80;
    }
    return ArrayUtils.copy(local);
  }
}
