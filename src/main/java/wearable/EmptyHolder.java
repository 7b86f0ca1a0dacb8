/*
 * Final class with no members beyond its implicit default constructor.
 */
package wearable;

public final class EmptyHolder {
}
