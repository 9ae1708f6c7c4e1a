/*
 * Defines, reads and checks the command-line options for configuring or deleting one index field:
 * its type, an optional uint default, compound-field sources and search, facet and result options.
 * addOptions registers the flags, parse copies their values into fields, and validate checks them.
 * validate needs parse to have run first, because it reads fieldOptions and parse always fills
 * that, even with no --option. sourceFieldName and sourceFieldDefault split one source entry of
 * the form name or name:default for the caller.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Handles command line arguments for cs-configure-fields.
 */
public class CSConfigureFieldsArgsHandler extends CSFieldsBaseArgsHandler {


    private static Logger log = Logger.getLogger(CSConfigureFieldsArgsHandler.class);


    private String fieldType;
    /**
     * Stays 0 unless --default-value is given, so callers use hasDefaultValue to tell an explicit
     * 0 from no value.
     */
    private int defaultValue;
    /**
     * Null when no --source is given; otherwise holds one entry per value, each still in name or
     * name:default form.
     */
    private String[] fieldSources;
    private CSFieldOptions fieldOptions;


    public CSConfigureFieldsArgsHandler() {
        super ("cs-configure-fields");
    }

    public final void addOptions() {
        super.addOptions(true);

        // Add type.
        OptionBuilder.withDescription("The type of the field that you are configuring or deleting: text, literal, uint, completion.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("type");
        options.addOption(OptionBuilder.create());
        addToUsageString("--type <text | literal | uint>");

        // Add default-value for uint.
        OptionBuilder.withDescription("The default value for a uint field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("default-value");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--default-value <number>]");

        // Add source
        OptionBuilder.withDescription("A source field for a compound field.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("source");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--source <field name>]*");

        //Add option
        OptionBuilder.withDescription("Configures an option for the field specified in the --name option: search, nosearch, facet, nofacet, result, noresult.");
        // hasArgs lets one --option carry several values, so --option facet result yields two
        // entries.
        OptionBuilder.hasArgs();
        OptionBuilder.withLongOpt("option");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--option search | nosearch | facet | nofacet | result | noresult]*");

    }

    public final void parse(String[] args) throws ParseException, CSCredentialsException {
        super.parse(args);

        if(haveOption("type")) {
            setFieldType(parsedCommandLine.getOptionValue("type"));
        }

        if (haveOption("default-value")) {
            // Integer.parseInt throws NumberFormatException for text such as ten or for numbers
            // outside int range, so a bad number fails here in parse, before validate runs.
            setDefaultValue(Integer.parseInt(parsedCommandLine.getOptionValue("default-value")));
        }

        if (haveOption("source")) {
            setFieldSources(parsedCommandLine.getOptionValues("source"));
        }

        if (haveOption("option")) {
            setFieldOptions(parsedCommandLine.getOptionValues("option"));
        } else {
            // Built from null so that validate can query fieldOptions without a null check when no
            // --option was given.
            fieldOptions = new CSFieldOptions(null);
        }
    }

    public final void validate() {
        super.validate();
        if(!haveOption("name") || !haveOption("type")) {
            throw new IllegalArgumentException("You must specify --name and --type");
        }

        // If delete, warn about ignored parameters
        if (isDelete()) {
            if (haveOption("source")) {
                log.warn("Ignoring --source with --delete");
            }
            if (haveOption("default-value")) {
                log.warn("Ignoring --default-value with --delete");
            }
        }

        if (!isTextField() && !isUintField() && !isLiteralField()) {
            throw new IllegalArgumentException("Invalid field type for an index field. Valid types are: text | literal | uint");
        }

        // For example --type text --default-value 5 fails here, while --type uint --default-value
        // 5 passes.
        if(haveOption("default-value") && !(haveOption("type") && isUintField())) {
            throw new IllegalArgumentException("The --default-value parameter requires --type uint");
        }

        if (isTextField() && fieldOptions.isSearchSpecified()) {
            throw new IllegalArgumentException("All text fields have search enabled by default.\n");
        }

        // A uint field accepts none of the excerpt, facet, result or search settings, so any
        // --option that sets one of them fails here.
        if (isUintField() &&
              (fieldOptions.isExcerptSpecified()
                  || fieldOptions.isFacetSpecified()
                  || fieldOptions.isResultSpecified()
                  || fieldOptions.isSearchSpecified())) {
            throw new IllegalArgumentException("option is not allowed for fields of type uint");
        }
    }


    private void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }


    public final String getFieldType() {
        return fieldType;
    }


    private void setFieldOptions(String[] fieldOptions) {
        this.fieldOptions = new CSFieldOptions(fieldOptions);
    }


    public final CSFieldOptions getFieldOptions() {
        return fieldOptions;
    }


    private void setDefaultValue(final int defaultValue) {
        this.defaultValue = defaultValue;
    }


    public final int getDefaultValue() {
        return defaultValue;
    }


    /**
     * Checks whether the option is present rather than reading defaultValue, since 0 is both the
     * unset value and a valid default.
     */
    public final boolean hasDefaultValue() {
        return haveOption("default-value");
    }


    private void setFieldSources(String[] fieldSources) {
        this.fieldSources = fieldSources;
    }


    public final String[] getFieldSources() {
        return fieldSources;
    }

    /**
     * The type checks compare exactly and case-sensitively, so --type UINT matches none of them
     * and validate rejects it; a missing type returns false instead of throwing.
     */
    public final boolean isLiteralField() {
        if (null == getFieldType()) {
            return false;
        }
        return getFieldType().equals("literal");
    }

    public final boolean isTextField() {
        if (null == getFieldType()) {
            return false;
        }
        return getFieldType().equals("text");
    }

    public final boolean isUintField() {
        if (null == getFieldType()) {
            return false;
        }
        return getFieldType().equals("uint");
    }

    /**
     * Returns the input unchanged when it has no colon; otherwise trims it, splits on colons and
     * requires exactly two parts, so price:0 gives price and a:b:c throws. split drops trailing
     * empty strings, so price: yields one part and also throws.
     */
    public final String sourceFieldName(String specifiedSource) {

        if(specifiedSource.indexOf(":") == -1) {
            return specifiedSource;
        }

        String[] tokens = specifiedSource.trim().split(":");
        if (tokens.length != 2) {
            throw new IllegalArgumentException("Invalid source field specification "
                + specifiedSource + ".\nYou must specify <name>[:<default>]");
        }
        return tokens[0];
    }

    /**
     * Follows the same rules as sourceFieldName but returns the part after the colon: price:0
     * gives 0, and price with no colon gives an empty string.
     */
    public final String sourceFieldDefault(String specifiedSource) {

        if(specifiedSource.indexOf(":") == -1) {
            return "";
        }

        String[] tokens = specifiedSource.trim().split(":");
        if (tokens.length != 2) {
            throw new IllegalArgumentException("Invalid source field specification "
                    + specifiedSource + ".\nYou must specify name[<:default>]");
        }
        return tokens[1];
    }
}
