package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.sdf.util.CSDataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the parser for an SDF batch.
 */
public final class SdfParserFactory {

    private SdfParserFactory() {
    }

    /**
     * Detects the batch's format from its first non-blank byte ('[' JSON, '<' XML).
     */
    public static SdfParser createSdfReader(InputStream in) throws IOException {
        CSDataSource source = new CSDataSource("batch", in, 0);
        return new SdfParser(source.getInputStream(), source.getFormat());
    }
}
