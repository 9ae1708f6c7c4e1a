/*
 * Posts one batch to the document service and turns the JSON answer into a yes or no result.
 * sendWithRetry reads the whole input into memory once, so each attempt can resend the same bytes.
 * readAnswer reads the service's status, logging the counts on success and each error message
 * otherwise. Only transport failures and 5xx statuses lead to another attempt; any other status is
 * final.
 */
package com.a9.cloudsearch.service.util;

import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Posts SDF batches to a domain's document service.
 */
public final class CSDataUploader {
    private static Logger log = Logger.getLogger(CSDataUploader.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private CSDataUploader() {
    }

    /**
     * Posts the batch with the content type of its format ("json" or "xml"). Transport errors
     * and 5xx answers are retried up to maxRetries times, sleeping baseSleep ms and doubling.
     *
     * @return whether the service took the batch; its errors are logged otherwise
     * @throws CSHttpResponseParseException if the service's answer cannot be read
     */
    public static boolean sendWithRetry(String url, InputStream data, String format, int maxRetries, int baseSleep)
            throws CSHttpResponseParseException, InterruptedException, IOException {
        // The stream can be read only once, but every attempt needs the same body.
        byte[] batch = data.readAllBytes();
        // attempt counts from 0, so maxRetries 3 allows at most 4 posts.
        for (int attempt = 0;; attempt++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "json".equals(format) ? "application/json" : "text/xml");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(batch);
                }
                int status = conn.getResponseCode();
                // A status below 500 is final at once; a 5xx is final only on the last attempt,
                // and its body is still read.
                if (status < 500 || attempt >= maxRetries) {
                    // Statuses of 400 and above send their body on the error stream, which may be
                    // null; null is treated as an empty answer.
                    InputStream answer = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    return readAnswer(answer == null ? "" : StreamToStringUtil.streamToString(answer));
                }
                log.debug("The document service answered " + status + ", retrying");
            } catch (IOException e) {
                if (attempt >= maxRetries) {
                    throw e;
                }
                log.debug("Failed to send the batch, retrying: " + e.getMessage());
            }
            // The wait doubles each time: baseSleep 100 gives 100, 200 and 400 ms after attempts
            // 0, 1 and 2. The shift is done on a long.
            Thread.sleep((long) baseSleep << attempt);
        }
    }

    private static boolean readAnswer(String answer) throws CSHttpResponseParseException {
        JsonNode result;
        try {
            result = MAPPER.readTree(answer);
        } catch (IOException e) {
            throw new CSHttpResponseParseException("Unable to read the document service's answer: " + answer, e);
        }
        // A missing or JSON-null status means the answer is not in the service's format.
        String status = result.path("status").asText(null);
        if (status == null) {
            throw new CSHttpResponseParseException("Unable to read the document service's answer: " + answer);
        }
        if (status.equals("success")) {
            log.info("Added " + result.path("adds").asLong() + " and deleted " + result.path("deletes").asLong()
                    + " documents");
            return true;
        }
        // When the errors member is missing, path gives an empty node, so the failure is returned
        // without logging any message.
        for (JsonNode error : result.path("errors")) {
            log.error(error.path("message").asText());
        }
        return false;
    }
}
