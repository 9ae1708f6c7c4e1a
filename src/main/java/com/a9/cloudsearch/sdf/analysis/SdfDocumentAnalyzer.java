/*
 * Acts as the document handler that the parser calls for each operation, counting adds and deletes
 * and folding every value of every added field into one FieldStatistics per field name. The map
 * and counters are shared by every batch parsed with this handler, so totals add up across batches
 * and fields are listed alphabetically.
 */
package com.a9.cloudsearch.sdf.analysis;

import com.a9.cloudsearch.sdf.parsers.SdfDocumentHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Gathers the statistics of each field over every document added in the batches parsed.
 */
public class SdfDocumentAnalyzer implements SdfDocumentHandler {
    /**
     * The TreeMap keeps field names sorted, which is the order getFieldsIterator and toString
     * give.
     */
    private final Map<String, FieldStatistics> fieldStats = new TreeMap<String, FieldStatistics>();
    private long addCount = 0;
    private long deleteCount = 0;

    public void add(String id, long version, Map<String, List<String>> fields) {
        addCount++;
        for (Entry<String, List<String>> field : fields.entrySet()) {
            // A field that arrives with an empty value list still gets an entry with zero values,
            // so it reports as not uint.
            if (!fieldStats.containsKey(field.getKey())) {
                fieldStats.put(field.getKey(), new FieldStatistics());
            }
            for (String value : field.getValue()) {
                fieldStats.get(field.getKey()).addValue(value);
            }
        }
    }

    /**
     * Deletes carry no fields, so only the count changes.
     */
    public void delete(String id, long version) {
        deleteCount++;
    }

    /**
     * The fields in name order.
     */
    public Iterator<Entry<String, FieldStatistics>> getFieldsIterator() {
        return fieldStats.entrySet().iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(addCount + " adds, " + deleteCount + " deletes");
        for (Entry<String, FieldStatistics> e : fieldStats.entrySet()) {
            sb.append("\n  ").append(e.getKey()).append(": ").append(e.getValue());
        }
        return sb.toString();
    }
}
