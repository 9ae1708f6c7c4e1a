package com.a9.cloudsearch.sdf;

/**
 * Constants shared by the SDF (search document format) tools.
 */
public final class SdfConstants {

    private SdfConstants() {
    }

    /**
     * The formats of an SDF batch; toString gives the name used on the command line.
     */
    public enum SdfFormat {
        JSON_FORMAT("json"), XML_FORMAT("xml"), INVALID_FORMAT("invalid");

        private final String name;

        private SdfFormat(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Accepts json or xml in any case.
         */
        public static SdfFormat fromString(String format) {
            if (JSON_FORMAT.name.equalsIgnoreCase(format)) {
                return JSON_FORMAT;
            }
            if (XML_FORMAT.name.equalsIgnoreCase(format)) {
                return XML_FORMAT;
            }
            throw new IllegalArgumentException("Invalid SDF format: " + format + ", use json or xml");
        }
    }
}
