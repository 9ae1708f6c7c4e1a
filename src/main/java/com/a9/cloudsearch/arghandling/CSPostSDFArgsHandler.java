/*
 * Reads the cs-post-sdf command line, where --source takes one or more file paths or S3 URIs.
 * parse stores them, and validate checks that every source that is not an S3 URI exists on the
 * local file system.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.sdf.util.S3Helper;

import java.io.File;
import java.net.URI;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

public class CSPostSDFArgsHandler extends CSCommandLineArgsHandler {
	private String[] dataSources = null;

	public CSPostSDFArgsHandler() {
		super("cs-post-sdf");
	}

	/**
	 * Add the source option (files or S3 URIs) to the configuration
	 */
	@Override
	public final void addOptions() {
		super.addOptions();

		OptionBuilder.withDescription("The path to a file or an S3 URI that contains the data you want to scan.");
		OptionBuilder.hasArgs();
		OptionBuilder.withLongOpt("source");
		options.addOption(OptionBuilder.create("s"));
		addToUsageString("[--source < file or S3 URI>]+");
	}

	@Override
	public final void parse(String[] args ) throws CSCredentialsException, ParseException {
		super.parse(args);

		// When --source is absent, getOptionValues returns null and dataSources stays null;
		// validate loops over it only when the option is present.
		setDataSources(parsedCommandLine.getOptionValues("source"));
	}

	/**
	 * Make sure the given data sources exist
	 */
	@Override
	public final void validate(){
		super.validate();

		if ( haveOption("source") ) {
			for(String dataSource:dataSources){
				// A null URI means the value is not recognized as S3, so it is treated as a local
				// path.
				URI s3URI = S3Helper.getS3URI(dataSource);
				if (s3URI == null){
					File f = new File(dataSource);
					if ((null == f) || (!f.exists())){
						throw new IllegalArgumentException(dataSource + " does not exist or is unreadable");
					}
				}
			}
		}

	}
	private void setDataSources( String [] dataSourceIn ){
		dataSources = dataSourceIn;
	}
	public final String[] getDataSources(){
		return dataSources;
	}
}
