/*
 * Looks up one domain by name with a describe-domains request and prints each returned status
 * under a summary header. As in the other tools, arguments are validated, the endpoint is
 * resolved, certificate checking is switched off only for development endpoints, and a config
 * service client is built from the argument handler's credentials stream before the request is
 * sent. Service errors exit with the HTTP status code, and other failures exit with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSDescribeDomainArgsHandler;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DescribeDomainsResult;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Command line application to describe cs domains. Service endpoint,
 * credentials and target domainName are available via the
 * CSDescribeDomainArgsHandler class.
 */
public final class CSDescribeDomain {

    private static Logger log = Logger.getLogger(CSDescribeDomain.class);

    /**
     * The class holds only static members, and the private constructor blocks instantiation.
     */
    private CSDescribeDomain() {
    }

    /**
     * Entry point of application.
     */
    public static void main(String[] args) {
        CSLog4jSetup.setupLog4J();

        CSDescribeDomainArgsHandler ah = new CSDescribeDomainArgsHandler();
        // Declared before the try so the client exception handler can report it; it is null if the
        // failure comes before resolution.
        String endpoint = null;
        try {
            ah.parse(args);
            ah.validate();

            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            // setup configservice 
            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
            if (CSEndpointUtils.isDevEndpoint(endpoint)) {
                CSEndpointUtils.disableSSLCertificateChecking();
            }
            A9SearchCloudConfigService configService =
                    new A9SearchCloudConfigServiceClient(
                    new PropertiesCredentials(
                    ah.getCredentialsStream()));
            configService.setEndpoint(endpoint);
            log.debug("Sending to " + endpoint);

            // Describe Domain
            DescribeDomainsRequest req = new DescribeDomainsRequest();
            // The request takes a list of names; here it holds exactly one, the name from the
            // arguments.
            List<String> domainNames = new ArrayList<String>();
            domainNames.add(ah.getDomainName());
            req.setDomainNames(domainNames);
            DescribeDomainsResult res = configService.describeDomains(req);
            List<DomainStatus> statuses = res.getDomainStatusList();

            log.info("\n=== Domain Summary ===");
            // The returned status list is passed on unchanged, with the show-all flag taken from
            // the arguments.
            CSPrintUtils.printDomains(configService, statuses, ah.isShowAll());

        } catch (AmazonServiceException ase) {
            // Caught before AmazonClientException because it is a subclass of it, so service
            // failures keep their HTTP status as the exit code.
            CSExceptionLogger.logAmazonServiceException(ase, log);
            System.exit(ase.getStatusCode());
        } catch (AmazonClientException ace) {
            CSExceptionLogger.logAmazonClientException(ace, endpoint, log);
            System.exit(1);
        } catch (Throwable e) {
            CSExceptionLogger.logException(e, log);
            System.exit(1);
        }
    }
}
