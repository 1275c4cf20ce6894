/*
 * Tests the Controller's provisioning jobs against a local EacServer. The nested Toolkit class is
 * also used by EacJobsTest. Toolkit starts the server on a free port and writes eac.properties,
 * which points the run at that port and at the temporary working directory. It then runs
 * Controller as a child with the shipped AppConfig.xml, that override and the test's own
 * arguments. The tests read back what the Controller provisioned through JAX-WS clients whose
 * endpoint Toolkit redirects to the same port. They also check that unchanged definitions are left
 * alone, that removal is complete and that an unreachable EAC ends the run with status 1.
 */
package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.ListApplicationIDsInput;
import com.midadex.eac.client.LogServerComponentType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningService;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.SynchronizationService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.ws.BindingProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.EacServer;

/**
 * Provisioning jobs against the EAC stand-in: {@code --update-definition}, {@code --print-status},
 * {@code --remove-app}, and an EAC that cannot be reached. Each job runs as a user runs it:
 * Controller in its own JVM with the shipped AppConfig.xml, pointed at the stand-in (started here
 * on a free port) and at a temporary working dir by a config override.
 */
public class EacProvisioningTest {

    /**
     * The Toolkit working directory for this test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Toolkit toolkit;

    @Before
    public void startEac() throws IOException {
        // Starts a new server for each test, so applications defined by one test never leak into
        // the next.
        toolkit = new Toolkit(tmp.getRoot());
    }

    @After
    public void stopEac() {
        toolkit.close();
    }

    @Test
    public void updateDefinitionProvisionsOnceThenOnlyWhatChanged() throws Exception {
        // The first update defines every host, component and script, logging a "Setting
        // definition" line for each component.
        ToolkitRun r = toolkit.run("--update-definition");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Setting definition for component 'Dgraph2'"));
        ApplicationType app = toolkit.provisioning().getApplication("Demo");
        // The shipped config yields two hosts and one script.
        assertEquals(2, app.getHosts().length);
        assertEquals(1, app.getScripts().length);
        List<String> kinds = new ArrayList<String>();
        // Joins id and client class name, e.g. "Forge:ForgeComponentType", so a single containsAll
        // checks both the id and the kind of each component.
        for (ComponentType c : app.getComponents()) {
            kinds.add(c.getComponentID() + ":" + c.getClass().getSimpleName());
        }
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("Forge:ForgeComponentType",
                "Dgidx:DgidxComponentType", "Dgraph1:DgraphComponentType", "LogServer:LogServerComponentType")));
        // the toolkit made the folders of the "*Dir" properties through the shell utility
        assertTrue(toolkit.file("data/dgraphs/Dgraph2/dgraph_input").isDirectory());
        assertTrue(toolkit.file("data/incoming").isDirectory());

        // Run again with nothing changed, the job sends no update and says so.
        r = toolkit.run("--update-definition");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Definition has not changed."));

        // a changed property of a running dgraph: stopped, updated, started again
        assertEquals(0, toolkit.run("Dgraph2", "start").code);
        // Changes Dgraph2's port and one Forge property, and leaves Dgraph1 alone.
        toolkit.write("change.properties", "Dgraph2.port=18032\nForge.properties[numStateBackups]=4\n");
        r = toolkit.run("--config-override", "change.properties", "--update-definition");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Updating definition for component 'Dgraph2'"));
        assertTrue(r.out, r.out.contains("Updating definition for component 'Forge'"));
        // Dgraph1 had no change, so no line may name it.
        assertFalse(r.out, r.out.contains("component 'Dgraph1'"));
        for (ComponentType c : toolkit.provisioning().getApplication("Demo").getComponents()) {
            if (c instanceof DgraphComponentType && c.getComponentID().equals("Dgraph2")) {
                assertEquals(18032, ((DgraphComponentType) c).getPort());
            } else if (c instanceof ForgeComponentType) {
                assertTrue(Arrays.toString(c.getProperties()), Arrays.toString(c.getProperties()).contains("numStateBackups value=4"));
            } else if (c instanceof LogServerComponentType) {
                // The LogServer port is not in the override and must be kept.
                assertEquals(15010, ((LogServerComponentType) c).getPort());
            }
        }
        r = toolkit.run("--print-status");
        // Dgraph2 was running before the update and must be running again afterwards; Dgraph1 was
        // never started.
        assertTrue(r.out, r.out.contains("  Dgraph2: Running") && r.out.contains("  Dgraph1: NotRunning"));
    }

    @Test
    public void customComponentsWhoseIdsShareAPrefixKeepTheirOwnProperties() throws Exception {
        // "Config" is a prefix of "ConfigManager", which is on the same host
        String config = new String(Files.readAllBytes(new File("conf/AppConfig.xml").toPath()), StandardCharsets.UTF_8);
        // Appends a custom component with id "Config" just before the closing tag of the root
        // element.
        toolkit.write("AppConfig.xml", config.replace("</spr:beans>", "<custom-component id=\"Config\" host-id=\"ITLHost\">"
                + "<properties><property name=\"a\" value=\"1\"/></properties></custom-component></spr:beans>"));
        assertEquals(0, toolkit.run("--update-definition").code);
        // A second update that reports no change shows that the stored host properties of Config
        // and ConfigManager did not mix.
        ToolkitRun r = toolkit.run("--update-definition");
        assertTrue(r.out, r.out.contains("Definition has not changed."));
        // Host properties are named as component id, a dash, then the property name. Removing
        // Config must drop "Config-a" but keep "ConfigManager-webStudioHost", which shares that
        // prefix.
        r = toolkit.run("--skip-definition", "Config", "removeDefinition");
        assertEquals(r.out, 0, r.code);
        // Collects the property text of ITLHost only.
        String props = "";
        for (HostType host : toolkit.provisioning().getApplication("Demo").getHosts()) {
            props += host.getHostID().equals("ITLHost") ? Arrays.toString(host.getProperties()) : "";
        }
        assertTrue(props, props.contains("ConfigManager-webStudioHost") && !props.contains("Config-a"));
    }

    @Test
    public void printStatusAndRemoveApp() throws Exception {
        ToolkitRun r = toolkit.run("--print-status");
        assertEquals(r.out, 0, r.code);
        // Asking for status before any definition exists is not an error: the run exits 0.
        assertTrue(r.out, r.out.contains("Application 'Demo' is not defined."));

        // No --update-definition runs first, yet the status afterwards lists all components, so
        // starting the cluster also defined the application.
        assertEquals(0, toolkit.run("DgraphCluster", "start").code);
        r = toolkit.run("--print-status");
        assertEquals(r.out, 0, r.code);
        for (String line : new String[] {"  Forge: NotRunning", "  Dgidx: NotRunning", "  Dgraph1: Running",
            "  Dgraph2: Running", "  LogServer: NotRunning"}) {
            assertTrue(r.out, r.out.contains(line));
        }

        r = toolkit.run("--remove-app");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Application 'Demo' removed."));
        // After removal the server holds no application at all.
        assertEquals(0, toolkit.provisioning().listApplicationIDs(new ListApplicationIDsInput()).length);
        assertTrue(toolkit.run("--print-status").out.contains("Application 'Demo' is not defined."));
    }

    @Test
    public void unreachableEacGivesTheToolkitsError() throws Exception {
        // Stops the server before any run, so nothing listens on the port written to
        // eac.properties.
        toolkit.close();
        ToolkitRun r = toolkit.run("--update-definition");
        assertEquals(r.out, 1, r.code);
        assertTrue(r.out, r.out.contains("Caught an exception while checking provisioning."));
        // The message names the ProvisioningService address built from the port the server used.
        assertTrue(r.out, r.out.contains("Unable to reach the EAC at http://localhost:" + toolkit.port + "/eac/ProvisioningService"));
        r = toolkit.run("--print-status");
        // Status also exits 1 when the EAC cannot be reached.
        assertEquals(r.out, 1, r.code);
    }

    /**
     * An EAC stand-in on a free port and the Controller runs pointed at it.
     */
    static final class Toolkit {
        /**
         * The working directory; every relative path given to file, write and list is resolved
         * against it.
         */
        final File dir;
        /**
         * The port the server actually bound to, fixed at construction, so it stays valid after
         * close.
         */
        final int port;
        /**
         * Null once closed.
         */
        private EacServer eac;

