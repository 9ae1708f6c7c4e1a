// Stand-in for the SDK's credentials type: an access key and its secret.
package com.amazonaws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
