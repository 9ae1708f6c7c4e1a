/*
 * Deletes one search domain through the config service, asking the user to confirm unless force
 * was given. It then prints the status the service returns, or reports that the domain does not
 * exist. Arguments are validated, the endpoint is resolved and the client is built before the
 * prompt, so errors in those steps surface before the user is asked. Service errors exit with the
 * HTTP status code, and other failures exit with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSDeleteDomainArgsHandler;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteDomainResult;
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;

import org.apache.log4j.Logger;

/**
 * Command line app to delete a domain.
 */
public class CSDeleteDomain {

    private static Logger log = Logger.getLogger(CSDeleteDomain.class);

    /**
     * Main entry point, causes program to send appropriate commands to delete
     * a domain
     * 
     * See CSDeleteDomainArgsHandler for details on arguments being sent.
     */
    public static void main(String[] args) {
        CSLog4jSetup.setupLog4J();

        CSDeleteDomainArgsHandler ah = new CSDeleteDomainArgsHandler();
        // Kept outside the try so the client exception handler can name the endpoint; it stays
        // null if resolution never happened.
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

            // Validate we want to delete the domain
            boolean doDelete = false;
            // Force skips the prompt; otherwise confirmAction's answer decides, and the prompt
            // text shows no as the default.
            if (ah.isForce()) {
                doDelete = true;
            } else {
                doDelete = CSCommonUtils.confirmAction(
                        "Really delete " + ah.getPrintableDomainName()
                        + " (y/N): ");
            }

            if (!doDelete) {
                log.info("Cancelled");
                // A declined prompt exits with 0 and sends no delete request.
                System.exit(0);
            }


            // Delete Domain
            log.info("===========================================");
            log.info("Deleting domain " + ah.getPrintableDomainName());

            DeleteDomainRequest req = new DeleteDomainRequest();
            req.setDomainName(ah.getDomainName());
            DeleteDomainResult res = configService.deleteDomain(req);

            DomainStatus status = res.getDomainStatus();
            // A null status in the result is taken to mean the domain did not exist, so a message
            // is logged instead of printing a status.
            if (status == null) {
                log.info("Domain " + ah.getPrintableDomainName()
                        + " does not exist");
            } else {
                CSPrintUtils.printDomain(configService, status, false);
            }

        } catch (AmazonServiceException ase) {
            // This handler stays ahead of the client exception handler because
            // AmazonServiceException extends AmazonClientException.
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
