/*
 * Configures the log4j root logger for the tools: bare messages on the console, a timestamped file
 * log named by the current hour, and SDK loggers muted below fatal. Call setupLog4J before logging
 * and setDebugLevel after it, because setupLog4J sets the root level to INFO and would undo an
 * earlier DEBUG.
 */
package com.a9.cloudsearch.utils;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class CSLog4jSetup {
    private static final String LOG_FILENAME_ROOT = "cstools.general.log.";

    /**
     * Uses the format yyyy-MM-dd-HH, so runs within the same hour get the same log file name and
     * append to one file.
     */
    public static String prettyLogTimestamp() {
        Date now = new Date();
        return DateFormatUtils.format(now, "yyyy-MM-dd-HH");
    }

    public static void setupLog4J() {
        Logger rootLogger = Logger.getRootLogger();
        String appenderName = LOG_FILENAME_ROOT + prettyLogTimestamp();
        FileAppender fa = null;

        try {
            fa = new FileAppender(new PatternLayout("%d [%p] %c - %m%n"), appenderName);
        } catch (IOException e) {
            System.out.println("Failed to create a local log file. Logging to the console only.");
        }

        // With no appender configured, adds a console appender; otherwise it rewrites every
        // existing appender to the message-only layout, so console output shows just the text.
        if (!rootLogger.getAllAppenders().hasMoreElements()) {
            rootLogger.addAppender(new ConsoleAppender(new PatternLayout("%m%n")));
        } else {
            @SuppressWarnings("unchecked") // log4j is old school...
            Enumeration<Appender> e = rootLogger.getAllAppenders();
            while (e.hasMoreElements()) {
                Appender a = e.nextElement();
                a.setLayout(new PatternLayout("%m%n"));
            }
        }

        rootLogger.setLevel(Level.INFO);
        // Added after the layout loop, so the file appender keeps its timestamped pattern.
        rootLogger.addAppender(fa);

        // Levels set on these named loggers take precedence over the root level, so turning on
        // DEBUG later does not bring their output back.
        Logger.getLogger("com.amazonaws").setLevel(Level.FATAL);
        Logger.getLogger("com.amazon").setLevel(Level.FATAL);
    }

    /**
     * Only raises the level to DEBUG; passing false leaves the current level as it is.
     */
    public static void setDebugLevel(boolean isVerbose) {
        if ( isVerbose ) {
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }
    }
}
