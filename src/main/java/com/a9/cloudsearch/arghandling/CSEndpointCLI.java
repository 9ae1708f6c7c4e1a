package com.a9.cloudsearch.arghandling;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.log4j.Logger;

/**
 * Handles command-line args for endpoint parameter.
 */
public class CSEndpointCLI {


    private static Logger log = Logger.getLogger(CSEndpointCLI.class);


    private String endpoint = null;


    /**
     * The option is also reachable as the short form -e.
     */
    public final Option getEndpointOption() {
        // Add endpoint
        OptionBuilder.withDescription("The endpoint for the Amazon Cloud Search"
                + " Configuration Service, for example "
                + "cloud9.us-east-1.amazonaws.com.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("endpoint");
        return OptionBuilder.create("e");
    }


    /**
     * Check whether the hostname portion of endpoint parameter, if present,
     * resolves to a known host.  Throws an exception if the endpoint is
     * specified and cannot be resolved.
     * @param parsedCommandLine The parsed command line arguments.
     */
    public final void validate(CommandLine parsedCommandLine) {
        // A missing endpoint is allowed; getOptionValue returns null and the check is skipped.
        String hostSpec = parsedCommandLine.getOptionValue("endpoint");
        if (hostSpec == null) {
            return;
        }
        // Strip out the port from the host.
        int lastColon = hostSpec.lastIndexOf(":");
        if (lastColon >= 0) {
            hostSpec = hostSpec.substring(0, lastColon);
        }

        // Try to resolve the hostSpec string
        // (we don't actually use the address if successful)
        try {
            // This does a real name lookup, so validate can block on the network. The resolved
            // address is discarded.
            InetAddress.getByName(hostSpec);
        } catch (UnknownHostException ex) {
            throw new IllegalArgumentException(hostSpec + " is not a valid "
                + "endpoint (unknown host)");
        }
    }


    /**
     * Extract the endpoint argument from the commandline.
     * @param parsedCommandLine The parsed command line arguments.
     */
    public final void addFromCommandLine(CommandLine parsedCommandLine) {
        if (parsedCommandLine.hasOption("endpoint")) {
            setEndpoint(parsedCommandLine.getOptionValue("endpoint"));
        }
    }


    /**
     * Returns null when no --endpoint was given.
     */
    public final String getEndpoint() {
        return this.endpoint;
    }


    private void setEndpoint(String endpointIn) {
        this.endpoint = endpointIn;
    }

}
