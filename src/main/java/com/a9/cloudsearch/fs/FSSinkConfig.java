package com.a9.cloudsearch.fs;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.sdf.SdfConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Writes numbered batch files into a folder (batch_1.json, ...), or, when the location is not a
 * folder, next to it, named after it (out_1.json, ...).
 */
public class FSSinkConfig extends CSImportDataSinkConfig {
    private static Logger log = Logger.getLogger(FSSinkConfig.class);
    private final String location;

    public FSSinkConfig(String location, long batchSize, long batchDocs, SdfConstants.SdfFormat format) {
        super(batchSize, batchDocs, format);
        this.location = location;
    }

    protected void writeBatch(int number, byte[] data) throws IOException {
        File folder = new File(location);
        File file = folder.isDirectory() ? new File(folder, getBatchName(number)) : new File(location + "_" + number + "." + format);
        Files.write(file.toPath(), data);
        log.info("Wrote " + file.getPath());
    }
}
