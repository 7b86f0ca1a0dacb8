/*
 * Null-tolerant equality: equal(null, null) is true and equal(null, x) is false.
 */
package wearable;

public final class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
