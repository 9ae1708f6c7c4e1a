/*
 * Parses the cs-generate-sdf command line into a PipelineConfigBuilder and checks the combination
 * of settings before a PipelineConfig is built. addOptions registers four option groups on the
 * shared options object. parse copies each option that is present into the builder field, and
 * validate reads several of those values back from the builder. getPipelineConfig then hands the
 * builder this handler. Calls must run in the order addOptions, parse, validate,
 * getPipelineConfig, because validating before parsing would read builder values that were never
 * set.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.generatesdf.PipelineConfigBuilder;
import com.a9.cloudsearch.utils.CSImportUtils;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

public class CSGenerateSdfArgsHandler extends CSCommandLineArgsHandler {

	
    /**
     * Shared by the parse helpers, which fill it, by validate, which reads the time and batch
     * values back, and by getPipelineConfig, which builds from it.
     */
    PipelineConfigBuilder builder = new PipelineConfigBuilder();
    
	public CSGenerateSdfArgsHandler() {
		super("cs-generate-sdf");		
	}
	
	/**
	 * Set up the options for the command line args parser
	 */
	@Override
	public void addOptions() {
		// Passes false as the isRequired flag for the base options. None of the options added here
		// are marked required to the parser either, so required combinations are enforced in
		// validate instead.
		super.addOptions(false);
		addInputOptions();
		addDocidOptions();
		addTreatmentOptions();
		addOutputOptions();
	}
	
	private void addInputOptions(){
		OptionBuilder.withDescription("path to the input directory/files/S3 keys, accepts wildcards for files and prefix for S3");
		OptionBuilder.withLongOpt("source");
		// hasArgs lets several values follow --source, and parseInputArgs reads all of them with
		// getOptionValues.
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("s"));
		addToUsageString("[--source <location>]");
		
		OptionBuilder.withDescription("whether metadata should be excluded, included if not specified");
		OptionBuilder.withLongOpt("exclude-metadata");
		options.addOption(OptionBuilder.create("em"));
		addToUsageString("[--exclude-metadata]");
		
		OptionBuilder.withDescription("whether content should be excluded, included if not specified");
		OptionBuilder.withLongOpt("exclude-content");
		options.addOption(OptionBuilder.create("ec"));
		addToUsageString("[--exclude-content]");
		
		OptionBuilder.withDescription("include only files/objects modifed after a specified time");
		OptionBuilder.withLongOpt("modified-after");
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("m"));
		addToUsageString("[--modified-after <yyyy-mm-ddTnn:nn>]");
	}
	
	private void addOutputOptions(){
		OptionBuilder.withDescription("output");
		OptionBuilder.withLongOpt("output");
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("o"));
		addToUsageString("[--output <path>]");

		// Takes a single value, which parseOutputArgs converts with Long.parseLong and validate
		// limits to the range 1 through 5.
		OptionBuilder.withDescription("batch size in MB");
		OptionBuilder.withLongOpt("batch-size");
		OptionBuilder.hasArg();
		options.addOption(OptionBuilder.create("bs"));
		addToUsageString("[--batch-size <size>]");
		
		OptionBuilder.withDescription("number of docs in a batch");
		OptionBuilder.withLongOpt("batch-docs");
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("bd"));
		addToUsageString("[--batch-docs <size>]");
		
		OptionBuilder.withDescription("expected sdf format - json or xml, json by default");
		OptionBuilder.withLongOpt("sdf-format");
		OptionBuilder.hasArgs();
		// create("format") gives this option the short name format, so -format and --sdf-format
		// reach the same option.
		options.addOption(OptionBuilder.create("format"));
		addToUsageString("[--sdf-format <json>]");
	}
	
	private void addTreatmentOptions(){
		OptionBuilder.withDescription("A source file, when detected as csv is treated as one search doc per row. To force text processing for csv (to consider document as a single blob), set the --single-doc-per-csv option.");
		OptionBuilder.withLongOpt("single-doc-per-csv");
		// A flag with no value; its presence alone makes parseInputArgs call addCSVTreatment.
		options.addOption(OptionBuilder.create("sdpc"));
		addToUsageString("[--single-doc-per-csv]");
	}
	
	private void addDocidOptions(){
		OptionBuilder.withDescription("docid prefix");
		OptionBuilder.withLongOpt("docid-prefix");
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("dp"));
		addToUsageString("[--docid-prefix <prefix>]");
		
		OptionBuilder.withDescription("version for all the sdfdocuments, 1 by default");
		OptionBuilder.withLongOpt("doc-version");
		OptionBuilder.hasArgs();
		options.addOption(OptionBuilder.create("dv"));
		addToUsageString("[--doc-version <version>]");
	}
	
	@Override
	public final void parse(String[] args) throws CSCredentialsException, ParseException {
		super.parse(args);
		
		// Treatment options have no parse step of their own: single-doc-per-csv, and sdf-format
		// from the output group, are both handled inside parseInputArgs.
		parseInputArgs();
		parseDocidArgs();
		parseOutputArgs();
	
	}
	
	private void parseDocidArgs(){
		if(haveOption("docid-prefix")) builder.addDocidPrefix(parsedCommandLine.getOptionValue("docid-prefix"));
		if(haveOption("doc-version")) builder.addVersion(parsedCommandLine.getOptionValue("doc-version"));
	}
	
	private void parseInputArgs() throws CSCredentialsException{
		if(haveOption("source")) {
			builder.addInputLocations(parsedCommandLine.getOptionValues("source"));
			// The credentials stream is attached only when a source is given. A
			// CSCredentialsException from getCredentialsStream propagates out of parse.
			builder.setCredentialsStream(this.getCredentialsStream());
		}
		if(haveOption("exclude-metadata")) builder.excludeMetaData(true);
		if(haveOption("exclude-content")) builder.excludeContent(true);
		if(haveOption("modified-after")) builder.modifiedAfter(parsedCommandLine.getOptionValue("modified-after"));
		if(haveOption("sdf-format")) builder.addFormat(parsedCommandLine.getOptionValue("sdf-format"));
		if(haveOption("single-doc-per-csv")) builder.addCSVTreatment();
		
	}
	
	private void parseOutputArgs(){
		if(haveOption("output")) builder.addOutputLocations(parsedCommandLine.getOptionValues("output"));
		// A non-numeric value such as 2MB makes Long.parseLong throw NumberFormatException during
		// parse, before validate's range checks run.
		if(haveOption("batch-size")) builder.addBatchSize(Long.parseLong(parsedCommandLine.getOptionValue("batch-size")));
		if(haveOption("batch-docs")) builder.addBatchDocs(Long.parseLong(parsedCommandLine.getOptionValue("batch-docs")));
        
	}
	
	@Override
	public final void validate(){
		super.validate();
		
		// source is required here rather than by the parser, since every option was registered as
		// optional.
		if(!haveOption("source")) throw new IllegalArgumentException("Expected at least one input source");
		
		if(haveOption("exclude-content") && haveOption("exclude-metadata")) throw new IllegalArgumentException("Cannot exclude both content and metadata");

		if(haveOption("modified-after")) {
			String time = builder.getModifiedAfter();
			if(time==null) throw new IllegalArgumentException("modified-after cannot be null");
			// The time string is turned into a millisecond timestamp so it can be compared with
			// the current clock, and a value later than now is rejected.
			long timestamp = CSImportUtils.getTimestamp(time);
			if(timestamp>System.currentTimeMillis()) throw new IllegalArgumentException("modified-after cannot be greater than current time");
		}
		
		// output and domain-name are mutually exclusive and one of them is required: giving both
		// fails here, and giving neither fails in the else branch below.
		if(haveOption("output") && haveOption("domain-name")) throw new IllegalArgumentException("Please specify one of output or domain-name. Both output location and domain options should not be specified together.");
		
		if(haveOption("output")) {
			if(!builder.isValidOutputLocation()) throw new IllegalArgumentException("Invalid output location."+"Please specify a directory to receive files.");
		}
		else if (!haveOption("domain-name")){
			throw new IllegalArgumentException("Please specify a output location or  domain name for storing docs.");
		}
		
		if(haveOption("batch-docs")) {
			long value = builder.getBatchDocs();
			if(value<1)
				throw new IllegalArgumentException("Invalid number of docs in batch:"+value+", should be greater than 0");
		}
		if(haveOption("batch-size")) {
			long value = builder.getBatchSize();
			// The size is in MB, so for example 5 passes while 0 or 6 is rejected.
			if(value<1 || value>5)
				throw new IllegalArgumentException("Invalid batch size:" + value + ", should be between 1 and " + 5);
		}
	}
	
	public PipelineConfig getPipelineConfig() throws CSCredentialsException, CSUnexpectedResultException{
		// Builds from the state gathered by parse and passes this handler along; run it only after
		// parse and validate so the checked values are the ones used.
		return builder.getPipelineConfig(this);
	}
}
