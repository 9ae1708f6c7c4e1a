package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

/**
 * Handles options shared by add field, update field and set rank expression: a name plus an
 * optional delete flag.
 */
public class CSFieldsBaseArgsHandler extends CSCommandLineArgsHandler {

	private boolean isDelete = false;
	private String fieldName;

	public CSFieldsBaseArgsHandler(String toolName) {
		super(toolName);
	}

	/**
	 * Add options to the command line parser object that are common to
	 * add field, update field, and set rank expression
	 */
	@Override
	public void addOptions(boolean isRequired) {
		super.addOptions(isRequired);

		// OptionBuilder keeps static state until create(), so these builder calls must stay
		// together and in this order before each create().
		OptionBuilder.withDescription(
				"The name of the field or rank expression you are configuring or deleting. Required.");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("name");
		options.addOption(OptionBuilder.create());
		addToUsageString("--name <name>");

		OptionBuilder.withDescription(
				"Deletes the field specified in the --name option.");
		// This option has no hasArg, so --delete is a flag and takes no value.
		OptionBuilder.withLongOpt("delete");
		options.addOption(OptionBuilder.create());
		addToUsageString("[--delete]");

	}
	
	//Any args specific to this class - setting the fields
	@Override
	public void parse(String[] args) throws ParseException,
			CSCredentialsException
	{
		super.parse(args);
		
		// Without --name, fieldName stays null. This class does not reject a missing name.
		if (haveOption("name")) {
			setFieldName(parsedCommandLine.getOptionValue("name"));
		}
		
		//no parameter means "true", but to avoid confusion, 
		//we just check explicitly, so delete true is exactly the same as delete
		setIsDelete(haveOption("delete"));
		
        
	}

	//Any args specific to this class - validate the fields
	@Override
	public void validate(){
		super.validate();
	}

	private void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public final String getFieldName() {
		return fieldName;
	}

	private void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public final boolean isDelete() {
		return isDelete;
	}
}
