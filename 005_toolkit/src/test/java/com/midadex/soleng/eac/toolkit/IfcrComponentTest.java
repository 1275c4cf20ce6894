/*
 * Runs each IFCR job end to end through Controller in its own JVM, against IfcrServer repositories
 * started in this JVM. server() starts a repository on a free port and writes a properties
 * override named after that port. run() points Controller at that override, so each call reaches
 * exactly one repository. seeded() adds the site copied from prototype/default plus CONTENT.
 * Results are checked by exporting the site as one JSON string (tree(), json()) or by comparing
 * zip files entry by entry (entries(), assertSameEntries()). Every repository started is kept in
 * servers and stopped after the test.
 */
package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.IfcrServer;

/**
 * The IFCR component's jobs, each run as a user runs it (Controller in its own JVM with the
 * shipped AppConfig.xml on the class path, pointed at an IFCR stand-in by a config override).
 */
public class IfcrComponentTest {
    /**
     * Written as IFCR.appName into each override. The site therefore lives at sites/IfcrTest, and
     * a whole-application export is named IfcrTest.zip.
     */
    private static final String APP = "IfcrTest";
    /**
     * Imported under the site by seeded(). It holds two attribute nodes under attributes/system
     * and a pages/home node, which the tests later look for in exports as product.name,
     * product.price and pages/home.
     */
    private static final String CONTENT = "{\"attributes\":{\"system\":{"
            + "\"product.name\":{\"jcr:primaryType\":\"midadex:unstructured\",\"propertyDataType\":\"ALPHA\",\"sourcePropertyNames\":[\"name\",\"title\"]},"
            + "\"product.price\":{\"jcr:primaryType\":\"midadex:unstructured\",\"propertyDataType\":\"DOUBLE\",\"isRecordFilterable\":true}}},"
            + "\"pages\":{\"home\":{\"title\":\"Home\",\"rank\":3}}}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by server(), so stopServers() stops every repository even when a test fails partway
     * through.
     */
    private final List<IfcrServer> servers = new ArrayList<IfcrServer>();

    @After
    public void stopServers() {
        for (IfcrServer s : servers) {
            s.stop();
        }
    }

