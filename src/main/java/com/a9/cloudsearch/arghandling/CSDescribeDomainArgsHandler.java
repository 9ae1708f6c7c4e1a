/*
 * Reads the options for describing a domain, adding a --show-all flag with short form all that
 * asks for every detail.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles command line arguments for cs-describe-domain
 */
public class CSDescribeDomainArgsHandler extends CSCommandLineArgsHandler {


	/**
	 * False until parse runs.
	 */
	private boolean showAll = false;

    public CSDescribeDomainArgsHandler() {
        super ("cs-describe-domain");
    }

    public final void addOptions() {
        super.addOptions(false);

        // Add show-all
        OptionBuilder.withDescription("see all details");
        OptionBuilder.withLongOpt("show-all");
        options.addOption(OptionBuilder.create("all"));
        addToUsageString("[--show-all]");
    }

    public final void parse(String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);
        
        // Always assigned from whether the option is present, so after parse showAll is false when
        // --show-all is missing.
        setShowAll(haveOption("show-all"));
    }


	public final boolean isShowAll() {
		return showAll;
	}


	private void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}
}
