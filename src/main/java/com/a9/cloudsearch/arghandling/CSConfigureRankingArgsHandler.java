/*
 * Reads the options for defining or deleting a named rank expression. parse stores --expression
 * when present. validate then requires --name in every case and also --expression unless --delete
 * is given; a delete only logs that a given expression is ignored.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Handles command line arguments for cs-configure-ranking.
 */
public class CSConfigureRankingArgsHandler extends CSFieldsBaseArgsHandler {


    private static final Logger log = Logger.getLogger(CSConfigureRankingArgsHandler.class);


    /**
     * Null when --expression is absent, which validate allows only for a delete.
     */
    private String expression;

    public CSConfigureRankingArgsHandler() {
        super ("cs-configure-ranking");
    }

    public final void addOptions() {
        super.addOptions(true);

        // Add Expression
        OptionBuilder.withDescription("The calculation to perform when evaluating a rank expression.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("expression");
        options.addOption(OptionBuilder.create("ex"));
        addToUsageString("[--expression <expr>]");
    }

    public final void parse(String[] args) throws ParseException, CSCredentialsException {
        super.parse(args);

        if (haveOption("expression")) {
            setExpression(parsedCommandLine.getOptionValue("expression"));
        }
    }

    public final void validate() {
        super.validate();

        if (!haveOption("name")) {
            throw new IllegalArgumentException("You must specify --name");
        }

        // If delete, warn about ignored parameters
        if (isDelete()) {
            if (haveOption("expression")) {
                log.warn("Ignoring --expression with --delete");
            }
        } else {
            // For example --name score --expression text_relevance passes, while --name score
            // alone fails unless --delete is also given.
            if (!haveOption("name") || !haveOption("expression")) {
                throw new IllegalArgumentException("You must specify --name and --expression");
            }
        }
    }

    private void setExpression(String expression) {
        this.expression = expression;
    }


    public final String getExpression() {
        return expression;
    }
}
