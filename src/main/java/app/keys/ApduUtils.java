/*
 * Recognises select commands aimed at the Seos applet and builds the response to them. A command
 * counts as such a select if it equals the applet AID exactly or starts with a fixed prefix. Raw
 * answer bytes are wrapped in an FCI template, then a success status word is appended.
 */
package app.keys;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class ApduUtils {
    private static final byte[] aidPrefix = HexUtils.toBytes("");

    private static final int TAG_RESPONSE = 0x84;
    private static final int TAG_FCI = 0x6F;

    public static boolean isSeosSelect(byte[] commandApdu) {
        // The exact AID test runs first, and the prefix test is the fallback.
        return Arrays.equals(SeosConstants.getSeosAppletAid(), commandApdu) || hasAidPrefix(commandApdu);
    }

    public static boolean hasAidPrefix(byte[] commandApdu) {
        // The length check is strict, so a command exactly as long as the prefix is rejected.
        return commandApdu.length > aidPrefix.length && Arrays.equals(aidPrefix, Arrays.copyOf(commandApdu, aidPrefix.length));
    }

    public static ApduResult wrapApdu(byte[] answer) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(TAG_FCI);
        // Each length is written through write(int), so only its low eight bits are kept. A 3-byte
        // answer yields 6F 05 84 03, then the three answer bytes, then the status word.
        baos.write(answer.length + 2);
        baos.write(TAG_RESPONSE);
        baos.write(answer.length);
        baos.write(answer, 0, answer.length);
        baos.write(StatusWord.NO_ERROR.toBytes(), 0, 2);
        return new ApduResult(baos.toByteArray());
    }

    private ApduUtils() {}
}
