/*
 * Command-line entry point that parses and validates arguments, resolves the config service
 * endpoint, and hands the argument handler's pipeline configuration to a CSDataImporter to run the
 * import. Any error, including a bad argument, is logged and ends the process with status 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSGenerateSdfArgsHandler;
import com.a9.cloudsearch.csimport.CSDataImporter;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;

import org.apache.log4j.Logger;

public final class CSGenerateSDF {
	private static Logger log = Logger.getLogger(CSGenerateSDF.class);

	private CSGenerateSDF() {
	}

	/**
	 * @param args
	 *            (see arghandling/CSGenerateSdfArgsHandler)
	 */
	public static void main(String[] args) {

		// Logging is set up before parsing so argument errors reach the log; verbosity is applied
		// only after validation succeeds.
		CSLog4jSetup.setupLog4J();

		// Parse the command line arguments.
		CSGenerateSdfArgsHandler ah = new CSGenerateSdfArgsHandler();

		// Execute the command.
		try {
			ah.parse(args);
			ah.validate();
			CSLog4jSetup.setDebugLevel(ah.isVerbose());

			String configEndpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
			if (CSEndpointUtils.isDevEndpoint(configEndpoint)) {
				CSEndpointUtils.disableSSLCertificateChecking();
			}

			PipelineConfig pipeConfig = ah.getPipelineConfig();

			CSDataImporter importer = new CSDataImporter();

			importer.importData(pipeConfig);
		} catch (Throwable e) {
			CSExceptionLogger.logException(e, log);
			System.exit(1);
		}
	}
}
