/*
 * Maps cs-search command line options onto a CSSearchBuilder that the caller obtains through
 * getBuilder. addOptions registers the query, paging, result-format, ranking, facet and
 * return-field options. parse forwards each option present on the command line to the matching
 * builder method and leaves absent ones untouched; validate adds no checks of its own. The builder
 * is created once in the constructor and filled by parse, so getBuilder is meaningful only after
 * parse has run.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;
import com.amazonaws.cssearchservice.CSSearchBuilder;

import java.util.Map;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.ParseException;

public class CSSearchArgsHandler
    extends CSCommandLineArgsHandler
{
    // CHECKSTYLE:OFF
    private static final String Q                    = "q";
    private static final String BQ                   = "bq";
    private static final String T                    = "t";
    private static final String SIZE                 = "size";
    private static final String START                = "start";
    private static final String RESULTS_TYPE         = "results-type";
    private static final String RANK                 = "rank";
    private static final String FACET                = "facet";
    private static final String FACET_TOP_N          = "facet-top-n";
    private static final String FACET_CONSTRAINTS    = "facet-constraints";
    private static final String FACET_SORT           = "facet-sort";
    private static final String RETURN_FIELDS        = "return-fields";
    // CHECKSTYLE:ON
    
    private final CSSearchBuilder builder;
    
    public CSSearchArgsHandler() {
        super("cs-search");
        builder = new CSSearchBuilder();
    }

    @Override
    public void addOptions() {
        super.addOptions();

        OptionBuilder.withDescription("text to search keywords field");
        OptionBuilder.withLongOpt(Q);
        OptionBuilder.hasArgs();
        // Only q is created with a short name, so it can be given as -q or --q; the other options
        // here have only their long form.
        options.addOption(OptionBuilder.create('q'));
        addToUsageString("-q (keyword)+"); 
        
        OptionBuilder.withDescription("full boolean query");
        OptionBuilder.withLongOpt(BQ);
        OptionBuilder.hasArg();
        // Takes one argument per occurrence, but parse still loops over getOptionValues so that
        // each collected boolean query goes to addBooleanQuery on its own.
        options.addOption(OptionBuilder.create());
        addToUsageString("--bq (boolean query)");
        
        OptionBuilder.withDescription("match set restriction range");
        OptionBuilder.withLongOpt(T);
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create());
        addToUsageString("--t (range)");
        
        OptionBuilder.withDescription("the result set size in number of documents");
        OptionBuilder.withLongOpt(SIZE);
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create());
        addToUsageString("--size (number)");
        
        OptionBuilder.withDescription("the first document of the result set to return");
        OptionBuilder.withLongOpt(START);
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create());
        addToUsageString("--start (number)");
        
        OptionBuilder.withDescription("format of the result set");
        OptionBuilder.withLongOpt(RESULTS_TYPE);
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create());
        addToUsageString("--results-type (xml|json)");
        
        OptionBuilder.withDescription("the ranking function to use");
        OptionBuilder.withLongOpt(RANK);
        // Several rank expressions may follow --rank, and parse adds them one at a time in the
        // order given.
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create());
        addToUsageString("--rank (rankexpr)+");
        
        OptionBuilder.withDescription("fields to compute facet counts");
        OptionBuilder.withLongOpt(FACET);
        OptionBuilder.hasArgs();
        options.addOption(OptionBuilder.create());
        addToUsageString("--facet (field)+");
       
        OptionBuilder.withDescription("facet counts to return for facet fields");
        OptionBuilder.withLongOpt(FACET_TOP_N);
        OptionBuilder.hasArgs();
        // withValueSeparator with no argument splits each value on '=', so --facet-top-n genre=10
        // becomes the key genre with the value 10 in the properties that parse reads.
        OptionBuilder.withValueSeparator();
        options.addOption(OptionBuilder.create());
        addToUsageString("--facet-top-n (facet-field=number)+");
        
        OptionBuilder.withDescription("constraints to use for returning facet counts");
        OptionBuilder.withLongOpt(FACET_CONSTRAINTS);
        OptionBuilder.hasArgs();
        // Values are split on commas, so --facet-constraints genre,rock,jazz yields the array
        // genre, rock, jazz, with the field name first.
        OptionBuilder.withValueSeparator(',');
        options.addOption(OptionBuilder.create());
        addToUsageString("--facet-constraints <field-name>,constraint1,constraint2,...");
        
        OptionBuilder.withDescription("constraints to use for returning facet counts");
        OptionBuilder.withLongOpt(FACET_SORT);
        OptionBuilder.hasArgs();
        // Split the same way, so a value such as genre,-count arrives as genre followed by -count.
        OptionBuilder.withValueSeparator(',');
        options.addOption(OptionBuilder.create());
        addToUsageString("--facet-sort <field-name>,(+/-)?(alpha|count|max(FIELD)|sum(FIELD))");
        
        OptionBuilder.withDescription("fields to return with each search result");
        OptionBuilder.withLongOpt(RETURN_FIELDS);
        OptionBuilder.hasArgs();
        OptionBuilder.withValueSeparator(',');
        options.addOption(OptionBuilder.create());
        addToUsageString("--return-fields <field-name>,<field-name>, ..., <field-name>");
    }

    @Override
    public void parse(final String[] args) throws CSCredentialsException, ParseException {
        super.parse(args);

        if (haveOption(Q)) {
            // All keywords given after -q are passed together as one array.
            builder.addTextKeywords(parsedCommandLine.getOptionValues(Q));
        }
        
        if (haveOption(BQ)) {
            for (String bq: parsedCommandLine.getOptionValues(BQ)) {
                builder.addBooleanQuery(bq);
            }
        }
        
        if (haveOption(T)) {
            builder.addRangeRestriction(parsedCommandLine.getOptionValue(T));
        }

        if (haveOption(SIZE)) {
            // size and start are passed on as raw strings, so converting them to numbers is left
            // to the builder.
            builder.setSize(parsedCommandLine.getOptionValue(SIZE));
        }

        if (haveOption(START)) {
            builder.setStart(parsedCommandLine.getOptionValue(START));
        }

        if (haveOption(RESULTS_TYPE)) {
            builder.setResultsType(parsedCommandLine.getOptionValue(RESULTS_TYPE));
        }

        if (haveOption(FACET)) {
            builder.addFacetFields(parsedCommandLine.getOptionValues(FACET));
        }

        if (haveOption(FACET_TOP_N)) {
            // Each key=value pair from the option's properties becomes one setFacetTopN call. Keys
            // and values are cast to String because Properties exposes them as Object.
            for (Map.Entry<Object, Object> topN : parsedCommandLine.getOptionProperties(FACET_TOP_N).entrySet()) {
                builder.setFacetTopN((String) topN.getKey(), (String) topN.getValue());
            }
        }

        if (haveOption(FACET_CONSTRAINTS)) {
            builder.addFacetConstraints(parsedCommandLine.getOptionValues(FACET_CONSTRAINTS));
        }

        if (haveOption(FACET_SORT)) {
            builder.addFacetSort(parsedCommandLine.getOptionValues(FACET_SORT));
        }

        if (haveOption(RETURN_FIELDS)) {
            builder.addReturnFields(parsedCommandLine.getOptionValues(RETURN_FIELDS));
        }
        
        if (haveOption(RANK)) {
            for (String rank : parsedCommandLine.getOptionValues(RANK)) {
                builder.addRank(rank);
            }
        }
    }

    @Override
    public void validate() throws IllegalArgumentException {
        // Runs only the base validation, so none of the search option combinations are checked
        // here.
        super.validate();
    }
    
    /**
     * Returns the same builder instance that parse filled.
     */
    public CSSearchBuilder getBuilder() {
        return builder;
    }
}
