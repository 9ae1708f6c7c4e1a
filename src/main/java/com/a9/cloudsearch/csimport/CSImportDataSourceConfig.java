package com.a9.cloudsearch.csimport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A source of documents. A document is a map with "id" (String), "version" (Long) and "fields"
 * (Map of field name to List of String values).
 */
public interface CSImportDataSourceConfig {
    /**
     * Each source's name (the part of the document ids that it gives) mapped to its location,
     * without the sources that the modification time filter passes over.
     */
    Map<String, String> getSources() throws IOException;

    /**
     * The documents of one source: one, or one per row for a CSV source.
     */
    List<Map<String, Object>> getDocuments(String name, String location) throws IOException;
}
