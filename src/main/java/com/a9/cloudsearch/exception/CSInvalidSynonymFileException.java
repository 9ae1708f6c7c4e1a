/*
 * A checked exception that keeps a message and, through its second constructor, the throwable that
 * caused it.
 */
package com.a9.cloudsearch.exception;

public class CSInvalidSynonymFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidSynonymFileException(String message) {
        super(message);
    }

    public CSInvalidSynonymFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
