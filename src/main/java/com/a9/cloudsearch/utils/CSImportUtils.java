/*
 * Converts a minute-precision local time string to epoch milliseconds and rewraps parse errors as
 * IllegalArgumentException that names the expected format.
 */
package com.a9.cloudsearch.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public final class CSImportUtils {
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    private CSImportUtils() {
    }

    /**
     * A local time as yyyy-MM-ddTHH:mm, in milliseconds since the epoch.
     */
    public static long getTimestamp(String time) {
        try {
            // Read in the JVM's default zone, so the same string gives different millis on hosts
            // in different zones; a seconds part is rejected.
            return LocalDateTime.parse(time, TIME_FORMAT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Invalid time: " + time + ", expected yyyy-mm-ddThh:mm", e);
        }
    }
}
