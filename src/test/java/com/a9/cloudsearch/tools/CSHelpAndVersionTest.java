package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts every bin/ script from another working folder, as a user would.
 */
public class CSHelpAndVersionTest {
    private static final String[] TOOLS = {"cs-create-domain", "cs-delete-domain", "cs-describe-domain",
        "cs-index-documents", "cs-configure-fields", "cs-configure-ranking", "cs-configure-text-options",
        "cs-configure-access-policies", "cs-configure-from-sdf", "cs-post-sdf", "cs-search", "cs-generate-sdf"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String start(String tool, String option) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new File("bin", tool).getAbsolutePath(), option)
                .directory(tmp.getRoot()).redirectErrorStream(true);
        pb.environment().remove("CS_HOME");
        Process p = pb.start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.waitFor());
        return output;
    }

    @Test
    public void everyToolPrintsItsHelpAndTheVersion() throws Exception {
        for (String tool : TOOLS) {
            assertTrue(tool, start(tool, "--help").contains("Usage: " + tool + " "));
            assertTrue(tool, start(tool, "--version").contains("cs command-line tools 1.0"));
        }
    }
}
