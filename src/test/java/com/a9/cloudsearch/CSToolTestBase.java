/*
 * Test base that runs the tools' main methods inside the JVM against one shared ServiceStandIn
 * server and captures each run's exit code and printed output. startStandIn starts the server once
 * and attaches a console appender to the root logger. args puts the endpoint and credentials
 * options before every tool's arguments, and runWithInput feeds stdin, taps stdout, catches
 * System.exit and then closes log file appenders. runScript instead launches a bin script as a
 * separate process. newDomain creates a new numbered domain through CSCreateDomain.
 */
package com.a9.cloudsearch;

import static com.github.stefanbirkner.systemlambda.SystemLambda.catchSystemExit;
import static com.github.stefanbirkner.systemlambda.SystemLambda.tapSystemOutNormalized;
import static com.github.stefanbirkner.systemlambda.SystemLambda.withTextFromSystemIn;

import com.a9.cloudsearch.tools.CSCreateDomain;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.ServiceStandIn;

/**
 * Runs the tools' main methods in-process against one service stand-in on a free port.
 */
public abstract class CSToolTestBase {
    private static ServiceStandIn standIn;
    /**
     * The counter is static, so numbering continues across test classes in the same JVM and domain
     * names do not repeat on the shared server.
     */
    private static int domainCount = 0;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static final class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }

        @Override
        public String toString() {
            return "exit " + exitCode + ":\n" + output;
        }
    }

    @BeforeClass
    public static synchronized void startStandIn() throws Exception {
        // This guard makes later test classes reuse the first server and appender, rather than
        // starting another server or printing every line twice.
        if (standIn == null) {
            // Port 0 lets the server choose a free port, which endpointArgs reads back later.
            standIn = ServiceStandIn.start(0);
            // Follows System.out, so the output of each run can be tapped.
            ConsoleAppender console = new ConsoleAppender();
            console.setLayout(new PatternLayout("%m%n"));
            console.setFollow(true);
            console.activateOptions();
            Logger.getRootLogger().addAppender(console);
        }
    }

    protected static String[] endpointArgs() {
        return new String[] {"--endpoint", "localhost:" + standIn.getPort(), "-a", "key", "-k", "secret"};
    }

    protected static String[] args(String... a) {
        // The endpoint and credentials come first, so args("-d", "movies1") gives --endpoint
        // localhost:PORT -a key -k secret -d movies1.
        return (String[]) ArrayUtils.addAll(endpointArgs(), a);
    }

    protected static Result run(Class<?> tool, String... args) throws Exception {
        return runWithInput("", tool, args);
    }

    protected static Result runWithInput(String stdin, Class<?> tool, String... args) throws Exception {
        Method main = tool.getMethod("main", String[].class);
        int[] exitCode = {0};
        String output = tapSystemOutNormalized(() -> withTextFromSystemIn(stdin).execute(() -> {
            try {
                exitCode[0] = catchSystemExit(() -> {
                    try {
                        // The cast passes the array as the single String[] argument instead of
                        // spreading it as varargs.
                        main.invoke(null, (Object) args);
                    } catch (InvocationTargetException e) {
                        // Runtime failures are unwrapped so the test sees the tool's own exception
                        // rather than the reflection wrapper.
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        throw e;
                    }
                });
            } catch (AssertionError noExit) {
                exitCode[0] = 0;
            }
        }));
        // Runs after every call, so log files opened by the tools do not pile up on the root
        // logger.
        closeLogFiles();
        return new Result(exitCode[0], output);
    }

    /**
     * Starts bin/<tool> in a new process from the temporary folder, as a user would, with CS_HOME
     * unset and the given environment added.
     */
    protected Result runScript(Map<String, String> env, String tool, String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File("bin", tool).getAbsolutePath());
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true);
        // CS_HOME is removed before env is applied, so it is set only when a test passes it in.
        pb.environment().remove("CS_HOME");
        pb.environment().putAll(env);
        Process p = pb.start();
        // The output is read to the end before waitFor, so a process with a full pipe does not
        // stall; stderr is merged into it.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(p.waitFor(), output);
    }

    /** Each run's log setup adds a log file appender; only the console one is kept. */
    private static void closeLogFiles() {
        for (Object a : Collections.list(Logger.getRootLogger().getAllAppenders())) {
            if (a instanceof FileAppender) {
                ((Appender) a).close();
                Logger.getRootLogger().removeAppender((Appender) a);
            }
        }
    }

    protected static synchronized String newDomain() throws Exception {
        // The pre-increment makes the first name movies1.
        String name = "movies" + (++domainCount);
        run(CSCreateDomain.class, args("-d", name));
        return name;
    }
}
