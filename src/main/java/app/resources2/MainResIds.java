package app.resources2;

/**
 * Holds one int identifier, assigned once when the class initialises.
 */
public final class MainResIds {
    public static final int main;

    static {
        main = 2131689477;
    }
}
