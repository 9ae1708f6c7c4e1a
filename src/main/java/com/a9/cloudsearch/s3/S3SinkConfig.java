/*
 * Uploads each batch that CSImportDataSinkConfig completes as an S3 object in the location's
 * bucket. The key is the location's folder followed by the batch name.
 */
package com.a9.cloudsearch.s3;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.util.S3Helper;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Writes numbered batch objects under the location s3://bucket/folder/ (folder/batch_1.json, ...).
 */
public class S3SinkConfig extends CSImportDataSinkConfig {
    private static Logger log = Logger.getLogger(S3SinkConfig.class);
    private final AmazonS3 s3;
    private final String bucket;
    private final String folder;

    public S3SinkConfig(AmazonS3 s3, String location, long batchSize, long batchDocs, SdfConstants.SdfFormat format) {
        super(batchSize, batchDocs, format);
        this.s3 = s3;
        URI uri = S3Helper.getS3URI(location);
        bucket = S3Helper.bucketName(uri);
        String key = S3Helper.keyName(uri);
        // Key "out" becomes "out/", so batches go to "out/batch_1.json". An empty key puts them at
        // the bucket root.
        folder = key.isEmpty() || key.endsWith("/") ? key : key + "/";
    }

    protected void writeBatch(int number, byte[] data) {
        String key = folder + getBatchName(number);
        ObjectMetadata metadata = new ObjectMetadata();
        // The array's length is known, so it is sent with the upload.
        metadata.setContentLength(data.length);
        s3.putObject(bucket, key, new ByteArrayInputStream(data), metadata);
        log.info("Wrote s3://" + bucket + "/" + key);
    }
}
