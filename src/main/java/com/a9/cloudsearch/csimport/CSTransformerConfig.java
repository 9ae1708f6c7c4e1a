package com.a9.cloudsearch.csimport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Changes each document on its way from the source to the sink.
 */
public class CSTransformerConfig {
    private final boolean isValidFieldNames;

    /**
     * @param isValidFieldNames whether field names are made valid for SDF: lower case letters,
     * digits and '_'.
     */
    public CSTransformerConfig(boolean isValidFieldNames) {
        this.isValidFieldNames = isValidFieldNames;
    }

    /**
     * Fields whose names become the same are merged, their values kept in order.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> transform(Map<String, Object> document) {
        if (isValidFieldNames) {
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> field : ((Map<String, List<String>>) document.get("fields")).entrySet()) {
                String name = field.getKey().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
                fields.computeIfAbsent(name, n -> new ArrayList<String>()).addAll(field.getValue());
            }
            document.put("fields", fields);
        }
        return document;
    }
}
