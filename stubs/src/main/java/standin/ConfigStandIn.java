// Stand-in for the configuration service: keeps every domain and its configuration in memory.
package standin;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.AccessPoliciesStatus;
import com.amazonaws.services.a9searchcloudconfig.model.CreateDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineIndexFieldResult;
import com.amazonaws.services.a9searchcloudconfig.model.DefineRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DefineRankExpressionResult;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainResult;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteIndexFieldRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeIndexFieldsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeRankExpressionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeRankExpressionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeServiceAccessPoliciesResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStemmingOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeStopwordOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeSynonymOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeSynonymOptionsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsResult;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.a9searchcloudconfig.model.IndexFieldStatus;
import com.amazonaws.services.a9searchcloudconfig.model.LimitExceededException;
import com.amazonaws.services.a9searchcloudconfig.model.NamedRankExpression;
import com.amazonaws.services.a9searchcloudconfig.model.OptionStatus;
import com.amazonaws.services.a9searchcloudconfig.model.RankExpressionStatus;
import com.amazonaws.services.a9searchcloudconfig.model.ServiceEndpoint;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateServiceAccessPoliciesRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateSynonymOptionsRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

class ConfigStandIn implements A9SearchCloudConfigService {
    private static Logger log = Logger.getLogger(ConfigStandIn.class);
    private static final int MAX_DOMAINS = 100;

    private final Map<String, Domain> domains = new TreeMap<String, Domain>();
    // The host that the current caller used, which the domain endpoints we answer name.
    private String host;

    private static class Domain {
        private final String name;
        private final SearchStandIn search;
        private final Map<String, IndexField> fields = new TreeMap<String, IndexField>();
        private final Map<String, NamedRankExpression> rankExpressions = new TreeMap<String, NamedRankExpression>();
        private String stopwords;
        private String stems;
        private String synonyms;
        private String accessPolicies = "";
        private boolean isRequiresIndexDocuments;

        private Domain(String name, SearchStandIn search) {
            this.name = name;
            this.search = search;
        }
    }

