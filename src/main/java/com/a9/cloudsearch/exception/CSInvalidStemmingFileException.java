/*
 * A checked exception carrying a message, or a message together with the cause that raised it.
 */
package com.a9.cloudsearch.exception;

public class CSInvalidStemmingFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidStemmingFileException(String message) {
        super(message);
    }

    public CSInvalidStemmingFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
