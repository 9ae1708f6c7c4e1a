package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSConfigureFromSDFArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;
import com.a9.cloudsearch.sdf.parsers.SdfParser;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.sdf.util.StatsToIndexFieldUtil;
import com.a9.cloudsearch.utils.CSCommonUtils;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSIndexFieldAPIWrapper;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Tool to analyze a SDF document or a set of documents and automatically configure
 * fields in CloudSearch based on the content of the SDF. The full contents of each document
 * are read and analysed, for a sufficiently large document the tool may take a few moments to
 * complete.
 *
 */
public final class CSConfigureFromSDF extends CSCLToolBase {
    private static Logger log = Logger.getLogger(CSConfigureFromSDF.class);
    private static final String FIELD_UPDATE = "UPDATE";
    private static final String FIELD_NEW = "NEW";
    private static final String FIELD_NO_CHANGE = "NO CHANGE";
    private String args[];
    private CSConfigureFromSDFArgsHandler ah;
    private A9SearchCloudConfigService configService;
    private AmazonS3Client s3Client;
    private String endpoint = null;

    public void setArgsHandler(CSConfigureFromSDFArgsHandler ah) {
        this.ah = ah;
    }

    public CSConfigureFromSDF(String args[]) {
        this.args = args;
    }

    public static void main(String args[]) {
        CSLog4jSetup.setupLog4J();

        // Parse config args
        CSConfigureFromSDF csConfigureFromSDF = new CSConfigureFromSDF(args);
        csConfigureFromSDF.setArgsHandler(new CSConfigureFromSDFArgsHandler());

        try {
            csConfigureFromSDF.init();
            csConfigureFromSDF.run();
        } catch (AmazonServiceException ase) {
            CSExceptionLogger.logAmazonServiceException(ase, log);
            System.exit(ase.getStatusCode());
        } catch (AmazonClientException ace) {
            CSExceptionLogger.logAmazonClientException(ace, csConfigureFromSDF.endpoint, log);
            System.exit(1);
        } catch (CSCredentialsException e) {
            log.error("Failed to read or parse the credentials file " + e.getMessage());
            System.exit(1);
        } catch (Exception e) {
            CSExceptionLogger.logException(e, log);
            System.exit(1);
        }
    }

    @Override
    public void init() throws ParseException, CSCredentialsException, IOException {
        // Parse and validate the arguments
        ah.parse(args);
        ah.validate();

        CSLog4jSetup.setDebugLevel(ah.isVerbose());

        // Create ConfigService client
        endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());

        if (CSEndpointUtils.isDevEndpoint(endpoint) ){
            // Disable certificate checking for developer endpoints
            CSEndpointUtils.disableSSLCertificateChecking();
        }