        Toolkit(File dir) throws IOException {
            this.dir = dir;
            // Port 0 lets the server take any free port; the actual port is read back right after.
            eac = EacServer.start(0);
            port = eac.getPort();
            // the IFCR the shipped config names is kept out of reach
            write("eac.properties", "AppBase.eacPort=" + port + "\nAppBase.workingDir=" + dir.getAbsolutePath()
                    + "\nIFCR.properties[repositoryUrl]=http://localhost:1/ifcr\n");
        }

        void close() {
            if (eac != null) {
                eac.stop();
                eac = null;
            }
        }

        File file(String path) {
            return new File(dir, path);
        }

        void write(String path, String text) throws IOException {
            File f = file(path);
            // Creates any missing parent folders, so a test can write a nested path in one call.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }

        String[] list(String path) {
            String[] names = file(path).list();
            // Sorted so that array comparisons do not depend on the file system's listing order.
            Arrays.sort(names);
            return names;
        }

        /**
         * Redirects a JAX-WS client proxy to the named service on the local port and returns the
         * same proxy.
         */
        private <T> T port(T p, String service) {
            ((BindingProvider) p).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                    "http://localhost:" + port + "/eac/" + service);
            return p;
        }

        ProvisioningPort provisioning() {
            return port(new ProvisioningService().getProvisioningService(), "ProvisioningService");
        }

        SynchronizationPort synchronization() {
            return port(new SynchronizationService().getSynchronizationService(), "SynchronizationService");
        }

        /** Runs {@code Controller --app-config AppConfig.xml --config-override eac.properties <args>}. */
        ToolkitRun run(String... args) throws Exception {
            // The fixed options come first and the test's arguments follow, so a test can add a
            // second --config-override, as the change.properties run does.
            return ToolkitRun.run(dir, null, false, Controller.class.getName(), Stream.concat(Stream.of(
                    "--app-config", "AppConfig.xml", "--config-override", "eac.properties"), Stream.of(args)).toArray(String[]::new));
        }
    }
}
