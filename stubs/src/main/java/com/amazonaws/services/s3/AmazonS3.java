// Stand-in for the SDK's S3 interface: the calls that the project's S3 code makes.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.InputStream;

public interface AmazonS3 {
    S3Object getObject(String bucketName, String key);

    ObjectListing listObjects(String bucketName, String prefix);

    void putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata);
}
