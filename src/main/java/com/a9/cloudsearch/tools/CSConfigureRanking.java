/*
 * Defines or deletes a rank expression on a search domain from the command line. main parses and
 * validates the arguments, sets the log level, resolves the config endpoint, builds a client from
 * the credentials stream, then hands the request to the rank-expression wrapper; any failure is
 * logged and ends the process with a nonzero status.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSConfigureRankingArgsHandler;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSRankExpressionAPIWrapper;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;

import org.apache.log4j.Logger;

public class CSConfigureRanking {
    private static Logger log = Logger.getLogger(CSConfigureRanking.class);

    public static void main(String args[]) {
        // Declared outside the try so the client-exception handler can report the target endpoint;
        // it is still null if failure happens before resolution.
        String endpoint = null;

        try {
            CSLog4jSetup.setupLog4J();
            CSConfigureRankingArgsHandler ah = new CSConfigureRankingArgsHandler();
            ah.parse(args);
            ah.validate();

            // Must follow parsing, since the verbose flag is only known once the arguments are
            // read.
            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());

            if (CSEndpointUtils.isDevEndpoint(endpoint) ){
                // Disable certificate checking for developer endpoints
                CSEndpointUtils.disableSSLCertificateChecking();
            }

	        A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(new PropertiesCredentials(ah.getCredentialsStream()));
	        configService.setEndpoint(endpoint);
            
            log.debug("Sending to " + endpoint);
            
            // Deletion is keyed by the field name, while definition builds the whole expression
            // from the parsed arguments.
            if(ah.isDelete()) {
                CSRankExpressionAPIWrapper.deleteRankExpression(configService, ah.getDomainName(),ah.getFieldName());
            } else {
                CSRankExpressionAPIWrapper.defineRankExpression(
                        configService,
                        ah.getDomainName(),
                        CSRankExpressionAPIWrapper.createRankExpression(ah));
            }
        } catch (AmazonServiceException ase) {
            CSExceptionLogger.logAmazonServiceException(ase, log);
            // The service's HTTP status code becomes the process exit status.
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
