package com.a9.cloudsearch.sdf.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Reads s3://bucket/key locations.
 */
public final class S3Helper {
    private static final String S3_SCHEME = "s3://";

    private S3Helper() {
    }

    /**
     * The location as a URI, or null unless it is a well-formed s3://bucket/... location.
     */
    public static URI getS3URI(String location) {
        if (location == null || !location.startsWith(S3_SCHEME)) {
            return null;
        }
        try {
            URI uri = new URI(location);
            return uri.getAuthority() == null ? null : uri;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static String bucketName(URI s3URI) {
        return s3URI.getAuthority();
    }

    /**
     * The path without its leading '/', "" when there is none.
     */
    public static String keyName(URI s3URI) {
        String path = s3URI.getPath();
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
