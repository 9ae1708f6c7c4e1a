/*
 * Locates files under the tool's install directory and reads them: the version from a properties
 * file and the help text for each tool. Both build their paths from getPathRoot, which uses
 * CS_HOME or else the current directory. Failures to find or read a file are rethrown as
 * IllegalArgumentException with the original exception as the cause.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.service.util.StreamToStringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class CSInstallFileHelper {
    private static final String VERSION_PROPERTY = "version";
    private static final String PROPERTIES_DIR_NAME = "lib";
    private static final String PROPERTIES_FILE_NAME = "cs-clt.properties";
    private static final String HELP_DIR_NAME = "help";
    private static final String HELP_FILE_EXTENSION = "txt";

    private CSInstallFileHelper() {}
    
    /**
     * Example: CS_HOME=/opt/cs gives "/opt/cs/", and "/opt/cs/" is kept as is; an unset or empty
     * CS_HOME gives "./", so paths resolve against the working directory.
     */
    private static String getPathRoot() {
        String csHome = "";
    	
        Map<String,String> env = System.getenv();
        if(env.containsKey("CS_HOME")) {
          csHome = env.get("CS_HOME");
        }
        if(0 < csHome.length() && !csHome.endsWith("/")) {
            csHome =  csHome + "/";
        }
        if(0 == csHome.length()) {
            csHome = "./";
        }
        return csHome;
    }

    public static String getVersionString() {
        Properties p = new Properties();

        try {
            // With root "./", this resolves to "./lib/cs-clt.properties".
            String fileName = getPathRoot() + PROPERTIES_DIR_NAME + "/" + PROPERTIES_FILE_NAME;
            // try-with-resources closes the stream after loading, even when loading throws.
            try (FileInputStream fis = new FileInputStream(new File(fileName))) {
                p.load(fis);
            }

            // Returns null when the file has no version key.
            return p.getProperty(VERSION_PROPERTY);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Missing " + PROPERTIES_FILE_NAME, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Load failed for " + PROPERTIES_FILE_NAME, e);
        }
    }

    public static String getHelp(String toolName) {
        try {
            // Example: root "./" and toolName "foo" give "./help/foo.txt".
            String fileName = getPathRoot() + HELP_DIR_NAME + "/" + toolName + "." + HELP_FILE_EXTENSION;
            FileInputStream fis = new FileInputStream(new File(fileName));

            return StreamToStringUtil.streamToString(fis);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Missing help file for " + toolName, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Load failed for " + toolName, e);
        }
    }
}
