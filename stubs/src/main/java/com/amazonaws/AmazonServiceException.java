// Stand-in for the SDK's service error: the error answer of a service call, sent back as is.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private static final long serialVersionUID = 1L;

    private int statusCode;
    private String errorCode;
    private String requestId;

    public AmazonServiceException(String message) {
        super(message);
    }

    /**
     * Derived here from statusCode, so an unset 0 gives "Client"; the SDK stores an ErrorType
     * enum.
     */
    public String getErrorType() {
        return statusCode < 500 ? "Client" : "Service";
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