        PropertiesCredentials creds = new PropertiesCredentials(ah.getCredentialsStream());
        configService = CSCLToolResourcesFactory.getInstance().getConfigService(creds);
        configService.setEndpoint(endpoint);
        s3Client = CSCLToolResourcesFactory.getInstance().getS3Client(creds);
    }

    @Override
    public void run() throws IOException {
        log.debug("Endpoint set as " + endpoint);

        // Analyze source
        SdfDocumentAnalyzer analyzer = analyzeSources(configService, s3Client, ah);

        // If we build some index field definitions, then build the fields
        if (analyzer != null) {
            List<IndexField> newFields = createIndexFields(configService, ah.getDomainName(), analyzer, ah.isReplace());

            // Configure fields if domain name is specified.
            if (ah.getDomainName() != null) {
                if (newFields.size() == 0) {
                    log.info("All fields found during analysis already exist in the domain.\n" +
                            "Specify the --replace option to force re-upload of fields found during analysis.");
                } else {
                    boolean doUpdate = ah.isForceUpdate();

                    if (!doUpdate) {
                        doUpdate = CSCommonUtils.confirmAction("Configure " + ah.getPrintableDomainName() + " with analyzed fields y/N: ");
                    }

                    if (doUpdate) {
                        configureFields(configService, s3Client, ah.getDomainName(), newFields);
                    }
                }

                if (ah.isWithUpload()) {
                    log.warn("The --with-upload feature is disabled");
                }
            }
        } else {
            log.info("Exiting since unable to process any source files.");
        }
    }

    /**
     * Walk through each source and perform the analysis. Assumes that this is a valid set of sources
     * in an accessible location.
     *
     * @param configService the config service
     * @param s3Client the S3 client
     * @param ah the argument holder containing the CL inputs
     *
     * @return An analyzer containing the analysis results, returns {@code null} if unable to read any sources.
     *
     * @throws IOException if unable to read any of the sources
     */
    public SdfDocumentAnalyzer analyzeSources(A9SearchCloudConfigService configService, AmazonS3Client s3Client,
                                              CSConfigureFromSDFArgsHandler ah) throws IOException {
        log.debug("Analyzing sources.");

        CSDataSourceIterator sourceIterator = new CSDataSourceIterator(ah.getSources(), s3Client);

        // The analyzer
        SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
        // Keep track of the how many successful analyses have been performed
        int processedDataSourceCount = 0;

        while(sourceIterator.hasNext()) {
            CSDataSource dataSource = sourceIterator.next();

            if(dataSource.getFormat() != SdfConstants.SdfFormat.INVALID_FORMAT) {
                log.info("Detected source format for " + dataSource.getSourceName() +
                                ":" + dataSource.getFormat());

                if(dataSource.getInputStream() == null) {
                    // Skip this one, go to the next one
                    log.info("Failed to open " + dataSource.getSourceName() + " continuing...");
                    continue;
                }

                log.info("Analyzing " + dataSource.getSourceName());

                try {

                    // Analyze everything from the current stream, updating statistics as we go
                    analyzeSdf(dataSource, analyzer);
                    processedDataSourceCount++;

                    // Close the current input stream
                    dataSource.getInputStream().close();
                } catch(CSSdfParseException e) {
                    log.info("Continuing to process other sources after catching an analysis exception " +
                        "for " + dataSource.getSourceName());
                    log.debug("Exception: ", e);
                    dataSource.getInputStream().close();
                }
            } else {
                log.error("Invalid SDF format for " + dataSource.getSourceName() + ", ignoring.");
            }
        }

        if(processedDataSourceCount == 0) {
            return null;
        }

        log.debug("Analysis results.");
        log.debug(analyzer);

        return analyzer;
    }

    /**
     * Perform the core of the analyis from the data source provided.
     *
     * @param dataSource source to analyze
     * @param analyzer analyzer to perform with
     *
     * @throws CSSdfParseException if the data source cannot be read
     */
    private void analyzeSdf(CSDataSource dataSource, SdfDocumentAnalyzer analyzer) throws CSSdfParseException {

        try {
            SdfParser p = SdfParserFactory.createSdfReader(dataSource.getInputStream()).withDocumentHandler(analyzer);
            p.parse();
        } catch (IOException e) {
            log.error("IO Error for data source: " + dataSource.getSourceName());
            throw new CSSdfParseException("Failed to open the data source for analysis: " + dataSource.getSourceName(), e);
        }
    }

    /**
     * Builds a map of index fields from the the stats reported by the analyzer. Translation
     * is done by StatsToIndexFieldUtil. Also prints the index
     * built using the logger at {@code INFO} level.
     *
     * @param configService the config service to query for existing fields
     * @param domainName the domain
     * @param analyzer the analyzer containing the gathered stats.
     * @param isReplace whether to build fields that already have been created
     *
     * @return the list of index field mappings that can be used to configure the fields
     */
    public List<IndexField> createIndexFields(A9SearchCloudConfigService configService, String domainName,
                    SdfDocumentAnalyzer analyzer, boolean isReplace) {
        log.debug("Creating index fields from analysis");

        ArrayList<IndexField> returnList = new ArrayList<IndexField>();
        log.info("-----------------------------------------------------------------------------------");

        Map<String, IndexField> existingFieldsConfig = null;
        if(domainName == null) {
            existingFieldsConfig = new HashMap<String, IndexField>();
        } else {
            existingFieldsConfig = CSIndexFieldAPIWrapper.getAllIndexFields(configService, domainName);
            if(existingFieldsConfig != null) {
                log.info("Existing field configuration for the domain - " + domainName + " :");
                printFields(existingFieldsConfig);
            } else {
                log.info("No field configuration exists for the domain - " + domainName);
                existingFieldsConfig = new HashMap<String, IndexField>();
            }
        }

        log.info("-----------------------------------------------------------------------------------");

        // Add Status Map for all the existing fields
        Map<String, String> fieldStatusMap = new HashMap<String, String>();

        Iterator<Entry<String, IndexField>> existingFieldsIter = existingFieldsConfig.entrySet().iterator();
        Entry<String, IndexField> e;

        while(existingFieldsIter.hasNext()) {
            e = existingFieldsIter.next();
            // For existing fields mark the status as NO CHANGE initially
            fieldStatusMap.put(e.getKey(), FIELD_NO_CHANGE);
        }

        Map<String, IndexField> updatedFieldsConfig = existingFieldsConfig;

        Iterator<Entry<String, FieldStatistics>> statsIterator = analyzer.getFieldsIterator();

        while(statsIterator.hasNext()) {
            Entry<String, FieldStatistics> statsEntry = statsIterator.next();
            String fieldName = statsEntry.getKey();
            FieldStatistics fieldStats = statsEntry.getValue();
            log.debug("Field " + fieldName + ":" + fieldStats);

            // Transform the stats for this field into an IndexField and add it to the list.
            IndexField detectedField = StatsToIndexFieldUtil.createIndexField(fieldName, fieldStats);

            // Did the user tell us to overwrite
            if((!isReplace) && existingFieldsConfig.containsKey(fieldName)) {
                log.debug("Skipping " + fieldName + " because it already exists and overwrite was" +
                    " not specified.");
            } else {
                log.debug("Defining " + fieldName);

                if (existingFieldsConfig.containsKey(fieldName)) {
                    fieldStatusMap.put(fieldName, FIELD_UPDATE);
                }
                else {
                    fieldStatusMap.put(fieldName, FIELD_NEW);
                }
                returnList.add(detectedField);

                // Add to the updated fields config which is already loaded with
                // existing fields
                updatedFieldsConfig.put(fieldName, detectedField);
            }
        }

        if (returnList.size() > 0) {
            log.info("Detected field configurations from all the sources :");
            printFields(returnList);
            log.info("-----------------------------------------------------------------------------------");
            log.info("New proposed field configuration for the domain - " + domainName + " : ");
            printFieldsWithStatus(updatedFieldsConfig, fieldStatusMap);
            log.info("-----------------------------------------------------------------------------------");
        }

        return returnList;

    }

    private void printFields(List<IndexField> indexFields) {
        for (IndexField f: indexFields) {
            log.info(CSPrintUtils.indexFieldToString(f, null));
        }
    }

    private void printFields(Map<String, IndexField> indexFields) {

        Iterator<Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
        Entry<String, IndexField> e;

        while(iter.hasNext()) {
            e = iter.next();
            log.info(CSPrintUtils.indexFieldToString(e.getValue(), null));
        }
    }

    private void printFieldsWithStatus(Map<String, IndexField> indexFields,
            Map<String, String> fieldStatusMap) {

        Iterator<Entry<String, IndexField>> iter = indexFields.entrySet().iterator();
        Entry<String, IndexField> e;

        while(iter.hasNext()) {
            e = iter.next();
            log.info(CSPrintUtils.indexFieldToString(e.getValue(), null) + "  [" + fieldStatusMap.get(e.getKey()) + "]");
        }
    }

    /**
     * Configure the fields for a domain
     * @param configService the config service in use
     * @param domainName the domain to configure
     * @param fields the list of fields to configure
     */
    private void configureFields(A9SearchCloudConfigService configService, AmazonS3Client s3Client,
                                 String domainName, List<IndexField> fields) throws IOException {
        log.info("Configuring fields");
        for(IndexField field: fields) {
            log.debug("Sending " + field.getIndexFieldName());
            CSIndexFieldAPIWrapper.defineIndexField(configService, domainName, field);
        }
        log.info("Defined " + fields.size() + " field configurations.");

    }
}
