/*
 * Before each test, starts a repository server on a free port with a fixed user and password. It
 * writes an override properties file with the app name, repository URL and credentials, and copies
 * prototype/default to /sites/IcTest. Each test then runs index-config-cmd as a separate java
 * process with the given arguments and stdin text. It checks the exit code, stdout and stderr, and
 * exports the repository through IFCRUtility to check what was written. The server is stopped
 * after each test, so every test starts from a fresh copy of the site.
 */
package com.midadex.soleng.eac.indexconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.IfcrServer;

/**
 * Runs index-config-cmd the way a user does (its own JVM, the shipped AppConfig.xml on the
 * class path) against the IFCR stand-in.
 */
public class IndexConfigCommandTest {
    /**
     * Used both in the override file and in every repository path the tests read.
     */
    private static final String APP = "IcTest";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IfcrServer server;
    private IFCRUtility ifcr;

    @Before
    public void startRepository() throws Exception {
        // The user and password must match those written into the override file below, or the
        // command cannot log in.
        server = IfcrServer.start(0, "icuser", "icpass");
        String url = "http://localhost:" + server.getPort() + "/ifcr";
        // The file goes in the temporary root, which is first on the child's class path, so
        // --config-override can find it by bare name.
        Files.write(tmp.getRoot().toPath().resolve("ic-test.properties"), Arrays.asList(
                "IFCR.appName=" + APP, "IFCR.properties[repositoryUrl]=" + url,
                "IFCR.properties[username]=icuser", "IFCR.properties[password]=icpass"));
        ifcr = new IFCRUtility(url, "icuser", "icpass");
        // Creates the application site that the command writes its configuration into.
        ifcr.copyNode("prototype/default", "/sites/" + APP);
    }

    @After
    public void stopRepository() {
        server.stop();
    }

    @Test
    public void setConfigForAllOwnersPostsTheConfig() throws Exception {
        // The y on stdin answers the command's prompt, and the output reports that owner catalog
        // did not exist yet.
        Result r = run("y\n", "set-config", "-o", "all", "-f", sample("index-config.json"));
        assertEquals(r.out + r.err, 0, r.code);
        assertTrue(r.out, r.out.contains("Owner 'catalog' does not already exist."));
        // Exported with depth infinity so that attributes under owner nodes such as catalog show
        // up in the text.
        String attributes = ifcr.exportJsonString("sites/" + APP + "/attributes", "infinity");
        assertTrue(attributes, attributes.contains("\"product.name\""));
        assertTrue(attributes, attributes.contains("\"sling:resourceType\": \"midadex/derived-property\""));
        assertTrue(attributes, attributes.contains("\"catalog\""));
        String search = ifcr.exportJsonString("sites/" + APP + "/searchIndexConfig", "");
        assertTrue(search, search.contains("\"spellingDictMinNumWordOccurrences\": 4"));
    }

    @Test
    public void setConfigForSystemOwnerPostsTheConfigTypesItHolds() throws Exception {
        // No stdin text is given here, and the run must still end with code 0.
        Result r = run("", "set-config", "-o", "system", "-f", sample("system-config.json"));
        assertEquals(r.out + r.err, 0, r.code);
        String attributes = ifcr.exportJsonString("sites/" + APP + "/attributes/system", "infinity");
        assertTrue(attributes, attributes.contains("\"product.sku\""));
        assertTrue(attributes, attributes.contains("\"multiSelectType\": \"AND\""));
        String search = ifcr.exportJsonString("sites/" + APP + "/searchIndexConfig", "");
        assertTrue(search, search.contains("\"spellingDictMinNumWordOccurrences\": 2"));
    }

    @Test
    public void setConfigForOneOwnerLeavesOutRepositoryMetadata() throws Exception {
        // The exported-style file carries jcr:createdBy and lastModifiedByFullName next to the
        // real propertyDataType setting.
        File exported = write("exported.json", "{\"indexConfig\":{\"attributes\":{\"p\":{"
                + "\"jcr:primaryType\":\"midadex:property\",\"jcr:createdBy\":\"admin\","
                + "\"lastModifiedByFullName\":\"Ann\",\"propertyDataType\":\"ALPHA\"}}}}");
        Result r = run("y\n", "set-config", "-o", "catalog", "-f", exported.getPath());
        assertEquals(r.out + r.err, 0, r.code);
        String attributes = ifcr.exportJsonString("sites/" + APP + "/attributes/catalog", "infinity");
        assertTrue(attributes, attributes.contains("\"propertyDataType\": \"ALPHA\""));
        // admin appears only in jcr:createdBy, so its absence shows that field was not posted
        // while propertyDataType was.
        assertFalse(attributes, attributes.contains("admin"));
    }

