/*
 * A checked exception carrying a message alone, or a message together with the cause that raised
 * it.
 */
package com.a9.cloudsearch.exception;

public class CSPolicyException extends Exception {
    private static final long serialVersionUID = 1L;

    public CSPolicyException(String message) {
        super(message);
    }

    public CSPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
