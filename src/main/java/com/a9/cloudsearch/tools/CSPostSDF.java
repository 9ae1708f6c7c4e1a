/*
 * Command-line entry point that uploads SDF batches to a domain's document service. After parsing
 * and validation, it looks up the doc service endpoint through the config API. Input then comes
 * either from stdin as one in-memory source or from the listed data sources, which
 * CSDataSourceIterator opens with the help of an S3 client. Each listed source passes a size check
 * and a format check before sendSingleSource posts it with retries, and its stream is closed
 * afterward. Two flags record skipped or failed sources, so the run can finish sending the rest
 * and still exit 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSPostSDFArgsHandler;
import com.a9.cloudsearch.exception.CSHttpResponseParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public final class CSPostSDF {
	private static Logger log = Logger.getLogger(CSPostSDF.class);
	/**
	 * The retry count and base sleep are passed unchanged to CSDataUploader.sendWithRetry, which
	 * decides how they are used.
	 */
	private static final int MAX_RETRIES = 4;
	private static final int BASE_SLEEP = 10;
	/**
	 * 5*1024*1024 = 5,242,880; a source whose reported data size is greater than this is skipped,
	 * so a source of exactly 5,242,880 is still sent.
	 */
	private static final int MAX_SOURCE_FILE_SIZE = 5*1024*1024;
	
	private CSPostSDF(){}

    /**
     * Upload SDF data to the domain.
     * @param args (see arghandling/CSPostSDFArgsHandler)
     */
    public static void main(String[] args) {

        CSLog4jSetup.setupLog4J();
        
        // Parse the command line arguments.
        CSPostSDFArgsHandler ah = new CSPostSDFArgsHandler();
        
        // Scope these for use in the catch block below.
        String endpoint = null;
        boolean sizeLimitExceeded = false;
        boolean sourceFailed = false;
        
        // Upload the data batches.
        try {
            ah.parse(args);
            ah.validate();
            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
            if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
                CSEndpointUtils.disableSSLCertificateChecking();
            }
            
            // We use the config api to lookup the doc service endpoint
            endpoint = CSEndpointUtils.getDocServiceEndpoint(ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());
            // A null endpoint means the lookup found no doc service for the domain, so the process
            // exits with 1 before any data is read.
            if (endpoint == null)
            {
            	log.info("Failed to retrieve the doc service endpoint for " + ah.getPrintableDomainName() + ". Please check the name and try again.");
            	System.exit(1);
            }

            log.debug("Sending to doc service at "+ endpoint);
            
            AmazonS3Client s3Client = new AmazonS3Client(new PropertiesCredentials(ah.getCredentialsStream()));
            // With no data sources given, all of stdin is read into memory and sent as one source
            // named "stdin"; the size and format checks below apply only to listed sources.
            if (null == ah.getDataSources()) {	
            	//read from stdin
                log.info("Waiting for input from stdin... ");
                String batch = StreamToStringUtil.streamToString(System.in);
                InputStream dataStream = new ByteArrayInputStream(batch.getBytes());
                CSDataSource ds = new CSDataSource("stdin", dataStream, batch.length());
                sourceFailed = !sendSingleSource(endpoint, ds);
            } else {
            	CSDataSourceIterator it = new CSDataSourceIterator(ah.getDataSources(), s3Client);
            	CSDataSource ds = null;
            	
            	while (it.hasNext())
            	{
            		// This is reset on each pass so that, when next() itself throws, the catch
            		// block does not close the previous source's stream a second time.
            		ds = null;
            		try {
						ds = it.next();
						if (ds.getDataSize() > MAX_SOURCE_FILE_SIZE)
						{
							log.error("Ignoring: " + ds.getSourceName() + ", exceeds size limit.");
							sizeLimitExceeded = true;
							// The skipped source's stream is closed here because continue bypasses
							// the close at the end of the try.
							ds.getInputStream().close();
							continue;
						}
						else
						{
							log.info("Processing: " + ds.getSourceName());
						}
						
						
						// A source with an unrecognised format is logged and skipped without
						// setting sourceFailed, so on its own it does not change the exit status.
						if (ds.getFormat() != SdfConstants.SdfFormat.INVALID_FORMAT)
						{
							log.info("Detected source format for " + ds.getSourceName() + " as " + ds.getFormat());
							if (!sendSingleSource(endpoint, ds))
							{
								sourceFailed = true;
							}
						}
						else
						{
							log.error("Unrecognized format for " + ds.getSourceName() + ", ignoring.");
						}
						
						if (ds.getInputStream() != null)
						{
							ds.getInputStream().close();
						}
            		}
            		catch(Exception e)
            		{
            			// A failing source has its stream closed; if more sources remain, the loop
            			// goes on and the run ends with status 1, and only a failure on the last
            			// source is rethrown to the outer handlers.
            			if (ds != null && ds.getInputStream() != null)
    					{
    						ds.getInputStream().close();
    					}
            			if (it.hasNext())
    					{
            				if (log.isDebugEnabled())
    						{
            					log.debug("Exception caught: ", e);
    						}
            				else
            				{
            					log.info("Exception caught, continuing");
            				}
            				sourceFailed = true;
    						continue;
    					}
            			else
    					{
            				throw e;
    					}
            		}
            	}
            }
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
        // Reached only when no handler above has exited; status is 1 if any source was skipped for
        // size or failed, even if others were sent.
        if (sizeLimitExceeded || sourceFailed) {
            System.exit(1);
        }
    }
    
    /**
     * Posts one source's stream over HTTPS to the batch documents path on the doc service host and
     * returns the uploader's success flag. A source with no open stream counts as failed, and no
     * request is made for it.
     */
    private static boolean sendSingleSource(String endpoint, CSDataSource ds) throws CSHttpResponseParseException, InterruptedException, IOException {
		if (ds.getInputStream() == null)
		{
			return false;
		}
		
		log.debug("Doc service endpoint: "  + endpoint);
		
		String endpointUrl = "https://"+ endpoint + "/2011-02-01/documents/batch";

		return CSDataUploader.sendWithRetry(
				endpointUrl, ds.getInputStream(), ds.getFormat().toString(), MAX_RETRIES, BASE_SLEEP);
	}
}
