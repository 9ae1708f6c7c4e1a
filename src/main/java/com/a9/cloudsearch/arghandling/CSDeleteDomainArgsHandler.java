/*
 * Reads the options for deleting a domain, adding a --force flag with short form f that deletes
 * without a confirmation prompt; validation is inherited unchanged.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles command line arguments for cs-delete-domain
 */
public class CSDeleteDomainArgsHandler extends CSCommandLineArgsHandler {


    private boolean force = false;

    public CSDeleteDomainArgsHandler() {
        super ("cs-delete-domain");
    }

    public final void addOptions() {
        // Calls the base addOptions with no argument, unlike the other handlers here, which pass a
        // boolean.
        super.addOptions();

        // Add force
        OptionBuilder.withDescription("Deletes the domain without prompting for confirmation.");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
    }

    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);

        // force stays false unless the flag is present.
        if (haveOption("force")) {
            setForce(true);
        }
    }

    private void setForce(boolean forceIn) {
        this.force = forceIn;
    }


    public final boolean isForce() {
        return force;
    }

}
