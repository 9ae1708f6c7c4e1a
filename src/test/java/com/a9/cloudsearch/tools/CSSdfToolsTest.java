/*
 * Tests the SDF parsing, analysis and upload classes behind configure-from-sdf and post-sdf, and
 * the two tools themselves. Two fixed batches, one JSON and one XML, each add one movie and delete
 * d9. parse feeds a batch through SdfParserFactory to any SdfDocumentHandler, and the recorder,
 * the field analyzer and the malformed cases all go through it. The last test starts an HTTP
 * server on a free port that answers from a queue of status and body pairs, to check the
 * uploader's retries and content types.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.CSToolTestBase;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants.SdfFormat;
import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;
import com.a9.cloudsearch.sdf.parsers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtil;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class CSSdfToolsTest extends CSToolTestBase {
    /**
     * A JSON field may hold one value or an array; year is a number here but element text in the
     * XML batch.
     */
    private static final String JSON = "[{\"type\":\"add\",\"id\":\"d1\",\"version\":1,\"lang\":\"en\",\"fields\":"
            + "{\"title\":\"Star Wars\",\"genre\":[\"drama\",\"scifi\"],\"year\":1977}},{\"type\":\"delete\",\"id\":\"d9\",\"version\":2}]";
    private static final String XML = "<batch><add id=\"d2\" version=\"1\" lang=\"en\"><field name=\"title\">Star Trek</field>"
            + "<field name=\"genre\">scifi</field><field name=\"year\">1979</field></add><delete id=\"d9\" version=\"2\"/></batch>";

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * Writes the text to a new file in tmp and returns its path for use as a --source value.
     */
    private String write(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    /**
     * Picks the reader for the stream's format, attaches the handler and parses, so the handler
     * sees each add and delete in batch order.
     */
    private static void parse(String batch, SdfDocumentHandler handler) throws Exception {
        SdfParserFactory.createSdfReader(in(batch)).withDocumentHandler(handler).parse();
    }

    @Test
    public void configureFromSdfDefinesTheAnalyzedFields() throws Exception {
        String domain = newDomain();
        String a = write("a.json", JSON);
        // The path is never written, so the tool reports it cannot open it and goes on with the
        // other sources.
        String missing = new File(tmp.getRoot(), "missing.json").getPath();
        Result r = runWithInput("y\n", CSConfigureFromSDF.class, args("-d", domain, "--source", a, "--source",
                write("b.xml", XML), "--source", missing));
        assertTrue(r.output, r.output.contains("Failed to open " + missing));
        // The JSON and XML batches share title, genre and year, so three fields are defined once
        // the y answer confirms.
        assertTrue(r.output, r.output.contains("Defined 3 field configurations."));

        // Run again, the same fields are reported as already existing; --replace marks them
        // [UPDATE] and defines them again.
        r = run(CSConfigureFromSDF.class, args("-d", domain, "--source", a, "--force"));
        assertTrue(r.output, r.output.contains("already exist in the domain"));
        r = run(CSConfigureFromSDF.class, args("-d", domain, "--source", a, "--force", "--replace"));
        assertTrue(r.output, r.output.contains("[UPDATE]") && r.output.contains("Defined 3 field configurations."));
    }

    @Test
    public void postSdfSendsFilesAndStandardInputButNotOversizedSources() throws Exception {
        String domain = newDomain();
        // 5 MiB of spaces plus the brackets is an empty batch that exceeds the size limit, so
        // post-sdf skips it and exits with 1 while the other sources are still posted.
        String big = write("big.json", "[" + StringUtils.repeat(" ", 5 * 1024 * 1024) + "]");
        Result r = run(CSPostSDF.class, args("-d", domain, "--source", write("a.json", JSON), big, write("b.xml", XML)));
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.contains("Ignoring: " + big + ", exceeds size limit."));
        // With no --source the batch is read from standard input; d3 joins d1 and d2 from the
        // earlier run, giving three searchable documents.
        r = runWithInput(JSON.replace("d1", "d3"), CSPostSDF.class, args("-d", domain));
        assertTrue(r.output, r.output.contains("Added 1 and deleted 1 documents"));
        assertTrue(run(CSDescribeDomain.class, args("-d", domain)).output.matches("(?s).*Searchable Documents +3\n.*"));

        // upsert is not an accepted operation type, so the run fails and names the document.
        String upsert = "[{\"type\":\"upsert\",\"id\":\"d4\",\"version\":1}]";
        r = runWithInput(upsert, CSPostSDF.class, args("-d", domain));
        assertTrue(r.output, r.exitCode == 1 && r.output.contains("Invalid operation type [upsert] for document d4"));
        // The bad file sets exit code 1, but the XML file after it is still posted, and its add
        // and delete are counted.
        r = run(CSPostSDF.class, args("-d", domain, "--source", write("c.json", upsert), write("d.xml", XML)));
        assertTrue(r.output, r.exitCode == 1 && r.output.contains("Added 1 and deleted 1 documents"));
    }

    @Test
    public void formatComesFromTheNameElseFromTheFirstNonBlankByte() throws Exception {
        // An .XML name is taken as XML with no stream at all, so the name is checked before the
        // content.
        assertEquals(SdfFormat.XML_FORMAT, new CSDataSource("b.XML", null, 0).getFormat());
        // With no telling name the first non-blank byte decides: [ gives JSON and < gives XML.
        CSDataSource stdin = new CSDataSource("stdin", in("\n [ ]"), 4);
        assertEquals(SdfFormat.JSON_FORMAT, stdin.getFormat());
        // Looking at the first bytes does not consume them; the stream still starts with the
        // newline and space.
        assertEquals("\n [ ]", StreamToStringUtil.streamToString(stdin.getInputStream()));
        assertEquals(SdfFormat.XML_FORMAT, new CSDataSource("stdin", in("  <batch/>"), 10).getFormat());
        // Neither the .txt name nor a leading { marks a known format.
        assertEquals(SdfFormat.INVALID_FORMAT, new CSDataSource("a.txt", in("{}"), 2).getFormat());
    }

    @Test
    public void jsonAndXmlBatchesHandOverAddsWithTheirValuesAndDeletes() throws Exception {
        List<String> ops = new ArrayList<String>();
        // Records each add as id/version followed by its field map, and each delete as a minus
        // before id/version, in call order.
        SdfDocumentHandler recorder = new SdfDocumentHandler() {
            public void add(String id, long version, Map<String, List<String>> fields) {
                ops.add(id + "/" + version + fields);
            }

            public void delete(String id, long version) {
                ops.add("-" + id + "/" + version);
            }
        };
        parse(JSON, recorder);
        parse(XML, recorder);
        // Single JSON values and XML element texts both become one-item lists, and genre's two
        // values keep their order.
        assertEquals("[d1/1{title=[Star Wars], genre=[drama, scifi], year=[1977]}, -d9/2, "
                + "d2/1{title=[Star Trek], genre=[scifi], year=[1979]}, -d9/2]", ops.toString());
    }

    @Test
    public void fieldTypesFollowEveryValue() throws Exception {
        SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
        parse(JSON, analyzer);
        // A second batch gives values that change types: a quoted -1 for year, a two-word genre,
        // and numbers at and one past the largest unsigned 32-bit value.
        parse("[{\"type\":\"add\",\"id\":\"d3\",\"version\":1,\"fields\":{\"year\":\"-1\",\"genre\":\"sci fi\","
                + "\"votes\":4294967295,\"budget\":4294967296}}]", analyzer);
        Map<String, String> types = new TreeMap<String, String>();
        for (Iterator<Entry<String, FieldStatistics>> it = analyzer.getFieldsIterator(); it.hasNext();) {
            Entry<String, FieldStatistics> e = it.next();
            types.put(e.getKey(), StatsToIndexFieldUtil.createIndexField(e.getKey(), e.getValue()).getIndexFieldType());
        }
        // votes stays uint because its only value fits in 32 unsigned bits; budget at 2^32 and
        // year with -1 become literal; title and genre have values with spaces and become text.
        assertEquals("{budget=literal, genre=text, title=text, votes=uint, year=literal}", types.toString());
    }

    @Test
    public void malformedBatchesAreParseErrors() {
        // An object instead of an array, an unknown type, a delete without a version, an unclosed
        // array, a nested object as a field value, an unknown XML element, an unclosed XML add,
        // and text in neither format.
        for (String batch : new String[] {"{\"type\":\"add\"}", "[{\"type\":\"upsert\",\"id\":\"d1\",\"version\":1}]",
                "[{\"type\":\"delete\",\"id\":\"d1\"}]", "[{\"type\":\"delete\",\"id\":\"d1\",\"version\":1}",
                "[{\"type\":\"add\",\"id\":\"d1\",\"version\":1,\"fields\":{\"a\":{\"b\":1}}}]",
                "<batch><update id=\"d1\" version=\"1\"/></batch>", "<batch><add id=\"d1\" version=\"1\">", "star"}) {
            assertThrows(batch, CSSdfParseException.class, () -> parse(batch, new SdfDocumentAnalyzer()));
        }
    }

    @Test
    public void uploaderRetriesServerErrorsAndRejectsUnreadableAnswers() throws Exception {
        // Each request takes the next answer: a 503, then a success body with counts, then a 200
        // whose body is not JSON.
        List<String> answers = new ArrayList<String>(Arrays.asList("503 busy",
                "200 {\"status\":\"success\",\"adds\":1,\"deletes\":1}", "200 busy"));
        List<String> types = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Records the Content-Type of each request, so the test can check that json and xml
            // map to the expected types.
            types.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            String[] answer = answers.remove(0).split(" ", 2);
            // The body length is its character count, which equals its byte count because the
            // answers are ASCII.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), answer[1].length());
            exchange.getResponseBody().write(answer[1].getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            // The 503 is answered with a second request, which gets the success body, so two JSON
            // requests are seen.
            assertTrue(CSDataUploader.sendWithRetry(url, in(JSON), "json", 1, 1));
            // A 200 whose body cannot be read as a result throws CSHttpResponseParseException.
            assertThrows(CSHttpResponseParseException.class, () -> CSDataUploader.sendWithRetry(url, in(XML), "xml", 0, 1));
            assertEquals("[application/json, application/json, text/xml]", types.toString());
        } finally {
            server.stop(0);
        }
    }
}
