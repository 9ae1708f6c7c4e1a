package com.a9.cloudsearch.sdf.util;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Opens one data source per local path or S3 URI, in the order given. A source that cannot be
 * opened is still returned, without a stream, and the reason is logged.
 */
public class CSDataSourceIterator implements Iterator<CSDataSource> {
    private static Logger log = Logger.getLogger(CSDataSourceIterator.class);
    private final String[] sources;
    private final AmazonS3Client s3Client;
    /**
     * next advances this before opening, so a failed open still moves on to the following
     * location.
     */
    private int nextIndex = 0;

    public CSDataSourceIterator(String[] sources, AmazonS3Client s3Client) {
        this.sources = sources;
        this.s3Client = s3Client;
    }

    public boolean hasNext() {
        return nextIndex < sources.length;
    }

    public CSDataSource next() {
        // Callers check hasNext first; past the end, the array index throws.
        String source = sources[nextIndex++];
        URI s3URI = S3Helper.getS3URI(source);
        try {
            if (s3URI == null) {
                File file = new File(source);
                return new CSDataSource(source, new FileInputStream(file), file.length());
            }
            S3Object object = s3Client.getObject(S3Helper.bucketName(s3URI), S3Helper.keyName(s3URI));
            return new CSDataSource(source, object.getObjectContent(), object.getObjectMetadata().getContentLength());
        } catch (IOException | AmazonClientException e) {
            log.error("Unable to open " + source + ": " + e.getMessage());
            return new CSDataSource(source, null, 0);
        }
    }
}
