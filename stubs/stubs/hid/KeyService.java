// Stand-in for the HID vendor's key service (not reachable from here): holds invitations in memory.
// An invitation is created on the admin side (tests, start command) and redeemed once by the
// stand-in SDK's endpoint set-up, which then holds the key it carries.
package stubs.hid;

import com.assaabloy.mobilekeys.api.MobileKey;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class KeyService {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, IssuedKey> INVITATIONS = new HashMap<>();

    private KeyService() {
    }

    public static synchronized String createInvitation(String issuer, String label, String cardNumber) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 4 == 0) {
                code.append('-');
            }
            code.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        INVITATIONS.put(code.toString(), new IssuedKey(issuer, label, cardNumber));
        return code.toString();
    }

    public static synchronized IssuedKey redeem(String invitationCode) {
        return INVITATIONS.remove(invitationCode);
    }

    public static final class IssuedKey implements MobileKey {
        private final String issuer;
        private final String label;
        private final String cardNumber;

        IssuedKey(String issuer, String label, String cardNumber) {
            this.issuer = issuer;
            this.label = label;
            this.cardNumber = cardNumber;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getCardNumber() {
            return cardNumber;
        }

        @Override
        public String getIssuer() {
            return issuer;
        }
    }
}
