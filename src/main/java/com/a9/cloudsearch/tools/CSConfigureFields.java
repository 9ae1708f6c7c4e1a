/*
 * Command-line entry point that defines or deletes one index field of a search domain through the
 * config service. main parses and validates the arguments, resolves the endpoint, builds a client
 * from the credentials stream and hands it to respondToIndexField, which either deletes the named
 * field or defines the field built from the arguments and logs the resulting options and state.
 * Errors are logged and end the process, with service errors exiting with their HTTP status code
 * and everything else with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSConfigureFieldsArgsHandler;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.IndexFieldStatus;

import org.apache.log4j.Logger;

public class CSConfigureFields {
    private static Logger log = Logger.getLogger(CSConfigureFields.class);

    /**
     * @param args command-line arguments
     */
    public static void main(String[] args) {
        // Kept outside the try so the client-exception handler can name the endpoint; null if
        // setup fails before it is resolved.
        String endpoint = null;

        try {
            CSLog4jSetup.setupLog4J();

            CSConfigureFieldsArgsHandler ah = new CSConfigureFieldsArgsHandler();
            ah.parse(args);
            ah.validate();
            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            // Figure out what endpoint to communicate with.
            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());

            //Disable https cert check if talking to a development endpoint
            if (CSEndpointUtils.isDevEndpoint(endpoint)) {
                CSEndpointUtils.disableSSLCertificateChecking();
            }

            // initialize the service client
            A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(new PropertiesCredentials(ah.getCredentialsStream()));
            configService.setEndpoint(endpoint);
            log.debug("Sending to " + endpoint);
            respondToIndexField(configService, ah);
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
     * Deletion wins when the delete flag is set; otherwise the field description is built from the
     * arguments and sent as a definition.
     */
    private static void respondToIndexField(A9SearchCloudConfigService configService, CSConfigureFieldsArgsHandler ah) {
        if (ah.isDelete()) {
            CSIndexFieldAPIWrapper.deleteIndexField(configService, ah.getDomainName(), ah.getFieldName());
        } else {
            IndexFieldStatus status = CSIndexFieldAPIWrapper.defineIndexField(configService, ah.getDomainName(), CSIndexFieldAPIWrapper.createIndexField(ah));

            log.info("Updated 1 Index Field: ");
            // Reports the options and state returned by the service, not the values that were
            // sent.
            log.info(CSPrintUtils.indexFieldToString(status.getOptions(), status.getStatus().getState()));
        }
    }
}
