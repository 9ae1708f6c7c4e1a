// Stand-in for the SDK's S3 object: its content and metadata.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

/**
 * Unlike the SDK's S3Object, this one has no key or bucket name.
 */
public class S3Object {
    private final InputStream objectContent;
    private final ObjectMetadata objectMetadata;

    public S3Object(InputStream objectContent, ObjectMetadata objectMetadata) {
        this.objectContent = objectContent;
        this.objectMetadata = objectMetadata;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }
}
