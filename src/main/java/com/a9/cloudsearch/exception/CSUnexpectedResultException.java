/*
 * A checked exception; CSDomainSinkConfig throws it with the batch number when an upload gives up.
 */
package com.a9.cloudsearch.exception;

public class CSUnexpectedResultException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSUnexpectedResultException(String message) {
        super(message);
    }

    public CSUnexpectedResultException(String message, Throwable cause) {
        super(message, cause);
    }
}
