/*
 * A checked exception; IpFormatter.parse throws it with the rejected text when the validator
 * refuses an address.
 */
package com.a9.cloudsearch.exception;

public class CSInvalidArgumentException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSInvalidArgumentException(String message) {
        super(message);
    }

    public CSInvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
