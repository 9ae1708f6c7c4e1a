// Stand-in for one domain's document and search services: keeps its documents in memory.
package standin;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.parsers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

class SearchStandIn {
    private static Logger log = Logger.getLogger(SearchStandIn.class);
    private static final Pattern RANGE = Pattern.compile("(\\d*)\\.\\.(\\d*)");
    private static final Pattern FACET_SORT = Pattern.compile("([+-]?)(alpha|count|(max|sum)\\((\\w+)\\))");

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

        /**
         * The version is ignored, so any later add replaces the stored fields and any delete
         * removes the document; the hosted service applies a change only when its version is
         * higher than the one it already holds for that id.
         */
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
        // The whole batch becomes searchable as soon as it is answered, whereas the hosted service
        // applies document changes with a short delay before searches see them.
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
            Map<String, Object> results = search(params);
            String resultsType = params.getOrDefault("results-type", "json");
            if (resultsType.equals("xml")) {
                ServiceStandIn.answer(exchange, 200, "text/xml", toXml(results).getBytes(StandardCharsets.UTF_8));
            } else if (resultsType.equals("json")) {
                answer(exchange, 200, results);
            } else {
                throw new IllegalArgumentException("Invalid results-type: " + resultsType);
            }
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, json("error", e.getMessage()));
        } catch (XMLStreamException e) {
            answer(exchange, 500, json("error", e.getMessage()));
        }
    }

    private Map<String, Object> search(Map<String, String> params) {
        String q = params.get("q");
        String bq = params.get("bq");
        List<String> keywords = words(Arrays.asList(StringUtils.defaultString(q)));
        Predicate<Map<String, List<String>>> bqMatch = bq == null ? doc -> true : new BooleanQuery(bq).parse();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith("t-")) {
                bqMatch = bqMatch.and(range(param.getKey().substring(2), param.getValue()));
            }
        }

        // Matches in id order, so that sorting keeps ties by id.
        List<String> ids = new ArrayList<String>();
        Map<String, Integer> relevance = new HashMap<String, Integer>();
        for (Map.Entry<String, Map<String, List<String>>> doc : documents.entrySet()) {
            List<String> words = words(getAllValues(doc.getValue()));
            if (words.containsAll(keywords) && bqMatch.test(doc.getValue())) {
                ids.add(doc.getKey());
                // The relevance used for the default -text_relevance order is just how many words
                // of the document equal a query word (for example, two fields holding "red" and
                // "red car" give 2 for q=red), a much simpler score than the hosted service's text
                // relevance.
                relevance.put(doc.getKey(), (int) words.stream().filter(keywords::contains).count());
            }
        }
        String rank = params.get("rank");
        if (rank == null) {
            ids.sort((a, b) -> relevance.get(b) - relevance.get(a));
        } else {
            // Each later rank breaks the ties of the ones before it.
            Comparator<String> order = (a, b) -> 0;
            for (String key : rank.split(",")) {
                String field = StringUtils.removeStart(key, "-");
                order = order.thenComparing((a, b) -> (key.startsWith("-") ? -1 : 1)
                        * compareValues(getFirstValue(a, field), getFirstValue(b, field)));
            }
            ids.sort(order);
        }

        Map<String, Object> facets = new LinkedHashMap<String, Object>();
        for (String field : StringUtils.split(StringUtils.defaultString(params.get("facet")), ',')) {
            // The ids of the matches that hold each value, of the wanted values only when some are given.
            String[] wanted = StringUtils.split(params.getOrDefault("facet-" + field + "-constraints", ""), ',');
            Map<String, List<String>> buckets = new TreeMap<String, List<String>>();
            for (String id : ids) {
                for (String value : new TreeSet<String>(documents.get(id).getOrDefault(field, Collections.emptyList()))) {
                    if (wanted.length == 0 || ArrayUtils.contains(wanted, value)) {
                        buckets.computeIfAbsent(value, v -> new ArrayList<String>()).add(id);
                    }
                }
            }
            List<Map.Entry<String, List<String>>> sorted = new ArrayList<Map.Entry<String, List<String>>>(buckets.entrySet());
            sorted.sort(facetOrder(params.getOrDefault("facet-" + field + "-sort", "count")));
            int topN = Integer.parseInt(params.getOrDefault("facet-" + field + "-top-n", String.valueOf(sorted.size())));
            List<Map<String, Object>> constraints = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<String>> bucket : sorted.subList(0, Math.max(0, Math.min(topN, sorted.size())))) {
                constraints.add(json("value", bucket.getKey(), "count", bucket.getValue().size()));
            }
            facets.put(field, json("constraints", constraints));
        }

        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        int size = Integer.parseInt(params.getOrDefault("size", "10"));
        String[] returnFields = StringUtils.split(StringUtils.defaultString(params.get("return-fields")), ',');
        List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
        for (String id : ids.subList(Math.min(start, ids.size()), Math.min(start + size, ids.size()))) {
            Map<String, List<String>> data = new LinkedHashMap<String, List<String>>();
            for (String field : returnFields) {
                if (documents.get(id).containsKey(field)) {
                    data.put(field, documents.get(id).get(field));
                }
            }
            hits.add(returnFields.length == 0 ? json("id", id) : json("id", id, "data", data));
        }
        String matchExpr = bq == null ? StringUtils.defaultString(q) : q == null ? bq : "(and '" + q + "' " + bq + ")";
        // The answer has no info section with a request id and timings, which the hosted service
        // adds to each search result.
        return json("rank", StringUtils.defaultString(rank, "-text_relevance"), "match-expr", matchExpr,
                "hits", json("found", ids.size(), "start", start, "hit", hits), "facets", facets);
    }

    // t-FIELD=min..max, either end left out, or one number: a match holds a number in the range.
    private static Predicate<Map<String, List<String>>> range(String field, String range) {
        Matcher m = RANGE.matcher(range.contains("..") ? range : range + ".." + range);
        if (range.isEmpty() || !m.matches()) {
            throw new IllegalArgumentException("Invalid range for t-" + field + ": '" + range + "'");
        }
        long min = m.group(1).isEmpty() ? Long.MIN_VALUE : Long.parseLong(m.group(1));
        long max = m.group(2).isEmpty() ? Long.MAX_VALUE : Long.parseLong(m.group(2));
        return doc -> doc.getOrDefault(field, Collections.emptyList()).stream().map(SearchStandIn::toNumber)
                .anyMatch(x -> x != null && x >= min && x <= max);
    }

    // alpha is ascending, count, max(FIELD) and sum(FIELD) of the bucket's matches descending; - reverses.
    private Comparator<Map.Entry<String, List<String>>> facetOrder(String sort) {
        Matcher m = FACET_SORT.matcher(sort);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid facet sort: " + sort);
        }
        Comparator<Map.Entry<String, List<String>>> order;
        if (m.group(2).equals("alpha")) {
            order = Map.Entry.comparingByKey();
        } else if (m.group(2).equals("count")) {
            order = (a, b) -> b.getValue().size() - a.getValue().size();
        } else {
            order = Comparator.comparingDouble((Map.Entry<String, List<String>> bucket) -> bucket.getValue().stream()
                    .flatMap(id -> documents.get(id).getOrDefault(m.group(4), Collections.emptyList()).stream())
                    .map(SearchStandIn::toNumber).filter(x -> x != null)
                    .reduce(m.group(3).equals("max") ? Math::max : Double::sum).orElse(0.0)).reversed();
        }
        return m.group(1).equals("-") ? order.reversed() : order;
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

    @SuppressWarnings("unchecked")
    private static String toXml(Map<String, Object> results) throws XMLStreamException {
        StringWriter out = new StringWriter();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
        xml.writeStartElement("results");
        xml.writeAttribute("rank", (String) results.get("rank"));
        xml.writeAttribute("match-expr", (String) results.get("match-expr"));
        Map<String, Object> hits = (Map<String, Object>) results.get("hits");
        xml.writeStartElement("hits");
        xml.writeAttribute("found", hits.get("found").toString());
        xml.writeAttribute("start", hits.get("start").toString());
        for (Map<String, Object> hit : (List<Map<String, Object>>) hits.get("hit")) {
            xml.writeStartElement("hit");
            xml.writeAttribute("id", (String) hit.get("id"));
            for (Map.Entry<String, List<String>> field
                    : ((Map<String, List<String>>) hit.getOrDefault("data", Collections.emptyMap())).entrySet()) {
                for (String value : field.getValue()) {
                    xml.writeStartElement("d");
                    xml.writeAttribute("name", field.getKey());
                    xml.writeCharacters(value);
                    xml.writeEndElement();
                }
            }
            xml.writeEndElement();
        }
        xml.writeEndElement();
        xml.writeStartElement("facets");
        for (Map.Entry<String, Object> facet : ((Map<String, Object>) results.get("facets")).entrySet()) {
            xml.writeStartElement("facet");
            xml.writeAttribute("name", facet.getKey());
            for (Map<String, Object> constraint : (List<Map<String, Object>>) ((Map<String, Object>) facet.getValue()).get("constraints")) {
                xml.writeEmptyElement("constraint");
                xml.writeAttribute("value", (String) constraint.get("value"));
                xml.writeAttribute("count", constraint.get("count").toString());
            }
            xml.writeEndElement();
        }
        xml.writeEndElement();
        xml.writeEndElement();
        xml.close();
        return out.toString();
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
