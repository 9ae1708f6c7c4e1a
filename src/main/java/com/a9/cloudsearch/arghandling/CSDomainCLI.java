package com.a9.cloudsearch.arghandling;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

/**
 * Handles command-line args for domain-name parameter.
 */
public class CSDomainCLI {


    private String domainName;
    private boolean domainNameRequired = true;


    /**
     * Each call builds a new Option through OptionBuilder's static state, so calls from several
     * threads could mix their settings.
     */
    public final Option getDomainNameOption() {
        // Add domain-name.
        OptionBuilder.withDescription("The name of the domain that you are querying or updating.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("domain-name");
        return OptionBuilder.create("d");
    }


    /*
     * Check whether domain-name is present.  Throw an exception if
     * domainNameRequired is set but domain-name is not present.
     * @param parsedCommandLine The parsed command line arguments.
     */
    public final void validate(CommandLine parsedCommandLine) {
        // The domain-name option is checked here rather than by Commons CLI
        // because it is not required on every invocation.
        if (domainNameRequired && !parsedCommandLine.hasOption('d')) {
            throw new IllegalArgumentException("You must specify a domain name "
                    + "for this command with -d or --domain-name");
        }
    }


    /**
     * Extract the domain-name argument from the commandline.
     * @param parsedCommandLine The parsed command line arguments.
     */
    public final void addFromCommandLine(CommandLine parsedCommandLine) {
        // 'd' and "domain-name" belong to one Option, so this matches either form.
        if (parsedCommandLine.hasOption('d')) {
            setDomainName(parsedCommandLine.getOptionValue('d'));
        }
    }


    private void setDomainName(String domainNameIn) {
        this.domainName = domainNameIn;
    }


    /**
     * Returns null when no domain was given.
     */
    public final String getDomainName() {
        return domainName;
    }


    public final void setDomainNameRequired(boolean domainNameRequiredIn) {
        this.domainNameRequired = domainNameRequiredIn;
    }

}
