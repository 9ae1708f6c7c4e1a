/*
 * Gives every file-like source its getDocuments; subclasses supply only the listing and
 * openSource. Tika detects each source's type. CSV, when the CSV treatment is chosen, is split
 * into one document per row; anything else becomes one document of body text and metadata. The
 * setters configure one instance before the import, and each call reads them. isPassedOver lends
 * subclasses the time filter for getSources, and newDocument builds the id, version and fields for
 * both paths.
 */
package com.a9.cloudsearch.csimport;

import com.a9.cloudsearch.utils.CSImportConstants;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.tika.exception.TikaException;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.SAXException;

/**
 * Turns each source into documents with Tika; the subclasses list and open the sources.
 */
public abstract class CSImportDataSourceConfigImplBase implements CSImportDataSourceConfig {
    private static Logger log = Logger.getLogger(CSImportDataSourceConfigImplBase.class);
    private static final MediaType CSV_TYPE = MediaType.text("csv");

    /**
     * One parser serves every source of this instance.
     */
    private final AutoDetectParser parser = new AutoDetectParser();
    private boolean contentEnabled = true;
    private boolean metadataEnabled = true;
    /**
     * Filtering is off by default, so the filter time, which defaults to 0, has no effect until
     * setFilteringEnabled(true).
     */
    private boolean filteringEnabled = false;
    private long filterTimestamp;
    private CSImportConstants.CSVTreatment csvTreatment = CSImportConstants.CSVTreatment.CSV;
    private String docidPrefix = "";
    private Long version;

    public void setContentEnabled(boolean contentEnabled) {
        this.contentEnabled = contentEnabled;
    }

    public void setMetadataEnabled(boolean metadataEnabled) {
        this.metadataEnabled = metadataEnabled;
    }

    public void setFilteringEnabled(boolean filteringEnabled) {
        this.filteringEnabled = filteringEnabled;
    }

    /**
     * @param filterTimestamp sources modified before this time (in milliseconds) are passed over.
     */
    public void setFilterTimestamp(long filterTimestamp) {
        this.filterTimestamp = filterTimestamp;
    }

    public void setCsvTreatment(CSImportConstants.CSVTreatment csvTreatment) {
        this.csvTreatment = csvTreatment;
    }

    public void setDocidPrefix(String docidPrefix) {
        this.docidPrefix = docidPrefix;
    }

    /**
     * @param version of every document; null gives 1.
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    protected abstract InputStream openSource(String location) throws IOException;

    /**
     * True when filtering is on and the source was modified before the filter time.
     */
    protected boolean isPassedOver(String location, long lastModified) {
        // The comparison is strict, so a source modified exactly at the filter time is kept.
        if (filteringEnabled && lastModified < filterTimestamp) {
            log.debug("Passing over " + location + ", modified before the given time");
            return true;
        }
        return false;
    }

    /**
     * A source that Tika cannot read is logged and gives no documents.
     */
    public List<Map<String, Object>> getDocuments(String name, String location) throws IOException {
        // try-with-resources closes the Tika stream on every path, the CSV one included.
        try (TikaInputStream in = TikaInputStream.get(openSource(location))) {
            Metadata metadata = new Metadata();
            // The resource name lets detection use the extension, so "data.csv" can be detected as
            // CSV.
            metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, name);
            if (csvTreatment == CSImportConstants.CSVTreatment.CSV
                    && CSV_TYPE.equals(parser.getDetector().detect(in, metadata).getBaseType())) {
                // The CSV bytes are decoded as UTF-8 whatever charset was detected.
                return getCsvDocuments(name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // -1 lifts BodyContentHandler's default limit on the amount of text it collects.
            BodyContentHandler text = new BodyContentHandler(-1);
            parser.parse(in, text, metadata, new ParseContext());
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            // The trimmed text becomes a single-valued content field. Text that is only whitespace
            // adds no field.
            if (contentEnabled && !text.toString().trim().isEmpty()) {
                fields.put("content", Collections.singletonList(text.toString().trim()));
            }
            // Tika's own notes on the parse (X-TIKA:...) are not metadata of the source.
            for (String key : metadata.names()) {
                if (metadataEnabled && !key.startsWith("X-TIKA")) {
                    // Each metadata key becomes one field with all of its values.
                    fields.put(key, Arrays.asList(metadata.getValues(key)));
                }
            }
            // A non-CSV source always gives exactly one document, even one without fields.
            return Collections.singletonList(newDocument(name, fields));
        } catch (TikaException | SAXException e) {
            log.error("Failed to read " + location + ": " + e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * One document per row after the header, which names the fields; empty values are left out.
     */
    private List<Map<String, Object>> getCsvDocuments(String name, String csv) {
        List<List<String>> rows = getCsvRows(csv);
        List<Map<String, Object>> documents = new ArrayList<Map<String, Object>>();
        // Row 0 is the header, so the loop starts at 1, and i numbers the ids. A header
        // "title,year" and a row "X,2001" in "a.csv" give id a_csv_1 with title [X] and year
        // [2001].
        for (int i = 1; i < rows.size(); i++) {
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            List<String> row = rows.get(i);
            // Values past the last header column are dropped. A short row just gives fewer fields.
            for (int j = 0; j < row.size() && j < rows.get(0).size(); j++) {
                if (!row.get(j).trim().isEmpty()) {
                    // Header names are trimmed. Columns with the same name gather their values in
                    // one list.
                    fields.computeIfAbsent(rows.get(0).get(j).trim(), f -> new ArrayList<String>()).add(row.get(j).trim());
                }
            }
            // A row of empty values gives no document but still uses up its number, so the ids can
            // have gaps.
            if (!fields.isEmpty()) {
                documents.add(newDocument(name + "_" + i, fields));
            }
        }
        return documents;
    }

    /**
     * Splits CSV text into rows of values; a quoted value may hold commas, line breaks and "".
     */
    private static List<List<String>> getCsvRows(String csv) {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        boolean isQuoted = false;
        // A byte order mark, as spreadsheets write, is skipped.
        for (int i = csv.startsWith("\uFEFF") ? 1 : 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            // Inside quotes, "" adds one quote and skips the second; a single quote ends the
            // quoted part. A quote anywhere in a value toggles quoting, so a"b,c"d gives the one
            // value ab,cd.
            if (isQuoted) {
                if (c != '"') {
                    value.append(c);
                } else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    value.append(csv.charAt(++i));
                } else {
                    isQuoted = false;
                }
            } else if (c == '"') {
                isQuoted = true;
            } else if (c == ',' || c == '\n') {
                row.add(value.toString());
                value.setLength(0);
                if (c == '\n') {
                    rows.add(row);
                    row = new ArrayList<String>();
                }
            } else if (c != '\r') {
                value.append(c);
            }
        }
        // This adds a last line that has no newline. A trailing newline adds no empty row, but a
        // trailing comma adds an empty last value.
        if (value.length() > 0 || !row.isEmpty()) {
            row.add(value.toString());
            rows.add(row);
        }
        return rows;
    }

    /**
     * The id is the docid prefix and the name, lower case, with '_' for what an id cannot hold.
     */
    private Map<String, Object> newDocument(String name, Map<String, List<String>> fields) {
        Map<String, Object> document = new LinkedHashMap<String, Object>();
        // Prefix "Docs-" and name "Sub/File.TXT" give "docs_sub_file_txt". Names that differ only
        // in replaced characters, such as "a.b" and "a-b", get the same id.
        document.put("id", (docidPrefix + name).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_"));
        document.put("version", version == null ? 1L : version);
        document.put("fields", fields);
        return document;
    }
}
