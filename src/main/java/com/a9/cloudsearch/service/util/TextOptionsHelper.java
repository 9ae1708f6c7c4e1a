package com.a9.cloudsearch.service.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Converts stop words, stems and synonyms to and from the JSON the configuration service keeps:
 * {"stopwords":["a","the"]}, {"stems":{"running":"run"}}, {"synonyms":{"film":["movie"]}}.
 * Reading back, a null or empty document, or one without the member, means none, and a document
 * that can't be read is an IllegalArgumentException.
 */
public final class TextOptionsHelper {

    private static final ObjectMapper mapper = new ObjectMapper();

    private TextOptionsHelper() {
    }

    public static String stopwordListToJson(List<String> stopwords) throws IOException {
        return mapper.writeValueAsString(Collections.singletonMap("stopwords", stopwords));
    }

    /**
     * Terms are written in sorted order.
     */
    public static String stemMapToJson(Map<String, String> stems) throws IOException {
        return mapper.writeValueAsString(Collections.singletonMap("stems", new TreeMap<String, String>(stems)));
    }

    /**
     * Terms are written in sorted order.
     */
    public static String synonymMapToJson(Map<String, List<String>> synonyms) throws IOException {
        return mapper.writeValueAsString(Collections.singletonMap("synonyms",
                new TreeMap<String, List<String>>(synonyms)));
    }

    public static List<String> jsonToStopwordList(String json) {
        return fromJson(json, "stopwords", new TypeReference<List<String>>() { }, new ArrayList<String>());
    }

    public static Map<String, String> jsonToStemMap(String json) {
        return fromJson(json, "stems", new TypeReference<Map<String, String>>() { },
                new LinkedHashMap<String, String>());
    }

    public static Map<String, List<String>> jsonToSynonymMap(String json) {
        return fromJson(json, "synonyms", new TypeReference<Map<String, List<String>>>() { },
                new LinkedHashMap<String, List<String>>());
    }

    private static <T> T fromJson(String json, String member, TypeReference<T> type, T none) {
        if (StringUtils.isBlank(json)) {
            return none;
        }
        try {
            JsonNode node = mapper.readTree(json).get(member);
            return (node == null || node.isNull()) ? none : mapper.convertValue(node, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to read the " + member + " of the domain: "
                    + e.getOriginalMessage(), e);
        }
    }
}
