/*
 * A checked exception with a message, or a message and its cause, that callers must catch or
 * declare.
 */
package com.a9.cloudsearch.exception;

public class CSHttpResponseParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSHttpResponseParseException(String message) {
        super(message);
    }

    public CSHttpResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
