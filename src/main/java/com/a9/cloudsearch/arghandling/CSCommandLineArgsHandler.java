/*
 * Base parser shared by the command-line tools. It registers the common options (help,
 * credentials, domain name, endpoint, verbose, version), parses the arguments and hands the parsed
 * CommandLine to three helper objects that each extract their own values. Callers call parse and
 * then validate. parse stores parsedCommandLine, which haveOption, validate and subclasses read,
 * so none of them may run before parse. Subclasses override addOptions to register tool-specific
 * options, and override parse and validate to read and check them, calling the super versions
 * first.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.utils.CSInstallFileHelper;

import java.io.InputStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

/**
 * Logic for parsing command line arguments
 */
public class CSCommandLineArgsHandler  {
	private static final Logger log = Logger.getLogger(CSCommandLineArgsHandler.class);
	
	/**
	 * Builds a space-separated usage line as options are registered.
	 */
	protected StringBuilder usageStringBuilder = new StringBuilder();
	protected String toolName = "";
	
	protected CSDomainCLI domainCLI;
	protected CSAWSAccessCLI awsAccessCLI;
	protected CSEndpointCLI endpointCLI;
	private boolean isVerbose = false;
	
	protected Options options = new Options();
	protected CommandLine parsedCommandLine;


	/**
	 * addOptions dispatches to a subclass override here, before the subclass constructor body
	 * runs; this works because options is initialized by this class's field initializer, which
	 * runs before this body.
	 */
	public CSCommandLineArgsHandler(String toolName) {
		domainCLI = new CSDomainCLI();
		awsAccessCLI = new CSAWSAccessCLI();
		endpointCLI = new CSEndpointCLI();
		addOptions();
		this.toolName = toolName;
	}

	/**
	 * domainNameRequired decides both whether domainCLI insists on a domain and whether the usage
	 * text shows the domain in brackets as optional.
	 */
	protected void addOptions(boolean domainNameRequired) {
		OptionBuilder.withDescription("Display this help message.");
		OptionBuilder.withLongOpt("help");
		options.addOption(OptionBuilder.create("h"));
		addToUsageString("--help");
		
		options.addOption(awsAccessCLI.getAWSAccessOption());
		options.addOption(awsAccessCLI.getAWSSecretOption());
		options.addOption(awsAccessCLI.getAWSCredentialFileOption());
		addToUsageString("[--access-key <key>] [--secret-key <key>] [--aws-credential-file < file>]");
		
		options.addOption(domainCLI.getDomainNameOption());
		domainCLI.setDomainNameRequired(domainNameRequired);
		addToUsageString((domainNameRequired ? "-d | --domain-name <domain name> " 
				: "[-d | --domain-name <domain name> ]"));
		
		options.addOption(endpointCLI.getEndpointOption());
		addToUsageString("[--endpoint <fully-qualified dns name or ip address>]");
		
		OptionBuilder.withDescription("Print verbose log messages.");
		OptionBuilder.withLongOpt("verbose");
		options.addOption(OptionBuilder.create("ve"));
		
		OptionBuilder.withDescription("Print the version number of the command-line tools.");
		OptionBuilder.withLongOpt("version");
		// The short form -v belongs to version, while verbose uses -ve.
		options.addOption(OptionBuilder.create("v"));
		addToUsageString("[--version]");
		
	}
	
	/**
	 * The default registration makes the domain name mandatory.
	 */
	protected void addOptions() {
		addOptions(true);
	}
	
	/**
	 * Explains how to use the client.
	 */
	public final void printUsage() {
		log.info(CSInstallFileHelper.getHelp(toolName));
		// Exits the JVM with status 0 after logging the help text, so code after any printUsage
		// call does not run.
		System.exit(0);
	}
	
	/**
	 * Basic parsing of the command line args to simple java datatypes
	 * Further parsing to checked/processed/typed args should happen in subclasses
	 * @param args the command line arguments
	 * @throws ParseException if the options are incorrect
	 * @throws CSCredentialsException if the credentials can't be read
	 */
	public void parse(String[] args) throws ParseException, CSCredentialsException {
		CommandLineParser parser = new PosixParser();
		
		// Parsing fails here if the options are incorrect
		parsedCommandLine = parser.parse(options, args);
		
		if (haveOption("help")) {
			printUsage();
			System.exit(0);
		}
		
		if (parsedCommandLine.hasOption("version")) {
			log.info("cs command-line tools " + CSInstallFileHelper.getVersionString());
			System.exit(0);
		}		
		
		// getArgs returns the tokens not consumed as options or option values; they are only
		// logged, each in quotes, so stray tokens x and y appear as "x" "y".
		String[] unrecognized = parsedCommandLine.getArgs(); 
		StringBuilder sb = new StringBuilder();
		if (unrecognized.length > 0) { 
		    for (String arg : unrecognized) { 
		        sb.append("\"").append(arg).append("\" "); 
		    } 
		    log.info("Ignoring unrecognized command line options: " + sb.toString());
		}
		
		setVerbose(haveOption("verbose"));
		
		// Each helper reads the same parsed CommandLine. Credential loading can throw
		// CSCredentialsException here, before validate has checked the option combination.
		awsAccessCLI.addFromCommandLine(parsedCommandLine);
		domainCLI.addFromCommandLine(parsedCommandLine);
		endpointCLI.addFromCommandLine(parsedCommandLine);
	}
	
	/**
	 * Validation of the args
	 * @throws IllegalArgumentException if the arguments are invalid
	 */
	public void validate() {
		awsAccessCLI.validate(parsedCommandLine);
		domainCLI.validate(parsedCommandLine);
		endpointCLI.validate(parsedCommandLine);
	}
	
	public final void addToUsageString(String stringToAdd) {
		usageStringBuilder.append(stringToAdd).append(" ");
	}

	/**
	 * Accepts a short or long option name; parsedCommandLine is null before parse, so calling this
	 * earlier throws NullPointerException.
	 */
	public final boolean haveOption(final String opt) {
		return parsedCommandLine.hasOption(opt);
	}

	
	public final String getDomainName() {
	    return domainCLI.getDomainName();
	}
	
	/**
	 * Wraps the domain for messages, so movies becomes [movies]; a missing domain shows as [null].
	 */
	public final String getPrintableDomainName() {
	    return "[" + getDomainName() + "]";
	}
	
	public final String getAwsAccessKey() {
		return awsAccessCLI.getAwsAccessKey();
	}

	public final String getAwsSecretKey() {
		return awsAccessCLI.getAwsSecretKey();
	}

	public final String getEndpoint() {
		return endpointCLI.getEndpoint();
	}
	
	/**
     * Return an InputStream with the credentials.
     * @return the stream with the credentials
     */
    public final InputStream getCredentialsStream() throws CSCredentialsException {
        return awsAccessCLI.getCredentialsStream();
    }

	private void setVerbose(boolean isVerbose) {
		this.isVerbose = isVerbose;
	}
	
	public final boolean isVerbose() {
		return isVerbose;
	}	
}
