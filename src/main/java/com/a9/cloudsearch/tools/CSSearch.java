/*
 * Command-line entry point that runs one search against a domain. It parses and validates the
 * arguments, then uses the supplied credentials to ask the config API for the domain's search
 * service endpoint. It points the CSSearchBuilder built by the handler at that endpoint and logs
 * the result. Service errors exit with their HTTP status code, while client, argument,
 * credentials, unexpected-result and parse errors exit with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSSearchArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.utils.CSDomainAPIWrapper;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.cssearchservice.CSSearchBuilder;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public final class CSSearch {
    private static Logger log = Logger.getLogger(CSSearch.class);

	private CSSearch(){}
    
    /**
     * @param args (see arghandling/CSSearchArgsHandler)
     */
    public static void main(String[] args) {

        CSLog4jSetup.setupLog4J();

        // Parse the command line arguments.
        CSSearchArgsHandler ah = new CSSearchArgsHandler();

        // Execute the command.
        String searchEndpoint = null;
		try {
			ah.parse(args);
			ah.validate();
			CSLog4jSetup.setDebugLevel(ah.isVerbose());
			
			searchEndpoint = CSDomainAPIWrapper.queryDomainGetEndpoint(CSDomainAPIWrapper.EndpointType.SearchServiceEndpoint, 
					ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());
			
			CSSearchBuilder builder = ah.getBuilder();
			builder.setEndpoint(searchEndpoint);
			log.info(builder.search());
			
		} catch (AmazonServiceException ase) {
            CSExceptionLogger.logAmazonServiceException(ase, log);
            System.exit(ase.getStatusCode());
        } catch (AmazonClientException ace) {
			CSExceptionLogger.logAmazonClientException(ace, searchEndpoint, log);
            System.exit(1);
        } catch (IllegalArgumentException e) {
        	// The argument, unexpected-result and credentials handlers log the same message
        	// prefix, while ParseException logs only its own message.
        	log.error("There was a problem contacting your search domain:\n" + e.getMessage());
        	System.exit(1);
        } catch (CSUnexpectedResultException e){
        	log.error("There was a problem contacting your search domain:\n" + e.getMessage());
        	System.exit(1);
        } catch (CSCredentialsException e){
        	log.error("There was a problem contacting your search domain:\n" + e.getMessage());
        	System.exit(1);
        } catch (ParseException e) {
        	log.error(e.getMessage());
        	System.exit(1);
        }
    }
}