    @Test
    public void exportApplicationAndImportItIntoAFreshRepository() throws Exception {
        IfcrServer a = seeded();
        File out = tmp.newFolder("out");
        // First export of a seeded repository. The later round trip and the directory-form import
        // are both compared against the zip entries read here.
        assertEquals(0, run(a, "", "exportApplication", out.getPath()).code);
        File zip = new File(out, APP + ".zip");
        Map<String, byte[]> exported = entries(zip);
        assertTrue(exported.keySet().toString(), exported.containsKey("_.json"));
        assertTrue(exported.containsKey("attributes/system/product.name/_.json"));

        IfcrServer b = server();
        // Import into an empty repository, then export it again. Byte equality of every entry
        // shows that the import rebuilt exactly what was exported.
        assertEquals(0, run(b, "", "importApplication", zip.getPath()).code);
        File again = tmp.newFolder("again");
        assertEquals(0, run(b, "", "exportApplication", again.getPath()).code);
        assertSameEntries(exported, entries(new File(again, APP + ".zip")));

        // the directory form: exported as a folder, imported from that folder
        File dir = new File(tmp.getRoot(), "dir");
        // The extra "true" argument makes the export write a folder tree with _.json files instead
        // of a zip, as the pages/home/_.json check confirms.
        assertEquals(0, run(a, "", "exportApplication", dir.getPath(), "true").code);
        assertTrue(new File(dir, "pages/home/_.json").isFile());
        IfcrServer c = server();
        assertEquals(0, run(c, "", "importApplication", dir.getPath()).code);
        // Repository c is exported with IFCRUtility directly rather than through Controller, under
        // the name c.zip, so its entries can be set against the first zip.
        new IFCRUtility(url(c), "ifcruser", "ifcrpass").exportNode(again.getPath(), "c.zip", "gsadmin/v1/" + APP);
        assertSameEntries(exported, entries(new File(again, "c.zip")));

        // a folder without a top-level _*.json is refused before anything is sent
        File bad = tmp.newFolder("bad");
        // Only home.json is written, so the folder lacks a top-level _*.json file and the import
        // must end with exit code 1.
        Files.write(new File(bad, "home.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        ToolkitRun r = run(c, "", "importApplication", bad.getPath());
        assertEquals(1, r.code);
        assertTrue(r.err, r.err.contains("does not contain valid JSON file"));
    }

    @Test
    public void exportImportAndDeleteContentOfAPath() throws Exception {
        IfcrServer a = seeded();
        // Whole-site JSON snapshot, used twice: after the declined delete and after the re-import.
        String before = tree(a);
        File out = tmp.newFolder("out");
        assertEquals(0, run(a, "", "exportContent", "attributes/system", out.getPath()).code);
        File zip = new File(out, "system.zip");
        assertTrue(entries(zip).containsKey("product.price/_.json"));

        // The answer "n" declines the prompt: the job still exits 0 and the tree is unchanged. The
        // later "y" run is the one that deletes.
        ToolkitRun r = run(a, "n\n", "deleteContent", "attributes/system");
        assertEquals(0, r.code);
        assertTrue(r.out, r.out.contains("Are you sure you want to continue? (y/n)"));
        assertEquals(before, tree(a));
        assertEquals(0, run(a, "y\n", "deleteContent", "attributes/system").code);
        assertFalse(tree(a).contains("product.price"));

        // Importing the earlier system.zip back under the same path must reproduce the snapshot
        // exactly.
        assertEquals(0, run(a, "", "importContent", "attributes/system", zip.getPath()).code);
        assertEquals(before, tree(a));
    }

    @Test
    public void exportXmlAndImportXml() throws Exception {
        IfcrServer a = seeded();
        File xml = new File(tmp.getRoot(), "site.xml");
        assertEquals(0, run(a, "", "exportXml", xml.getPath()).code);
        // The XML export uses JCR system-view attributes, so a node shows up as sv:name="...".
        assertTrue(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8).contains("sv:name=\"product.price\""));

        IfcrServer b = server();
        assertEquals(0, run(b, "", "importXml", xml.getPath()).code);
        assertEquals(tree(a), tree(b));
        // the site now exists: it is backed up, deleted and imported again
        ToolkitRun r = run(b, "", "importXml", xml.getPath());
        // r.err is the assertion message, so a failing run prints the job's error output.
        assertEquals(r.err, 0, r.code);
        assertTrue(r.out, r.out.contains("already exists in IFCR"));
        assertEquals(tree(a), tree(b));

        // a document the repository cannot import: the content is restored and the job fails
        File other = new File(tmp.getRoot(), "other.xml");
        // Well-formed XML that this repository will not import. The job exits 1, and b still
        // matching a shows the backup was put back.
        Files.write(other.toPath(), "<site/>".getBytes(StandardCharsets.UTF_8));
        r = run(b, "", "importXml", other.getPath());
        assertEquals(r.err, 1, r.code);
        assertTrue(r.err, r.err.contains("the existing content was restored from backup"));
        assertEquals(tree(a), tree(b));
    }

    @Test
    public void exportNodeImportNodeAndLoadContent() throws Exception {
        IfcrServer a = seeded();
        File dir = new File(tmp.getRoot(), "pages");
        // Arguments are the target folder, then the node path relative to the site.
        assertEquals(0, run(a, "", "exportNode", dir.getPath(), "pages").code);
        assertTrue(new File(dir, "home/_.json").isFile());

        assertEquals(0, run(a, "", "importNode", dir.getPath(), "pagesCopy").code);
        // json() reads each path at infinity depth, so equal strings mean the whole subtree was
        // copied.
        assertEquals(json(a, "pages"), json(a, "pagesCopy"));
        assertEquals(0, run(a, "", "loadContent", dir.getPath(), "pagesLoaded").code);
        assertEquals(json(a, "pages"), json(a, "pagesLoaded"));
    }

    @Test
    public void provisionSiteCopiesThePrototype() throws Exception {
        IfcrServer a = server();
        // Runs against an empty repository, so the site can only have come from the prototype.
        assertEquals(0, run(a, "", "provisionSite").code);
        assertTrue(tree(a).contains("midadex/attributes-folder"));
        // a second provisioning finds the site and fails with the repository's message
        ToolkitRun r = run(a, "", "provisionSite");
        assertEquals(1, r.code);
        assertTrue(r.err, r.err.contains("Node exists at /sites/" + APP));
    }

    @Test
    public void promotePushAndDeployReachTheRepository() throws Exception {
        IfcrServer a = seeded();
        // Before promotion sites-live has no copy of the site, so the push fails with exit 1.
        ToolkitRun r = run(a, "", "pushLiveContentToDgraphById", "Dgraph1");
        assertEquals(1, r.code);
        assertTrue(r.err, r.err.contains("No site " + APP + " in sites-live"));
        assertEquals(0, run(a, "", "promoteFromAuthoringToLive").code);
        // After promotion the live copy at sites-live/IfcrTest must equal the authoring tree in
        // full.
        assertEquals(tree(a), new IFCRUtility(url(a), "ifcruser", "ifcrpass").exportJsonString("sites-live/" + APP, "infinity"));
        assertEquals(0, run(a, "", "pushLiveContentToDgraphById", "Dgraph1").code);
        assertEquals(0, run(a, "", "pushAuthoringContentToDgraphById", "Dgraph1").code);
        r = run(a, "", "deployContent", "production");
        assertEquals(0, r.code);
        // The JSON checked here is read from the job's standard error output, not from standard
        // output.
        assertTrue(r.err, r.err.contains("\"targetEnvironment\": \"production\""));
        r = run(a, "", "updateLiveAssemblers");
        assertEquals(0, r.code);
        assertTrue(r.err, r.err.contains("\"app\": \"" + APP + "\""));
        assertEquals(0, run(a, "", "updateSearchTermExpansions").code);
    }

    private IfcrServer server() throws Exception {
        // Port 0 lets the server choose a free port. The override file carries that port in its
        // name, so several repositories in one test each get their own file.
        IfcrServer s = IfcrServer.start(0, "ifcruser", "ifcrpass");
        servers.add(s);
        Files.write(tmp.getRoot().toPath().resolve("ifcr-" + s.getPort() + ".properties"), Arrays.asList(
                "IFCR.appName=" + APP, "IFCR.properties[repositoryUrl]=" + url(s),
                "IFCR.properties[username]=ifcruser", "IFCR.properties[password]=ifcrpass"));
        return s;
    }

    /** A repository holding the site provisioned from the prototype plus some content. */
    private IfcrServer seeded() throws Exception {
        IfcrServer s = server();
        IFCRUtility ifcr = new IFCRUtility(url(s), "ifcruser", "ifcrpass");
        // Creates the site from the prototype before any content is added.
        ifcr.copyNode("prototype/default", "/sites/" + APP);
        ifcr.httpPost("sites/" + APP, ":operation", "import", ":contentType", "json", ":content", CONTENT);
        return s;
    }

    private static String url(IfcrServer s) {
        return "http://localhost:" + s.getPort() + "/ifcr";
    }

    private static String tree(IfcrServer s) throws Exception {
        return json(s, "");
    }

    private static String json(IfcrServer s, String rel) throws Exception {
        // An empty rel gives the site root itself. Otherwise, for example, "pages" gives
        // sites/IfcrTest/pages.
        return new IFCRUtility(url(s), "ifcruser", "ifcrpass").exportJsonString("sites/" + APP + (rel.isEmpty() ? "" : "/" + rel), "infinity");
    }

    private static Map<String, byte[]> entries(File zip) throws Exception {
        Map<String, byte[]> map = new TreeMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Bytes become ISO-8859-1 text and go back through the same charset. That charset
                // maps each byte to one char and back, so entry bytes are kept exactly.
                map.put(e.getName(), read(in).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return map;
    }

    private static void assertSameEntries(Map<String, byte[]> expected, Map<String, byte[]> actual) {
        // Names are compared first, so a missing or extra entry fails before any content
        // comparison.
        assertEquals(expected.keySet(), actual.keySet());
        for (String name : expected.keySet()) {
            assertArrayEquals(name, expected.get(name), actual.get(name));
        }
    }

    /** Runs {@code Controller ... IFCR <method> <args>} in its own JVM, its standard error kept apart. */
    private ToolkitRun run(IfcrServer s, String input, String... args) throws Exception {
        // Always inserts --skip-definition IFCR ahead of the job name. The working directory is
        // the temporary root, where the bare override file name resolves. input supplies the
        // answers to prompts, such as deleteContent's y/n.
        return ToolkitRun.run(tmp.getRoot(), input, true, Controller.class.getName(), Stream.concat(Stream.of("--app-config", "AppConfig.xml",
                "--config-override", "ifcr-" + s.getPort() + ".properties", "--skip-definition", "IFCR"), Stream.of(args)).toArray(String[]::new));
    }

    private static String read(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stops at the first read that returns no bytes. A read error is returned as its
            // exception text rather than thrown, so it surfaces as a mismatched entry.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            return e.toString();
        }
    }
}
