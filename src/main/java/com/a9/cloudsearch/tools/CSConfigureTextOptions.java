/*
 * Command line tool that reads stop word, stem and synonym files through a data source iterator
 * backed by an S3 client, parses each into a list or map, converts it to JSON with
 * TextOptionsHelper and sends one update request per option for the named domain. It then prints
 * whichever option sets were requested. main resolves the endpoint and builds a single config
 * service client that every update and print step shares, while each respondTo method builds its
 * own S3 client from the same credentials stream. Service errors end the process with the HTTP
 * status code as exit code, and all other failures end it with 1.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.arghandling.CSConfigureTextOptionsArgsHandler;
import com.a9.cloudsearch.exception.CSCredentialsException;
import com.a9.cloudsearch.exception.CSInvalidStemmingFileException;
import com.a9.cloudsearch.exception.CSInvalidSynonymFileException;
import com.a9.cloudsearch.sdf.util.CSDataSource;
import com.a9.cloudsearch.sdf.util.CSDataSourceIterator;
import com.a9.cloudsearch.service.util.StreamToStringUtil;
import com.a9.cloudsearch.service.util.TextOptionsHelper;
import com.a9.cloudsearch.utils.CSEndpointUtils;
import com.a9.cloudsearch.utils.CSExceptionLogger;
import com.a9.cloudsearch.utils.CSLog4jSetup;
import com.a9.cloudsearch.utils.CSPrintUtils;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigServiceClient;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStemmingOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateStopwordOptionsRequest;
import com.amazonaws.services.a9searchcloudconfig.model.UpdateSynonymOptionsRequest;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A simple command line application to send and print stop words, stems and
 * synonyms for a cloudsearch domain.
 */
public class CSConfigureTextOptions {

    private static Logger log = Logger.getLogger(CSConfigureTextOptions.class);

    /**
     * Main entry point, causes program to run the text option uploaders and
     * printers.
     * 
     * @see CSConfigureTextOptionsArgsHandler for details on arguments provided
     *      via command line.
     */
    public static void main(String[] args) {
        // Declared outside the try so the client exception handler can report which endpoint was
        // in use; it is still null if the failure comes before the endpoint is resolved.
        String endpoint = null;
        try {
            // Setup
            CSLog4jSetup.setupLog4J();
            CSConfigureTextOptionsArgsHandler ah = new CSConfigureTextOptionsArgsHandler();

            //Process args
            ah.parse(args);
            // Arguments are parsed and checked before any client is built or any request is sent.
            ah.validate();

            // Verbose turns on the debug logging used below for the endpoint and the stems
            // request.
            CSLog4jSetup.setDebugLevel(ah.isVerbose());

            // Resolve the config service endpoint
            endpoint = CSEndpointUtils.getConfigServiceEndpoint(ah.getEndpoint());
            // Certificate checking is switched off only when the resolved endpoint is classed as a
            // development one.
            if (CSEndpointUtils.isDevEndpoint(endpoint)) {
                CSEndpointUtils.disableSSLCertificateChecking();
            }
            // This one client is reused by every update and print below, with credentials read as
            // a properties stream supplied by the argument handler.
            A9SearchCloudConfigService configService = new A9SearchCloudConfigServiceClient(
                    new PropertiesCredentials(
                    ah.getCredentialsStream()));
            configService.setEndpoint(endpoint);
            log.debug("Sending to " + endpoint);

            // Uploads run in a fixed order: stop words, synonyms, then stems. An exception in one
            // of them skips the remaining uploads and all prints.
            if (ah.haveOption("stopwords")) {
                respondToStopWords(configService, ah);
            }

            if (ah.haveOption("synonyms")) {
                respondToSynonyms(configService, ah);
            }

            if (ah.haveOption("stems")) {
                respondToStems(configService, ah);
            }

            // Prints run only after every requested upload has been sent.
            if (ah.haveOption("print-stopwords")) {
                configService.setEndpoint(endpoint);
                CSPrintUtils.printStopWords(configService, ah.getDomainName());
            }

            if (ah.haveOption("print-stems")) {
                configService.setEndpoint(endpoint);
                CSPrintUtils.printStems(configService, ah.getDomainName());
            }

            if (ah.haveOption("print-synonyms")) {
                configService.setEndpoint(endpoint);
                CSPrintUtils.printSynonyms(configService, ah.getDomainName());
            }
        } catch (AmazonServiceException ase) {
            // This handler must stay ahead of the client exception handler because
            // AmazonServiceException extends AmazonClientException.
            CSExceptionLogger.logAmazonServiceException(ase, log);
            // The HTTP status code of the service error becomes the process exit code.
            System.exit(ase.getStatusCode());
        } catch (AmazonClientException ace) {
            CSExceptionLogger.logAmazonClientException(ace, endpoint, log);
            System.exit(1);
        } catch (Throwable e) {
            // Anything else, including an invalid stems or synonyms file, is logged and exits with
            // 1.
            CSExceptionLogger.logException(e, log);
            System.exit(1);
        }
    }

