package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One named source of data (a file, an S3 object or standard input) with its stream and size.
 */
public class CSDataSource {
    private final String sourceName;
    private final InputStream inputStream;
    private final long dataSize;

    /**
     * @param stream the opened data, or null when the source could not be opened
     */
    public CSDataSource(String name, InputStream stream, long size) {
        sourceName = name;
        inputStream = (stream == null || stream.markSupported()) ? stream : new BufferedInputStream(stream);
        dataSize = size;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Null when the source could not be opened.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public long getDataSize() {
        return dataSize;
    }

    /**
     * The format named by a .json or .xml ending, else the one that the first non-blank byte
     * starts ('[' for JSON, '<' for XML). The bytes peeked at are left in the stream.
     */
    public SdfFormat getFormat() throws IOException {
        String name = sourceName.toLowerCase();
        if (name.endsWith(".json")) {
            return SdfFormat.JSON_FORMAT;
        }
        if (name.endsWith(".xml")) {
            return SdfFormat.XML_FORMAT;
        }
        if (inputStream == null) {
            return SdfFormat.INVALID_FORMAT;
        }
        inputStream.mark(Integer.MAX_VALUE);
        int c;
        do {
            c = inputStream.read();
        } while (c != -1 && Character.isWhitespace(c));
        inputStream.reset();
        return c == '[' ? SdfFormat.JSON_FORMAT : c == '<' ? SdfFormat.XML_FORMAT : SdfFormat.INVALID_FORMAT;
    }
}
