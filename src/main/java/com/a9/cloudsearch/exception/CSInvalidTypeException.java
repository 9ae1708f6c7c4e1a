/*
 * A checked exception holding a message, optionally with a cause, that callers must catch or
 * declare.
 */
package com.a9.cloudsearch.exception;

public class CSInvalidTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidTypeException(String message) {
        super(message);
    }

    public CSInvalidTypeException(String message, Throwable cause) {
        super(message, cause);
    }
}