    /**
     * Parses a string representing a file of words separated with commas and 
     * line breaks to a List of Strings.
     * 
     * @param unparsedWords    Raw text of the contents with linebreaks and 
     * commas.
     * @return                 List of the words.
     */
    private static List<String> prepareWordsList(String unparsedWords) {
        // StringUtils.split treats consecutive separators as one and drops empty tokens, so blank
        // lines and doubled commas add nothing, and the trim below removes a trailing carriage
        // return. For example "a, b\n\nc,,d\r\n" gives [a, b, c, d]. Duplicates are kept in file
        // order.
        String lineAr[] = StringUtils.split(unparsedWords, "\n");
        ArrayList<String> wordColl = new ArrayList<String>();
        for (String line : lineAr) {
            if (line.trim().length() == 0) {
                continue;
            }
            String[] stops = StringUtils.split(line, ",");
            for (String stop : stops) {
                stop = stop.trim();
                if (stop.length() > 0) {
                    wordColl.add(stop);
                }
            }
        }
        log.debug("Read the stop words file");
        return wordColl;
    }

    /**
     * Parses a string representing a file of words and their stems separated by
     * commas and line breaks to a Map from words to stems.
     * 
     * @param stemsFile    Raw text of the contents, with commas separating the
     * columns and line breaks separating the rows must be sent by the caller.
     * @return             Map from tokens to stems
     * @throws CSInvalidStemmingFileException 
     */
    private static Map<String, String> prepareStems(String stemsFile)
            throws CSInvalidStemmingFileException {
        // Each non-blank line must give exactly two non-empty trimmed tokens, term then stem.
        // "running, run" maps running to run, while "run," or "a, b, c" throws. The first bad line
        // aborts the parse, so nothing from that file is sent.
        String lineAr[] = StringUtils.split(stemsFile, "\n");
        HashMap<String, String> stemDictionary = new HashMap<String, String>();
        for (String line : lineAr) {
            if (line.trim().length() == 0) {
                continue;
            }
            String[] tokenStemPair = splitTokens(line);
            // The emptiness checks catch whitespace-only tokens, such as the second token of "run,
            // ", which splitTokens keeps as an empty string.
            if (tokenStemPair.length != 2 || tokenStemPair[0].length() == 0 || tokenStemPair[1].length() == 0) {
                throw new CSInvalidStemmingFileException(
                        "The line containing \"" + line + "\" must have"
                        + " exactly 2 entries. Use lines formatted as"
                        + " <term>, <stem>");
            }
            // A repeated term replaces its earlier stem, so the map can hold fewer entries than
            // the file has lines.
            stemDictionary.put(tokenStemPair[0], tokenStemPair[1]);
        }
        log.info("Read the stems file");
        return stemDictionary;
    }

