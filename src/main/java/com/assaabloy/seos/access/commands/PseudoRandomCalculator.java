/*
 * Derives, from a counter and the key pair's MAC key, the card random and card key material that
 * the card is expected to produce. AuthenticationUtil uses the result to check a received card
 * random.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

class PseudoRandomCalculator {

  /**
   * 22 bytes are needed: 6 for the tail of randomIcc and 16 for keyIcc.
   */
  private static final int PSEUDO_RANDOM_DATA_LENGTH = 22;
  private static final byte[] SEPARATOR = HexUtils.toBytes("000000000000000000 02 00");

  private PseudoRandomCalculator() {}

  static CardRandom calculateCardRandom(SymmetricKeyPair keyPair, short counter) {
    FluentOutputStream outputStream = new FluentOutputStream();
    byte index = 1;
    // Appends the CMAC of counter || SEPARATOR || 0x00B0 || index, with index starting at 1, until
    // at least 22 bytes have been collected. For example, a 16-byte CMAC needs two rounds (32
    // bytes), and bytes past 22 are ignored.
    while (outputStream.size() < PSEUDO_RANDOM_DATA_LENGTH) {
      byte[] cmacData
          = new FluentOutputStream()
          .write(ByteUtils.shortToByteArray(counter))
          .write(SEPARATOR)
          .write(ByteUtils.shortToByteArray((short)0xB0))
          .write(index++)
          .toByteArray();
      outputStream.write(keyPair.macKey().cmac(cmacData));
    }
    byte[] pseudoRandomData = outputStream.toByteArray();


    // randomIcc is the 2-byte counter followed by 6 derived bytes, which is why verifyRandomIcc
    // can read a counter back from its first two bytes.
    byte[] randomIcc = new FluentOutputStream()
        .write(ByteUtils.shortToByteArray(counter))
        .write(Arrays.copyOfRange(pseudoRandomData, 0, 6))
        .toByteArray();

    byte[] keyIcc = Arrays.copyOfRange(pseudoRandomData, 6, 22);
    return new CardRandom(randomIcc, keyIcc);
  }

  static class CardRandom {
    private final byte[] keyIcc;
    private final byte[] randomIcc;

    CardRandom(byte[] randomIcc, byte[] keyIcc) {
      this.randomIcc = ArrayUtils.copy(randomIcc);
      this.keyIcc = ArrayUtils.copy(keyIcc);
    }

    byte[] keyIcc() {
      return ArrayUtils.copy(keyIcc);
    }

    byte[] randomIcc() {
      return ArrayUtils.copy(randomIcc);
    }
  }
}
