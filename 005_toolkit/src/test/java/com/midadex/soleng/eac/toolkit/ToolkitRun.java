package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A run of a toolkit main class (Controller or Dumper end with System.exit) in a child JVM, as a
 * user runs it: started in a working dir that is first on the class path (for the config files a
 * test writes there), then the shipped conf folder, then the test class path.
 */
final class ToolkitRun {
    /**
     * The child's exit status, as passed to System.exit by the main class.
     */
    int code;
    /** Standard output, with standard error merged in unless kept apart. */
    String out;
    /** Standard error when kept apart. */
    String err;

    /**
     * Runs {@code java <main> <args>} in {@code dir}, writing {@code input} (may be null) to its
     * standard input; {@code errApart} keeps standard error out of {@link #out}, in {@link #err}.
     */
    static ToolkitRun run(File dir, String input, boolean errApart, String main, String... args) throws Exception {
        // The working dir comes first on the class path, so config files a test writes there win
        // over the shipped conf folder and the test class path.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                dir.getAbsolutePath() + File.pathSeparator + new File("conf").getAbsolutePath()
                        + File.pathSeparator + System.getProperty("java.class.path"), main));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(!errApart);
        // read by the IFCR component: a tools version from the environment could refuse its commands
        pb.environment().remove("MIDADEX_TOOLS_ROOT");
        Process p = pb.start();
        // Standard input is always closed, even with no input, so a child reading it sees end of
        // input instead of waiting.
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        ToolkitRun r = new ToolkitRun();
        // Standard error is drained on its own thread while standard output is read here, so a
        // child filling one pipe cannot stall on it; when merged, this stream ends at once and err
        // becomes "".
        Thread err = new Thread(() -> r.err = read(p.getErrorStream()));
        err.start();
        r.out = read(p.getInputStream());
        // A run still going after 120 seconds fails the test, and exitValue is never reached.
        assertTrue("child run did not end", p.waitFor(120, TimeUnit.SECONDS));
        // Joined before returning, so err is set when the caller reads it.
        err.join();
        r.code = p.exitValue();
        return r;
    }

    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The exception text is returned as the output, so a failing assertion shows it.
            return e.toString();
        }
    }
}
