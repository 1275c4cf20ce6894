/*
 * Runs toolkit jobs that reach dgraph engines, an EAC, an IFCR repository and the emgr_update
 * settings folder, each through Controller in a separate JVM, plus two direct calls into toolkit
 * classes. setUp tees System.out into served, so the request logs written by the in-process
 * servers can be searched. It also records the app name and working dir as the first overrides.
 * eac(), engine() and individual tests append further overrides, and run() rewrites the whole list
 * to a new properties file on every call, so an override added midway only affects later runs.
 * tearDown stops everything registered in stops, restores System.out and deletes the app's
 * emgr_update folder.
 */
package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midadex.soleng.eac.toolkit.component.WorkbenchManagerComponent;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;
import com.midadex.soleng.eac.toolkit.utils.DgraphDocumentUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.EacServer;
import standin.IfcrServer;
import standin.MdexEngine;

/**
 * The toolkit's jobs that reach peers other than the EAC: config updates posted to the dgraph,
 * curl calls to the dgraph through the EAC shell utility, assembler updates, and Workbench
 * settings through emgr_update. Each job runs as a user runs it: Controller in its own JVM with
 * the shipped AppConfig.xml, pointed at stand-ins started here on free ports by a config override.
 * The stand-ins run in this JVM and log each request to standard output, which is captured.
 */
