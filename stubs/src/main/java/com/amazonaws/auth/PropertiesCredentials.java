// Stand-in for the SDK's credentials read from a properties stream with accessKey and secretKey.
package com.amazonaws.auth;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesCredentials implements AWSCredentials {
    private final String accessKey;
    private final String secretKey;

    public PropertiesCredentials(InputStream inputStream) throws IOException {
        Properties p = new Properties();
        try {
            p.load(inputStream);
        } finally {
            inputStream.close();
        }
        // Values are kept untrimmed here, while the SDK trims whitespace from both keys.
        accessKey = p.getProperty("accessKey");
        secretKey = p.getProperty("secretKey");
        if (accessKey == null || secretKey == null) {
            throw new IllegalArgumentException("The credentials must hold both accessKey and secretKey");
        }
    }

    public String getAWSAccessKeyId() {
        return accessKey;
    }

    public String getAWSSecretKey() {
        return secretKey;
    }
}
