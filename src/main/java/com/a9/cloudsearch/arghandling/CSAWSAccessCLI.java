/*
 * Collects the AWS access key and secret key for a command-line tool from one of three sources:
 * the -a/-k options, a properties file named by --aws-credential-file, or a file named by the
 * AWS_CREDENTIAL_FILE environment variable. The option factories supply the commons-cli Option
 * objects. After parsing, addFromCommandLine fills the key fields, and validate separately checks
 * that the option combination is allowed. The keys live in mutable instance fields shared by the
 * loader, the getters and getCredentialsStream, so the getters return null until a source has
 * supplied them. getCredentialsStream writes the held keys back out as a small properties-format
 * stream.
 */
package com.a9.cloudsearch.arghandling;

import com.a9.cloudsearch.exception.CSCredentialsException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.log4j.Logger;

/**
 * Operations related to AWS access command line arguments
 */
public class CSAWSAccessCLI {
    private final Logger log = Logger.getLogger(CSAWSAccessCLI.class);
    /**
     * Property names accepted in a credentials file; each key may use either the plain name or the
     * variant, but a file may not use both for the same key.
     */
    private static final String ACCESS_KEY_PROPERTY_NAME = "accessKey";
    private static final String SECRET_KEY_PROPERTY_NAME = "secretKey";
    private static final String ACCESS_KEY_PROPERTY_VARIANT = "AWSAccessKeyId";
    private static final String SECRET_KEY_PROPERTY_VARIANT = "AWSSecretKey";
    
    /**
     * Path of the credentials file, taken from the option or from AWS_CREDENTIAL_FILE; it stays
     * null when neither is present, which makes setCredentialsFromFile do nothing.
     */
    private String awsCredentialFileName;  
    private String awsAccessKey;
    private String awsSecretKey;

    /**
     * Loads the credentials properties using the AWS credentials file.
     * @throws  CSCredentialsException if error occurs
     */
    private void setCredentialsFromFile() throws CSCredentialsException {
        // With no file name there is nothing to read, and any keys already set from -a or -k
        // remain.
        if (null != awsCredentialFileName) {
            Properties p = new Properties();
            try {
                // A missing or unreadable file raises an IOException, which the catch below
                // rethrows as CSCredentialsException with the file name.
                p.load(new FileInputStream(awsCredentialFileName));
                // Ambiguity is rejected rather than resolved by picking one spelling; for example,
                // a file with both accessKey=A and AWSAccessKeyId=B fails here.
                if (p.containsKey(CSAWSAccessCLI.ACCESS_KEY_PROPERTY_NAME)
                        && p.containsKey(CSAWSAccessCLI.ACCESS_KEY_PROPERTY_VARIANT)) {
                    throw new CSCredentialsException("Your credentials " 
                            + "file has both " 
                            + CSAWSAccessCLI.ACCESS_KEY_PROPERTY_NAME 
                            + " and " 
                            + CSAWSAccessCLI.ACCESS_KEY_PROPERTY_VARIANT 
                            + " please specify " 
                            + " only one");
                }

                if (p.containsKey(CSAWSAccessCLI.SECRET_KEY_PROPERTY_NAME)
                        && p.containsKey(CSAWSAccessCLI.SECRET_KEY_PROPERTY_VARIANT)) {
                    throw new CSCredentialsException("Your credentials file has both " 
                            + CSAWSAccessCLI.SECRET_KEY_PROPERTY_NAME 
                            + " and " 
                            + CSAWSAccessCLI.SECRET_KEY_PROPERTY_VARIANT 
                            + " please specify "
                            + " only one");
                }

                // The plain name wins and the variant is tried only when the plain name is absent;
                // the result overwrites any key already set from -a.
                awsAccessKey = (String) p.get(CSAWSAccessCLI.ACCESS_KEY_PROPERTY_NAME);
                if (null == awsAccessKey) {
                    awsAccessKey = (String) p.get(CSAWSAccessCLI.ACCESS_KEY_PROPERTY_VARIANT);
                }
                // Reached only when neither spelling is present, so the file cannot supply an
                // access key.
                if (null == awsAccessKey) {
                    throw new CSCredentialsException("Reading the properties file " 
                            + awsCredentialFileName 
                            + " and looking for the property " 
                            + CSAWSAccessCLI.ACCESS_KEY_PROPERTY_NAME 
                            + " but the value is null.");
                }
                
                awsSecretKey = (String) p.get(CSAWSAccessCLI.SECRET_KEY_PROPERTY_NAME);
                if (null == awsSecretKey) {
                    awsSecretKey = (String) p.get(CSAWSAccessCLI.SECRET_KEY_PROPERTY_VARIANT);
                }
                if (null == awsSecretKey) {
                    throw new CSCredentialsException("Reading the properties file "
                            + awsCredentialFileName 
                            + " and looking for the property " 
                            + CSAWSAccessCLI.SECRET_KEY_PROPERTY_NAME 
                            + " but the value is null.");
                }
            } catch (IOException e) {
                throw new CSCredentialsException("File Error: Unable"
                        + " to open the credentials file for reading " 
                        + awsCredentialFileName, e);
            }
        }
    }
    
