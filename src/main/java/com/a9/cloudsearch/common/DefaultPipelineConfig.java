/*
 * Holds the source, the transformer and the sink of one import, exactly as the constructor
 * receives them. CSDataImporter reads the source and the sink once per run and the transformer
 * once for each document.
 */
package com.a9.cloudsearch.common;

import com.a9.cloudsearch.csimport.CSImportDataSinkConfig;
import com.a9.cloudsearch.csimport.CSImportDataSourceConfig;
import com.a9.cloudsearch.csimport.CSTransformerConfig;
import com.a9.cloudsearch.csimport.PipelineConfig;

public class DefaultPipelineConfig implements PipelineConfig {
    private final CSImportDataSourceConfig source;
    private final CSTransformerConfig transformer;
    private final CSImportDataSinkConfig sink;

    public DefaultPipelineConfig(CSImportDataSourceConfig source, CSTransformerConfig transformer, CSImportDataSinkConfig sink) {
        this.source = source;
        this.transformer = transformer;
        this.sink = sink;
    }

    public CSImportDataSourceConfig getSourceConfig() {
        return source;
    }

    public CSTransformerConfig getTransformerConfig() {
        return transformer;
    }

    public CSImportDataSinkConfig getSinkConfig() {
        return sink;
    }
}
