/*
 * Reads the options for creating a search domain, adding only a --wait flag to the shared options;
 * validate applies the inherited checks unchanged.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles command line arguments for cs-create-domain
 */
public class CSCreateDomainArgsHandler extends CSCommandLineArgsHandler {


    /**
     * False unless --wait is given; per the option's description, true means waiting for creation
     * to complete before returning.
     */
    private boolean wait = false;

    public CSCreateDomainArgsHandler() {
        super("cs-create-domain");
    }

    /**
     * Configure options for cs-create-domain.
     */
    @SuppressWarnings("static-access")
    @Override
    public void addOptions() {
        // Add basic options.
        super.addOptions(true);

        // Add wait
        OptionBuilder.withDescription("Wait for domain creation to complete before returning.");
        OptionBuilder.withLongOpt("wait");
        options.addOption(OptionBuilder.create("w"));
        addToUsageString("--wait");
    }


    @Override
    public final void parse(final String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);

        // Sets the flag only when the option is present, so otherwise it keeps its false default.
        if (haveOption("wait")) {
            setWait(true);
        }
    }


    /**
     * Verify that this is a valid config.
     */
    @Override
    public final void validate() {
        super.validate();
    }


    private void setWait(boolean wait) {
        this.wait = wait;
    }


    public final boolean isWait() {
        return wait;
    }

}
