/*
 * Collects the options for scanning one or more data files or S3 URIs and configuring fields from
 * what is found. Besides the sources, it records whether to upload the data afterwards, whether to
 * replace existing field configuration and whether to skip the confirmation prompt. parse fails at
 * once when no --source is given, then stores the trimmed sources and the three flags. validate
 * also requires a domain name.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles command line arguments for cs-configure-from-sdf
 */
public class CSConfigureFromSDFArgsHandler extends CSCommandLineArgsHandler {


    /**
     * Filled by parse with each value trimmed; stays null if parse has not run.
     */
    private String[] sources;
    private boolean isWithUpload = false;
    private boolean isReplace = false;

    private boolean isForceUpdate = false;

    public CSConfigureFromSDFArgsHandler() {
        super ("cs-configure-from-sdf");
    }

    public final void addOptions() {
        super.addOptions(false);

        // Add source
        OptionBuilder.withDescription("The path to a file or an S3 URI that contains the data you want to scan.");
        // hasArgs allows several paths after one --source, and every value given is returned
        // together by getOptionValues.
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create("s"));
        addToUsageString("[--source < file or S3 URI>]+");

        // Add replace
        OptionBuilder.withDescription("Uploads the configuration information for all discovered fields, replacing the configuration of any fields that were previously defined.");
        OptionBuilder.withLongOpt("replace");
        options.addOption(OptionBuilder.create("re"));
        addToUsageString("[--replace]");


        // Add with-upload
        OptionBuilder.withDescription("Uploads the specified source data to your domain after updating the configuration.");
        OptionBuilder.withLongOpt("with-upload");
        options.addOption(OptionBuilder.create("wu"));
        addToUsageString("[--with-upload]");

        // Add force
        OptionBuilder.withDescription("Configures fields  from sdfwithout prompting the user for the field changes");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
    }

    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);

        // Checked here and not only in validate, because setSources loops over the array and would
        // fail on null when the option is absent.
        if (!haveOption("source")) {
            throw new IllegalArgumentException("You must specify at least one --source");
        }
        setSources(parsedCommandLine.getOptionValues("source"));

        setIsWithUpload(haveOption("with-upload"));

        // Only ever sets the flag to true, so a value set earlier through the public setter is
        // kept when --force is absent.
        if (haveOption("force")) {
            setIsForceUpdate(true);
        }
        setIsReplace(haveOption("replace"));
    }

    public final void validate() {
        super.validate();

        // A domain is mandatory for this command; the check looks up the long option name.
        if(!haveOption("domain-name")) {
            throw new IllegalArgumentException("cs-configure-from-sdf requires a domain to be specified using either a domain-name option or a d");
        }

        if (!haveOption("source")) {
            throw new IllegalArgumentException("cs-configure-from-sdf requires at least one --source");
        }
    }


    private void setSources(String[] sourcesIn) {
        this.sources = sourcesIn;
        // Trims each entry in place in the array it was given, so " data.sdf " becomes "data.sdf".
        for (int i = 0; i < sources.length; i++) {
            sources[i] = sources[i].trim();
        }
    }


    public final String[] getSources() {
        return sources;
    }


    private void setIsWithUpload(final boolean isWithUploadIn) {
        this.isWithUpload = isWithUploadIn;
    }


    public final boolean isWithUpload() {
        return isWithUpload;
    }


    private void setIsReplace(final boolean isReplaceIn) {
        this.isReplace = isReplaceIn;
    }


    public final boolean isReplace() {
        return isReplace;
    }


    public final boolean isForceUpdate() {
        return this.isForceUpdate;
    }

    /**
     * Public, unlike the other setters, so a caller can force the update without the --force flag.
     */
    public final void setIsForceUpdate(final boolean isForcedUpdate) {
        this.isForceUpdate = isForcedUpdate;
    }

}