    /**
     * Command line option for the access key.
     */
    public final Option getAWSAccessOption() {
        // OptionBuilder holds its settings in static state until create consumes and resets them,
        // so each option's calls must run as one uninterrupted sequence.
        OptionBuilder.withDescription("Your AWS access key.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("access-key");
        return OptionBuilder.create("a");
    }
    
    /**
     * Command line option for the secret key.
     */
    public final Option getAWSSecretOption() {
        OptionBuilder.withDescription("Your AWS secret key.");
        OptionBuilder.hasArg();
        OptionBuilder.withLongOpt("secret-key");
        return OptionBuilder.create("k");
    }
    
    /**
     * Command line option for the credential file.
     */
    public final Option getAWSCredentialFileOption() {
        OptionBuilder.withDescription("The path to the file that contains your AWS credentials.");
        OptionBuilder.withLongOpt("aws-credential-file");
        OptionBuilder.hasArg();
        return OptionBuilder.create("c");
    }
    
    
    /**
     * Reads the credentials from the command line, the credentials file
     * or the AWS_CREDENTIAL_FILE environment variable.
     * @param cl CommandLine object
     */
    public final void addFromCommandLine(CommandLine cl) throws CSCredentialsException {
        // Keys given on the command line are stored first. If a credentials file is also given,
        // the values read from it replace them.
        if (cl.hasOption('a')) {
            setAwsAccessKey(cl.getOptionValue('a'));
        }

        if (cl.hasOption('k')) {
            setAwsSecretKey(cl.getOptionValue('k'));
        }

        // The file is loaded as soon as its name is stored, so a bad or incomplete file fails
        // during parsing, before validate runs.
        if (cl.hasOption("aws-credential-file")) {
            setAwsCredentialFileName(cl.getOptionValue(
                    "aws-credential-file"));
            setCredentialsFromFile();
        }
       
        // The environment variable is consulted only when no credential option at all was given;
        // with just -a, for example, it is ignored.
        if (!(cl.hasOption('a') 
                || cl.hasOption('k') 
                || cl.hasOption("aws-credential-file"))) {
            final Map<String,String> env = System.getenv();
            if (env.containsKey("AWS_CREDENTIAL_FILE")) {
                awsCredentialFileName = env.get("AWS_CREDENTIAL_FILE");  
                log.debug("Using credentials file: " + awsCredentialFileName);
            }

            // This also runs when the variable is unset; the file name is then null and both keys
            // stay null.
            setCredentialsFromFile();
        }
    }
    
    /**
     * Validate the access and secret key properties.
     * @param cl command line object
     */
    public final void validate(final CommandLine cl) {
        /* 
         * Validates the combination of the command line options.
         */
        if ((cl.hasOption('a') 
                && !cl.hasOption('k'))
                || (cl.hasOption('k')
                        && !cl.hasOption('a'))) {
            // Reached when exactly one of -a and -k appears, for example -a alone.
            throw new IllegalArgumentException("You must specify both AWS Access and secret keys or use a credentials file"); 
        }

        // A file together with an explicit key is rejected here, even though addFromCommandLine
        // would let the file values replace the command-line ones.
        if (cl.hasOption("aws-credential-file")
                && (cl.hasOption('a')
                        || cl.hasOption('k'))) {
            throw new IllegalArgumentException("You can't specify both a credentials file and -a or -k parameters");
        }
    }
    
    public final String getAwsAccessKey() {
        return awsAccessKey;
    }

    public final String getAwsSecretKey() {
        return awsSecretKey;
    }
    
    /**
     * Return an InputStream with the credentials.
     * @return the stream with the credentials
     */
    public final InputStream getCredentialsStream() {
        final StringBuilder sb = new StringBuilder();
        final Formatter formatter = new Formatter(sb);
        
        // Produces two CRLF-separated lines such as "accessKey = A" and "secretKey = S", always
        // under the plain property names; a null key is formatted as the text null.
        formatter.format("%s = %s\r\n%s = %s", 
                CSAWSAccessCLI.ACCESS_KEY_PROPERTY_NAME, awsAccessKey,
                CSAWSAccessCLI.SECRET_KEY_PROPERTY_NAME, awsSecretKey);
        
        // getBytes without an argument uses the platform default charset.
        return new ByteArrayInputStream(sb.toString().getBytes());
    }
    
    private void setAwsAccessKey(String awsAccessKeyIn) {
        this.awsAccessKey = awsAccessKeyIn;
    }
    
    private void setAwsSecretKey(String awsSecretKeyIn) {
        this.awsSecretKey = awsSecretKeyIn;
    }
    
    private void setAwsCredentialFileName(String awsCredentialFileNameIn) {
        this.awsCredentialFileName = awsCredentialFileNameIn;
    }
}
