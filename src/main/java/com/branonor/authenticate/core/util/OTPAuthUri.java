/*
 * Parses and reads an otpauth URI for time-based codes. parse is the only way to build one. It
 * returns null unless the scheme is otpauth, the authority is totp (both compared in lowercase),
 * and the label and the secret query parameter are non-empty. The getters then read query
 * parameters on demand. They fall back to fixed defaults when a parameter is absent or, for
 * numbers, cannot be parsed.
 */
package com.branonor.authenticate.core.util;

import android.net.Uri;

public class OTPAuthUri {

    private static final String SCHEME_OTPAUTH = "otpauth";

    private static final String TYPE_TOTP = "totp";

    private static final String ALGORITHM_SHA1 = "SHA1";
    private static final String ALGORITHM_SHA256 = "SHA256";
    private static final String ALGORITHM_SHA512 = "SHA512";

    private Uri mUri;

    private OTPAuthUri(Uri uri) {
        mUri = uri;
    }

    private boolean isValid() {
        String scheme = getScheme();
        String type = getType();
        String label = getLabel();
        // The secret is only read once a label exists; a null label already fails the check below.
        String secret = label != null ? getSecret() : null;
        boolean valid = SCHEME_OTPAUTH.equals(scheme) &&
            TYPE_TOTP.equals(type) &&
            !StringUtil.isNullOrEmpty(label) &&
            !StringUtil.isNullOrEmpty(secret);
        return valid;
    }

    public static OTPAuthUri parse(String uriString) {
        OTPAuthUri result = null;
        if (uriString != null) {
            result = new OTPAuthUri(Uri.parse(uriString));
            if (!result.isValid()) {
                result = null;
            }
        }
        return result;
    }

    public String getScheme() {
        String scheme = mUri.getScheme();
        return scheme != null ? scheme.toLowerCase() : scheme;
    }

    public String getType() {
        String type = mUri.getAuthority();
        return type != null ? type.toLowerCase() : type;
    }

    /*
     * The label is the decoded path without its leading "/".
     */
    public String getLabel() {
        String path = mUri.getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public String getIssuer() {
        String issuer = mUri.getQueryParameter("issuer");
        // Without an issuer parameter, the text before the first colon of the label is used
        // ("Acme" in the example above); a label with no colon gives null.
        if (issuer == null) {
            String label = getLabel();
            if (label != null) {
                int index = label.indexOf(':');
                if (index != -1) {
                    issuer = label.substring(0, index);
                }
            }
        }
        return issuer;
    }

    public String getAccountName() {
        String accountName = getLabel();
        if (accountName != null) {
            int index = accountName.indexOf(':');
            // Keeps what follows the first colon, trimmed, so "Acme: alice" gives "alice"; a label
            // without a colon is returned whole.
            if (index != -1) {
                accountName = accountName.substring(index + 1).trim();
            }
        }
        return accountName;
    }

    public String getSecret() {
        return mUri.getQueryParameter("secret");
    }

    public String getAlgorithm() {
        String algorithm = mUri.getQueryParameter("algorithm");
        if (algorithm == null) {
            algorithm = ALGORITHM_SHA1;
        }
        return algorithm;
    }

    public int getDigits() {
        return StringUtil.parseInt(mUri.getQueryParameter("digits"), 6);
    }

    public int getPeriod() {
        // Codes last 60 seconds by default when the saver parameter is exactly "1", and 30
        // otherwise; an explicit numeric period overrides either default.
        int defaultPeriod = isSecureAuth() ? 60 : 30;
        return StringUtil.parseInt(mUri.getQueryParameter("period"), defaultPeriod);
    }

    public boolean isSecureAuth() {
        String saver = mUri.getQueryParameter("saver");
        return (saver != null) && saver.equals("1");
    }

    public String getEnrollmentCode() {
        return mUri.getQueryParameter("enrollmentcode");
    }

    public String getCloudPrefix() {
        return mUri.getQueryParameter("cloud");
    }

    public long getServerTime() {
        return StringUtil.parseLong(mUri.getQueryParameter("servertime"), 0);
    }

    public boolean getPinRequired() {
        return "true".equals(mUri.getQueryParameter("pin"));
    }

    /**
     * A missing or non-numeric failedwipe gives 10; in the same way, timeout gives 120 and
     * pinlength gives 0.
     */
    public int getPinAttempts() {
        return StringUtil.parseInt(mUri.getQueryParameter("failedwipe"), 10);
    }

    public int getPinTimeout() {
        return StringUtil.parseInt(mUri.getQueryParameter("timeout"), 120);
    }
    public int getPinLength() {
        return StringUtil.parseInt(mUri.getQueryParameter("pinlength"), 0);
    }

    public String getCloudUrl() {
        return mUri.getQueryParameter("mobileHref");
    }
}
