package secureauth.android.token.exception;

/**
 * Checked, so storage failures must be handled by callers; PinFragment treats one as a wrong PIN.
 */
public class StorageException extends Exception {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
