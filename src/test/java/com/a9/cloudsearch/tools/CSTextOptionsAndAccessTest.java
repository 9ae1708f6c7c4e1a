/*
 * Tests the text-options and access-policy tools on new domains. Text options come from local
 * files or an S3 object and are printed back. Access policies are built from --allow, --deny and
 * --delete IP lists per service, or read from a policy file, and then retrieved as JSON. Many
 * checks run a tool and then retrieve, so they rely on the earlier call having been stored.
 */
package com.a9.cloudsearch.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.CSToolTestBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class CSTextOptionsAndAccessTest extends CSToolTestBase {

    /**
     * Writes the text as UTF-8 to a new file in tmp and returns its path for use as an argument.
     */
    private String file(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    /**
     * Checks each part is in the output, using the whole output as the failure message.
     */
    private static void assertHas(Result r, String... parts) {
        for (String part : parts) {
            assertTrue(r.output, r.output.contains(part));
        }
    }

    private static Result access(String... a) throws Exception {
        return run(CSConfigureAccessPolicies.class, args(a));
    }

    @Test
    public void sendsAndPrintsTextOptions() throws Exception {
        String domain = newDomain();
        File bucket = tmp.newFolder("s3", "b");
        // One synonym line: film is the key and movie and picture its synonyms, as printed back
        // later.
        Files.write(new File(bucket, "syn.txt").toPath(), "film, movie, picture\n".getBytes("UTF-8"));
        // From bin/, since the S3 stand-in reads S3_STANDIN_DIR.
        Result sent = runScript(Collections.singletonMap("S3_STANDIN_DIR", bucket.getParent()),
                "cs-configure-text-options", args("-d", domain, "--stopwords", file("stop.txt", "a, an\nthe\n"),
                "--stems", file("stems.txt", "running, run\n"), "--synonyms", "s3://b/syn.txt"));
        // Stop words split by commas and by line breaks both count, so the file gives three.
        assertEquals(sent.output, 0, sent.exitCode);
        assertHas(sent, "Sent 3 stop words.");

        Result printed = run(CSConfigureTextOptions.class, args("-d", domain,
                "--print-stopwords", "--print-stems", "--print-synonyms"));
        assertEquals(printed.output, 0, printed.exitCode);
        // Stop words print one per line, stems as word: stem, and synonyms as key: list.
        assertHas(printed, "\na\nan\nthe\n", "running: run", "film: movie, picture");
    }

    @Test
    public void textOptionRules() throws Exception {
        String domain = newDomain();
        // A domain with no stems says so instead of printing an empty list.
        assertHas(run(CSConfigureTextOptions.class, args("-d", domain, "--print-stems")),
                "There are no stems for [" + domain + "].");

        // A stems line maps one word to one stem, so three entries fail with exit code 1.
        Result threeEntries = run(CSConfigureTextOptions.class, args("-d", domain,
                "--stems", file("stems.txt", "running, run, ran\n")));
        assertEquals(1, threeEntries.exitCode);
        assertHas(threeEntries, "\"running, run, ran\" must have exactly 2 entries");

        // A value that is neither an existing file nor an s3 URL is refused.
        assertHas(run(CSConfigureTextOptions.class, args("-d", domain, "--stems", "no-such-file")),
                "stems requires a valid file name or s3 URL");
    }

    @Test
    public void updatesAndRetrievesAccessPolicies() throws Exception {
        String domain = newDomain();
        // --force skips the confirmation, and only the search service gets the allow rule.
        Result updated = access("-d", domain, "--update", "--allow", "192.0.2.0/24", "--service", "search", "--force");
        assertEquals(updated.output, 0, updated.exitCode);

        Result retrieved = access("-d", domain, "--retrieve");
        assertEquals(retrieved.output, 0, retrieved.exitCode);
        assertHas(retrieved, "\"Effect\":\"Allow\"", "search/" + domain, "\"192.0.2.0/24\"", "State: ");
        // With --service search no doc resource is written.
        assertFalse(retrieved.output, retrieved.output.contains("doc/" + domain));

        // A policy file is sent unchanged, so retrieve prints back the same text.
        String policy = "{\"Statement\":[{\"Effect\":\"Deny\",\"Action\":\"*\",\"Resource\":\"arn:x:doc/" + domain
                + "\",\"Condition\":{\"IpAddress\":{\"aws:SourceIp\":[\"198.51.100.0/24\"]}}}]}";
        assertEquals(0, access("-d", domain, "--policy-file", file("p.json", policy), "--force").exitCode);
        assertHas(access("-d", domain, "--retrieve"), policy);
    }

    @Test
    public void accessPolicyRules() throws Exception {
        String domain = newDomain();
        // Answering no leaves the policy alone; yes sends it, here for both services.
        runWithInput("n\n", CSConfigureAccessPolicies.class,
                args("-d", domain, "--update", "--deny", "198.51.100.7", "--service", "all"));
        assertHas(access("-d", domain, "--retrieve"), "No access policies are set.");
        Result yes = runWithInput("y\n", CSConfigureAccessPolicies.class,
                args("-d", domain, "--update", "--deny", "198.51.100.7", "--service", "all"));
        assertEquals(yes.output, 0, yes.exitCode);
        // --service all writes a Deny for both the doc and the search resource.
        assertHas(access("-d", domain, "--retrieve"), "doc/" + domain, "search/" + domain, "\"Deny\"");

        Result conflict = access("-d", domain, "--update", "--allow", "198.51.100.7", "--service", "doc", "--force");
        assertEquals(1, conflict.exitCode);
        // An IP already denied cannot also be allowed; the tool exits with 1.
        assertHas(conflict, "Can't add Allow Effect for ip(s) 198.51.100.7 because there's already an Effect specifying Deny");

        Result invalid = access("-d", domain, "--update", "--allow", "300.1.2.3", "--service", "doc", "--force");
        assertEquals(1, invalid.exitCode);
        // 300 is above 255, the largest IPv4 octet, so the address is rejected.
        assertHas(invalid, "300.1.2.3 is not a valid IP or CIDR");

        // Host bits of a CIDR block are cleared; deleting the only denied IP drops both Deny statements.
        access("-d", domain, "--update", "--allow", "203.0.113.77/24", "--delete", "198.51.100.7",
                "--service", "all", "--force");
        Result standard = access("-d", domain, "--retrieve");
        assertHas(standard, "\"203.0.113.0/24\"");
        assertFalse(standard.output, standard.output.contains("Deny"));

        // A policy with an unknown Effect is stored without complaint, but a later --update cannot
        // read it back.
        String unreadable = file("bad.json", "{\"Statement\":[{\"Effect\":\"Maybe\"}]}");
        assertEquals(0, access("-d", domain, "--policy-file", unreadable, "--force").exitCode);
        assertHas(access("-d", domain, "--update", "--allow", "192.0.2.1", "--service", "doc", "--force"),
                "Unable to read the access policy document");
    }
}
