// Stand-in for one domain's document and search services: keeps its documents in memory.
package standin;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.parsers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class SearchStandIn {
    private static Logger log = Logger.getLogger(SearchStandIn.class);

    private final Map<String, Map<String, List<String>>> documents = new TreeMap<String, Map<String, List<String>>>();
    private final HttpsServer server;

    SearchStandIn() throws IOException {
        server = ServiceStandIn.createServer(0);
        server.createContext("/2011-02-01/documents/batch", this::handleBatch);
        server.createContext("/2011-02-01/search", this::handleSearch);
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    synchronized int getDocumentCount() {
        return documents.size();
    }

    // Collects a batch's changes, applied only once the whole batch has parsed.
    private class Batch implements SdfDocumentHandler {
        private final List<Runnable> changes = new ArrayList<Runnable>();
        private int adds;
        private int deletes;

        public void add(String id, long version, Map<String, List<String>> fields) {
            adds++;
            changes.add(() -> documents.put(id, fields));
        }

        public void delete(String id, long version) {
            deletes++;
            changes.add(() -> documents.remove(id));
        }
    }

    private synchronized void handleBatch(HttpExchange exchange) throws IOException {
        Batch batch = new Batch();
        try {
            SdfParserFactory.createSdfReader(exchange.getRequestBody()).withDocumentHandler(batch).parse();
        } catch (CSSdfParseException | IOException e) {
            log.debug("Rejected batch: " + e.getMessage());
            answer(exchange, 400, json("status", "error", "adds", 0, "deletes", 0,
                    "errors", Arrays.asList(json("message", String.valueOf(e.getMessage())))));
            return;
        }
        batch.changes.forEach(Runnable::run);
        answer(exchange, 200, json("status", "success", "adds", batch.adds, "deletes", batch.deletes));
    }

    private synchronized void handleSearch(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : StringUtils.split(StringUtils.defaultString(query), '&')) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        try {
            answer(exchange, 200, search(params));
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, json("error", e.getMessage()));
        }
    }

    private Map<String, Object> search(Map<String, String> params) {
        String q = params.get("q");
        String bq = params.get("bq");
        List<String> keywords = words(Arrays.asList(StringUtils.defaultString(q)));
        Predicate<Map<String, List<String>>> bqMatch = bq == null ? doc -> true : new BooleanQuery(bq).parse();

        // Matches in id order, so that sorting keeps ties by id.
        List<String> ids = new ArrayList<String>();
        Map<String, Integer> relevance = new HashMap<String, Integer>();
        for (Map.Entry<String, Map<String, List<String>>> doc : documents.entrySet()) {
            List<String> words = words(getAllValues(doc.getValue()));
            if (words.containsAll(keywords) && bqMatch.test(doc.getValue())) {
                ids.add(doc.getKey());
                relevance.put(doc.getKey(), (int) words.stream().filter(keywords::contains).count());
            }
        }
        String rank = params.get("rank");
        if (rank == null) {
            ids.sort((a, b) -> relevance.get(b) - relevance.get(a));
        } else {
            String field = StringUtils.removeStart(rank, "-");
            ids.sort((a, b) -> (rank.startsWith("-") ? -1 : 1)
                    * compareValues(getFirstValue(a, field), getFirstValue(b, field)));
        }

        Map<String, Object> facets = new LinkedHashMap<String, Object>();
        for (String field : StringUtils.split(StringUtils.defaultString(params.get("facet")), ',')) {
            Map<String, Integer> counts = new TreeMap<String, Integer>();
            for (String id : ids) {
                for (String value : new TreeSet<String>(documents.get(id).getOrDefault(field, Collections.emptyList()))) {
                    counts.merge(value, 1, Integer::sum);
                }
            }
            List<Map<String, Object>> constraints = new ArrayList<Map<String, Object>>();
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                    .forEach(count -> constraints.add(json("value", count.getKey(), "count", count.getValue())));
            facets.put(field, json("constraints", constraints));
        }

        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (String id : ids.subList(Math.min(start, ids.size()), Math.min(start + size, ids.size()))) {
            hits.add(json("id", id));
        }
        String matchExpr = bq == null ? StringUtils.defaultString(q) : q == null ? bq : "(and '" + q + "' " + bq + ")";
        return json("rank", StringUtils.defaultString(rank, "-text_relevance"), "match-expr", matchExpr,
                "hits", json("found", ids.size(), "start", start, "hit", hits), "facets", facets);
    }

    private String getFirstValue(String id, String field) {
        List<String> values = documents.get(id).get(field);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    // Numbers compare as numbers and come before other values, which compare as text.
    private static int compareValues(String a, String b) {
        Double x = toNumber(a);
        Double y = toNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Double toNumber(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> getAllValues(Map<String, List<String>> doc) {
        List<String> values = new ArrayList<String>();
        doc.values().forEach(values::addAll);
        return values;
    }

    private static List<String> words(Collection<String> values) {
        List<String> words = new ArrayList<String>();
        for (String value : values) {
            for (String word : value.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, Map<String, Object> json) throws IOException {
        ServiceStandIn.answer(exchange, status, "application/json", new ObjectMapper().writeValueAsBytes(json));
    }

    // Parses bq: field:'value', 'value', (and E ...), (or E ...), (not E).
    private static class BooleanQuery {
        private final String text;
        private int pos;

        private BooleanQuery(String text) {
            this.text = text;
        }

        private Predicate<Map<String, List<String>>> parse() {
            Predicate<Map<String, List<String>>> query = parseExpression();
            if (skipSpaces() < text.length()) {
                throw error("unexpected text");
            }
            return query;
        }

        private Predicate<Map<String, List<String>>> parseExpression() {
            if (skipSpaces() < text.length() && text.charAt(pos) == '(') {
                pos++;
                String operator = parseName();
                List<Predicate<Map<String, List<String>>>> operands = new ArrayList<Predicate<Map<String, List<String>>>>();
                while (skipSpaces() < text.length() && text.charAt(pos) != ')') {
                    operands.add(parseExpression());
                }
                expect(')');
                switch (operator) {
                case "and":
                    return doc -> operands.stream().allMatch(operand -> operand.test(doc));
                case "or":
                    return doc -> operands.stream().anyMatch(operand -> operand.test(doc));
                case "not":
                    if (operands.size() != 1) {
                        throw error("'not' takes one operand");
                    }
                    return operands.get(0).negate();
                default:
                    throw error("unknown operator '" + operator + "'");
                }
            }
            String field = null;
            if (pos < text.length() && text.charAt(pos) != '\'') {
                field = parseName();
                expect(':');
            }
            expect('\'');
            int end = text.indexOf('\'', pos);
            if (end < 0) {
                throw error("missing closing quote");
            }
            List<String> wanted = words(Arrays.asList(text.substring(pos, end)));
            pos = end + 1;
            String name = field;
            return doc -> words(name == null ? getAllValues(doc) : doc.getOrDefault(name, Collections.emptyList()))
                    .containsAll(wanted);
        }

        private String parseName() {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw error("expected a name");
            }
            return text.substring(start, pos);
        }

        private void expect(char c) {
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw error("expected " + c);
            }
            pos++;
        }

        private int skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return pos;
        }

        private IllegalArgumentException error(String problem) {
            return new IllegalArgumentException("Syntax error in bq at position " + pos + ": " + problem);
        }
    }
}
