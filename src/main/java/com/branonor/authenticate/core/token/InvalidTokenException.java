/*
 * Checked exception for a rejected token. Both constructors use the fixed message "Invalid token",
 * and one also keeps the underlying cause.
 */
package com.branonor.authenticate.core.token;

public class InvalidTokenException extends Exception {

    private static final String INVALID_TOKEN = "Invalid token";

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 6283672259067576689L;

    public InvalidTokenException() {
        super(INVALID_TOKEN);
    }

    public InvalidTokenException(Throwable throwable) {
        super(INVALID_TOKEN, throwable);
    }
}
