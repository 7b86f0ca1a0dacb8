/*
 * Static helpers for string conversion that tolerate null: UTF-8 bytes, hex and Base64 encoding,
 * number and boolean parsing with defaults, repetition, and null-to-empty. Most return null or a
 * given default rather than throwing on null or malformed input.
 */
package com.branonor.authenticate.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

public final class StringUtil {

    public static final String UTF8 = "UTF-8";

    /**
     * Gets the bytes of the presented string.
     *
     * @param string The string to get bytes of.
     * @return The bytes or {@code null} if the string is {@code null}.
     */
    public static byte[] getBytes(String string) {
        byte[] result = null;
        if (string != null) {
            result = string.getBytes(Charset.forName(UTF8));
        }
        return result;
    }

    public static byte[] parseHex(String hexString) {
        byte[] result = null;
        if (hexString != null) {
            int len = hexString.length();
            // Odd lengths get a leading "0" so the digits pair up: "abc" becomes "0abc" and yields
            // two bytes, 0x0a and 0xbc. An empty string gives an empty array.
            result = new byte[len / 2 + len % 2];
            String hexString2;
            if (len % 2 == 1) {
                hexString2 = "0" + hexString;
            } else {
                hexString2 = hexString;
            }
            for (int i = 0; i < len; i += 2) {
                result[i / 2] = (byte) ((Character.digit(hexString2.charAt(i), 16) << 4)
                    + Character.digit(hexString2.charAt(i + 1), 16));
            }
        }
        return result;
    }

    public static String encodeBase64(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            // NO_WRAP keeps the output on one line with no trailing newline.
            result = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return result;
    }

    /**
     * Gets the character sequence used to indicate a new line
     * for the operating system.
     *
     * @return The character sequence as a string.
     */
    public static String getLineSeparator() {
        String systemLineSeparator;
        try {
            systemLineSeparator = System.getProperty("line.separator");
        } catch (Exception ignore) {
            // Falls back to "\n" when reading the system property throws.
            systemLineSeparator = "\n";
        }
        return systemLineSeparator;
    }

    public static boolean isNullOrEmpty(String value) {
        boolean result = value == null || value.isEmpty();
        return result;
    }

    public static long parseLong(String value, long defaultValue) {
        long result = defaultValue;
        try {
            // A null or malformed value makes parseLong throw, which leaves the default in place;
            // the same holds for parseInt.
            result = Long.parseLong(value);
        } catch (Exception ignore) { }
        return result;
    }

    public static int parseInt(String value, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (Exception ignore) { }
        return result;
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        boolean result = defaultValue;
        if (value != null) {
            // Any non-null value other than "true", in any letter case, gives false; only null
            // yields the default.
            result = value.equalsIgnoreCase("true");
        }
        return result;
    }

    public static String repeat(String str, int count) {
        StringBuilder str0 = new StringBuilder();
        // A count of zero or less returns an empty string.
        while (count-- > 0) {
            str0.append(str);
        }
        return str0.toString();
    }

    public static String getNotNullString(String string) {
        String result;
        if (string != null) {
            result = string;
        } else {
            result = "";
        }
        return result;
    }
}
