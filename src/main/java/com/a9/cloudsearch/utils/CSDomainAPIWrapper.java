/*
 * Static helpers around the configuration service client for domain lookups, endpoint and ARN
 * extraction, and access policy reads and writes. runDescribeDomainsRequest turns a
 * describe-domains answer into exactly one DomainStatus or a CSUnexpectedResultException.
 * serviceEndpoint and getArnForService then pick the document or search ServiceEndpoint from that
 * status through the private getService. queryDomainGetEndpoint chains these steps after building
 * its own client from a properties credentials stream and a resolved endpoint, while the other
 * calls use a client the caller already configured. Apart from the logger, no state is shared.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.AccessPoliciesStatus;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeServiceAccessPoliciesRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;
import com.amazonaws.services.a9searchcloudconfig.model.ServiceEndpoint;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateServiceAccessPoliciesRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Domain calls to the configuration service that several tools share.
 */
public final class CSDomainAPIWrapper {
    private static Logger log = Logger.getLogger(CSDomainAPIWrapper.class);

    /**
     * Only DocServiceEndpoint selects the document service; any other value, including
     * SearchServiceEndpoint, falls through to the search service in serviceEndpoint.
     */
    public enum EndpointType {
        DocServiceEndpoint, SearchServiceEndpoint
    }

    private CSDomainAPIWrapper() {
    }

    /**
     * Throws unless the service answers with exactly one domain.
     */
    public static DomainStatus runDescribeDomainsRequest(A9SearchCloudConfigService configService,
            String domainName) throws CSUnexpectedResultException {
        DescribeDomainsRequest req = new DescribeDomainsRequest();
        // Filtering on a single name means a normal answer holds one status; more than one is
        // treated as an error rather than taking the first.
        req.setDomainNames(Collections.singletonList(domainName));
        List<DomainStatus> statuses = configService.describeDomains(req).getDomainStatusList();
        // A name that does not exist comes back as a null or empty list, not as a service error,
        // so it is reported here as a missing domain.
        if (statuses == null || statuses.isEmpty()) {
            throw new CSUnexpectedResultException("Domain [" + domainName + "] does not exist");
        }
        if (statuses.size() != 1) {
            throw new CSUnexpectedResultException("Expected one domain named [" + domainName + "], found "
                    + statuses.size());
        }
        return statuses.get(0);
    }

    /**
     * Null while the domain has no such endpoint.
     */
    public static String serviceEndpoint(DomainStatus status, EndpointType type) {
        // getService returns null until the domain has that service, and the null is passed
        // straight through instead of throwing as getArnForService does.
        ServiceEndpoint service = getService(status, type == EndpointType.DocServiceEndpoint);
        return service == null ? null : service.getEndpoint();
    }

    /**
     * Builds its own client for the endpoint argument (null for the default), resolved as the
     * tools resolve --endpoint, and returns the domain's endpoint of that type or null.
     */
    public static String queryDomainGetEndpoint(EndpointType type, String domainName, String endpoint,
            InputStream credentials) throws CSUnexpectedResultException, CSCredentialsException {
        String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(endpoint);
        if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
            CSEndpointUtils.disableSSLCertificateChecking();
        }
        A9SearchCloudConfigService configService;
        try {
            // The stream is read as Java properties; an unreadable stream becomes
            // CSCredentialsException, so callers can tell credentials failures apart from lookup
            // failures.
            configService = new A9SearchCloudConfigServiceClient(new PropertiesCredentials(credentials));
        } catch (IOException e) {
            throw new CSCredentialsException("Unable to read the credentials", e);
        }
        // Set after construction and before the describe call, so the lookup goes to the resolved
        // host, for example the default host when endpoint was null.
        configService.setEndpoint(configEndpoint);
        log.debug("Looking up " + type + " of [" + domainName + "] at " + configEndpoint);
        return serviceEndpoint(runDescribeDomainsRequest(configService, domainName), type);
    }

    public static AccessPoliciesStatus getPoliciesStatus(A9SearchCloudConfigService configService,
            String domainName) {
        DescribeServiceAccessPoliciesRequest req = new DescribeServiceAccessPoliciesRequest();
        req.setDomainName(domainName);
        // Returns the whole status wrapper; printAccessDetails reads the policy document from its
        // options and the state from its status.
        return configService.describeServiceAccessPolicies(req).getAccessPolicies();
    }

    /**
     * Throws while the domain's service has no ARN yet.
     */
    public static String getArnForService(DomainStatus status, ArnHelper.Service service)
            throws CSUnexpectedResultException {
        // ArnHelper.Service.doc picks the document service and every other value picks the search
        // service, the same split that serviceEndpoint uses.
        ServiceEndpoint endpoint = getService(status, service == ArnHelper.Service.doc);
        // A service that exists but has no ARN assigned yet is reported the same way as a service
        // that is missing.
        if (endpoint == null || endpoint.getArn() == null) {
            throw new CSUnexpectedResultException("The " + service + " service of domain ["
                    + status.getDomainName() + "] is not available yet");
        }
        return endpoint.getArn();
    }

    public static void sendAccessPolicy(A9SearchCloudConfigService configService, String domainName,
            String policyDocument) {
        UpdateServiceAccessPoliciesRequest req = new UpdateServiceAccessPoliciesRequest();
        req.setDomainName(domainName);
        req.setAccessPolicies(policyDocument);
        // The response is not read, so the caller gets nothing back about the new policy's state.
        configService.updateServiceAccessPolicies(req);
    }

    /**
     * Shared selector for serviceEndpoint and getArnForService; status must not be null.
     */
    private static ServiceEndpoint getService(DomainStatus status, boolean isDoc) {
        return isDoc ? status.getDocService() : status.getSearchService();
    }
}
