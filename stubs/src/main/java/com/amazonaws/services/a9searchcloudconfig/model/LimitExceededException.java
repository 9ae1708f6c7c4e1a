// Stand-in for the configuration service model: the error for a request past an account limit.
package com.amazonaws.services.a9searchcloudconfig.model;

import com.amazonaws.AmazonServiceException;

public class LimitExceededException extends AmazonServiceException {
    private static final long serialVersionUID = 1L;

    public LimitExceededException(String message) {
        super(message);
        setStatusCode(409);
        setErrorCode("LimitExceeded");
    }
}
