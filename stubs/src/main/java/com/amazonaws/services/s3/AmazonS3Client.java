// Stand-in for the SDK's S3 client: keeps each bucket as a folder under S3_STANDIN_DIR.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class AmazonS3Client implements AmazonS3 {
    private static Logger log = Logger.getLogger(AmazonS3Client.class);

    /**
     * Credentials are ignored here, while the SDK client signs each request with them.
     */
    public AmazonS3Client(AWSCredentials credentials) {
    }

    public S3Object getObject(String bucketName, String key) {
        File file = new File(getBucketFolder(bucketName), key);
        if (!file.isFile()) {
            AmazonServiceException e = new AmazonServiceException("The specified key does not exist: s3://"
                    + bucketName + "/" + key);
            e.setStatusCode(404);
            e.setErrorCode("NoSuchKey");
            throw e;
        }
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(file.length());
        metadata.setLastModified(new Date(file.lastModified()));
        try {
            return new S3Object(Files.newInputStream(file.toPath()), metadata);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read s3://" + bucketName + "/" + key, e);
        }
    }

    public ObjectListing listObjects(String bucketName, String prefix) {
        Path bucket = getBucketFolder(bucketName).toPath();
        ObjectListing listing = new ObjectListing();
        // A missing bucket folder gives an empty listing here, whereas S3 fails with NoSuchBucket.
        if (!Files.isDirectory(bucket)) {
            return listing;
        }
        try (Stream<Path> paths = Files.walk(bucket)) {
            List<Path> files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
            for (Path file : files) {
                String key = bucket.relativize(file).toString().replace(File.separatorChar, '/');
                if (prefix == null || key.startsWith(prefix)) {
                    listing.getObjectSummaries().add(new S3ObjectSummary(key, Files.size(file),
                            new Date(Files.getLastModifiedTime(file).toMillis())));
                }
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to list s3://" + bucketName + "/" + prefix, e);
        }
        // Every matching key comes back in one sorted listing, while S3 returns at most 1000 keys
        // per page.
        listing.getObjectSummaries().sort((a, b) -> a.getKey().compareTo(b.getKey()));
        return listing;
    }

    /**
     * The metadata argument is ignored, unlike in the SDK.
     */
    public void putObject(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        Path file = new File(getBucketFolder(bucketName), key).toPath();
        try {
            Files.createDirectories(file.getParent());
            Files.copy(input, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to write s3://" + bucketName + "/" + key, e);
        }
        log.debug("Stored s3://" + bucketName + "/" + key + " in " + file);
    }

    /**
     * Each call fails with AmazonClientException while S3_STANDIN_DIR is unset.
     */
    private File getBucketFolder(String bucketName) {
        String dir = System.getenv("S3_STANDIN_DIR");
        if (dir == null) {
            throw new AmazonClientException("S3_STANDIN_DIR is not set: it names the folder that holds the buckets");
        }
        return new File(dir, bucketName);
    }
}
