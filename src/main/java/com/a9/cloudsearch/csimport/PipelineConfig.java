package com.a9.cloudsearch.csimport;

/**
 * The parts of an import: where the documents come from, how they are changed and where they go.
 */
public interface PipelineConfig {
    CSImportDataSourceConfig getSourceConfig();

    CSTransformerConfig getTransformerConfig();

    CSImportDataSinkConfig getSinkConfig();
}
