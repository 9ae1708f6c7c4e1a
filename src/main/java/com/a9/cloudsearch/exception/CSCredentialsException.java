/*
 * A checked exception holding a message, and optionally the cause, for callers to catch or
 * declare.
 */
package com.a9.cloudsearch.exception;

public class CSCredentialsException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSCredentialsException(String message) {
        super(message);
    }

    public CSCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
