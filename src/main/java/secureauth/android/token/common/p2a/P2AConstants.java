/*
 * Holds shared string constants so code that builds or reads these records can share one spelling:
 * lowercase field keys such as user, timestamp and location, outcome words, and three uppercase
 * type codes.
 */
package secureauth.android.token.common.p2a;

public class P2AConstants {

    public static final String USER = "user";
    public static final String TIMESTAMP = "timestamp";
    public static final String PROVIDER = "provider";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String STATUS_CODE = "statusCode";
    public static final String SYMBOLS = "symbols";
    public static final String IP = "ip";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION = "location";
    public static final String REALM = "realm";
    /**
     * The key's value is the short string cb, not its name, so any literal match must use cb.
     */
    public static final String CLOUD_URL = "cb";
    public static final String REPLY = "reply";
    public static final String STATUS = "status";
    public static final String ID = "id";
    /**
     * Lowercase outcome words, kept apart from the field keys above.
     */
    public static final String ACCEPTED = "accepted";
    public static final String DENIED = "denied";
    public static final String EXPIRED = "expired";
    public static final String CLOUD = "cloud";
    public static final String TRY_BIOMETRIC = "tryBiometric";

    /**
     * Type codes are uppercase, unlike every other value here.
     */
    public static final String TYPE_PAN = "PAN";
    public static final String TYPE_SPAN = "SPAN";
    public static final String TYPE_BPAN = "BPAN";
}
