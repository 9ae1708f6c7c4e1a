package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCreateDomainArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSDomainAPIWrapper;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.CreateDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;
import com.amazonaws.services.a9searchcloudconfig.model.LimitExceededException;

import org.apache.log4j.Logger;

/**
 * A simple command line application for creating domains in cloudsearch.
 * 
 */
public final class CSCreateDomain {

    private static Logger log = Logger.getLogger(CSCreateDomain.class);
    /**
     * Maximum amount of time to wait for new domains to be initialized.
     */
    private static final int TOTAL_WAIT_TIME_MILLIS = 3600000;
    /**
     * Amount of time to wait between printing out notification while waiting
     * for domains to be initialized.
     */
    private static final int PRINT_INTERVAL_MILLIS = 60000;
    /**
     * Amount of time to wait between sending status checks about domain
     * initialization.
     */
    private static final int SLEEP_TIME_MILLIS = 2000;

    private CSCreateDomain() {
    }

    /**
     * Entry point for standalone application to create domains.
     * 
     * @param args
     *            Command line arguments
     */
    public static void main(String[] args) {
        CSLog4jSetup.setupLog4J();

        CSCreateDomainArgsHandler ah = new CSCreateDomainArgsHandler();
        String endpoint = null;
        try {
            ah.parse(args);
            ah.validate();

            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
            if (CSEndpointUtils.isDevEndpoint(endpoint)) {
                CSEndpointUtils.disableSSLCertificateChecking();
            }
            // setup configservice
            A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(
                    new PropertiesCredentials(
                    ah.getCredentialsStream()));

            configService.setEndpoint(endpoint);
            log.debug("Sending to " + endpoint);

            // Create Domain
            log.info("===========================================");
            log.info("Creating domain " + ah.getPrintableDomainName());
            CreateDomainRequest req = new CreateDomainRequest();
            req.setDomainName(ah.getDomainName());

            // TX
            configService.createDomain(req);

            boolean completionSucceeded = false;
            if (ah.isWait()) {
                // We want to wait for the endpoints to be setup
                completionSucceeded =
                        pollForCompletion(configService, ah);
            } else {
                log.info("Domain endpoints are currently being created. "
                        + "Use cs-describe-domain to check for endpoints.");
                System.exit(0);
            }

            // Prints out the domain
            if (completionSucceeded) {
                DomainStatus newDomainStatus = CSDomainAPIWrapper.runDescribeDomainsRequest(
                        configService, ah.getDomainName());
                CSPrintUtils.printDomain(configService, newDomainStatus, false);
            } else {
                System.exit(1);
            }
        } catch (LimitExceededException e) {
            log.error("Limit exceeded");
            System.exit(e.getStatusCode());
        } catch (AmazonServiceException ase) {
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

    /**
     * Waits for service endpoints to be created, provides helpful messages,
     * returns on known error conditions.
     *
     * @param configService the config service client to poll
     * @param ah the parsed command line arguments
     * 
     * @throws InterruptedException if the sleep thread was interrupted
     * @throws CSUnexpectedResultException 
     * @throws CSCredentialsException 
     * 
     * @see CSCreateDomain#SLEEP_TIME_MILLIS sleep time between polls
     * @see CSCreateDomain#TOTAL_WAIT_TIME_MILLIS total amount of time to wait
     * @see CSCreateDomain#PRINT_INTERVAL_MILLIS print interval
     */
    public static boolean pollForCompletion(
            A9SearchCloudConfigService configService,
            CSCreateDomainArgsHandler ah) throws CSUnexpectedResultException,
            CSCredentialsException, InterruptedException {
        String printableDomainName = ah.getPrintableDomainName();
        log.info(printableDomainName
                + " Waiting for service endpoints. Interrupting will not"
                + " affect endpoint creation.");
        // Polls the service describe domain to wait for it to complete.
        long start = System.currentTimeMillis();
        boolean allEndpointsPresent = false;
        long now = System.currentTimeMillis();
        long lastPrintTime = now;
        while (!allEndpointsPresent) {
            now = System.currentTimeMillis();
            if (now - start > TOTAL_WAIT_TIME_MILLIS) {
                break; // Timed out
            }

            if (now - lastPrintTime > PRINT_INTERVAL_MILLIS) {
                log.info(printableDomainName
                        + " Waited "
                        + CSPrintUtils.prettyPrintMilliSeconds(now - start)
                        + ". Continuing to wait for service endpoints...");
                lastPrintTime = now;
            }

            // Runs describe domain API
            DomainStatus status =
                    CSDomainAPIWrapper.runDescribeDomainsRequest(configService,
                    ah.getDomainName());

            int endpointsPresent = 0;
            for (CSDomainAPIWrapper.EndpointType endpointType : CSDomainAPIWrapper.EndpointType.values()) {
                String endpoint =
                        CSDomainAPIWrapper.serviceEndpoint(status, endpointType);
                log.debug(endpointType.toString() + " = " + endpoint);
                if (null != endpoint) {
                    // Increments number of endpoints available
                    endpointsPresent++;
                }
            }

            // Determine if all endpoints have been setup
            allEndpointsPresent =
                    endpointsPresent == CSDomainAPIWrapper.EndpointType.values().length;

            if (!allEndpointsPresent) {
                // Wait before polling again
                Thread.sleep(SLEEP_TIME_MILLIS);
            }
        }

        if (now - start > TOTAL_WAIT_TIME_MILLIS) {
            // Timeout/
            log.info(printableDomainName
                    + " The wait timeout for this "
                    + "invocation of  cs-create-domain has ended. Endpoint "
                    + "creation has not been terminated, please use "
                    + "cs-describe-domain to continue to monitor your "
                    + "domain creation.");

            return false;

        } else if (allEndpointsPresent) {
            log.info(printableDomainName + " Domain successfully created.");
            log.info("============================");
            return true;
        } else {
            log.error("Neither valid end condition recognized?!?!!");
            return false;
        }
    }
}
