/*
 * Formats configuration service data as log4j info lines, which is how the tools print their
 * results. printDomains loops over printDomain, which prints a fixed block of domain fields.
 * Unless the domain is deleted, printDomain then fetches and prints its index fields, and with
 * showAll it also fetches rank expressions, the three text options and the access policy through
 * further service calls. Other wrappers also use the one-line formatters to echo what the service
 * stored. Text options go through printTextOption, which prints either a heading and one line per
 * entry or a single message that there are none.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.service.util.TextOptionsHelper;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.AccessPoliciesStatus;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeRankExpressionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeSynonymOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.a9searchcloudconfig.model.IndexFieldStatus;
import com.amazonaws.services.a9searchcloudconfig.model.LiteralOptions;
import com.amazonaws.services.a9searchcloudconfig.model.NamedRankExpression;
import com.amazonaws.services.a9searchcloudconfig.model.RankExpressionStatus;
import com.amazonaws.services.a9searchcloudconfig.model.SourceAttribute;
import com.amazonaws.services.a9searchcloudconfig.model.SourceData;
import com.amazonaws.services.a9searchcloudconfig.model.TextOptions;
import com.amazonaws.services.a9searchcloudconfig.model.UIntOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Prints domains, index fields, text options and access policies for the tools.
 */
public final class CSPrintUtils {
    private static Logger log = Logger.getLogger(CSPrintUtils.class);

    private CSPrintUtils() {
    }

    /**
     * An empty or null list says that no domain was found.
     */
    public static void printDomains(A9SearchCloudConfigService configService, List<DomainStatus> statuses,
            boolean showAll) {
        // Null and empty lists print the same message, so callers can pass the service's list
        // without checking it first.
        if (statuses == null || statuses.isEmpty()) {
            log.info("No domains found");
            return;
        }
        for (DomainStatus status : statuses) {
            printDomain(configService, status, showAll);
            // The blank line separates consecutive domains in the output.
            log.info("");
        }
    }

    /**
     * Index fields are left out for a deleted domain, which the service no longer has; showAll
     * adds rank expressions, text options and access policies.
     */
    public static void printDomain(A9SearchCloudConfigService configService, DomainStatus status,
            boolean showAll) {
        String domainName = status.getDomainName();
        log.info("Domain Name                   " + domainName);
        log.info("Domain Id                     " + status.getDomainId());
        log.info("Created                       " + status.getCreated());
        log.info("Deleted                       " + status.getDeleted());
        // serviceEndpoint gives null until the domain has the service; defaultString then prints a
        // dash instead of the word null.
        log.info("Document Service Endpoint     " + StringUtils.defaultString(
                CSDomainAPIWrapper.serviceEndpoint(status, CSDomainAPIWrapper.EndpointType.DocServiceEndpoint), "-"));
        log.info("Search Service Endpoint       " + StringUtils.defaultString(
                CSDomainAPIWrapper.serviceEndpoint(status, CSDomainAPIWrapper.EndpointType.SearchServiceEndpoint), "-"));
        log.info("Searchable Documents          " + status.getNumSearchableDocs());
        log.info("Requires Index Documents      " + status.getRequiresIndexDocuments());
        // Boolean.TRUE.equals treats a null Deleted flag as not deleted, so the detail calls still
        // run for it.
        if (Boolean.TRUE.equals(status.getDeleted())) {
            return;
        }

        log.info("\n=== Index Fields ===");
        List<IndexFieldStatus> fields = CSIndexFieldAPIWrapper.getIndexFieldList(configService, domainName);
        if (fields == null || fields.isEmpty()) {
            log.info("No index fields");
        } else {
            for (IndexFieldStatus field : fields) {
                // Prints the field's options, with its processing state in brackets at the end.
                log.info(indexFieldToString(field.getOptions(), field.getStatus().getState()));
            }
        }
        // Without showAll the output stops after the index fields, which skips five more service
        // calls.
        if (!showAll) {
            return;
        }

        log.info("\n=== Rank Expressions ===");
        DescribeRankExpressionsRequest req = new DescribeRankExpressionsRequest();
        req.setDomainName(domainName);
        List<RankExpressionStatus> ranks = configService.describeRankExpressions(req).getRankExpressions();
        if (ranks == null || ranks.isEmpty()) {
            log.info("No rank expressions");
        } else {
            for (RankExpressionStatus rank : ranks) {
                log.info(rankExpressionToString(rank.getOptions(), rank.getStatus().getState()));
            }
        }

        log.info("\n=== Text Options ===");
        printStopWords(configService, domainName);
        printStems(configService, domainName);
        printSynonyms(configService, domainName);

        log.info("\n=== Access Policies ===");
        printAccessDetails(configService, domainName);
    }

