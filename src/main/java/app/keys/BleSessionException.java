/*
 * Runtime exception for BLE session errors that carries a fatal flag; the one-argument constructor
 * marks it fatal.
 */
package app.keys;

public class BleSessionException extends RuntimeException {
  private final boolean fatal;

  public BleSessionException(String message, boolean fatal) {
    super(message);
    this.fatal = fatal;
  }

  public BleSessionException(String message) {
    this(message, true);
  }

  public boolean isFatal() {
    return fatal;
  }
}
