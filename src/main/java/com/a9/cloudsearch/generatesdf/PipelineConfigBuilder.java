package com.a9.cloudsearch.generatesdf;

import com.a9.cloudsearch.arghandling.CSGenerateSdfArgsHandler;
import com.a9.cloudsearch.common.DefaultPipelineConfig;
import com.a9.cloudsearch.cs.CSDomainSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfigImplBase;
import com.a9.cloudsearch.csimport.CSTransformerConfig;
import com.a9.cloudsearch.csimport.PipelineConfig;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSUnexpectedResultException;
import com.a9.cloudsearch.fs.FSSinkConfig;
import com.a9.cloudsearch.fs.FSSourceConfig;
import com.a9.cloudsearch.s3.S3SinkConfig;
import com.a9.cloudsearch.s3.S3SourceConfig;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.util.S3Helper;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSImportConstants;
import com.a9.cloudsearch.utils.CSImportUtils;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Collects the command line options and builds the objects needed for the Data Pipeline.
 *
 */
public class PipelineConfigBuilder {
    private static final String S3_SCHEME = "s3://";
    // Variables needed to configure the pipeline configuration object.
    String[] inputLocations = null;
    private boolean excludeMetadata = false;
    private boolean excludeContent = false;
    private String modifiedAfter = null;
    private long batchSize = 5;
    private long batchDocs = 5000000;
    private SdfConstants.SdfFormat format = SdfConstants.SdfFormat.JSON_FORMAT;
    private CSImportConstants.CSVTreatment csvTreatment = CSImportConstants.CSVTreatment.CSV;
    private String docidPrefix = "";
    private Long version;
    private String[] outputLocations;
    private InputStream credentialsStream;
    private String credentialsData;
    private String endPoint;

    private static Logger log = Logger.getLogger(PipelineConfigBuilder.class);

    /**
     * One or more local file or directory names, or S3 keys.
     *
     * @param inputLocations  to add
     */
    public void addInputLocations(final String[] inputLocations) {
        this.inputLocations = inputLocations;
    }

    /**
     * @param excludeMetadata If enabled, then metadata will not be extracted from the input file(s).
     */
    public void excludeMetaData(final boolean excludeMetadata) {
        this.excludeMetadata = excludeMetadata;
    }

    /**
     * @param excludeContent  If enabled, then "content" subdocuments within the input docs will not
     *                     be processed.
     */
    public void excludeContent(final boolean excludeContent) {
        this.excludeContent = excludeContent;
    }

    /**
     * @param modifiedAfter only process files (local or S3) with modification time after the specified
     * time.
     */
    public void modifiedAfter(final String modifiedAfter) {
        this.modifiedAfter = modifiedAfter;
    }