    /**
     * Parses a string representing a file of words and lists of their synonyms
     * separated by commas and line breaks to a map from words to lists of
     * synonyms.
     * 
     * @param synonymsFile    Raw text of the contents, with commas separating the
     * columns and line breaks separating the rows must be sent by the caller.
     * @return                Map from tokens to synonyms.
     * @throws CSInvalidSynonymFileException 
     */
    private static Map<String, List<String>> prepareSynonyms(String synonymsFile)
            throws CSInvalidSynonymFileException {
        String lineAr[] = StringUtils.split(synonymsFile, "\n");
        HashMap<String, List<String>> synonymsDictionary =
                new HashMap<String, List<String>>();
        for (String line : lineAr) {
            if (line.trim().length() == 0) {
                continue;
            }
            // The first token is the term and every later token is a synonym: "car, auto,
            // automobile" maps car to [auto, automobile], and a line with only "car" throws.
            String[] tokenSynonyms = splitTokens(line);
            if (tokenSynonyms.length < 2 || tokenSynonyms[0].length() == 0 || tokenSynonyms[1].length() == 0) {
                throw new CSInvalidSynonymFileException(
                        "The line containing \"" + line + "\" must have at least"
                        + " 2 entries. Use lines formatted as "
                        + " <term>,<synonym>[,<synonym>]*.");
            }
            List<String> synList = new ArrayList<String>(tokenSynonyms.length - 1);
            for (int i = 1; i < tokenSynonyms.length; i++) {
                synList.add(tokenSynonyms[i]);
            }
            // A repeated term replaces its earlier synonym list rather than merging with it.
            synonymsDictionary.put(tokenSynonyms[0], synList);
        }
        log.info("Read the synonyms file");
        return synonymsDictionary;
    }

    /**
     * Splits on commas and trims each token in place. StringUtils.split collapses adjacent commas
     * and ignores leading and trailing ones, so ",a,,b," yields [a, b], while a whitespace-only
     * token such as the middle one in "a, ,b" survives as an empty string.
     */
    private static String[] splitTokens(String line) {
        String tokenPair[] = StringUtils.split(line, ",");
        for (int i = 0; i < tokenPair.length; i++) {
            tokenPair[i] = tokenPair[i].trim();
        }
        return tokenPair;
    }

    /**
     * Hands the stop words source named in the arguments, together with an S3 client, to a data
     * source iterator. It then sends the parsed words as one stopword update for the domain. If
     * the iterator yields no source, it returns without sending or logging anything.
     */
    private static void respondToStopWords(
            A9SearchCloudConfigService configService, CSConfigureTextOptionsArgsHandler ah)
            throws IOException, CSCredentialsException {

        // Create S3 Client
        AmazonS3Client s3Client = new AmazonS3Client(new PropertiesCredentials(
                ah.getCredentialsStream()));
        String sources[] = new String[1];
        sources[0] = ah.getStopWordsFile();
        CSDataSourceIterator sourceIterator =
                new CSDataSourceIterator(sources, s3Client);

        if (sourceIterator.hasNext()) {
            log.info("\nUpdating stop words options");
            List<String> wordList = parseStopwords(sourceIterator);
            String json = TextOptionsHelper.stopwordListToJson(wordList);
            UpdateStopwordOptionsRequest req = new UpdateStopwordOptionsRequest();
            req.setDomainName(ah.getDomainName());
            req.setStopwords(json);
            //Send Request
            configService.updateStopwordOptions(req);
            // The count is taken after parsing, with duplicates included.
            log.info("Sent " + wordList.size() + " stop words.");
        }
    }

