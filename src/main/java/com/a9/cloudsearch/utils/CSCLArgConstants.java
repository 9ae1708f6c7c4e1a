package com.a9.cloudsearch.utils;

/**
 * Usage and message texts shared by the argument handlers.
 */
public final class CSCLArgConstants {

    public static final String SERVICE_USAGE = "[--service doc | search | all]";
    public static final String VALID_SERVICE_VALUES_STRING = "doc, search, all";

    private CSCLArgConstants() {
    }
}