    /**
     * @param batchSize to add. Size of the target batches being saved to S3 or a local file
     * system.
     */
    public void addBatchSize(final long batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * @param docs  to add, number of docs in batches being saved to S3 or a local file system.
     */

    public void addBatchDocs(final long docs) {
        this.batchDocs = docs;
    }

    /**
     * @param format to add, Specify the format for sdf output.
     */

    public void addFormat(final String format) {
        this.format = SdfConstants.SdfFormat.fromString(format);
    }

    public PipelineConfig getPipelineConfig(CSGenerateSdfArgsHandler argHandler) throws CSCredentialsException, CSUnexpectedResultException {

        CSImportDataSourceConfigImplBase sourceConfig = null ;
        // Get the appropriate DataSource Config based on the input type.
        // If the inputLocations specified are local files it creates a File System data config object
        // If any are S3 locations it creates an S3 data config object, which reads the local files too
        List<String> fileInputs = new ArrayList<String>();
        List<String> s3Inputs = new ArrayList<String>();

        // Check the input types
        for (String in : inputLocations ) {
            if (! in.startsWith(S3_SCHEME))
                fileInputs.add(in);
            else
                s3Inputs.add(in);
        }

        if (fileInputs.size() > 0) {
            sourceConfig = new FSSourceConfig(fileInputs.toArray(new String[fileInputs.size()]));
        }
        if (s3Inputs.size() > 0) {
            try {
                PropertiesCredentials awsCredentials = new PropertiesCredentials(getCredentialsStream());
                AmazonS3 sourceS3Client = new AmazonS3Client(awsCredentials);
                S3SourceConfig s3SourceConfig = new S3SourceConfig(sourceS3Client, s3Inputs.toArray(new String[s3Inputs.size()]),
                        fileInputs.toArray(new String[fileInputs.size()]));
                s3SourceConfig.setCredentials(awsCredentials);
                sourceConfig = s3SourceConfig;
            } catch (IOException e) {
                throw new CSCredentialsException("Failed to read the credentials", e);
            }
        }
        sourceConfig.setContentEnabled(!excludeContent);
        sourceConfig.setFilteringEnabled(modifiedAfter != null);
        if (modifiedAfter != null) {
            sourceConfig.setFilterTimestamp(CSImportUtils.getTimestamp(modifiedAfter));
        }
        sourceConfig.setMetadataEnabled(!this.excludeMetadata);
        sourceConfig.setCsvTreatment(this.csvTreatment);
        sourceConfig.setDocidPrefix(this.docidPrefix);
        sourceConfig.setVersion(this.version);

        // Build the sink configuration
        CSImportDataSinkConfig sink = getSinkConfig(argHandler);

        // Default transformer config.
        CSTransformerConfig tConfig = new CSTransformerConfig(true);

        return new DefaultPipelineConfig(sourceConfig, tConfig, sink);
    }

    private CSImportDataSinkConfig getSinkConfig(CSGenerateSdfArgsHandler ah) throws CSUnexpectedResultException, CSCredentialsException {
        CSImportDataSinkConfig sink = null;
        if (outputLocations == null) {
            // create a CSDomainSinkConfig based on the domain name
            if(null == endPoint) {
                endPoint = CSEndpointUtils.getDocServiceEndpoint(ah.getDomainName(), ah.getEndpoint(), ah.getCredentialsStream());
            }
            sink = new CSDomainSinkConfig(endPoint, batchSize, batchDocs, format);
        }
        else {
            // We only support single destination
            for (String location : outputLocations) {
                if (! location.startsWith(S3_SCHEME)) {
                    sink = new FSSinkConfig(location, batchSize, batchDocs, format);
                }
                else if (location.startsWith(S3_SCHEME)) {
                    try {
                        PropertiesCredentials awsCredentials = new PropertiesCredentials(getCredentialsStream());
                        AmazonS3 sinkS3Client = new AmazonS3Client(awsCredentials);
                        sink = new S3SinkConfig (sinkS3Client, location, batchSize, batchDocs, format);
                    } catch (IOException e) {
                        throw new CSCredentialsException("Failed to read the credentials", e);
                    }
                }
            }
        }
        return sink;
    }

    /**
     * Treat CSV input as text. OPTIONAL.
     */
    public void addCSVTreatment() {
        this.csvTreatment = CSImportConstants.CSVTreatment.TEXT;
    }

    /**
     * @param prefix to add
     * Docid prefix. OPTIONAL.
     * This is a string prefix that applies to all the docids of generated documents.
     */
    public void addDocidPrefix(final String prefix) {
        this.docidPrefix = prefix;
    }

    /**
     * @param version
     * to add
     * Version value for all documents.
     */
    public void addVersion(final String version) {
        this.version = Long.parseLong(version);
    }

    public String getModifiedAfter() {
        return modifiedAfter;
    }

    public long getBatchSize() {
        return batchSize;
    }

    public long getBatchDocs() {
        return batchDocs;
    }

    public void addOutputLocations(final String[] outputLocations) {
        this.outputLocations = outputLocations;
    }

    public InputStream getCredentialsStream() {
        return new ByteArrayInputStream(credentialsData.getBytes());
    }

    /**
     * Sets the input stream containing credentials.
     *
     * @param credentials credentials
     */
    public void setCredentialsStream(InputStream credentials) throws CSCredentialsException {
        this.credentialsStream = credentials;
        try {
            credentialsData = StreamToStringUtil.streamToString(credentialsStream);
        } catch (IOException e) {
            throw new CSCredentialsException("Failed to read the credentials data.");

        }
    }

    public boolean isValidOutputLocation() {
        if (outputLocations.length > 1) {
            log.error("Multiple output locations are not supported");
            return false;
        } else {
            for (String location : outputLocations) {
                if (location.startsWith(S3_SCHEME)) {
                    URI s3URI = S3Helper.getS3URI(location);
                    if (s3URI == null || S3Helper.bucketName(s3URI) ==null) {
                        return false;
                    }
                    else {
                        return true;
                    }
                } else {
                    File path = new File(location);
                    if (  path.isDirectory() ||
                            (path.getParentFile() != null &&
                            path.getParentFile().isDirectory() &&
                            !location.endsWith(File.separator) ) )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setServiceEndPoint(final String endPoint) {
        this.endPoint = endPoint;
    }
}
