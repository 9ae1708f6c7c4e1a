/*
 * Builds SDF batches in memory. addDocument turns each document into a JSON or XML add, writes the
 * current batch first when this document would overfill it, and then appends the new one after the
 * opening bracket or separator. close sends what is left. Subclasses only implement
 * writeBatch(int, byte[]), which receives batches numbered 1, 2, 3 and so on. The buffer, the
 * count and the number persist between calls, so one instance serves one run of addDocument calls
 * ending in close.
 */
package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.sdf.SdfConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Collects documents as SDF adds into batches of at most batchSize MB and batchDocs documents;
 * the subclasses write each batch.
 */
public abstract class CSImportDataSinkConfig {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * 1024 * 1024 = 1048576 bytes.
     */
    private static final long MB = 1024 * 1024;

    private final long batchSize;
    private final long batchDocs;
    protected final SdfConstants.SdfFormat format;
    private final ByteArrayOutputStream batch = new ByteArrayOutputStream();
    private long batchCount = 0;
    private int batchNumber = 0;

    /**
     * @param batchSize in MB
     */
    protected CSImportDataSinkConfig(long batchSize, long batchDocs, SdfConstants.SdfFormat format) {
        // Stored in bytes: 5 gives 5242880.
        this.batchSize = batchSize * MB;
        this.batchDocs = batchDocs;
        this.format = format;
    }

    /**
     * @param number of the batch, counting from 1
     */
    protected abstract void writeBatch(int number, byte[] data) throws Exception;

    /**
     * The name of a numbered batch, e.g. batch_1.json.
     */
    protected String getBatchName(int number) {
        return "batch_" + number + "." + format;
    }

    public void addDocument(Map<String, Object> document) throws Exception {
        // Only XML_FORMAT gives XML; any other format is written as JSON.
        byte[] data = format == SdfConstants.SdfFormat.XML_FORMAT ? getXml(document) : getJson(document);
        // The test needs batchCount > 0, so a single document larger than batchSize still gets a
        // batch of its own. With batchDocs 0 every batch holds one document. The +1 allows for the
        // one-byte JSON comma. Example with 1 MB: 1048500 buffered + 100 new + 1 for "]" + 1 =
        // 1048602, which is more than 1048576, so the batch is written first.
        if (batchCount > 0 && (batchCount >= batchDocs || batch.size() + data.length + getEnd().length() + 1 > batchSize)) {
            writeBatch();
        }
        // The first document of a batch opens it with "[" or "<batch>". Each later one follows a
        // "," in JSON and nothing in XML.
        batch.write((batchCount == 0 ? getStart() : getSeparator()).getBytes(StandardCharsets.UTF_8));
        batch.write(data);
        batchCount++;
    }

    /**
     * Writes the last batch.
     */
    public void close() throws Exception {
        if (batchCount > 0) {
            writeBatch();
        }
    }

    private void writeBatch() throws Exception {
        batch.write(getEnd().getBytes(StandardCharsets.UTF_8));
        // The pre-increment makes the first number 1. The reset and the zero count make the next
        // addDocument open a fresh batch.
        writeBatch(++batchNumber, batch.toByteArray());
        batch.reset();
        batchCount = 0;
    }

    private String getStart() {
        return format == SdfConstants.SdfFormat.XML_FORMAT ? "<batch>" : "[";
    }

    private String getEnd() {
        return format == SdfConstants.SdfFormat.XML_FORMAT ? "</batch>" : "]";
    }

    private String getSeparator() {
        return format == SdfConstants.SdfFormat.XML_FORMAT ? "" : ",";
    }

    private static byte[] getJson(Map<String, Object> document) throws IOException {
        // LinkedHashMap keeps the JSON keys in the order type, id, version, lang, fields. lang is
        // always "en".
        Map<String, Object> add = new LinkedHashMap<String, Object>();
        add.put("type", "add");
        add.put("id", document.get("id"));
        add.put("version", document.get("version"));
        add.put("lang", "en");
        add.put("fields", document.get("fields"));
        return MAPPER.writeValueAsBytes(add);
    }

    /**
     * Characters that XML cannot hold are left out of the values.
     */
    @SuppressWarnings("unchecked")
    private static byte[] getXml(Map<String, Object> document) throws XMLStreamException {
        StringWriter out = new StringWriter();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        xml.writeStartElement("add");
        // The casts expect a String id and a map of String lists for fields, the shapes
        // CSImportDataSourceConfig describes. Any other shape throws ClassCastException.
        xml.writeAttribute("id", (String) document.get("id"));
        xml.writeAttribute("version", document.get("version").toString());
        xml.writeAttribute("lang", "en");
        for (Map.Entry<String, List<String>> field : ((Map<String, List<String>>) document.get("fields")).entrySet()) {
            for (String value : field.getValue()) {
                xml.writeStartElement("field");
                xml.writeAttribute("name", field.getKey());
                // The pattern keeps tab, line feed and carriage return.
                xml.writeCharacters(value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]", ""));
                xml.writeEndElement();
            }
        }
        xml.writeEndElement();
        xml.close();
        // No writeStartDocument call is made, so no XML declaration is written. Each add can
        // therefore sit directly inside <batch>.
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }
}
