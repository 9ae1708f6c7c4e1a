/*
 * Collects search parameters through setters and adders, then search() turns them into a GET URL
 * against the domain's search endpoint and returns the response body. Plain parameters are kept in
 * lists and single fields. Per-field parameters go into an insertion-ordered map keyed by their
 * final parameter name, so setting the same field again overwrites the earlier value. search()
 * reads the collected state without clearing it, so calling it again repeats the same search.
 */
package com.amazonaws.cssearchservice;

import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.amazonaws.AmazonClientException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds a search of a domain's search service and runs it.
 */
public class CSSearchBuilder {
    private static Logger log = Logger.getLogger(CSSearchBuilder.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private String endpoint;
    private final List<String> keywords = new ArrayList<String>();
    private final List<String> booleanQueries = new ArrayList<String>();
    private final List<String> facetFields = new ArrayList<String>();
    private final List<String> ranks = new ArrayList<String>();
    private final List<String> returnFields = new ArrayList<String>();
    // Parameters named by a field, such as t-year or facet-genre-top-n.
    private final Map<String, String> fieldParameters = new LinkedHashMap<String, String>();
    private String size;
    private String start;
    private String resultsType;

    /**
     * @param endpoint the domain's search endpoint, host[:port] without a scheme
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void addTextKeywords(String[] words) {
        keywords.addAll(Arrays.asList(words));
    }

    public void addBooleanQuery(String bq) {
        booleanQueries.add(bq);
    }

    public void addFacetFields(String[] fields) {
        facetFields.addAll(Arrays.asList(fields));
    }

    /**
     * Ranks added later break the ties of the earlier ones.
     */
    public void addRank(String rankExpression) {
        ranks.add(rankExpression);
    }

    /**
     * @param fieldAndRange field=min..max, either end may be left out
     */
    public void addRangeRestriction(String fieldAndRange) {
        // For example, year=1990..2000 is stored as t-year=1990..2000; an argument with no = gives
        // key t-year with an empty value.
        fieldParameters.put("t-" + StringUtils.substringBefore(fieldAndRange, "="),
                StringUtils.substringAfter(fieldAndRange, "="));
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setResultsType(String resultsType) {
        this.resultsType = resultsType;
    }

    public void setFacetTopN(String field, String topN) {
        fieldParameters.put("facet-" + field + "-top-n", topN);
    }

    /**
     * @param fieldAndConstraints the field, then the values whose counts are wanted
     */
    public void addFacetConstraints(String[] fieldAndConstraints) {
        // Element 0 is the field and the rest are joined with commas, so {genre, Drama, Comedy}
        // gives facet-genre-constraints=Drama,Comedy.
        fieldParameters.put("facet-" + fieldAndConstraints[0] + "-constraints",
                StringUtils.join(fieldAndConstraints, ',', 1, fieldAndConstraints.length));
    }

    /**
     * @param fieldAndSort the field, then its sort: (+/-)?(alpha|count|max(FIELD)|sum(FIELD))
     */
    public void addFacetSort(String[] fieldAndSort) {
        fieldParameters.put("facet-" + fieldAndSort[0] + "-sort", StringUtils.join(fieldAndSort, ',', 1, fieldAndSort.length));
    }

    public void addReturnFields(String[] fields) {
        returnFields.addAll(Arrays.asList(fields));
    }

    /**
     * Sends the search and returns the service's answer. Several boolean queries must all match.
     *
     * @throws IllegalArgumentException with the service's message when it rejects the search
     */
    public String search() {
        if (endpoint == null) {
            throw new IllegalArgumentException("The domain has no search endpoint yet");
        }
        // Several boolean queries are combined as (and q1 q2); a single query is sent unchanged,
        // and no queries leave bq empty, so it is omitted.
        String bq = StringUtils.join(booleanQueries, ' ');
        // Each parameter() result starts with &, and empty values produce nothing, so unset
        // options leave no trace in the URL.
        String query = parameter("q", StringUtils.join(keywords, ' '))
                + parameter("bq", booleanQueries.size() > 1 ? "(and " + bq + ")" : bq)
                + parameter("facet", StringUtils.join(facetFields, ',')) + parameter("rank", StringUtils.join(ranks, ','))
                + parameter("size", size) + parameter("start", start) + parameter("results-type", resultsType)
                + parameter("return-fields", StringUtils.join(returnFields, ','));
        for (Map.Entry<String, String> fieldParameter : fieldParameters.entrySet()) {
            // Field parameters are always sent, even with an empty value, unlike the ones built by
            // parameter().
            query += "&" + URLEncoder.encode(fieldParameter.getKey(), StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(fieldParameter.getValue(), StandardCharsets.UTF_8);
        }
        // Only the first & becomes ?, so &q=star&size=10 turns into ?q=star&size=10; with no
        // parameters at all, the URL ends at /search.
        String url = "https://" + endpoint + "/2011-02-01/search" + query.replaceFirst("&", "?");
        log.debug("Searching " + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status below 400 counts as success, and the body is returned as a string without
            // parsing.
            if (conn.getResponseCode() < 400) {
                return StreamToStringUtil.streamToString(conn.getInputStream());
            }
            InputStream error = conn.getErrorStream();
            String answer = error == null ? "" : StreamToStringUtil.streamToString(error);
            // For a JSON error body, its error field becomes the message, falling back to the
            // whole body when that field is absent; other bodies are used as they are.
            throw new IllegalArgumentException(answer.startsWith("{") ? MAPPER.readTree(answer).path("error").asText(answer) : answer);
        } catch (IOException e) {
            // Connection and read failures become AmazonClientException, kept apart from the
            // IllegalArgumentException thrown for a rejected search.
            throw new AmazonClientException("Unable to search " + endpoint + ": " + e.getMessage(), e);
        }
    }

    private static String parameter(String name, String value) {
        // Null and empty values are both skipped; values are URL-encoded as UTF-8, and names are
        // not encoded.
        return StringUtils.isEmpty(value) ? "" : "&" + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