    @Test
    public void configFailingValidationGivesItsMessageAndExitOne() throws Exception {
        // Nesting attributes under a key named system makes system read as a configuration type,
        // which validation rejects.
        File wrapped = write("wrapped.json", "{\"indexConfig\":{\"system\":{\"attributes\":{}}}}");
        Result r = run("", "set-config", "-o", "system", "-f", wrapped.getPath());
        assertEquals(1, r.code);
        assertTrue(r.err, r.err.contains("contains invalid configuration type: system"));

        File badType = write("bad.json", "{\"indexConfig\":{\"attributes\":{\"p\":"
                + "{\"jcr:primaryType\":\"midadex:property\",\"propertyDataType\":\"TEXT\"}}}}");
        r = run("", "set-config", "-f", badType.getPath());
        assertEquals(1, r.code);
        // The message names the property p and the rejected value TEXT.
        assertTrue(r.err, r.err.contains("p: Invalid value 'TEXT'"));
        // p is absent afterwards, so nothing was posted when validation failed.
        assertFalse(ifcr.exportJsonString("sites/" + APP + "/attributes", "infinity").contains("\"p\""));

        r = run("", "set-config", "-o", "all");
        assertEquals(1, r.code);
        // A missing -f is reported on stdout, not stderr, with exit code 1.
        assertTrue(r.out, r.out.contains("Missing required option: f"));
    }

    @Test
    public void retiredTasksPrintTheirGuidance() throws Exception {
        // The three retired tasks only print where to do the job now, and they exit with 0.
        Result r = run("", "get-config");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("IFCR exportContent attributes/<owner>"));
        r = run("", "get-merged-config");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("attributes.merge.json"));
        r = run("", "delete-owner");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("IFCR deleteContent <Path relative to application>"));
    }

    @Test
    public void helpPrintsUsage() throws Exception {
        // Both the general -h and the task-level --help exit with 0 and print usage to stdout.
        Result r = run("", "-h");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("usage: index-config-cmd <task-name> [options]"));
        assertTrue(r.out, r.out.contains("get-merged-config"));
        r = run("", "set-config", "--help");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("-f,--file <fileName>"));
        assertTrue(r.out, r.out.contains("-o,--owner <owner>"));
    }

    private String sample(String name) {
        // Resolved against the working directory, so the tests must run from the module folder
        // that holds samples.
        return new File("samples", name).getAbsolutePath();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Runs the command in its own JVM with the shipped config folder on the class path. */
    private Result run(String input, String... args) throws Exception {
        // Uses the java binary of the running JVM. The class path lists the temporary root first,
        // then ../005_toolkit/conf, which is searched for AppConfig.xml, then this test's own
        // class path.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                tmp.getRoot() + File.pathSeparator + new File("../005_toolkit/conf").getAbsolutePath()
                        + File.pathSeparator + System.getProperty("java.class.path"),
                IndexConfigCommand.class.getName(), "--app-config", "AppConfig.xml",
                "--config-override", "ic-test.properties"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        // Closing stdin after writing lets the command see end of input once the given text is
        // used up.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        Result r = new Result();
        // stderr is drained on another thread while this one reads stdout, so neither pipe can
        // fill and block the child.
        Thread err = new Thread(() -> r.err = read(p.getErrorStream()));
        err.start();
        r.out = read(p.getInputStream());
        r.code = p.waitFor();
        // Joining after waitFor ensures r.err is set before r is returned.
        err.join();
        return r;
    }

    /**
     * Returns the exception text instead of throwing, so it can run inside the Runnable lambda,
     * which may not throw checked exceptions.
     */
    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Holds the child's exit code and its decoded stdout and stderr.
     */
    private static final class Result {
        int code;
        String out;
        String err;
    }
}
