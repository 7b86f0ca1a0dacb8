/*
 * Single check for whether scanning may currently proceed.
 */
package app.keys;

public interface ScanPermission {
    boolean isScanAllowed();
}
