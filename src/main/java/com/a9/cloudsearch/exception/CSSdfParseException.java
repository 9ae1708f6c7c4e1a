/*
 * A checked exception with only a message, or a message and a cause, to catch or declare.
 */
package com.a9.cloudsearch.exception;

public class CSSdfParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSSdfParseException(String message) {
        super(message);
    }

    public CSSdfParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
