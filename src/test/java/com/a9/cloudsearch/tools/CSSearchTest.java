/*
 * Runs the search tool against one domain filled once for the whole class with four movies, and
 * checks the printed JSON or XML answer for hits, facets, paging and errors. The tests only read
 * the domain, so they can share it in any order.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.CSToolTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class CSSearchTest extends CSToolTestBase {
    private static String domain;

    private static String doc(String id, String title, String genre, int year) {
        return "{\"type\":\"add\",\"id\":\"" + id + "\",\"version\":1,\"lang\":\"en\",\"fields\":{\"title\":\"" + title
                + "\",\"genre\":\"" + genre + "\",\"year\":" + year + "}}";
    }

    @BeforeClass
    public static void postMovies() throws Exception {
        domain = newDomain();
        // Four adds in one JSON array on standard input: three are drama, two are from 1979, and
        // three titles contain Star.
        runWithInput("[" + doc("d1", "Star Wars", "drama", 1977) + "," + doc("d2", "Star Trek", "scifi", 1979) + ","
                + doc("d3", "Dark Star", "drama", 1984) + "," + doc("d4", "Alien", "drama", 1979) + "]",
                CSPostSDF.class, args("-d", domain));
    }

    @Test
    public void searchPrintsTheMatchingIdsAndFacetCounts() throws Exception {
        // star matches d1, d2 and d3; the drama filter leaves d1 and d3; -year puts 1984 before
        // 1977, giving d3 then d1.
        Result r = run(CSSearch.class, args("-d", domain, "-q", "star", "--bq", "genre:'drama'", "--facet", "genre",
                "--rank", "-year"));
        assertTrue(r.output, r.output.contains("\"hit\":[{\"id\":\"d3\"},{\"id\":\"d1\"}]"));
        assertTrue(r.output, r.output.contains("\"genre\":{\"constraints\":[{\"value\":\"drama\",\"count\":2}]}"));

        // Both --bq filters must hold, so drama and 1979 leave only d4.
        r = run(CSSearch.class, args("-d", domain, "--bq", "genre:'drama'", "--bq", "year:'1979'"));
        assertTrue(r.output, r.output.contains("\"hit\":[{\"id\":\"d4\"}]"));
    }

    @Test
    public void rangeRanksPagingFieldsAndFacetOptionsShapeTheAnswer() throws Exception {
        // Years 1978 to 1990 match d2, d3 and d4; descending year then genre orders them d3, d4,
        // d2, since drama sorts before scifi for 1979; start 1 skips d3 and size 2 returns d4 and
        // d2 with only title.
        Result r = run(CSSearch.class, args("-d", domain, "--t", "year=1978..1990", "--rank", "-year", "genre",
                "--start", "1", "--size", "2", "--return-fields", "title"));
        assertTrue(r.output, r.output.contains("\"hits\":{\"found\":3,\"start\":1,\"hit\":[{\"id\":\"d4\",\"data\":"
                + "{\"title\":[\"Alien\"]}},{\"id\":\"d2\",\"data\":{\"title\":[\"Star Trek\"]}}]}"));

        // The genre constraints leave only scifi with a count, as western has no documents; year=1
        // keeps one year, and alpha sort makes it 1977 though 1979 has more.
        r = run(CSSearch.class, args("-d", domain, "--facet", "genre", "year", "--facet-top-n", "year=1",
                "--facet-constraints", "genre,scifi,western", "--facet-sort", "year,alpha", "--results-type", "xml"));
        assertTrue(r.output, r.output.contains("<hits found=\"4\" start=\"0\"><hit id=\"d1\"></hit>"));
        assertTrue(r.output, r.output.contains("<facets><facet name=\"genre\"><constraint value=\"scifi\" count=\"1\"/>"
                + "</facet><facet name=\"year\"><constraint value=\"1977\" count=\"1\"/></facet></facets>"));
    }

    @Test
    public void badQueriesAndUnknownDomainsAreReported() throws Exception {
        // The service's syntax error text is printed under the contact-problem line, with exit
        // code 1.
        Result r = run(CSSearch.class, args("-d", domain, "--bq", "genre:'drama"));
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.contains("There was a problem contacting your search domain:\n"
                + "Syntax error in bq at position 7: missing closing quote"));
        r = run(CSSearch.class, args("-d", "nosuchdomain", "-q", "star"));
        assertEquals(r.output, 1, r.exitCode);
        assertTrue(r.output, r.output.contains("Domain [nosuchdomain] does not exist"));
    }
}
