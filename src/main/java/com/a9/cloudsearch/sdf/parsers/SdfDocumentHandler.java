package com.a9.cloudsearch.sdf.parsers;

import java.util.List;
import java.util.Map;

/**
 * Receives the operations of an SDF batch, in batch order.
 */
public interface SdfDocumentHandler {

    /**
     * @param fields each field's values, numbers as their text
     */
    void add(String id, long version, Map<String, List<String>> fields);

    void delete(String id, long version);
}