    synchronized Object call(String operation, Object request, String host) throws Exception {
        this.host = host;
        log.debug("Config call " + operation + " from " + host);
        try {
            return A9SearchCloudConfigService.class.getMethod(operation, request.getClass()).invoke(this, request);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
    }

    synchronized void stop() {
        for (Domain domain : domains.values()) {
            domain.search.stop();
        }
        domains.clear();
    }

    /**
     * The endpoint is ignored, and each answer names the host passed to call, whereas an SDK
     * client's setEndpoint chooses where requests go.
     */
    public void setEndpoint(String endpoint) {
    }

    public void createDomain(CreateDomainRequest req) {
        if (domains.containsKey(req.getDomainName())) {
            return;
        }
        if (domains.size() >= MAX_DOMAINS) {
            throw new LimitExceededException("No more than " + MAX_DOMAINS + " domains may exist");
        }
        try {
            domains.put(req.getDomainName(), new Domain(req.getDomainName(), new SearchStandIn()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public DeleteDomainResult deleteDomain(DeleteDomainRequest req) {
        DeleteDomainResult result = new DeleteDomainResult();
        Domain domain = domains.remove(req.getDomainName());
        if (domain != null) {
            DomainStatus status = getStatus(domain);
            status.setDeleted(true);
            result.setDomainStatus(status);
            domain.search.stop();
        }
        return result;
    }

    public DescribeDomainsResult describeDomains(DescribeDomainsRequest req) {
        List<String> names = new ArrayList<String>();
        if (req.getDomainNames() != null) {
            for (String name : req.getDomainNames()) {
                if (name != null) {
                    names.add(name);
                }
            }
        }
        if (names.isEmpty()) {
            names.addAll(domains.keySet());
        }
        List<DomainStatus> statuses = new ArrayList<DomainStatus>();
        for (String name : names) {
            if (domains.containsKey(name)) {
                statuses.add(getStatus(domains.get(name)));
            }
        }
        DescribeDomainsResult result = new DescribeDomainsResult();
        result.setDomainStatusList(statuses);
        return result;
    }

    public IndexDocumentsResult indexDocuments(IndexDocumentsRequest req) {
        Domain domain = getDomain(req.getDomainName());
        domain.isRequiresIndexDocuments = false;
        IndexDocumentsResult result = new IndexDocumentsResult();
        result.setFieldNames(new ArrayList<String>(domain.fields.keySet()));
        return result;
    }

    public DefineIndexFieldResult defineIndexField(DefineIndexFieldRequest req) {
        Domain domain = getDomain(req.getDomainName());
        domain.fields.put(req.getIndexField().getIndexFieldName(), req.getIndexField());
        domain.isRequiresIndexDocuments = true;
        DefineIndexFieldResult result = new DefineIndexFieldResult();
        result.setIndexField(getFieldStatus(domain, req.getIndexField()));
        return result;
    }

    public void deleteIndexField(DeleteIndexFieldRequest req) {
        Domain domain = getDomain(req.getDomainName());
        if (domain.fields.remove(req.getIndexFieldName()) == null) {
            throw resourceNotFound("Index field not found: " + req.getIndexFieldName());
        }
        domain.isRequiresIndexDocuments = true;
    }

    public DescribeIndexFieldsResult describeIndexFields(DescribeIndexFieldsRequest req) {
        Domain domain = getDomain(req.getDomainName());
        List<IndexFieldStatus> statuses = new ArrayList<IndexFieldStatus>();
        for (IndexField field : domain.fields.values()) {
            statuses.add(getFieldStatus(domain, field));
        }
        DescribeIndexFieldsResult result = new DescribeIndexFieldsResult();
        result.setIndexFields(statuses);
        return result;
    }

    public DefineRankExpressionResult defineRankExpression(DefineRankExpressionRequest req) {
        Domain domain = getDomain(req.getDomainName());
        domain.rankExpressions.put(req.getRankExpression().getRankName(), req.getRankExpression());
        domain.isRequiresIndexDocuments = true;
        DefineRankExpressionResult result = new DefineRankExpressionResult();
        result.setRankExpression(getRankStatus(domain, req.getRankExpression()));
        return result;
    }

    public void deleteRankExpression(DeleteRankExpressionRequest req) {
        Domain domain = getDomain(req.getDomainName());
        if (domain.rankExpressions.remove(req.getRankName()) == null) {
            throw resourceNotFound("Rank expression not found: " + req.getRankName());
        }
        domain.isRequiresIndexDocuments = true;
    }

    public DescribeRankExpressionsResult describeRankExpressions(DescribeRankExpressionsRequest req) {
        Domain domain = getDomain(req.getDomainName());
        List<RankExpressionStatus> statuses = new ArrayList<RankExpressionStatus>();
        for (NamedRankExpression expression : domain.rankExpressions.values()) {
            statuses.add(getRankStatus(domain, expression));
        }
        DescribeRankExpressionsResult result = new DescribeRankExpressionsResult();
        result.setRankExpressions(statuses);
        return result;
    }

    public void updateStopwordOptions(UpdateStopwordOptionsRequest req) {
        getDomain(req.getDomainName()).stopwords = req.getStopwords();
    }

    public DescribeStopwordOptionsResult describeStopwordOptions(DescribeStopwordOptionsRequest req) {
        DescribeStopwordOptionsResult result = new DescribeStopwordOptionsResult();
        result.setStopwords(getDomain(req.getDomainName()).stopwords);
        return result;
    }

    public void updateStemmingOptions(UpdateStemmingOptionsRequest req) {
        getDomain(req.getDomainName()).stems = req.getStems();
    }

    public DescribeStemmingOptionsResult describeStemmingOptions(DescribeStemmingOptionsRequest req) {
        DescribeStemmingOptionsResult result = new DescribeStemmingOptionsResult();
        result.setStems(getDomain(req.getDomainName()).stems);
        return result;
    }

    public void updateSynonymOptions(UpdateSynonymOptionsRequest req) {
        getDomain(req.getDomainName()).synonyms = req.getSynonyms();
    }

    public DescribeSynonymOptionsResult describeSynonymOptions(DescribeSynonymOptionsRequest req) {
        DescribeSynonymOptionsResult result = new DescribeSynonymOptionsResult();
        result.setSynonyms(getDomain(req.getDomainName()).synonyms);
        return result;
    }

    public void updateServiceAccessPolicies(UpdateServiceAccessPoliciesRequest req) {
        Domain domain = getDomain(req.getDomainName());
        if (!isValidPolicies(req.getAccessPolicies())) {
            AmazonServiceException e = new AmazonServiceException(
                    "Access policies must be empty or a JSON document with a Statement: " + req.getAccessPolicies());
            e.setStatusCode(400);
            e.setErrorCode("InvalidType");
            throw e;
        }
        domain.accessPolicies = req.getAccessPolicies();
    }

    public DescribeServiceAccessPoliciesResult describeServiceAccessPolicies(
            DescribeServiceAccessPoliciesRequest req) {
        Domain domain = getDomain(req.getDomainName());
        AccessPoliciesStatus status = new AccessPoliciesStatus();
        status.setOptions(domain.accessPolicies);
        status.setStatus(getOptionStatus(domain));
        DescribeServiceAccessPoliciesResult result = new DescribeServiceAccessPoliciesResult();
        result.setAccessPolicies(status);
        return result;
    }

    private static boolean isValidPolicies(String policies) {
        if ("".equals(policies)) {
            return true;
        }
        try {
            return policies != null && new ObjectMapper().readTree(policies).has("Statement");
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    private Domain getDomain(String name) {
        Domain domain = domains.get(name);
        if (domain == null) {
            throw resourceNotFound("Domain not found: " + name);
        }
        return domain;
    }

    private static AmazonServiceException resourceNotFound(String message) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setStatusCode(409);
        e.setErrorCode("ResourceNotFound");
        return e;
    }

    private DomainStatus getStatus(Domain domain) {
        DomainStatus status = new DomainStatus();
        // The domain ID uses a fixed account number here, not the caller's account.
        status.setDomainId("000000000000/" + domain.name);
        status.setDomainName(domain.name);
        status.setCreated(true);
        status.setDeleted(false);
        status.setRequiresIndexDocuments(domain.isRequiresIndexDocuments);
        status.setNumSearchableDocs((long) domain.search.getDocumentCount());
        status.setDocService(getEndpoint("doc", domain));
        status.setSearchService(getEndpoint("search", domain));
        return status;
    }

    private ServiceEndpoint getEndpoint(String service, Domain domain) {
        ServiceEndpoint endpoint = new ServiceEndpoint();
        endpoint.setArn("arn:aws:cs:us-east-1:000000000000:" + service + "/" + domain.name);
        endpoint.setEndpoint(host + ":" + domain.search.getPort());
        return endpoint;
    }

    private static OptionStatus getOptionStatus(Domain domain) {
        OptionStatus status = new OptionStatus();
        status.setState(domain.isRequiresIndexDocuments ? "RequiresIndexDocuments" : "Active");
        return status;
    }

    private static IndexFieldStatus getFieldStatus(Domain domain, IndexField field) {
        IndexFieldStatus status = new IndexFieldStatus();
        status.setOptions(field);
        status.setStatus(getOptionStatus(domain));
        return status;
    }

    private static RankExpressionStatus getRankStatus(Domain domain, NamedRankExpression expression) {
        RankExpressionStatus status = new RankExpressionStatus();
        status.setOptions(expression);
        status.setStatus(getOptionStatus(domain));
        return status;
    }
}
