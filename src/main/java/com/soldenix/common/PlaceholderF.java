package com.soldenix.common;

/**
 * Empty final class; it holds no state or logic.
 */
public final class PlaceholderF {
}
