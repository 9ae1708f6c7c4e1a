package com.a9.cloudsearch.utils;

public final class CSImportConstants {

    private CSImportConstants() {
    }

    /**
     * How a source detected as CSV is read: one document per row, or one document of text.
     */
    public enum CSVTreatment {
        CSV, TEXT
    }
}