    /**
     * For example "1h 02m 05s".
     */
    public static String prettyPrintMilliSeconds(long millis) {
        // Integer division drops the leftover milliseconds: 3725999 ms is 3725 s, giving 1h 02m
        // 05s. Hours are not wrapped into days, so 90000000 ms prints 25h 00m 00s.
        long seconds = millis / 1000;
        return String.format("%dh %02dm %02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * One line: name, type, the options that are on, the sources, and the state when not null,
     * for example "genre literal facet sources: genre:none [RequiresIndexDocuments]".
     */
    public static String indexFieldToString(IndexField field, String state) {
        StringBuilder sb = new StringBuilder(field.getIndexFieldName()).append(' ').append(field.getIndexFieldType());
        LiteralOptions literal = field.getLiteralOptions();
        // Literal fields can show the search, facet and result flags, text fields only facet and
        // result, and uint fields a default value instead of flags.
        if (literal != null) {
            // appendIfOn writes a flag only when it is explicitly true; false and null both leave
            // it out.
            appendIfOn(sb, "search", literal.getSearchEnabled());
            appendIfOn(sb, "facet", literal.getFacetEnabled());
            appendIfOn(sb, "result", literal.getResultEnabled());
        }
        TextOptions text = field.getTextOptions();
        if (text != null) {
            appendIfOn(sb, "facet", text.getFacetEnabled());
            appendIfOn(sb, "result", text.getResultEnabled());
        }
        UIntOptions uint = field.getUIntOptions();
        if (uint != null && uint.getDefaultValue() != null) {
            sb.append(" default ").append(uint.getDefaultValue());
        }

        List<String> sources = new ArrayList<String>();
        if (field.getSourceAttributes() != null) {
            for (SourceAttribute attribute : field.getSourceAttributes()) {
                // Each source is shown as its name, or as name:default when its default is
                // non-empty, for example genre:none.
                SourceData source = attribute.getSourceDataCopy();
                sources.add(StringUtils.isEmpty(source.getDefaultValue()) ? source.getSourceName()
                        : source.getSourceName() + ":" + source.getDefaultValue());
            }
        }
        // When the field has no source attributes, the whole sources part is left out.
        if (!sources.isEmpty()) {
            sb.append(" sources: ").append(StringUtils.join(sources, ", "));
        }
        // A null state leaves off the bracketed suffix entirely.
        if (state != null) {
            sb.append(" [").append(state).append(']');
        }
        return sb.toString();
    }

    /**
     * One line, for example "rank1: text_relevance + year [Active]".
     */
    static String rankExpressionToString(NamedRankExpression rank, String state) {
        // Unlike indexFieldToString, this formatter prints a null state as [null].
        return rank.getRankName() + ": " + rank.getRankExpression() + " [" + state + "]";
    }

    private static void appendIfOn(StringBuilder sb, String option, Boolean isOn) {
        if (Boolean.TRUE.equals(isOn)) {
            sb.append(' ').append(option);
        }
    }

    /**
     * Prints each stop word of the domain on its own line, or that there are none.
     */
    public static void printStopWords(A9SearchCloudConfigService configService, String domainName) {
        DescribeStopwordOptionsRequest req = new DescribeStopwordOptionsRequest();
        req.setDomainName(domainName);
        // TextOptionsHelper turns the service's stopword JSON into a list, which is printed one
        // word per line.
        printTextOption("stop words", domainName,
                TextOptionsHelper.jsonToStopwordList(configService.describeStopwordOptions(req).getStopwords()));
    }

    /**
     * Prints a "term: stem" line for each stem of the domain, or that there are none.
     */
    public static void printStems(A9SearchCloudConfigService configService, String domainName) {
        DescribeStemmingOptionsRequest req = new DescribeStemmingOptionsRequest();
        req.setDomainName(domainName);
        List<String> lines = new ArrayList<String>();
        // Stems print in whatever order the map returned by TextOptionsHelper iterates.
        for (Map.Entry<String, String> stem : TextOptionsHelper.jsonToStemMap(
                configService.describeStemmingOptions(req).getStems()).entrySet()) {
            lines.add(stem.getKey() + ": " + stem.getValue());
        }
        printTextOption("stems", domainName, lines);
    }

    /**
     * Prints a "term: syn1, syn2" line for each term of the domain, or that there are none.
     */
    public static void printSynonyms(A9SearchCloudConfigService configService, String domainName) {
        DescribeSynonymOptionsRequest req = new DescribeSynonymOptionsRequest();
        req.setDomainName(domainName);
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, List<String>> synonyms : TextOptionsHelper.jsonToSynonymMap(
                configService.describeSynonymOptions(req).getSynonyms()).entrySet()) {
            // A term's synonyms are joined with a comma and a space, for example car: auto,
            // automobile.
            lines.add(synonyms.getKey() + ": " + StringUtils.join(synonyms.getValue(), ", "));
        }
        printTextOption("synonyms", domainName, lines);
    }

    /**
     * Prints the domain's access policy document, or that it has none, and its state.
     */
    public static void printAccessDetails(A9SearchCloudConfigService configService, String domainName) {
        AccessPoliciesStatus status = CSDomainAPIWrapper.getPoliciesStatus(configService, domainName);
        // A null or blank policy document prints a message instead of an empty line; the state
        // line is printed either way.
        log.info(StringUtils.isBlank(status.getOptions()) ? "No access policies are set." : status.getOptions());
        log.info("State: " + status.getStatus().getState());
    }

    private static void printTextOption(String name, String domainName, List<String> lines) {
        // An empty list prints a single sentence, for example There are no stems for [movies].
        if (lines.isEmpty()) {
            log.info("There are no " + name + " for [" + domainName + "].");
            return;
        }
        // Only the first letter is capitalized, giving headings such as Stop words for [movies]:
        log.info(StringUtils.capitalize(name) + " for [" + domainName + "]:");
        for (String line : lines) {
            log.info(line);
        }
    }
}
