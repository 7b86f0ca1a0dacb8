package secureauth.android.token.qr;

import android.net.Uri;

import com.branonor.authenticate.core.util.OTPAuthUri;

import account.migration.LegacyOtpUri;

/**
 * An enrollment QR code holds a valid otpauth:// TOTP link or a secureauthotp:// enrollment link.
 */
public final class QrContentValidator {

    private QrContentValidator() {
    }

    public static boolean isValid(String content) {
        if (content == null || content.isEmpty()) {
            return false;
        }
        // The text is tried as otpauth first and checked as a legacy link only if that parse
        // fails.
        return OTPAuthUri.parse(content) != null || LegacyOtpUri.Companion.isOtpUri(Uri.parse(content));
    }
}
