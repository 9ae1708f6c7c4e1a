package com.a9.cloudsearch.arghandling;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Class to parse and store the field options for a field
 * The supported options are:
 * search |no search
 * facet | nofacet
 * result | no result
 * excerpt | noexcerpt
 * 
 * If an option is not specified, the corresponding isXXX method will return false
 *
 */
public class CSFieldOptions {
	/**
	 * Only unusual tokens are logged at warn level; unknown options are otherwise ignored, not
	 * rejected.
	 */
	private static final Logger log = Logger.getLogger(CSFieldOptions.class);

	/**
	 * The spec fields are only ever assigned these constants, so the is* methods can compare by
	 * reference with ==.
	 */
	private final String SEARCH = "search";
	private final String NOSEARCH = "nosearch";
	private final String FACET = "facet";
	private final String NOFACET = "nofacet";
	private final String RESULT = "result";
	private final String NORESULT = "noresult";
	private final String EXCERPT = "excerpt";
	private final String NOEXCERPT = "noexcerpt";
	
	/**
	 * Accepted tokens after trimming and lower-casing. Each positive option is paired with its
	 * "no" form.
	 */
	private final String allValidOptions[] = new String[] { 
			SEARCH, 
			NOSEARCH, 
			FACET, 
			NOFACET, 
			RESULT, 
			NORESULT, 
			EXCERPT, 
			NOEXCERPT
	};
	
	//By default, leave these out, so that we can tell 
	//whether someone chose not to specify an option
	private String searchSpec = null;
	/**
	 * A null spec means the option was not given, which lets callers tell "not given" apart from a
	 * negative choice.
	 */
	private String facetSpec = null;
	private String resultSpec = null;
	private String excerptSpec = null;

	/**
	 * Create a new CSFieldOptions settings object from the settings specified in 
	 * args
	 */
	public CSFieldOptions(String args[]) {
		// A null array leaves every option unspecified, so each is* method returns false.
		if (null == args) { return; }
		
		//Normalize the options and warn about invalid ones
		for (int i = 0; i < args.length; i++) {
			log.debug("FieldOptions, found option " + args[i]);
			// This normalizes the caller's array in place, so " Search " becomes "search" both
			// here and for the caller.
			args[i] = args[i].trim().toLowerCase();
			// Blank tokens are skipped without a warning.
			if (args[i].length() > 0 && !ArrayUtils.contains(allValidOptions, args[i])) {
				log.warn("Ignoring invalid field option: \"" + args[i] + "\".");
			}
		}

		// ArrayUtils.contains compares with equals, so a repeated "search" is accepted once and is
		// not an error.
		if (ArrayUtils.contains(args, SEARCH)) {
			searchSpec = SEARCH;
		}
		// The positive form is checked first, so this null test catches the case where both forms
		// are given.
		if (ArrayUtils.contains(args, NOSEARCH)) {
			if (searchSpec != null) {
				throw new IllegalArgumentException("You can't specify both search and nosearch");
			}
			searchSpec = NOSEARCH;
		}

		if (ArrayUtils.contains(args, FACET)) {
			facetSpec = FACET;
		}
		// Same rule as search: giving both facet and nofacet fails, giving neither leaves
		// facetSpec null.
		if (ArrayUtils.contains(args, NOFACET)) {
			if (facetSpec != null)
				throw new IllegalArgumentException("You can't specify both facet and nofacet");
			facetSpec = NOFACET;
		}

		if (ArrayUtils.contains(args, RESULT)) {
			resultSpec = RESULT;
		}
		if (ArrayUtils.contains(args, NORESULT)) {
			if (resultSpec != null) {
				throw new IllegalArgumentException("You can't specify both result and noresult");
			}
			resultSpec = NORESULT;
		}
		
		if (ArrayUtils.contains(args, EXCERPT)) {
			excerptSpec = EXCERPT;
		}
		
		if (ArrayUtils.contains(args, NOEXCERPT)) {
			if (excerptSpec != null) {
				throw new IllegalArgumentException("You can't specify both excerpt and noexcerpt");
			}
			excerptSpec = NOEXCERPT;
		}

		log.debug("Constructed field options \n" + this);
	}

	public final boolean isSearchSpecified() {
		return searchSpec != null;
	}

	/**
	 * This is false both for nosearch and when nothing was given. Use isSearchSpecified to tell
	 * these apart.
	 */
	public final boolean isSearch() {
		return searchSpec == SEARCH;
	}

	public final boolean isFacetSpecified() {
		return facetSpec != null;
	}

	public final boolean isFacet() {
		return facetSpec == FACET;
	}

	public final boolean isResultSpecified() {
		return resultSpec != null;
	}

	public final boolean isResult() {
		return resultSpec == RESULT;
	}
	
	public boolean isExcerptSpecified(){
		return excerptSpec != null;
	}
	
	public final boolean isExcerpt(){
		return excerptSpec == EXCERPT;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (isExcerptSpecified()) {
			sb.append("Excerpt ").append(isExcerpt()).append("\n");
		} else {
			sb.append("Excerpt was not specified").append("\n");
		}

		if (isFacetSpecified()) {
			sb.append("Facet ").append(isFacet()).append("\n");
		} else {
			sb.append("Facet was not specified").append("\n");
		}

		if (isSearchSpecified()) {
			sb.append("Search ").append(isSearch()).append("\n");
		} else {
			sb.append("Search was not specified").append("\n");
		}

		if (isResultSpecified()) {
			sb.append("Result ").append(isResult()).append("\n");
		} else {
			sb.append("Result was not specified").append("\n");
		}

		return sb.toString();
	}
}
