package com.a9.cloudsearch.service.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Reads a whole stream into a string.
 */
public final class StreamToStringUtil {
    private static Logger log = Logger.getLogger(StreamToStringUtil.class);

    private StreamToStringUtil() {
    }

    /**
     * Reads to the end as UTF-8; the caller closes the stream.
     */
    public static String streamToString(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        log.debug("Read " + text.length() + " characters");
        return text;
    }
}
