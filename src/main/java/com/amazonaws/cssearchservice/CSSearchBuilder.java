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
import java.util.List;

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
    private String rank;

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

    public void addRank(String rankExpression) {
        rank = rankExpression;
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
        String bq = StringUtils.join(booleanQueries, ' ');
        String query = parameter("q", StringUtils.join(keywords, ' '))
                + parameter("bq", booleanQueries.size() > 1 ? "(and " + bq + ")" : bq)
                + parameter("facet", StringUtils.join(facetFields, ',')) + parameter("rank", rank);
        String url = "https://" + endpoint + "/2011-02-01/search" + query.replaceFirst("&", "?");
        log.debug("Searching " + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() < 400) {
                return StreamToStringUtil.streamToString(conn.getInputStream());
            }
            InputStream error = conn.getErrorStream();
            String answer = error == null ? "" : StreamToStringUtil.streamToString(error);
            throw new IllegalArgumentException(answer.startsWith("{") ? MAPPER.readTree(answer).path("error").asText(answer) : answer);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to search " + endpoint + ": " + e.getMessage(), e);
        }
    }

    private static String parameter(String name, String value) {
        return StringUtils.isEmpty(value) ? "" : "&" + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
