/*
 * Exercises the domain tools end to end through the base class helpers, which run a tool and
 * return its printed output and exit code. The tools covered are create, describe, delete,
 * index-documents, configure-fields and configure-ranking, each run against the test service. Most
 * tests start from a domain made by newDomain, so fields, expressions and deletions in one test
 * are not seen by another. The last test calls the endpoint helper directly, with in-memory
 * credentials and the config endpoint taken from the base class.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.a9.cloudsearch.CSToolTestBase;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSEndpointUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class CSDomainToolsTest extends CSToolTestBase {

    /**
     * Returns a new stream on each call, so each getDocServiceEndpoint call reads the credential
     * text from its start; the two key lines are separated by CRLF.
     */
    private static InputStream credentials() {
        return new ByteArrayInputStream("accessKey = key\r\nsecretKey = secret".getBytes());
    }

    /**
     * Runs the describe tool and keeps only its printed text; with no arguments every domain is
     * listed.
     */
    private static String describe(String... a) throws Exception {
        return run(CSDescribeDomain.class, args(a)).output;
    }

    @Test
    public void createWithWaitPrintsDomainWithBothEndpoints() throws Exception {
        // Keeping the last six digits of nanoTime makes the name differ between runs, e.g. a
        // nanoTime of 5001042137 gives created42137.
        String name = "created" + System.nanoTime() % 1000000;
        Result r = run(CSCreateDomain.class, args("-d", name, "--wait"));
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Domain successfully created."));
        // With --wait both endpoints must already print as localhost and a port; the (?s) flag
        // lets .* cross the newlines around the table.
        assertTrue(r.output, r.output.matches("(?s).*Domain Name +" + name + "\n.*Document Service Endpoint +localhost:\\d+\n"
                + "Search Service Endpoint +localhost:\\d+\n.*"));

        // Without --wait the tool only reports that the endpoints are still being created; the x
        // suffix gives a second unused name.
        r = run(CSCreateDomain.class, args("-d", name + "x"));
        assertTrue(r.output, r.output.contains("Domain endpoints are currently being created."));
    }

    @Test
    public void describeListsEveryDomainOrOneOrNone() throws Exception {
        String first = newDomain();
        String second = newDomain();
        String all = describe();
        // The fixed run of spaces is the column width after the Domain Name label, so both new
        // domains must be in the full listing.
        assertTrue(all, all.contains("Domain Name                   " + first + "\n")
                && all.contains("Domain Name                   " + second + "\n"));

        String one = describe("-d", first);
        assertTrue(one, one.contains(first) && !one.contains(second));
        assertTrue(one, one.contains("Deleted                       false"));
        // A plain describe omits the rank expression section, which only --show-all prints.
        assertFalse(one, one.contains("=== Rank Expressions ==="));
        // For describe an unknown name is not an error; it prints No domains found.
        assertTrue(describe("-d", "nosuchdomain").contains("No domains found"));
    }

    @Test
    public void deleteAsksUnlessForcedAndReportsUnknownDomain() throws Exception {
        String kept = newDomain();
        // Answering n cancels, and on the next run empty input cancels too, so the prompt defaults
        // to No.
        Result r = runWithInput("n\n", CSDeleteDomain.class, args("-d", kept));
        assertTrue(r.output, r.output.contains("Really delete [" + kept + "] (y/N): ") && r.output.contains("Cancelled"));
        assertTrue(runWithInput("", CSDeleteDomain.class, args("-d", kept)).output.contains("Cancelled"));
        // After both cancellations the domain is still reported as not deleted.
        assertTrue(describe("-d", kept).contains("Deleted                       false"));

        String deleted = newDomain();
        // The answer is padded and mixed case, so it is accepted after trimming and ignoring case.
        r = runWithInput(" Yes \n", CSDeleteDomain.class, args("-d", deleted));
        assertTrue(r.output, r.output.contains("Deleting domain [" + deleted + "]")
                && r.output.contains("Deleted                       true"));
        // The delete report shows the domain status but no index field section.
        assertFalse(r.output, r.output.contains("=== Index Fields ==="));

        // --force deletes without printing the prompt.
        r = run(CSDeleteDomain.class, args("-d", newDomain(), "--force"));
        assertFalse(r.output, r.output.contains("Really delete"));
        assertTrue(r.output, r.output.contains("Deleted                       true"));

        // An unknown domain is reported by name.
        r = run(CSDeleteDomain.class, args("-d", "nosuchdomain", "--force"));
        assertTrue(r.output, r.output.contains("Domain [nosuchdomain] does not exist"));
    }

    @Test
    public void indexDocumentsListsTheFields() throws Exception {
        String domain = newDomain();
        run(CSConfigureFields.class, args("-d", domain, "--name", "title", "--type", "text"));
        Result r = run(CSIndexDocuments.class, args("-d", domain));
        // Index-documents lists each configured field under a row of equals signs; here only
        // title, defined just before.
        assertTrue(r.output, r.output.matches("(?s).*Now indexing fields:\n=+\ntitle\n.*"));
    }

    @Test
    public void configureFieldsDefinesDeletesAndRefusesSearchOnText() throws Exception {
        String domain = newDomain();
        Result r = run(CSConfigureFields.class, args("-d", domain, "--name", "title", "--type", "text", "--option", "result"));
        // Each field is echoed as name, type, options, then sources or default, and ends with a
        // bracketed part.
        assertTrue(r.output, r.output.contains("Updated 1 Index Field: \ntitle text result ["));
        r = run(CSConfigureFields.class, args("-d", domain, "--name", "genre", "--type", "literal",
                "--option", "facet", "--source", "genre:none"));
        assertTrue(r.output, r.output.contains("genre literal facet sources: genre:none ["));
        r = run(CSConfigureFields.class, args("-d", domain, "--name", "year", "--type", "uint", "--default-value", "1999"));
        assertTrue(r.output, r.output.contains("year uint default 1999 ["));
        assertTrue(describe("-d", domain).contains("genre literal facet sources: genre:none ["));

        // After --delete the field no longer shows in describe.
        r = run(CSConfigureFields.class, args("-d", domain, "--name", "year", "--type", "uint", "--delete"));
        assertTrue(r.output, r.output.contains("Deleted 1 Index Field"));
        assertFalse(describe("-d", domain).contains("year uint"));

        // Asking for search on a text field fails with exit code 1 because text fields are
        // searchable by default.
        r = run(CSConfigureFields.class, args("-d", domain, "--name", "plot", "--type", "text", "--option", "search"));
        assertEquals(1, r.exitCode);
        assertTrue(r.output, r.output.contains("All text fields have search enabled by default."));
    }

    @Test
    public void configureRankingDefinesShowsAndDeletes() throws Exception {
        String domain = newDomain();
        Result r = run(CSConfigureRanking.class, args("-d", domain, "--name", "rank1", "--expression", "text_relevance + year"));
        assertTrue(r.output, r.output.contains("Updated 1 Rank Expression: \nrank1: text_relevance + year ["));

        // --show-all adds the rank expression and access policy sections to describe.
        String all = describe("-d", domain, "--show-all");
        assertTrue(all, all.contains("=== Rank Expressions ===\nrank1: text_relevance + year ["));
        assertTrue(all, all.contains("=== Access Policies ==="));

        r = run(CSConfigureRanking.class, args("-d", domain, "--name", "rank1", "--delete"));
        assertTrue(r.output, r.output.contains("Deleted 1 Rank Expression"));
        all = describe("-d", domain, "--show-all");
        // Once the only expression is deleted the section still prints, saying there are none.
        assertTrue(all, all.contains("=== Rank Expressions ===\nNo rank expressions\n"));
    }

    @Test
    public void endpointsResolveAgainstTheNamedConfigService() throws Exception {
        // A null argument gives the default config endpoint; a name that merely ends in the same
        // letters, such as notamazonaws.com, still counts as a dev endpoint.
        assertEquals("cloud9.us-east-1.amazonaws.com", CSEndpointUtils.getConfigServiceEndpoint(null));
        assertFalse(CSEndpointUtils.isDevEndpoint("cloud9.us-east-1.amazonaws.com:443"));
        assertTrue(CSEndpointUtils.isDevEndpoint("localhost:8443") && CSEndpointUtils.isDevEndpoint("notamazonaws.com"));

        // Takes the config endpoint from the base class arguments, so the lookup goes to the test
        // service, which answers with localhost ports.
        String configEndpoint = endpointArgs()[1];
        String doc = CSEndpointUtils.getDocServiceEndpoint(newDomain(), configEndpoint, credentials());
        assertTrue(doc, doc.matches("localhost:\\d+"));
        // An unknown domain must throw CSUnexpectedResultException with the name in brackets;
        // fail() catches a call that returns instead.
        try {
            CSEndpointUtils.getDocServiceEndpoint("nosuchdomain", configEndpoint, credentials());
            fail();
        } catch (CSUnexpectedResultException e) {
            assertEquals("Domain [nosuchdomain] does not exist", e.getMessage());
        }
    }
}
