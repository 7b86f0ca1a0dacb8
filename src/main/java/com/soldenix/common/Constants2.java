/*
 * Holds boolean flags; FLAG_COPY takes DEFAULT_FLAG's value, false.
 */
package com.soldenix.common;

public final class Constants2 {
    public static final Boolean DEFAULT_FLAG = false;

    public static final Boolean FLAG_COPY = DEFAULT_FLAG;
}
