/*
 * Collects the options for managing a domain's text dictionaries: paths to stop-word, stem and
 * synonym files to upload, or flags to print the current lists. parse stores each path that is
 * given and sets the three print flags from whether their options are present. validate then keeps
 * the two modes apart, requires at least one of the six options and checks each path. A path
 * passes if S3Helper accepts it as an S3 URI or if it names an existing local file.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.sdf.util.S3Helper;

import java.io.File;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Handles command line arguments for cs-configure-text-options
 */
public class CSConfigureTextOptionsArgsHandler extends CSCommandLineArgsHandler {


    private static final Logger log = Logger.getLogger(CSConfigureTextOptionsArgsHandler.class);

    /**
     * The three path fields stay null when their option is absent; validate treats a present
     * option with a null value as invalid.
     */
    private String  stopWordsFile = null;
    private String  stemsFile = null;
    private String  synonymsFile = null;
    private boolean printStopWords = false;
    private boolean printSynonyms = false;
    private boolean printStems = false;

    public CSConfigureTextOptionsArgsHandler() {
        super ("cs-configure-text-options");
    }

    public final void addOptions() {
        super.addOptions(true);

        // Add stopwords
        OptionBuilder.withDescription("The path or S3 URI for a stopwords dictionary file.");
        // hasArg takes exactly one path, so each dictionary comes from a single file or URI.
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stopwords");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--stopwords < file or S3 URI>]");


        // Add synonyms
        OptionBuilder.withDescription("The path or S3 URI for a synonyms dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("synonyms");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--synonyms < file or S3 URI>]");

        // Add stems
        OptionBuilder.withDescription("The path or S3 URI for a stemming dictionary file.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("stems");
        options.addOption(OptionBuilder.create());
        addToUsageString("[--stems < file or S3 URI>]");

        // Add print stopwords
        OptionBuilder.withDescription("Print the list of stop words.");
        // The print options take no argument; they only switch printing on, with short forms psw,
        // psn and psm.
        OptionBuilder.withLongOpt("print-stopwords");
        options.addOption(OptionBuilder.create("psw"));
        addToUsageString("[--print-stopwords]");

        // Add print synonyms
        OptionBuilder.withDescription("Print the list of synonyms.");
        OptionBuilder.withLongOpt("print-synonyms");
        options.addOption(OptionBuilder.create("psn"));
        addToUsageString("[--print-synonyms]");

        // Add print stemmings
        OptionBuilder.withDescription("Print the list of stemmings.");
        OptionBuilder.withLongOpt("print-stems");
        options.addOption(OptionBuilder.create("psm"));
        addToUsageString("[--print-stems]");

    }

    public final void parse(String[] args) throws ParseException, CSCredentialsException {
        super.parse(args);

        if (haveOption("stopwords")) {
            setStopWordsFile(parsedCommandLine.getOptionValue("stopwords"));
        }
        if (haveOption("synonyms")) {
            setSynonymsFile(parsedCommandLine.getOptionValue("synonyms"));
        }
        if (haveOption("stems")) {
            setStemsFile(parsedCommandLine.getOptionValue("stems"));
        }
        // The print flags are always assigned, so each is false whenever its option is missing.
        setPrintStopWords(haveOption("print-stopwords"));
        setPrintSynonyms(haveOption("print-synonyms"));
        setPrintStems(haveOption("print-stems"));
    }

    public final void validate() {
        super.validate();
        // Setting and printing cannot be mixed: --stopwords a.txt --print-stems fails, while
        // --stopwords a.txt --stems b.txt passes.
        if ( ((haveOption("stopwords") || haveOption("stems") || haveOption("synonyms"))
               && (haveOption("print-stopwords") || haveOption("print-stems") || haveOption("print-synonyms")))
              ) {
            throw new IllegalArgumentException("Can not specify [ --stopwords| --stems| --synonyms] "
                + "with [ --print-stopwords| --print-stems| --print-synonyms]");
        }
        // Rejects a call with none of the six options, since there would be nothing to set or
        // print.
        if (!haveOption("stopwords") && !haveOption("stems") && !haveOption("synonyms")
                && !haveOption("print-stopwords") && !haveOption("print-stems") && !haveOption("print-synonyms")) {
            throw new IllegalArgumentException("You must specify at least one of "
                + "--stopwords| --stems| --synonyms| --print-stopwords| --print-stems| --print-synonyms");
        }
        // Each given dictionary path must be an S3 URI (not checked here) or a local file that
        // fileExists finds.
        if(haveOption("stopwords") && (null == stopWordsFile || (S3Helper.getS3URI(stopWordsFile) == null && !fileExists(stopWordsFile)))) {
            throw new IllegalArgumentException("stopwords requires a valid file name or s3 URL");
        }
        // The null test runs before fileExists because the File constructor throws on a null name.
        if(haveOption("stems") && (null == stemsFile || (S3Helper.getS3URI(stemsFile) == null && !fileExists(stemsFile)))) {
            throw new IllegalArgumentException("stems requires a valid file name or s3 URL");
        }
        if(haveOption("synonyms") && (null == synonymsFile || (S3Helper.getS3URI(synonymsFile) == null && !fileExists(synonymsFile)))) {
            throw new IllegalArgumentException("synonyms requires a valid file name or s3 URL");
        }
    }

    private final void setStopWordsFile(String stopWordsFile) {
        this.stopWordsFile = stopWordsFile;
    }


    public final String getStopWordsFile() {
        return stopWordsFile;
    }


    private final void setStemsFile(String stemsFile) {
        this.stemsFile = stemsFile;
    }


    public final String getStemsFile() {
        return stemsFile;
    }


    private final void setSynonymsFile(String synonymsFile) {
        this.synonymsFile = synonymsFile;
    }


    public final String getSynonymsFile() {
        return synonymsFile;
    }


    /**
     * Relative names resolve against the process's working directory, so the same relative path
     * can pass or fail depending on where the command is run.
     */
    public final boolean fileExists(String fileName) {

        File f = new File(fileName);

        if (null == f) {
            return false;
        }

        return f.exists();
    }

    public final boolean isPrintStopWords() {
        return printStopWords;
    }

    private void setPrintStopWords(boolean printStopWords) {
        this.printStopWords = printStopWords;
    }

    public final boolean isPrintSynonyms() {
        return printSynonyms;
    }

    private void setPrintSynonyms(boolean printSynonyms) {
        this.printSynonyms = printSynonyms;
    }

    public final boolean isPrintStems() {
        return printStems;
    }

    private void setPrintStems(boolean printStems) {
        this.printStems = printStems;
    }

}
