/*
 * Command-line entry point that reads, edits or replaces the access policy of a search domain
 * through the config service. main parses and validates the arguments, resolves the config-service
 * endpoint, builds a client from the credentials stream and runs one of three modes: edit the
 * policy by allowing, denying or deleting IP addresses per service, print the active policy, or
 * upload a policy document from a file. Both write modes log the document, ask for confirmation
 * unless forced, and after a sent update print a footer based on a fresh domain status. Failures
 * are logged and end the process: service errors exit with the service's HTTP status code,
 * everything else with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.arghandling.CSConfigureAccessPoliciesArgsHandler;
import com.a9.cloudsearch.exception.CSInvalidArgumentException;
import com.a9.cloudsearch.exception.CSInvalidTypeException;
import com.a9.cloudsearch.exception.CSPolicyException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSAccessPolicyWrapper;
import com.a9.cloudsearch.utils.CSCommonUtils;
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
import com.amazonaws.services.a9searchcloudconfig.model.DomainStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Main for cs-configure-access-policies command-line tool.
 *
 *
 */
public class CSConfigureAccessPolicies {

    private static Logger log = Logger.getLogger(CSConfigureAccessPolicies.class);

    /**
     * @param args
     *            command-line arguments
     */
    public static void main(String[] args) {
        // Declared outside the try so the client-exception handler can report it; it stays null
        // when failure happens before the endpoint is resolved.
        String endpoint = null;

        try {
            CSLog4jSetup.setupLog4J();

            CSConfigureAccessPoliciesArgsHandler ah = new CSConfigureAccessPoliciesArgsHandler();
            ah.parse(args);
            ah.validate();
            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            // Figure out what endpoint to communicate with.
            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());

            //Disable https cert check if talking to a development endpoint
            if (CSEndpointUtils.isDevEndpoint(endpoint)) {
                // Certificate checking is turned off only when the resolved endpoint counts as a
                // development endpoint; other endpoints are left untouched.
                CSEndpointUtils.disableSSLCertificateChecking();
            }

            // initialize the service client
            A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(new PropertiesCredentials(ah.getCredentialsStream()));
            // Points the client at the resolved endpoint before any request is made.
            configService.setEndpoint(endpoint);
            log.debug("Sending to " + endpoint);
            String domainName = ah.getDomainName();
            
            // Modes are checked in a fixed order: the update flag wins over retrieve-policy, which
            // wins over a policy file; if none is set the tool does nothing after creating the
            // client.
            if (ah.isUpdate()) {
                // command: update access policies
            	log.info("=========================");
            	// The footer prints only when the update was confirmed and sent; a declined
            	// confirmation ends quietly.
            	if ( respondToUpdate(configService, ah) ) { 
            	    printUpdateFooter(configService, domainName);
            	}
            } else if (ah.isRetrievePolicy()) {
                // get active access policy document
            	log.info("=========================");
                log.info("Retrieving active policy document for " + ah.getPrintableDomainName());
                CSPrintUtils.printAccessDetails(configService, domainName);
            } else if (ah.getPolicyFile() != null) {
            	// command: update access polices from policyFile
            	log.info("=========================");
            	log.info("Configuring domain access for " + ah.getPrintableDomainName());
            	if ( respondToPolicyFile(configService, ah) ) {
            	    printUpdateFooter(configService, domainName);
            	}
            }
        } catch (AmazonServiceException ase) {
            // This handler must stay ahead of the AmazonClientException one because
            // AmazonServiceException extends it; swapping them would send service errors to exit
            // code 1.
            CSExceptionLogger.logAmazonServiceException(ase, log);
            System.exit(ase.getStatusCode());
        } catch (AmazonClientException ace) {
            CSExceptionLogger.logAmazonClientException(ace, endpoint, log);
            System.exit(1);
        } catch (Throwable e) {
            // Catches everything else, including IllegalArgumentException from an unknown service
            // name or an unreadable policy file, and exits with 1.
            CSExceptionLogger.logException(e, log);
            System.exit(1);
        }
    }
    
    /**
     * Fetches the domain status again after the policy was sent and picks one of two messages: if
     * the domain requires indexing, the policy waits for it; otherwise it only needs a few minutes
     * to become Active.
     */
    private static void printUpdateFooter(A9SearchCloudConfigService configService, String domainName) throws CSUnexpectedResultException {
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(configService, domainName);
        if(status.getRequiresIndexDocuments()) {
            log.info("Your domain requires indexing. The access policy update will not take effect until indexing is complete. To start indexing, run cs-index-documents");
        } else {
            log.info("Your access policy update may take a few minutes to complete and its state will change to Active when complete. To check the state, use cs-configure-access-policies --retrieve-policy");
        }
    }

    /**
     * Rewrites entries of the passed array in place with IpFormatter's string form whenever that
     * form differs from the input, logging a warning for each change; entries already in that form
     * stay as they are. Any exception here aborts the update before anything is sent.
     */
    private static void canonicalizeIps(String[] ipList) throws CSInvalidArgumentException {
        for (int i = 0; i < ipList.length; i++) {
            String ip = ipList[i];
            IpFormatter sn = IpFormatter.parse(ip);
            if (!sn.toString().equals(ip)) {
                ipList[i] = sn.toString();
                log.warn("Standardizing ip: " + ip + "; using: " + sn.toString());
            }
        }
    }

    /**
     * Handle a cs-tool update command.
     */
    private static boolean respondToUpdate(A9SearchCloudConfigService configService, CSConfigureAccessPoliciesArgsHandler ah) throws CSUnexpectedResultException,
            CSInvalidArgumentException, CSPolicyException, IOException, CSInvalidTypeException {

        // Look up the domain status and the current access policy
        DomainStatus status = CSDomainAPIWrapper.runDescribeDomainsRequest(configService, ah.getDomainName());
        // The wrapper collects the allow, deny and delete edits below and renders them later
        // through generate.
        CSAccessPolicyWrapper apWrapper = new CSAccessPolicyWrapper(configService, ah.getDomainName());

        // For each requested service, process any Allow, Deny or Delete of ip addresses
        if ( ah.getServices() != null ) {
            // The same allow, deny and delete lists are applied to every requested service; only
            // the resource ARN changes per service.
            for (String service : ah.getServices()) {
                // Enum valueOf throws IllegalArgumentException for a name matching no
                // ArnHelper.Service constant, which main reports with exit code 1.
                String resource = CSDomainAPIWrapper.getArnForService(status, ArnHelper.Service.valueOf(service));
                // Every rule targets all actions on the resource.
                String action = "*";
                
                String[] allows = ah.getAllows();
                // Null or empty lists are skipped, so a service given with no IP changes still has
                // its ARN resolved but gets no edit.
                if (allows != null && allows.length > 0) {
                    canonicalizeIps(allows);
                    apWrapper.allow(resource, action, Arrays.asList(allows));
                }
                String[] denys = ah.getDenys();
                if (denys != null && denys.length > 0) {
                    canonicalizeIps(denys);
                    apWrapper.deny(resource, action, Arrays.asList(denys));
                }
                String[] deletes = ah.getDeletes();
                if (deletes != null && deletes.length > 0) {
                    canonicalizeIps(deletes);
                    apWrapper.delete(resource, action, Arrays.asList(deletes));
                }
            }
        }

        // Update the service
        String policyDocument = apWrapper.generate();
        log.info("");
        log.info("[" + ah.getDomainName() + "] Updating access policy:");
        log.info("");
        log.info(policyDocument);
        // With force-update set the prompt is skipped; otherwise the y/N answer decides whether
        // the policy is sent.
        boolean doUpdate = ah.isForceUpdate();
        if (! doUpdate) {
	        doUpdate = CSCommonUtils.confirmAction("Really update access policies for " + ah.getPrintableDomainName() + " y/N: ");
        }
        if (doUpdate) {
            CSDomainAPIWrapper.sendAccessPolicy(configService, ah.getDomainName(), policyDocument);
        }
        // Returns whether the policy was sent, so main prints the footer only for a confirmed
        // update.
        return doUpdate;
    }

    /**
     * Uploads the file's contents as the policy document with no local parsing or validation,
     * after the same log-and-confirm step used by respondToUpdate.
     */
    private static boolean respondToPolicyFile(A9SearchCloudConfigService configService, CSConfigureAccessPoliciesArgsHandler ah) {
    	try {
    		// Read the policy document in.
	    	FileInputStream fis = new FileInputStream(new File( ah.getPolicyFile()));
	    	String policyDocument = StreamToStringUtil.streamToString(fis);
	    	log.info("");
	    	log.info("[" + ah.getDomainName() + "] Updating access policy:");
	    	log.info("");
	    	log.info(policyDocument);
            boolean doUpdate = ah.isForceUpdate();
            if (! doUpdate) {
	            doUpdate = CSCommonUtils.confirmAction("Really update access policies for " + ah.getPrintableDomainName() + " y/N: ");
            }
	        if (doUpdate) {
	            CSDomainAPIWrapper.sendAccessPolicy(configService, ah.getDomainName(), policyDocument);
	        }
	        return doUpdate;
    	} catch (IOException e) {
    		// A missing or unreadable file becomes an IllegalArgumentException, which main's
    		// catch-all logs before exiting with 1.
    		throw new IllegalArgumentException("IO Error opening the policy document: "+ah.getPolicyFile(), e);
    	}
	}
}
