/*
 * Command-line entry point that asks the config service to index a domain's documents and then
 * logs the field names the response reports. Arguments are parsed and validated first; the
 * handler's credentials then build the service client, which is pointed at the resolved endpoint.
 * Service errors exit with the HTTP status code, while client errors and anything else exit with
 * 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSCommandLineArgsHandler;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.IndexDocumentsResult;

import java.util.List;

import org.apache.log4j.Logger;

public final class CSIndexDocuments {
	private static Logger log = Logger.getLogger(CSIndexDocuments.class);

	private CSIndexDocuments() {
	}

	public static void main(String[] args) {

		CSLog4jSetup.setupLog4J();

		// Parse the command line arguments.
		CSCommandLineArgsHandler ah = new CSCommandLineArgsHandler("cs-index-documents");

		// Execute the command.
		// Declared outside the try so the AmazonClientException handler can name it; it is
		// still null if parsing or validation fails.
		String endpoint = null;
		try {
			ah.parse(args);
			ah.validate();
			CSLog4jSetup.setDebugLevel(ah.isVerbose());

			endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
			if (CSEndpointUtils.isDevEndpoint(endpoint)) {
				CSEndpointUtils.disableSSLCertificateChecking();
			}

			// Credentials are read from the handler's properties stream, and the client's endpoint
			// must be set before indexDocuments is called.
			AWSCredentials credentials = new PropertiesCredentials(ah.getCredentialsStream());
			A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(credentials);
			configService.setEndpoint(endpoint);

			log.debug("Sending to " + endpoint);

			// Queue reindex.
			log.info("===========================================");
			log.info("Indexing documents for domain " + ah.getPrintableDomainName());
			IndexDocumentsRequest req = new IndexDocumentsRequest();
			req.setDomainName(ah.getDomainName());
			// The request carries only the domain name, and the result lists the fields now being
			// indexed.
			IndexDocumentsResult res = configService.indexDocuments(req);

			// List the fields from the response.
			List<String> fields = res.getFieldNames();
			// An empty field list ends the process with status 0 before any header is printed, so
			// success ends either here or by returning normally after the list is logged.
			if (0 == fields.size()) {
				System.exit(0);
			}
			log.info("\nNow indexing fields:");
			log.info("===========================================");
			for (String field : fields) {
				log.info(field);
			}
			log.info("===========================================\n");
		} catch (AmazonServiceException ase) {
			CSExceptionLogger.logAmazonServiceException(ase, log);
			// The exit status is the service's HTTP status code, so a 400 response exits with 400.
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
