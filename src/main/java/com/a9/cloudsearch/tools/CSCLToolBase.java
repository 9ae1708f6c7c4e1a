/*
 * Base for command-line tools with empty init, run and close hooks that subclasses override;
 * nothing here enforces their order.
 */
package com.a9.cloudsearch.tools;

import com.a9.cloudsearch.exception.CSCredentialsException;

import java.io.IOException;

import org.apache.commons.cli.ParseException;

public abstract class CSCLToolBase {
    public void init() throws ParseException, CSCredentialsException, IOException {
    }

    public void run() throws IOException {
    }

    public void close() {
    }
}
