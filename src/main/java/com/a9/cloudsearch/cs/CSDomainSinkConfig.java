/*
 * Sends each batch that CSImportDataSinkConfig completes to a domain's document service over
 * HTTPS, with the batch format as the content type. If the upload fails, the import stops.
 */
package com.a9.cloudsearch.cs;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.service.util.CSDataUploader;

import java.io.ByteArrayInputStream;

import org.apache.log4j.Logger;

/**
 * Posts each batch to a domain's document service.
 */
public class CSDomainSinkConfig extends CSImportDataSinkConfig {
    private static Logger log = Logger.getLogger(CSDomainSinkConfig.class);
    private static final int MAX_RETRIES = 4;
    private static final int BASE_SLEEP = 10;
    private final String endpoint;

    /**
     * @param endpoint the doc service endpoint, without scheme
     */
    public CSDomainSinkConfig(String endpoint, long batchSize, long batchDocs, SdfConstants.SdfFormat format) {
        super(batchSize, batchDocs, format);
        this.endpoint = endpoint;
    }

    protected void writeBatch(int number, byte[] data) throws Exception {
        log.info("Sending batch " + number + " to " + endpoint);
        // The endpoint is joined directly after the scheme, so it must be a bare host, as in
        // "doc-x.example.com".
        String url = "https://" + endpoint + "/2011-02-01/documents/batch";
        // CSDataUploader returns false when it gives up. That result becomes an exception, which
        // passes up through addDocument or close and ends importData.
        if (!CSDataUploader.sendWithRetry(url, new ByteArrayInputStream(data), format.toString(), MAX_RETRIES, BASE_SLEEP)) {
            throw new CSUnexpectedResultException("Failed to send batch " + number + " to " + endpoint);
        }
    }
}