public class PeerJobsTest {
    /**
     * Small config documents used as zip entries and files. The tests check that their text
     * arrives unchanged.
     */
    private static final String THESAURUS = "<thesaurus><entry type=\"two-way\"><term>red</term><term>crimson</term></entry></thesaurus>";
    private static final String RELRANK = "<relrank-strategies><strategy name=\"default\"><module>exact</module></strategy></relrank-strategies>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stop actions for every server or engine started by a test, run in tearDown.
     */
    private final List<Runnable> stops = new ArrayList<Runnable>();
    /**
     * Everything printed to System.out during a test, including the request logs of the servers in
     * this JVM. Both the writer and served() lock on it.
     */
    private final ByteArrayOutputStream served = new ByteArrayOutputStream();
    /**
     * The real standard output, saved so it can be restored and so that output still reaches the
     * console.
     */
    private PrintStream stdout;
    /**
     * A name unique per test instance, so the emgr_update folder, which lies outside the temporary
     * folder, does not clash between tests. For example, a remainder of 123456789 gives
     * "Peer21i3v9".
     */
    private final String app = "Peer" + Long.toString(System.nanoTime() % 1000000000L, 36);
    private File wd;
    /**
     * One key=value line per override, written out fresh by run() before each Controller call.
     */
    private final List<String> overrides = new ArrayList<String>();
    /**
     * Exit code of the most recent run(), checked by ok() and by tests that expect failure.
     */
    private int exit;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        // Autoflush is on and each byte is forwarded at once, so a log line is searchable as soon
        // as it is printed.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (served) {
                    served.write(b);
                }
                stdout.write(b);
            }
        }, true));
        wd = tmp.newFolder("app");
        // The working dir is the "app" folder under the temporary root, which is why
        // file("app/...") paths land inside it.
        overrides.addAll(Arrays.asList("AppBase.appName=" + app, "AppBase.workingDir=" + wd.getAbsolutePath()));
    }

    @After
    public void tearDown() throws Exception {
        for (Runnable stop : stops) {
            stop.run();
        }
        System.setOut(stdout);
        // emgr_update keeps its store outside the temporary folder, so it must be deleted here
        // explicitly.
        FileUtils.deleteDirectory(emgrStore());
    }

    @Test
    public void updateDgraphFromZipFilePostsTheConfigDocuments() throws Exception {
        MdexEngine engine = engine("Dgraph1");
        File zip = zip("config.zip", "Demo.thesaurus.xml", THESAURUS, "Demo.relrank_strategies.xml", RELRANK);
        String out = ok("--skip-definition", "Dgraph1", "updateDgraphFromZipFile", zip.getPath());
        // The port in the message shows that the Dgraph1.port override added by engine() was used.
        assertTrue(out, out.contains("The request to the Dgraph at localhost:" + engine.getPort() + " was successfully sent. The return code was : 200"));
        assertTrue(served(), served().contains("POST /ws/config 200"));
        // The extraction folder must be gone after a successful post.
        assertFalse(new File(wd, "dgraph_temp").exists());

        // an entry named without the application part is refused before anything is sent
        zip = zip("bad.zip", "Demo.thesaurus.xml", THESAURUS, "thesaurus.xml", THESAURUS);
        out = ok("--skip-definition", "Dgraph1", "updateDgraphFromZipFile", zip.getPath());
        assertTrue(out, out.contains("There was a problem with the zip file given"));
        assertEquals(1, count(served(), "POST /ws/config"));
    }

    @Test
    public void updateDgraphFromXmlFilePostsTheDocument() throws Exception {
        MdexEngine engine = engine("Dgraph1");
        File xml = file("Demo.thesaurus.xml", THESAURUS);
        String out = ok("--skip-definition", "Dgraph1", "updateDgraphFromXMLFile", xml.getPath());
        assertTrue(out, out.contains("localhost:" + engine.getPort() + " was successfully sent. The return code was : 200"));
        assertTrue(served(), served().contains("POST /ws/config 200"));
    }

    /** The document names come from the file names; entries that are not XML are left out. */
    @Test
    public void theSoapDocumentNamesEachConfigDocument() throws Exception {
        File zip = zip("names.zip", "Demo.thesaurus.xml", THESAURUS, "Demo.merch.rules.xml", RELRANK,
                "Demo.pages__2Fhome.xml", "<page/>", "readme.txt", "not xml");
        // Called directly, without Controller. The output folder is canonicalised before it is
        // passed in.
        File doc = new DgraphDocumentUtils().generateDgraphDocumentFromZipFile(zip.getPath(), tmp.newFolder("x").getCanonicalPath());
        String text = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // Parsing with namespaces on throws if the document is not well-formed, which fails the
        // test.
        f.newDocumentBuilder().parse(doc);
        // The name drops the first dot-separated part and ".xml": "Demo.thesaurus.xml" gives
        // "thesaurus" and "Demo.merch.rules.xml" gives "merch.rules". Yet "Demo.pages__2Fhome.xml"
        // keeps its full file name.
        assertTrue(text, text.contains("<mdex:document name=\"thesaurus\">" + THESAURUS + "</mdex:document>"));
        assertTrue(text, text.contains("name=\"merch.rules\""));
        assertTrue(text, text.contains("name=\"Demo.pages__2Fhome.xml\""));
        assertFalse(text, text.contains("not xml"));
        assertTrue(text, text.contains("http://schemas.xmlsoap.org/soap/envelope/"));
    }

    @Test
    public void applyConfigSnapshotPostsTheCurrentSnapshotToTheDgraphs() throws Exception {
        MdexEngine one = engine("Dgraph1");
        MdexEngine two = engine("Dgraph2");
        String out = ok("--skip-definition", "DgraphCluster", "applyConfigSnapshot");
        // With no snapshot folder or pointer file yet, the job reports this message and still
        // exits 0.
        assertTrue(out, out.contains("no available config to apply"));

        File dir = new File(wd, "data/dgraphs/config_snapshots");
        dir.mkdirs();
        // The data/ prefix makes zip() write under the working dir, where the job looks for
        // snapshots.
        zip("data/dgraphs/config_snapshots/Demo.mdex.2026-01-01_00-00-00.zip", "Demo.thesaurus.xml", THESAURUS);
        // This file names the zip that counts as current. Changing it, as done further on,
        // switches which snapshot is applied.
        Files.write(new File(dir, "current_search_config.txt").toPath(), "Demo.mdex.2026-01-01_00-00-00.zip\n".getBytes(StandardCharsets.UTF_8));
        out = ok("--skip-definition", "DgraphCluster", "applyConfigSnapshot");
        assertTrue(out, out.contains("localhost:" + one.getPort() + " was successfully sent. The return code was : 200"));
        assertTrue(out, out.contains("localhost:" + two.getPort() + " was successfully sent. The return code was : 200"));
        // Naming Dgraph2 limits the post to that engine, so Dgraph1's port must not appear.
        out = ok("--skip-definition", "DgraphCluster", "applyConfigSnapshot", "Dgraph2");
        assertFalse(out, out.contains("localhost:" + one.getPort()));
        assertTrue(out, out.contains("localhost:" + two.getPort() + " was successfully sent. The return code was : 200"));
        // Two posts from the cluster-wide apply plus one from the Dgraph2-only apply.
        assertEquals(3, count(served(), "POST /ws/config 200"));

        // a snapshot that cannot be applied fails the job
        zip("data/dgraphs/config_snapshots/Demo.mdex.2026-01-02_00-00-00.zip", "Demo.thesaurus.xml", THESAURUS, "thesaurus.xml", THESAURUS);
        Files.write(new File(dir, "current_search_config.txt").toPath(), "Demo.mdex.2026-01-02_00-00-00.zip\n".getBytes(StandardCharsets.UTF_8));
        // run() rather than ok(), because this job is expected to exit 1. Its message starts with
        // a lower-case "there", unlike the single-dgraph jobs.
        out = run("--skip-definition", "DgraphCluster", "applyConfigSnapshot");
        assertEquals(out, 1, exit);
        assertTrue(out, out.contains("there was a problem with the zip file given"));
        assertFalse(new File(wd, "dgraph_temp").exists());
    }

    /** A fault from the engine stops the update; an engine that cannot be reached gets the files copied. */
    @Test
    public void aRejectedUpdateIsReportedAndAnUnreachableDgraphGetsTheFilesCopied() throws Exception {
        // The EAC is needed because the copy utilities used below are started through it.
        eac();
        engine("Dgraph1");
        // XML 1.1 allows a character that the XML 1.0 request cannot carry
        File xml = file("Demo.stop_words.xml", "<?xml version=\"1.1\"?><stop-words><word>a&#x1;b</word></stop-words>");
        String out = ok("--skip-definition", "Dgraph1", "updateDgraphFromXMLFile", xml.getPath());
        // The engine answers 500, and the job reports the engine's fault text along with its own
        // message.
        assertTrue(out, out.contains("The return code was : 500"));
        assertTrue(out, out.contains("Config service error: Cannot parse the configuration request [line 1: An invalid XML character"));
        assertTrue(out, out.contains("There was a problem with the xml being trasmitted"));

        int closed;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // Dgraph1 cannot be reached.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Appended after the earlier Dgraph1.port override. Only runs from here on see the closed
        // port.
        overrides.add("Dgraph1.port=" + closed);
        File zip = zip("config.zip", "Demo.thesaurus.xml", THESAURUS, "Demo.relrank_strategies.xml", RELRANK);
        out = ok("--skip-definition", "Dgraph1", "updateDgraphFromZipFile", zip.getPath());
        // With the engine unreachable, the job falls back to copying the extracted files into the
        // dgraph input folder through an EAC copy utility.
        assertTrue(out, out.contains("Starting copy utility 'copy_dgraph_from_extracted_zip_files_to_dgraph_Dgraph1'"));
        File input = new File(wd, "data/dgraphs/Dgraph1/dgraph_input");
        assertEquals(THESAURUS, new String(Files.readAllBytes(new File(input, "Demo.thesaurus.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(input, "Demo.relrank_strategies.xml").isFile());

        File words = file("Demo.stop_words.xml", "<stop-words><word>a</word></stop-words>");
        ok("--skip-definition", "Dgraph1", "updateDgraphFromXMLFile", words.getPath());
        // A single XML file takes the same fallback and arrives byte for byte, and the temporary
        // folder is again removed.
        assertEquals("<stop-words><word>a</word></stop-words>", read(new File(input, "Demo.stop_words.xml")));
        assertFalse(new File(wd, "dgraph_temp").exists());
    }

    @Test
    public void clusterConfigUpdatePartialUpdateAndReloadReachTheRunningDgraphsThroughCurl() throws Exception {
        eac();
        int one = engine("Dgraph1").getPort();
        int two = engine("Dgraph2").getPort();
        // provisions the application; the dgraphs are not running, so only the config is copied
        String out = ok("DgraphCluster", "applyConfigUpdate");
        assertTrue(out, out.contains("Starting copy utility 'copy_dgraph_config_to_dgraph_Dgraph2'"));
        assertFalse(served(), served().contains("curl_"));

        // After start, each later job must reach both engines through curl commands run by the EAC
        // shell utility.
        ok("--skip-definition", "DgraphCluster", "start");
        ok("--skip-definition", "DgraphCluster", "applyConfigUpdate");
        ok("--skip-definition", "DgraphCluster", "applyPartialUpdates");
        ok("--skip-definition", "DgraphCluster", "reloadXqueryModules");
        // Each port must show four shell calls with exit 0: config update, flush, update and
        // reload-services. The token is the logged name of each shell call.
        for (int port : new int[] {one, two}) {
            assertCurl("curl_http-localhost-" + port + "-config-op-update", "configuration updated");
            assertCurl("curl_http-localhost-" + port + "-admin-op-flush", "admin op flush done");
            assertCurl("curl_-http-localhost-" + port + "-admin-op-update-", "admin op update done");
            assertCurl("curl_-http-localhost-" + port + "-admin-op-reload-services-", "admin op reload-services done");
        }
    }

    @Test
    public void updateAssemblersPostsToServiceDiscoveryAndEachWebApp() throws Exception {
        // One IfcrServer plays both the app server's assembler admin endpoint and service
        // discovery, so both ports point at it.
        IfcrServer ifcr = IfcrServer.start(0, "admin", "admin");
        stops.add(ifcr::stop);
        overrides.add("AppServer1.port=" + ifcr.getPort());
        overrides.add("ServiceDiscovery.port=" + ifcr.getPort());
        // service discovery knows no such application yet: logged, and the web app is still updated
        String out = ok("--skip-definition", "AssemblerUpdater", "updateAssemblers");
        assertTrue(out, out.contains("Unable to update Live Assemblers"));
        assertTrue(out, out.contains("Updated Assembler at URL: http://localhost:" + ifcr.getPort() + "/assembler/admin"));

        // Provisioning the site under this test's unique app name lets service discovery accept
        // the next update.
        new IFCRUtility("http://localhost:" + ifcr.getPort() + "/ifcr", "admin", "admin").copyNode("prototype/default", "/sites/" + app);
        out = ok("--skip-definition", "AssemblerUpdater", "updateAssemblers");
        assertFalse(out, out.contains("Unable to update"));
        assertTrue(out, out.contains("\"app\": \"" + app + "\""));
        // Only the second run's discovery post succeeds, while both runs reach the assembler admin
        // endpoint, hence 1 and 2.
        assertEquals(1, count(served(), "POST /ifcr/system/midadex/serviceDiscoveryAdmin -> 200"));
        assertEquals(2, count(served(), "POST /assembler/admin -> 200"));
    }

    @Test
    public void workbenchManagerUploadsConfigAndDimensionsAndRemovesThem() throws Exception {
        eac();
        // the config folder is missing: the tool fails and the job reports it
        String out = run("--skip-definition", "WorkbenchManager", "updateWsConfig");
        assertEquals(1, exit);
        assertTrue(out, out.contains("An error occurred while attempting to set instance configuration in Workbench"));

        // These paths under app/ fall inside the working dir. The Demo-prefixed files are this
        // application's, and other.dimensions.xml must not be uploaded.
        file("app/config/workbench/Demo.thesaurus.xml", THESAURUS);
        file("app/config/workbench/Demo.merch_rule_group_default.xml", "<rules/>");
        file("app/data/workbench/temp/other.dimensions.xml", "<dimensions name=\"other\"/>");
        file("app/data/workbench/temp/Demo.dimensions.xml", "<dimensions/>");
        ok("--skip-definition", "WorkbenchManager", "updateWsConfig");
        ok("--skip-definition", "WorkbenchManager", "updateWsDimensions");
        // Stored settings lose the "Demo." prefix. Demo.dimensions.xml is stored as
        // post_forge/dimensions.xml, which must hold the Demo file, not the other one.
        assertEquals(THESAURUS, read(new File(emgrStore(), "settings/thesaurus.xml")));
        assertEquals("<rules/>", read(new File(emgrStore(), "settings/merch_rule_group_default.xml")));
        assertEquals("<dimensions/>", read(new File(emgrStore(), "post_forge/dimensions.xml")));

        ok("--skip-definition", "WorkbenchManager", "removeWsConfig");
        // Removal deletes the whole store folder for the app.
        assertFalse(emgrStore().exists());
    }

    /** A truststore set on the component, not through an ssl-config, is still checked. */
    @Test
    public void workbenchManagerChecksATruststoreSetDirectly() throws Exception {
        // Built and configured by hand rather than from AppConfig.xml, so the truststore comes
        // from setCaFile alone.
        WorkbenchManagerComponent manager = new WorkbenchManagerComponent();
        manager.setAppName(app);
        manager.setEacHost("localhost");
        // The port is closed again right away. The call must fail on the truststore before any EAC
        // is needed.
        try (ServerSocket s = new ServerSocket(0)) {
            manager.setEacPort(s.getLocalPort());
        }
        manager.getProperties().put("configDir", wd.getPath());
        manager.getProperties().put("workbenchHost", "localhost");
        manager.getProperties().put("workbenchPort", "8006");
        // The truststore file is never created, so loading it must fail with an
        // AppConfigurationException.
        manager.setCaFile(new File(tmp.getRoot(), "truststore.jks").getPath());
        try {
            manager.updateWsConfig();
            fail();
        } catch (AppConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to load the truststore"));
        }
    }

    @Test
    public void configManagerUploadsMergedConfigAndDownloadsItAgain() throws Exception {
        eac();
        file("app/config/pipeline/Demo.pipeline.epx", "<pipeline/>");
        file("app/config/pipeline/Demo.thesaurus.xml", THESAURUS);
        file("app/config/pipeline/Demo.merch_rule_group_default.xml", "<rules/>");
        // These data folders must exist before the ConfigManager jobs run.
        for (String dir : new String[] {"config", "dgraph_config", "temp", "merged"}) {
            new File(wd, "data/web_studio/" + dir).mkdirs();
        }
        ok("--skip-definition", "ConfigManager", "updateWsConfig");
        // Stored names lose the "Demo." prefix. list() sorts them, so the order is fixed.
        assertEquals(Arrays.asList("merch_rule_group_default.xml", "pipeline.epx", "thesaurus.xml"), list(new File(emgrStore(), "settings")));

        ok("--skip-definition", "ConfigManager", "downloadWsConfig");
        File ws = new File(wd, "data/web_studio/config");
        // Downloading restores the "Demo." prefix, and the content comes back unchanged.
        assertEquals(Arrays.asList("Demo.merch_rule_group_default.xml", "Demo.pipeline.epx", "Demo.thesaurus.xml"), list(ws));
        assertEquals(THESAURUS, read(new File(ws, "Demo.thesaurus.xml")));

        // only the maintained files move on to the dgraph config folder
        ok("--skip-definition", "ConfigManager", "downloadWsDgraphConfig");
        assertEquals(Arrays.asList("Demo.merch_rule_group_default.xml", "Demo.thesaurus.xml"), list(new File(wd, "data/web_studio/dgraph_config")));
        // The pipeline file is moved to temp instead of the dgraph config folder.
        assertEquals(Arrays.asList("Demo.pipeline.epx"), list(new File(wd, "data/web_studio/temp")));
    }

    private void eac() throws Exception {
        // Port 0 gives a free port, which is passed on as AppBase.eacPort.
        EacServer eac = EacServer.start(0);
        stops.add(eac::stop);
        overrides.add("AppBase.eacPort=" + eac.getPort());
    }

    private MdexEngine engine(String dgraph) throws Exception {
        // The same data file is rewritten for each engine, so Dgraph1 and Dgraph2 share the same
        // single dimension.
        File data = new File(tmp.getRoot(), "mdex-data.txt");
        Files.write(data.toPath(), "dimension 1 Colour\nvalue 2 1 Red\n".getBytes(StandardCharsets.UTF_8));
        MdexEngine engine = MdexEngine.start(data, 0);
        stops.add(engine::stop);
        // The key is the component name plus ".port", for example "Dgraph1.port=<port>".
        overrides.add(dgraph + ".port=" + engine.getPort());
        return engine;
    }

    /** The folder the emgr_update stand-in keeps this application's settings in. */
    private File emgrStore() {
        // EMGR_UPDATE_STORE wins when set and non-empty. Otherwise TMPDIR, or /tmp when that is
        // unset, is used with an emgr_update subfolder.
        String store = System.getenv("EMGR_UPDATE_STORE");
        if (store == null || store.isEmpty()) {
            String t = System.getenv("TMPDIR");
            store = (t == null || t.isEmpty() ? "/tmp" : t) + "/emgr_update";
        }
        return new File(store, app);
    }

    private void assertCurl(String token, String answer) {
        String s = served();
        // Matches one logged shell call: the token, exit 0, then the output on the next line
        // indented by four spaces.
        assertTrue(s, s.contains("shell " + token + ": exit 0, output:\n    " + answer));
    }

    private String served() {
        synchronized (served) {
            return new String(served.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static int count(String text, String what) {
        int n = 0;
        // Searching again from i + 1 counts overlapping matches, so counting "aa" in "aaa" gives
        // 2.
        for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1)) {
            n++;
        }
        return n;
    }

    private File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Creates any missing folders, so names such as "app/config/workbench/..." work.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A zip of name/content pairs, beside the working dir (or under it, for a data/ path). */
    private File zip(String name, String... entries) throws Exception {
        // Any name not starting with data/ is written at the temporary root.
        File f = name.startsWith("data/") ? new File(wd, name) : new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            // Arguments alternate name, content. An odd count throws
            // ArrayIndexOutOfBoundsException on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> list(File dir) {
        // A missing folder yields null here, which is treated as an empty list.
        String[] names = dir.list();
        List<String> ret = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
        Collections.sort(ret);
        return ret;
    }

    /** Runs the Controller and checks that it ends well. */
    private String ok(String... args) throws Exception {
        String out = run(args);
        assertEquals(out, 0, exit);
        return out;
    }

    /** Runs {@code Controller --app-config AppConfig.xml --config-override <overrides> args} and returns its output. */
    private String run(String... args) throws Exception {
        // A new file name for every run, so each call reads the overrides as they stand at that
        // moment.
        String props = "peer-" + System.nanoTime() + ".properties";
        Files.write(new File(tmp.getRoot(), props).toPath(), overrides, StandardCharsets.UTF_8);
        // The temporary root is the working directory, so the bare props name resolves there. No
        // input is given.
        ToolkitRun r = ToolkitRun.run(tmp.getRoot(), null, false, Controller.class.getName(), Stream.concat(Stream.of(
                "--app-config", "AppConfig.xml", "--config-override", props), Stream.of(args)).toArray(String[]::new));
        exit = r.code;
        String text = r.out;
        // Written to the saved console stream rather than System.out, so this echo does not enter
        // served.
        stdout.println("$ Controller " + String.join(" ", args) + " -> exit " + exit + "\n" + text);
        return text;
    }
}
