/*
 * Runs every listed command script with --help and then --version, from a folder other than the
 * scripts' own, and checks that each exits with 0 and prints its usage line and the version
 * banner.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.CSToolTestBase;

import java.util.Collections;

import org.junit.Test;

public class CSHelpAndVersionTest extends CSToolTestBase {
    /**
     * The twelve script names; each usage line must name its own script followed by a space.
     */
    private static final String[] TOOLS = {"cs-create-domain", "cs-delete-domain", "cs-describe-domain",
        "cs-index-documents", "cs-configure-fields", "cs-configure-ranking", "cs-configure-text-options",
        "cs-configure-access-policies", "cs-configure-from-sdf", "cs-post-sdf", "cs-search", "cs-generate-sdf"};

    @Test
    public void everyScriptPrintsItsHelpAndTheVersionFromAnotherFolder() throws Exception {
        for (String tool : TOOLS) {
            Result r = runScript(Collections.<String, String>emptyMap(), tool, "--help");
            assertTrue(r.toString(), r.exitCode == 0 && r.output.contains("Usage: " + tool + " "));
            r = runScript(Collections.<String, String>emptyMap(), tool, "--version");
            assertTrue(r.toString(), r.exitCode == 0 && r.output.contains("cs command-line tools 1.0"));
        }
    }
}
