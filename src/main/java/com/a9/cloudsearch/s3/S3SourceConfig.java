package com.a9.cloudsearch.s3;

import com.a9.cloudsearch.fs.FSSourceConfig;
import com.a9.cloudsearch.sdf.util.S3Helper;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * S3 objects: each location s3://bucket/prefix gives the objects whose keys start with the prefix;
 * the local files given beside them are read as FSSourceConfig reads them.
 */
public class S3SourceConfig extends FSSourceConfig {
    private static final String S3_SCHEME = "s3://";
    private final AmazonS3 s3;
    private final String[] locations;
    private AWSCredentials credentials;

    public S3SourceConfig(AmazonS3 s3, String[] locations, String[] fileLocations) {
        super(fileLocations);
        this.s3 = s3;
        this.locations = locations;
    }

    /**
     * @param credentials that the S3 client was made with.
     */
    public void setCredentials(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * An object is named by its key after the prefix's last '/' (s3://b/docs/ names docs/a.txt
     * a.txt, s3://b/docs names it docs/a.txt); folder markers are left out.
     */
    public Map<String, String> getSources() throws IOException {
        Map<String, String> sources = super.getSources();
        for (String location : locations) {
            URI uri = S3Helper.getS3URI(location);
            if (uri == null) {
                throw new IllegalArgumentException("Invalid S3 location: " + location);
            }
            String bucket = S3Helper.bucketName(uri);
            String prefix = S3Helper.keyName(uri);
            String folder = prefix.substring(0, prefix.lastIndexOf('/') + 1);
            List<S3ObjectSummary> objects = s3.listObjects(bucket, prefix).getObjectSummaries();
            if (objects.isEmpty()) {
                throw new IllegalArgumentException("No object matches the source " + location);
            }
            for (S3ObjectSummary object : objects) {
                String objectLocation = S3_SCHEME + bucket + "/" + object.getKey();
                if (!object.getKey().endsWith("/") && !isPassedOver(objectLocation, object.getLastModified().getTime())) {
                    sources.put(object.getKey().substring(folder.length()), objectLocation);
                }
            }
        }
        return sources;
    }

    /**
     * @param location a local file or s3://bucket/key, as getSources gives it
     */
    protected InputStream openSource(String location) throws IOException {
        if (!location.startsWith(S3_SCHEME)) {
            return super.openSource(location);
        }
        String path = location.substring(S3_SCHEME.length());
        int slash = path.indexOf('/');
        return s3.getObject(path.substring(0, slash), path.substring(slash + 1)).getObjectContent();
    }
}