    /**
     * Follows the same flow as respondToStopWords for the stems file. A malformed line throws
     * CSInvalidStemmingFileException before any request is built.
     */
    private static void respondToStems(
            A9SearchCloudConfigService configService, CSConfigureTextOptionsArgsHandler ah)
            throws IOException, CSCredentialsException,
            CSInvalidStemmingFileException {
        // Create S3 Client
        AmazonS3Client s3Client = new AmazonS3Client(new PropertiesCredentials(
                ah.getCredentialsStream()));
        String sources[] = new String[1];
        sources[0] = ah.getStemsFile();
        CSDataSourceIterator sourceIterator =
                new CSDataSourceIterator(sources, s3Client);

        if (sourceIterator.hasNext()) {
            log.info("\nUpdating Stemming options");
            //Prepare the data for the request
            Map<String, String> stemDictionary = parseStems(sourceIterator);
            //Convert stems to json 
            String json = TextOptionsHelper.stemMapToJson(stemDictionary);
            //prepare Request
            UpdateStemmingOptionsRequest req = new UpdateStemmingOptionsRequest();
            req.setDomainName(ah.getDomainName());
            req.setStems(json);
            //Send request
            log.debug("Request: " + req.toString());
            configService.updateStemmingOptions(req);
            // The count is of distinct terms, since repeated terms collapse in the map.
            log.info("Sent " + stemDictionary.size() + " token stem pairs.");
        }
    }

    /**
     * Follows the same flow as respondToStopWords for the synonyms file. A malformed line throws
     * CSInvalidSynonymFileException before any request is built.
     */
    private static void respondToSynonyms(
            A9SearchCloudConfigService configService, CSConfigureTextOptionsArgsHandler ah)
            throws IOException, CSCredentialsException,
            CSInvalidSynonymFileException {
        // Create S3 Client
        AmazonS3Client s3Client = new AmazonS3Client(new PropertiesCredentials(
                ah.getCredentialsStream()));
        String sources[] = new String[1];
        sources[0] = ah.getSynonymsFile();
        CSDataSourceIterator sourceIterator =
                new CSDataSourceIterator(sources, s3Client);

        if (sourceIterator.hasNext()) {
            log.info("\nUpdating Synonyms options");
            //Prepare data
            Map<String, List<String>> synonymsDictionary =
                    parseSynonyms(sourceIterator);
            //Convert synonyms to json
            String json = TextOptionsHelper.synonymMapToJson(synonymsDictionary);
            //Prepare Request
            UpdateSynonymOptionsRequest req = new UpdateSynonymOptionsRequest();
            req.setDomainName(ah.getDomainName());
            req.setSynonyms(json);
            //Send request.
            configService.updateSynonymOptions(req);
            // Counts terms, not individual synonyms: "car, auto, automobile" counts as one.
            log.info("Sent " + synonymsDictionary.size()
                    + " token synonym pairs.");
        }
    }

    /**
     * Calls next() without checking hasNext, which is why the respondTo methods check it first.
     * Only the first source of the iterator is read.
     */
    public static List<String> parseStopwords(
            CSDataSourceIterator sourceIterator) throws IOException {
        CSDataSource src = sourceIterator.next();
        List<String> wordColl = prepareWordsList(
                StreamToStringUtil.streamToString(src.getInputStream()));
        src.getInputStream().close();
        return wordColl;
    }

    public static Map<String, String> parseStems(
            CSDataSourceIterator sourceIterator)
            throws CSInvalidStemmingFileException, IOException {
        CSDataSource src = sourceIterator.next();
        // Try-with-resources closes the stream even when prepareStems throws on a bad line.
        try (InputStream in = src.getInputStream()) {
            return prepareStems(StreamToStringUtil.streamToString(in));
        }
    }

    public static Map<String, List<String>> parseSynonyms(
            CSDataSourceIterator sourceIterator) throws IOException,
            CSInvalidSynonymFileException {
        CSDataSource src = sourceIterator.next();
        // The stream is closed here whether or not prepareSynonyms throws.
        try (InputStream in = src.getInputStream()) {
            return prepareSynonyms(StreamToStringUtil.streamToString(in));
        }
    }
}
