/*
 * Lists the deployment environments, each with a numeric code, a display label, a service URL and
 * name paths, and resolves a constant from a label, a path name, a code or its enum name. Lookups
 * by label and by path scan every constant, keep the last match and fall back to NONE. Lookups by
 * code and by enum name throw IllegalArgumentException instead.
 */
package app.keys;

public enum Environment {
    // @formatter:off
    //	| Code | Label     | URL                                                                                    | pathFromBase	|
    PROD       (0, "Prod",       "https://transport.keyservice.example/TransportService/"       , ""),
    DEMO       (1, "Demo",       "https://demo-transport.keyservice.example/TransportService/"   , "", ""),
    TEST       (2, "Test",       "https://test-transport.keyservice.example/TransportService/"   , "", ""),
    DEV        (3, "Dev",        "https://dev-transport.keyservice.example/TransportService/"    , ""),
    STAGING    (5, "Staging",    "https://staging-transport.keyservice.example/TransportService/", ""),
    ACCEPTANCE (6, "Acceptance", "https://acceptance-transport.keyservice.example/TransportService/", ""),
    NONE       (15, "", "", "", "");

    private static final int NONE_CODE = 15;
    // @formatter:on

    private final int code;
    private final String label;
    private final String url;

    private final String path;
    private final String alternatePath;

    /**
     * The four-argument form leaves alternatePath null, and matchesName treats that as having no
     * alternate name.
     */
    Environment(final int code, final String label, final String url, final String path) {
        this(code, label, url, path, null);
    }

    /**
     * The loop never breaks, so when several constants share a label the one declared last wins.
     * The comparison is case-sensitive, and a null label matches nothing and yields NONE.
     */
    public static Environment fromLabel(final String label) {
        Environment environment = NONE;
        for (final Environment e : Environment.values()) {
            if (e.label.equals(label)) {
                environment = e;
            }
        }
        return environment;
    }

    public static Environment fromName(String name) {
        Environment environment = NONE;
        for (final Environment e : Environment.values()) {
            if (e.matchesName(name)) {
                environment = e;
            }
        }
        return environment;
    }

    /**
     * Compares against path without regard to case, then against alternatePath only when that is
     * non-null.
     */
    private boolean matchesName(String name) {
        return path.equalsIgnoreCase(name) || ((alternatePath != null) && alternatePath.equalsIgnoreCase(name));
    }

    public static Environment fromCode(final int code) {
        // Codes outside 0..15 are rejected here. Codes inside that range with no constant, such as
        // 4 or 7, fail at the second check below.
        if (code < 0 || code > 15) {
            throw new IllegalArgumentException("Environment code must be between 0 and 15");
        }
        Environment envToReturn = null;
        for (final Environment value : Environment.values()) {
            if (value.getCode() == code) {
                envToReturn = value;
            }
        }
        if (envToReturn == null) {
            throw new IllegalArgumentException("No environment found with code: " + code);
        }
        return envToReturn;
    }

    public static Environment parse(final String name) {
        // Delegates to Enum.valueOf, which needs the exact constant name, e.g. "STAGING". It
        // throws IllegalArgumentException for an unknown name and NullPointerException for null.
        return Environment.valueOf(Environment.class, name);
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    private Environment(final int code, final String label, final String url, final String path, final String alternatePath) {
        this.code = code;
        this.label = label;
        this.url = url;
        this.path = path;
        this.alternatePath = alternatePath;
    }
}
