/*
 * Tests the SDF generator, which turns files, folders, wildcards and S3 prefixes into JSON or XML
 * batch files or posts them straight to a domain. Before each test, writeSources fills a new in
 * folder with a text file, an HTML page and a CSV, and makes an empty out folder. readBatch, ids
 * and fieldNames then take the written batch apart with Jackson. Each test sets batch limits, id
 * prefix, version, excludes, time filters or bad options on the command line and checks the batch
 * files, document ids and messages.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.CSToolTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Test;

public class CSGenerateSDFTest extends CSToolTestBase {
    /**
     * A header, a row with a quoted comma, a blank line, and a row whose quoted title holds
     * doubled quotes and a line break and whose year is empty; the row ids count the blank line,
     * so the rows become m_csv_1 and m_csv_3.
     */
    private static final String CSV = "Title,Release Year\n\"Alien, the\",1979\n\n\"Say \"\"Hi\"\"\nthere\",\n";
    private File in;
    private File out;

    @Before
    public void writeSources() throws Exception {
        in = tmp.newFolder("in");
        out = tmp.newFolder("out");
        write("a.txt", "Hello world");
        write("b.html", "<html><head><title>Hi There</title></head><body><p>Body text</p></body></html>");
        write("m.csv", CSV);
    }

    /**
     * Writes with the default charset and returns the file so a test can change it further, as the
     * modified-after test does with setLastModified.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(in, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static Result generate(String... a) throws Exception {
        return run(CSGenerateSDF.class, args(a));
    }

    /**
     * Reads a batch file from out as a JSON tree; a JSON batch is an array of operation objects.
     */
    private JsonNode readBatch(String name) throws Exception {
        return new ObjectMapper().readTree(new File(out, name));
    }

    /**
     * Collects each operation's id in batch order, which the tests compare as a list string.
     */
    private static List<String> ids(JsonNode batch) {
        List<String> ids = new ArrayList<String>();
        for (JsonNode add : batch) {
            ids.add(add.get("id").asText());
        }
        return ids;
    }

    /**
     * Returns one operation's field names in the order they appear in its fields object.
     */
    private static List<String> fieldNames(JsonNode add) {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = add.get("fields").fieldNames(); it.hasNext();) {
            names.add(it.next());
        }
        return names;
    }

    @Test
    public void folderBecomesJsonBatchWithOneDocumentPerFileAndCsvRow() throws Exception {
        Result r = generate("--source", in.getPath(), "--output", out.getPath());
        assertEquals(r.output, 0, r.exitCode);
        // Four documents: one per plain file and one per nonblank CSV data row, with the header
        // giving the field names.
        assertTrue(r.output, r.output.contains("Wrote 4 documents."));
        JsonNode batch = readBatch("batch_1.json");
        // A file's id is its name with the dot turned into an underscore, and CSV rows add their
        // row number.
        assertEquals("[a_txt, b_html, m_csv_1, m_csv_3]", ids(batch).toString());
        JsonNode html = batch.get(1);
        assertEquals("add", html.get("type").asText());
        assertEquals(1, html.get("version").asLong());
        // The HTML body text goes to content and its title to dc_title; each field is an array,
        // read here at index 0.
        assertEquals("Body text", html.at("/fields/content/0").asText());
        assertEquals("Hi There", html.at("/fields/dc_title/0").asText());
        for (JsonNode add : batch) {
            for (String name : fieldNames(add)) {
                // Every field name is limited to lowercase letters, digits and underscores, so the
                // header Release Year becomes release_year.
                assertTrue(name, name.matches("[a-z0-9_]+"));
            }
        }
        assertEquals("[title, release_year]", fieldNames(batch.get(2)).toString());
        assertEquals("Alien, the", batch.at("/2/fields/title/0").asText());
        // The quoted value keeps its line break and quotes; the empty year is left out.
        assertEquals("[title]", fieldNames(batch.get(3)).toString());
        assertEquals("Say \"Hi\"\nthere", batch.at("/3/fields/title/0").asText());
    }

    @Test
    public void folderIsPostedToTheDomain() throws Exception {
        String domain = newDomain();
        // With -d and no --output the documents are posted, and describe then counts all four as
        // searchable.
        Result r = generate("--source", in.getPath(), "-d", domain);
        assertEquals(r.output, 0, r.exitCode);
        r = run(CSDescribeDomain.class, args("-d", domain));
        assertTrue(r.output, r.output.matches("(?s).*Searchable Documents +4\\s.*"));
    }

    @Test
    public void s3PrefixBecomesBatchObjectsThatPostSdfSends() throws Exception {
        File docs = tmp.newFolder("s3", "bucket", "docs");
        Files.copy(new File(in, "a.txt").toPath(), new File(docs, "a.txt").toPath());
        Files.copy(new File(in, "b.html").toPath(), new File(docs, "b.html").toPath());
        Map<String, String> env = Collections.singletonMap("S3_STANDIN_DIR", docs.getParentFile().getParent());
        // A local CSV path follows the S3 prefix, so one run reads both kinds of source and writes
        // to an S3 prefix.
        Result r = runScript(env, "cs-generate-sdf", "--source", "s3://bucket/docs/", new File(in, "m.csv").getPath(),
                "--output", "s3://bucket/out/");
        assertEquals(r.output, 0, r.exitCode);
        assertEquals("[a_txt, b_html, m_csv_1, m_csv_3]",
                ids(new ObjectMapper().readTree(new File(docs.getParentFile(), "out/batch_1.json"))).toString());

        // cs-post-sdf reads the batch object back from the same prefix and posts all four adds.
        r = runScript(env, "cs-post-sdf", args("-d", newDomain(), "--source", "s3://bucket/out/batch_1.json"));
        assertTrue(r.output, r.output.contains("Added 4 and deleted 0 documents"));
    }

    @Test
    public void xmlBatchesCloseAtBatchDocsWithPrefixedIdsAndVersion() throws Exception {
        // The prefix My-Set. is lowercased and its dash and dot become underscores, giving
        // my_set_a_txt; --exclude-metadata leaves only the content field.
        Result r = generate("--source", in.getPath(), "--output", out.getPath(), "--sdf-format", "xml",
                "--batch-docs", "2", "--docid-prefix", "My-Set.", "--doc-version", "7", "--exclude-metadata");
        assertEquals(r.output, 0, r.exitCode);
        String first = new String(Files.readAllBytes(new File(out, "batch_1.xml").toPath()));
        String second = new String(Files.readAllBytes(new File(out, "batch_2.xml").toPath()));
        assertEquals("<batch><add id=\"my_set_a_txt\" version=\"7\" lang=\"en\"><field name=\"content\">Hello world</field>"
                + "</add><add id=\"my_set_b_html\" version=\"7\" lang=\"en\"><field name=\"content\">Body text</field></add></batch>",
                first);
        // With --batch-docs 2 the four documents fill exactly two files, so no third batch is
        // written.
        assertEquals(2, StringUtils.countMatches(second, "<add "));
        assertFalse(new File(out, "batch_3.xml").exists());
    }

    @Test
    public void batchesCloseAtBatchSize() throws Exception {
        // Each file is 120 × 1024 copies of a five-byte word, 614,400 bytes, large enough that
        // with --batch-size 1 each goes to its own batch.
        String text = StringUtils.repeat("word ", 120 * 1024);
        write("big1.txt", text);
        write("big2.txt", text);
        // The big* wildcard limits the sources to the two large files.
        Result r = generate("--source", in.getPath() + "/big*", "--output", out.getPath(), "--batch-size", "1",
                "--exclude-metadata");
        assertEquals(r.output, 0, r.exitCode);
        assertEquals("[big1_txt]", ids(readBatch("batch_1.json")).toString());
        assertEquals("[big2_txt]", ids(readBatch("batch_2.json")).toString());
    }

    @Test
    public void excludesAndSingleDocPerCsvChooseTheFields() throws Exception {
        // An output path ending in sdf names the batches sdf_1.json and so on instead of
        // batch_1.json.
        Result r = generate("--source", new File(in, "m.csv").getPath(), "--output", out.getPath() + "/sdf",
                "--exclude-content", "--single-doc-per-csv");
        assertEquals(r.output, 0, r.exitCode);
        JsonNode batch = readBatch("sdf_1.json");
        // --single-doc-per-csv makes the whole CSV one document with the file's id, and
        // --exclude-content drops content and the column fields but keeps metadata such as
        // content_type.
        assertEquals("[m_csv]", ids(batch).toString());
        List<String> names = fieldNames(batch.get(0));
        assertFalse(names.toString(), names.contains("content") || names.contains("title"));
        assertTrue(names.toString(), names.contains("content_type"));
    }

    @Test
    public void wildcardsAndModifiedAfterChooseTheSources() throws Exception {
        // c.txt gets a time at the epoch, so --modified-after drops it; d.text, b.html and m.csv
        // do not match *.txt.
        write("c.txt", "Old").setLastModified(0);
        write("d.text", "Other");
        Result r = generate("--source", in.getPath() + "/*.txt", "--output", out.getPath(), "--modified-after",
                "2021-01-01T00:00");
        assertEquals(r.output, 0, r.exitCode);
        assertEquals("[a_txt]", ids(readBatch("batch_1.json")).toString());
    }

    @Test
    public void badArgumentsAreRefused() throws Exception {
        String[] source = {"--source", in.getPath()};
        // Each case holds the expected message followed by the arguments; the loop removes the
        // message and puts the source options in front.
        String[][] cases = {
            {"Cannot exclude both content and metadata", "--output", out.getPath(), "--exclude-content",
                "--exclude-metadata"},
            {"Invalid batch size:6", "--output", out.getPath(), "--batch-size", "6"},
            {"Invalid time: yesterday", "--output", out.getPath(), "--modified-after", "yesterday"},
            {"Invalid output location.", "--output", new File(out, "no/such").getPath()},
        };
        for (String[] c : cases) {
            Result r = generate((String[]) ArrayUtils.addAll(source, ArrayUtils.remove(c, 0)));
            assertTrue(r.output, r.exitCode == 1 && r.output.contains(c[0]));
        }
        // A wildcard that matches no file fails with exit code 1.
        Result r = generate("--source", new File(in, "none*").getPath(), "--output", out.getPath());
        assertTrue(r.output, r.exitCode == 1 && r.output.contains("No file matches the source"));
    }
}
