/*
 * Walks every source that the source config lists and runs each of its documents through the
 * transformer into the sink. It then closes the sink so that the last, partly filled batch is
 * written too.
 */
package com.a9.cloudsearch.csimport;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs the documents of a pipeline's source through its transformer into its sink.
 */
public class CSDataImporter {
    private static Logger log = Logger.getLogger(CSDataImporter.class);

    public void importData(PipelineConfig config) throws Exception {
        CSImportDataSourceConfig source = config.getSourceConfig();
        CSImportDataSinkConfig sink = config.getSinkConfig();
        long count = 0;
        for (Map.Entry<String, String> entry : source.getSources().entrySet()) {
            log.info("Processing: " + entry.getValue());
            for (Map<String, Object> document : source.getDocuments(entry.getKey(), entry.getValue())) {
                sink.addDocument(config.getTransformerConfig().transform(document));
                count++;
            }
        }
        // close is reached only when no document has failed, so an exception leaves the open batch
        // unwritten.
        sink.close();
        log.info("Wrote " + count + " documents.");
    }
}
