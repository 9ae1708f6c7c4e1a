/*
 * Argument handling for the cs-configure-access-policies tool. The tool either retrieves a
 * domain's access policy, replaces it from a JSON policy file, or updates it by allowing, denying
 * or deleting IP addresses and CIDR blocks per service. addOptions registers the extra options
 * with a required domain name. parse copies their values into fields after the base parse, turning
 * "all" into the catch-all CIDR block or the full service list. validate then enforces which
 * options may appear together, and the getters expose the normalized fields once parse and
 * validate have run.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.utils.CSCLArgConstants;
import com.a9.cloudsearch.utils.CSIPAddressValidator;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class CSConfigureAccessPoliciesArgsHandler extends CSCommandLineArgsHandler {
	private static Logger log = Logger.getLogger(CSConfigureAccessPoliciesArgsHandler.class);
	
	/**
	 * Keyword accepted by --allow, --deny, --delete and --service; for addresses it maps to
	 * ALL_AS_IP, the CIDR block that covers every IPv4 address.
	 */
	private static final String ALL = "all";
	private static final String ALL_AS_IP = "0.0.0.0/0";

    private String policyFile = null;
    private boolean isRetrievePolicy = false;
    private boolean isUpdate = false;
    private boolean isForceUpdate = false;
    
	public CSConfigureAccessPoliciesArgsHandler() {
		super("cs-configure-access-policies");
	}

	@Override
	public void addOptions() {
		// Passing true makes --domain-name mandatory for this tool.
		super.addOptions(true);
    	
		OptionBuilder.withDescription("Update existing policy document.");
    	OptionBuilder.withLongOpt("update");
    	options.addOption(OptionBuilder.create("u"));
    	addToUsageString("[--update]");
    	
    	// Options that take an argument may be repeated, and getOptionValues in parse returns
    	// every occurrence.
    	OptionBuilder.withDescription("Adds \"Allow\" priveleges for a specific IP address or CIDR block");
    	OptionBuilder.hasArg();
    	OptionBuilder.withLongOpt("allow");
    	options.addOption(OptionBuilder.create("al"));
    	addToUsageString("[--allow ip/cidr]");
    	
    	OptionBuilder.withDescription("Removes access priveleges for a specific IP address or CIDR block");
    	OptionBuilder.hasArg();
    	OptionBuilder.withLongOpt("deny");
    	addToUsageString("[--deny ip/cidr]");
    	options.addOption(OptionBuilder.create("de"));
    	
    	// Takes an argument; parse and validate treat its values as IPs or CIDR blocks, like those
    	// of --allow and --deny.
    	OptionBuilder.withDescription("Deletes the field specified in the --name option.");
    	OptionBuilder.hasArg();
    	OptionBuilder.withLongOpt("delete");
    	addToUsageString("[--delete]");
    	options.addOption(OptionBuilder.create("del"));
    	
    	OptionBuilder.withDescription("Specify the service to configure. All adds/deletes are applied.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("service");
        addToUsageString(CSCLArgConstants.SERVICE_USAGE);
        options.addOption(OptionBuilder.create("se"));
        
        OptionBuilder.withDescription("The path to your JSON policy document.");
        OptionBuilder.hasArg();
    	OptionBuilder.withLongOpt("policy-file");
    	addToUsageString("[--policy-file < file>]");
    	options.addOption(OptionBuilder.create("pf"));
    	
    	OptionBuilder.withDescription("Just retrieves the existing policy document from the domain.");
        OptionBuilder.withLongOpt("retrieve");
        addToUsageString("[--retrieve]");
        options.addOption(OptionBuilder.create("r"));
        
        // Takes no argument; its presence only sets isForceUpdate.
        OptionBuilder.withDescription("Updates the domain access policies without prompting for confirmation.");
        OptionBuilder.withLongOpt("force");
        options.addOption(OptionBuilder.create("f"));
        addToUsageString("[--force]");
	}
	
	@Override
	public void parse(String[] args) throws CSCredentialsException, ParseException {
		// The base parse must run first: it fills parsedCommandLine and may exit for --help or
		// --version.
		super.parse(args);
		if (haveOption("allow")) {
			setAllows(parsedCommandLine.getOptionValues("allow"));
			translateAllToIp(getAllows());
		}
		
		if (haveOption("deny")) {
			setDenys(parsedCommandLine.getOptionValues("deny"));
			translateAllToIp(getDenys());
		}
		
		if (haveOption("delete")) {
			setDeletes(parsedCommandLine.getOptionValues("delete"));
			translateAllToIp(getDeletes());
		}
		
		if (haveOption("service")) {
			String[] services = parsedCommandLine.getOptionValues("service");
			// The for-each keeps iterating the original array after services is reassigned. Any
			// value exactly equal to all, compared case-sensitively here, replaces the whole list
			// with ArnHelper's services; for example, --service doc --service all yields that full
			// list.
			for (String service : services) {
				if (service.equals(ALL)) {
					List<String> servicesList = ArnHelper.getServices();
					services = servicesList.toArray(new String[servicesList.size()]);
				}
			}
			setServices(services);
		}
		
		if (haveOption("policy-file")) {
			setPolicyFile(parsedCommandLine.getOptionValue("policy-file"));
		}
		
		// Only ever set to true; without --force the field keeps its default of false.
		if (haveOption("force")) {
			setIsForceUpdate(true);
		}
		
		setUpdate(haveOption("update"));
		
		setIsRetrievePolicy(haveOption("retrieve"));
	}
	
	/**
	 * Each stays null when its option is absent; the checks in validate treat null as nothing to
	 * compare or validate.
	 */
	private String[] allows = null;
	private String[] denys = null;
	private String[] services = null;
	private String[] deletes = null;
	private boolean isDeleteDefault = false;	
	
	/**
	 * Converts "all" into "0.0.0.0/0"
	 * @param ar the array to work on
	 */
	private static void translateAllToIp(String[] ar) {
		// The match ignores case and surrounding spaces; only matching elements are replaced, and
		// other elements are kept exactly as typed.
		for (int i = 0; i < ar.length; i++)
			if (ar[i].toLowerCase().trim().equals(ALL))
				ar[i] = ALL_AS_IP;
	}
	
	/**
	 * Returns true if ar1 contains at least one of the items in ar2
	 */
	private boolean containsAny(String[] ar1, String[] ar2) {
		// Null on either side means that option was not given, so nothing can clash.
		if (ar1 == null || ar2 == null)
			return false;
		for (String ar2elt : ar2) {
			for (String ar1elt : ar1) {
				if (ar1elt.equals(ar2elt))
					return true;
			}
		}
		return false;
	}
	
	private void validateIps(String [] ips) {
		if (ips == null)
			return;
		// Every bad entry goes into one message before the throw, so the user sees all the invalid
		// values at once.
		StringBuilder msg = new StringBuilder();
		for (String ip : ips) {
			// An entry passes if it is either a plain IP or a CIDR block.
			if (!CSIPAddressValidator.isValidIp(ip) && !CSIPAddressValidator.isValidCidr(ip))
				msg.append(String.format("%s is not a valid IP or CIDR\n", ip));
		}
		if (msg.length() > 0)
			throw new IllegalArgumentException(msg.toString());
	}
	
	/**
	 * Validates the field args. 
	 * @throws IllegalArgumentException if the arguments are invalid
	 */
	@Override
	public void validate() {
		// Base checks of the credential, domain and endpoint options run before the tool-specific
		// checks.
		super.validate();
		String[] exclusiveOptions = {"retrieve", 
		        "policy-file", "update"};
		int numExclusiveOptions = 0;
		for (String option : exclusiveOptions) {
			if (haveOption(option)) {
				++numExclusiveOptions;
			}
		}
		
		// Exactly one mode must be chosen; giving none, or for example --retrieve with --update,
		// makes the count differ from 1.
		if (numExclusiveOptions != 1) {
			throw new IllegalArgumentException("You must specify one of: " + Arrays.toString(exclusiveOptions));
		}
		
		/** Validate update */
		if (haveOption("update")) {
			if (!haveOption("service")) {
				throw new IllegalArgumentException("You must specify at least one --service option. Valid values are "
						+ CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
			} 
			
			if (!(haveOption("allow") || haveOption("deny")
					|| haveOption("delete"))) {
				throw new IllegalArgumentException("You must specify at least one of --allow, --deny, or --delete");
			}
			
			if (containsAny(allows, denys) || containsAny(allows, deletes) 
					|| containsAny(denys, deletes)) {
				throw new IllegalArgumentException("The same IP can be specified only once for either --allow, --deny, and --delete");
			}
			
			validateIps(allows);
			validateIps(denys);
			validateIps(deletes);
			// Runs only in update mode; each entry, lowercased and trimmed, must equal the string
			// form of ArnHelper.Service.doc or ArnHelper.Service.search.
			if (null != services) {
				for (String service : services) {
					String normalized = service.toLowerCase().trim();
					if (!(normalized.equals(ArnHelper.Service.doc.toString())
							|| normalized.equals(ArnHelper.Service.search.toString()))) {
						throw new IllegalArgumentException(service 
						        + " is not a valid service name. Valid values are "
						        + CSCLArgConstants.VALID_SERVICE_VALUES_STRING);
					}
				}
			}
		}
		
		/** Validate policy file */
		if (haveOption("policy-file")) {			
		    // Only the file's existence is checked here; its contents are not read or parsed in
		    // this class.
		    if (null == policyFile) {
		        throw new IllegalArgumentException("You must specify a valid file for the --policy-file argument."); 
		    }
			final File f = new File(policyFile);
			if (!f.exists()) {
				throw new IllegalArgumentException("You must specify a valid file for the --policy-file argument.");
			}	
			if (haveOption("delete")) {
				throw new IllegalArgumentException("You may not specify --delete with the --policy-file argument.");
			}
		}
		
		if (haveOption("retrieve") 
		        && haveOption("delete")) {
			throw new IllegalArgumentException("You may not specify --delete with the --retrieve argument.");
		}
	}
		
	private void setAllows(String[] allowsIn) {
		allows = allowsIn;
	}
	
	/**
	 * Returns the stored array itself, after the all translation, or null if --allow was absent.
	 */
	public final String[] getAllows() {
		return allows;
	}
	
	private void setDenys(String[] denys) {
		this.denys = denys;
	}
	
	public final String[] getDenys() {
		return denys;
	}

	private void setDeletes(String[] deletes) {
		this.deletes = deletes;
	}
	
	public final String[] getDeletes() {
		return deletes;
	}
	
	private void setServices(String[] services) {
		this.services = services;
	}
	
	/**
	 * 
	 * @return null if no services provided
	 */
	public final String[] getServices() {
		return services;
	}

	public final void setPolicyFile(String policyFile) {
		this.policyFile = policyFile;
	}

	public final String getPolicyFile() {
		return policyFile;
	}

	public final boolean isRetrievePolicy() {
		return isRetrievePolicy;
	}
	
	public final void setIsRetrievePolicy(boolean isRetrievePolicy) {
		this.isRetrievePolicy = isRetrievePolicy;
	}
	
	public final boolean isUpdate() {
		return isUpdate;
	}

	public final void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	 
	public final boolean isForceUpdate() {
        return isForceUpdate;
    }

    public final void setIsForceUpdate(boolean isForcedUpdate) {
        isForceUpdate = isForcedUpdate;
    }

}
