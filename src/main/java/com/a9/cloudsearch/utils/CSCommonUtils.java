package com.a9.cloudsearch.utils;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Small interactions shared by the tools.
 */
public final class CSCommonUtils {
    private static Logger log = Logger.getLogger(CSCommonUtils.class);

    private CSCommonUtils() {
    }

    /**
     * Prints the prompt and reads one line from standard input: true only for y or yes, in any
     * case. Reads byte by byte so that nothing after the line is consumed; end of input is false.
     */
    public static boolean confirmAction(String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();
        StringBuilder answer = new StringBuilder();
        int c;
        while ((c = System.in.read()) != -1 && c != '\n') {
            answer.append((char) c);
        }
        String reply = answer.toString().trim();
        log.debug("Answer: " + reply);
        return reply.equalsIgnoreCase("y") || reply.equalsIgnoreCase("yes");
    }
}
