/*
 * Turns exceptions from the service client into log output: a short message for the user at info
 * or fatal level, with details and the stack trace only at debug level. Each method writes to the
 * Logger it is given, so what appears follows that logger's level and appenders.
 */
package com.a9.cloudsearch.utils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXParseException;

public class CSExceptionLogger {

    /**
     * Logs the message at info, or an empty line when the exception has none; error type, error
     * code, HTTP status and request id go to debug only.
     */
    public static void logAmazonServiceException(AmazonServiceException ase, Logger log) {
        StringBuilder sb = new StringBuilder();
        if (null != ase.getMessage()) {
            sb.append(ase.getMessage());
        }

        log.info(sb.toString());
        log.debug("Error Type:       " + ase.getErrorType());
        log.debug("Error Code:       " + ase.getErrorCode());
        log.debug("HTTP Code:        " + ase.getStatusCode());
        log.debug("Request ID:       " + ase.getRequestId());
        log.debug("Stack trace", ase);
    }

    public static void logAmazonClientException(AmazonClientException ace, String endpoint, Logger log) {
        if (null != ace.getMessage()) {
            // A SAXParseException cause means the response could not be parsed as XML, so the user
            // is asked to check the endpoint instead of seeing the parser error.
            if ( ace.getCause() instanceof SAXParseException ) {
                log.info("Unable to execute request. Is '" + endpoint + "' a valid cloudsearch endpoint?");
            }
            else {
                log.info(ace.getMessage());
            }
        } else {
            // With no message, the failure is reported as a transport error.
            log.info("Command did not reach the service due to a transport error.");
        }

        log.debug("Stack trace", ace);
    }

    /**
     * Reports at fatal level; when the message is null, the fallback text tells the user to rerun
     * with --verbose.
     */
    public static void logException(Throwable e, Logger log) {
        if ( null != e.getMessage() ) {
            log.fatal(e.getMessage());
        } else {
            log.fatal("Unexpected exception. Use --verbose for more information.");
        }

        log.debug("Stack trace", e);
    }

}
