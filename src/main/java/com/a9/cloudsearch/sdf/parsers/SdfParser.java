/*
 * Reads an SDF batch in one of two formats and turns each operation into a call on the handler, in
 * batch order: delete(id, version), or add(id, version, fields) with each field's values as
 * strings. JSON is read whole into a tree before any call, while XML is pulled element by element.
 * The handler must be set with withDocumentHandler before parse. An invalid operation stops the
 * parse with CSSdfParseException after the operations before it have already reached the handler.
 */
package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads a JSON or XML SDF batch and hands each add and delete to the document handler.
 */
public class SdfParser {
    private static Logger log = Logger.getLogger(SdfParser.class);
    /**
     * FAIL_ON_TRAILING_TOKENS makes content after the top-level value, such as a second array, an
     * error rather than being left unread.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
    private final InputStream in;
    private final SdfFormat format;
    private SdfDocumentHandler handler;

    /**
     * Package-private: other packages get a parser from SdfParserFactory, which detects the format
     * first.
     */
    SdfParser(InputStream in, SdfFormat format) {
        this.in = in;
        this.format = format;
    }

    public SdfParser withDocumentHandler(SdfDocumentHandler handler) {
        this.handler = handler;
        return this;
    }

    public void parse() throws IOException, CSSdfParseException {
        log.debug("Parsing a " + format + " batch");
        if (format == SdfFormat.JSON_FORMAT) {
            parseJson();
        } else if (format == SdfFormat.XML_FORMAT) {
            parseXml();
        } else {
            // INVALID_FORMAT, or a null format, ends up here.
            throw new CSSdfParseException("The batch is neither a JSON array nor an XML batch");
        }
    }

    private void parseJson() throws IOException, CSSdfParseException {
        JsonNode batch;
        try {
            batch = MAPPER.readTree(in);
        } catch (JsonProcessingException e) {
            throw new CSSdfParseException("Invalid JSON batch: " + e.getOriginalMessage(), e);
        }
        if (!batch.isArray()) {
            throw new CSSdfParseException("A JSON batch must be an array of operations");
        }
        for (JsonNode op : batch) {
            // path never returns null: a missing type gives "", which falls to the invalid-type
            // error, and a missing id gives null, which getVersion rejects.
            String type = op.path("type").asText();
            String id = op.path("id").asText(null);
            // The id and version are checked before the type, so an operation with an unknown type
            // and no id reports the missing id.
            long version = getVersion(id, op.path("version").asText(null));
            if (type.equals("delete")) {
                handler.delete(id, version);
            } else if (type.equals("add")) {
                Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
                // With no fields member, properties() is empty, so the add reaches the handler
                // with an empty map.
                for (Entry<String, JsonNode> field : op.path("fields").properties()) {
                    List<String> values = new ArrayList<String>();
                    JsonNode node = field.getValue();
                    // A single value is wrapped in a one-element array so scalars and arrays share
                    // one loop, e.g. "year": 2001 and "year": [2001] both give ["2001"].
                    for (JsonNode value : node.isArray() ? node : MAPPER.createArrayNode().add(node)) {
                        // Objects, nested arrays and null are rejected, while numbers and booleans
                        // are kept as their text.
                        if (!value.isValueNode() || value.isNull()) {
                            throw new CSSdfParseException("Invalid value for field " + field.getKey() + " of document " + id);
                        }
                        values.add(value.asText());
                    }
                    fields.put(field.getKey(), values);
                }
                handler.add(id, version, fields);
            } else {
                throw new CSSdfParseException("Invalid operation type [" + type + "] for document " + id);
            }
        }
    }

    private void parseXml() throws CSSdfParseException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader r = factory.createXMLStreamReader(in);
            // nextTag skips white space and comments and fails on other text, so the first element
            // must be <batch>.
            r.nextTag();
            checkElement(r, "batch");
            // Each child of <batch> is one operation; the loop stops at </batch>, and nothing
            // after it is read.
            while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
                String id = r.getAttributeValue(null, "id");
                long version = getVersion(id, r.getAttributeValue(null, "version"));
                // Attributes are read before the element name is checked, so an unknown element
                // needs an id and version before checkElement reports that it is not an add.
                if (r.getLocalName().equals("delete")) {
                    // A delete may hold only white space: a child element ends up here, and text
                    // makes nextTag throw.
                    if (r.nextTag() != XMLStreamConstants.END_ELEMENT) {
                        throw new CSSdfParseException("The delete of document " + id + " must be empty");
                    }
                    handler.delete(id, version);
                } else {
                    checkElement(r, "add");
                    Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
                    while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
                        checkElement(r, "field");
                        String name = r.getAttributeValue(null, "name");
                        if (name == null) {
                            throw new CSSdfParseException("A field of document " + id + " has no name");
                        }
                        // Repeated field elements with one name collect into one list in document
                        // order, e.g. two <field name="genre"> elements give ["Drama", "Comedy"].
                        if (!fields.containsKey(name)) {
                            fields.put(name, new ArrayList<String>());
                        }
                        // getElementText leaves the reader on </field>, so the next nextTag moves
                        // to the following field or to </add>; a child element inside a field
                        // makes it throw.
                        fields.get(name).add(r.getElementText());
                    }
                    handler.add(id, version, fields);
                }
            }
        } catch (XMLStreamException e) {
            throw new CSSdfParseException("Invalid XML batch: " + e.getMessage(), e);
        }
    }

    private static void checkElement(XMLStreamReader r, String name) throws CSSdfParseException {
        if (!r.getLocalName().equals(name)) {
            throw new CSSdfParseException("Expected <" + name + "> but found <" + r.getLocalName() + ">");
        }
    }

    /**
     * Every operation needs an id and a numeric version.
     */
    private static long getVersion(String id, String version) throws CSSdfParseException {
        // An empty id counts as missing.
        if (id == null || id.isEmpty()) {
            throw new CSSdfParseException("An operation has no id");
        }
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing version gets the
            // same message as a non-numeric one.
            return Long.parseLong(version);
        } catch (NumberFormatException e) {
            throw new CSSdfParseException("Invalid version [" + version + "] for document " + id);
        }
    }
}
