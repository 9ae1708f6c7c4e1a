// Stand-in for the SDK's client-side error: a call that did not get an answer from the service.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
