/*
 * Runs the toolkit's EAC-backed jobs end to end, each as a separate Controller run through the
 * Toolkit helper shared with EacProvisioningTest. A fresh EacServer is started on a free port
 * before every test and stopped after it. Each test first stages files under the working
 * directory, or rewrites AppConfig.xml there. It then runs a script, a cluster method or a utility
 * bean, and checks the exit code, the log text, the folders that received files and the EAC flags
 * that remain. The archives helper finds timestamped backup folders by name pattern, so the backup
 * and rollback tests can count them and read them oldest first.
 */
package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.eac.client.FullyQualifiedFlagIDType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The toolkit's EAC jobs run against the EAC stand-in with the shipped AppConfig.xml: the
 * BaselineUpdate script, the cluster methods, the lock manager and the utility beans. The
 * stand-in's Forge and Dgidx pass their input files on to their output (a Forge needs its pipeline
 * file), so the files a test puts in the incoming folder show where the data went.
 */
public class EacJobsTest {

    /**
     * The per-test folder serves as the Toolkit working directory; eac.properties and any
     * rewritten AppConfig.xml live there too.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created in startEac and closed in stopEac, so every test talks to its own server on its own
     * port.
     */
    private EacProvisioningTest.Toolkit toolkit;

    @Before
    public void startEac() throws IOException {
        toolkit = new EacProvisioningTest.Toolkit(tmp.getRoot());
    }

    @After
    public void stopEac() {
        toolkit.close();
    }

    @Test
    public void baselineUpdateRunsEndToEnd() throws Exception {
        toolkit.write("data/incoming/wines.txt", "id=1\n");
        toolkit.write("data/incoming/more_wines.txt", "id=2\n");
        // The Forge run fails without a pipeline file; compare
        // failingStepReleasesTheLockAndExits1.
        toolkit.write("config/pipeline/pipeline.epx", "<pipeline/>\n");

        ToolkitRun r = toolkit.run("BaselineUpdate");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Acquired lock 'update_lock'"));
        assertTrue(r.out, r.out.contains("Released lock 'update_lock'"));
        assertTrue(r.out, r.out.contains("Baseline update script finished."));
        // The expected listing is sorted: "more_wines.txt" comes before "wines.txt" because 'm'
        // sorts before 'w', matching the sorted output of toolkit.list.
        String[] index = {"more_wines.txt", "wines.txt"};
        assertArrayEquals(index, toolkit.list("data/forge_output"));
        assertArrayEquals(index, toolkit.list("data/dgidx_output"));
        assertArrayEquals(index, toolkit.list("data/dgraphs/Dgraph1/dgraph_input"));
        assertArrayEquals(index, toolkit.list("data/dgraphs/Dgraph2/dgraph_input"));
        // One baseline run leaves exactly one timestamped archive beside dgidx_output.
        assertEquals(1, archives("data", "dgidx_output").size());
        // No flag remains on the application, so update_lock was really removed and not merely
        // reported as released.
        assertEquals(0, toolkit.synchronization().listFlags("Demo").length);
        r = toolkit.run("--print-status");
        // After the baseline the dgraphs stay running, while Forge and Dgidx have finished.
        assertTrue(r.out, r.out.contains("  Dgraph1: Running") && r.out.contains("  Dgraph2: Running"));
        assertTrue(r.out, r.out.contains("  Forge: NotRunning") && r.out.contains("  Dgidx: NotRunning"));
    }

    @Test
    public void failingStepReleasesTheLockAndExits1() throws Exception {
        // no pipeline config: the Forge run fails
        toolkit.write("data/incoming/wines.txt", "id=1\n");
        ToolkitRun r = toolkit.run("BaselineUpdate");
        // The Forge failure turns into exit status 1, yet the lock is still released and the
        // script stops before Dgidx.
        assertEquals(r.out, 1, r.code);
        assertTrue(r.out, r.out.contains("'Forge' failed."));
        assertTrue(r.out, r.out.contains("Released lock 'update_lock'"));
        assertFalse(r.out, r.out.contains("Starting component 'Dgidx'"));
        assertEquals(0, toolkit.synchronization().listFlags("Demo").length);
    }

    @Test
    public void lockHeldElsewhereIsRespectedAndReleasedByName() throws Exception {
        toolkit.write("data/incoming/wines.txt", "id=1\n");
        // Provisions Demo first. Next, the update_lock flag is set directly through the
        // synchronization service, as another holder would set it.
        assertEquals(0, toolkit.run("--update-definition").code);
        FullyQualifiedFlagIDType flag = new FullyQualifiedFlagIDType();
        flag.setApplicationID("Demo");
        flag.setFlagID("update_lock");
        // setFlag returns true here because the flag was free. The same call succeeds again at the
        // end only because releaseLock removed it.
        assertTrue(toolkit.synchronization().setFlag(flag));

        ToolkitRun r = toolkit.run("BaselineUpdate");
        // Failing to get the lock is not an error: the run exits 0, logs the failure and never
        // starts Forge.
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Failed to obtain lock."));
        assertFalse(r.out, r.out.contains("Starting component 'Forge'"));

        // Calls releaseLock on the LockManager bean with the lock name as its argument.
        r = toolkit.run("LockManager", "releaseLock", "update_lock");
        assertEquals(r.out, 0, r.code);
        assertEquals(0, toolkit.synchronization().listFlags("Demo").length);
        assertTrue(toolkit.synchronization().setFlag(flag));
    }

    @Test
    public void clusterMethods() throws Exception {
        // Forge and Dgidx without a group: each runs in its own group
        String config = new String(Files.readAllBytes(new File("conf/AppConfig.xml").toPath()), StandardCharsets.UTF_8);
        // Removes both group properties so that Forge and Dgidx fall into generated groups.
        String ungrouped = config.replace("<property name=\"forgeGroup\" value=\"A\"/>", "")
                .replace("<property name=\"dgidxGroup\" value=\"A\"/>", "");
        // Fails if the shipped config's text no longer matches the replaced strings. Without this
        // check, the test would quietly run with the groups still set.
        assertFalse(config.equals(ungrouped) || ungrouped.contains("forgeGroup") || ungrouped.contains("dgidxGroup"));
        toolkit.write("AppConfig.xml", ungrouped);

        // ForgeCluster reads its input and pipeline from data/processing, not data/incoming.
        toolkit.write("data/processing/wines.txt", "id=1\n");
        toolkit.write("data/processing/pipeline.epx", "<pipeline/>\n");
        ToolkitRun r = toolkit.run("ForgeCluster", "run");
        assertEquals(r.out, 0, r.code);
        // An ungrouped member is placed in a generated group named Group0.
        assertTrue(r.out, r.out.contains("Running forges in forge group 'Group0'"));
        assertArrayEquals(new String[] {"wines.txt"}, toolkit.list("data/forge_output"));

        toolkit.write("data/dgidx_input/wines.txt", "id=1\n");
        r = toolkit.run("IndexingCluster", "run");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Running dgidxs in dgidx group 'Group0'"));
        assertArrayEquals(new String[] {"wines.txt"}, toolkit.list("data/dgidx_output"));

        // Start, stop and cycle are each checked through the status output of a separate
        // --print-status run.
        assertEquals(0, toolkit.run("DgraphCluster", "start").code);
        assertTrue(toolkit.run("--print-status").out.contains("  Dgraph2: Running"));
        assertEquals(0, toolkit.run("DgraphCluster", "stop").code);
        assertTrue(toolkit.run("--print-status").out.contains("  Dgraph2: NotRunning"));
        r = toolkit.run("DgraphCluster", "cycle");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Starting component 'Dgraph1'"));
        assertTrue(toolkit.run("--print-status").out.contains("  Dgraph1: Running"));

        // applyIndex copies local_dgraph_input into each dgraph's dgraph_input. It leaves no
        // dgraph_input_old folder behind, and it writes the dgraph log.
        toolkit.write("data/dgraphs/local_dgraph_input/index.bin", "index\n");
        r = toolkit.run("DgraphCluster", "applyIndex");
        assertEquals(r.out, 0, r.code);
        assertArrayEquals(new String[] {"index.bin"}, toolkit.list("data/dgraphs/Dgraph1/dgraph_input"));
        assertArrayEquals(new String[] {"index.bin"}, toolkit.list("data/dgraphs/Dgraph2/dgraph_input"));
        assertFalse(toolkit.file("data/dgraphs/Dgraph1/dgraph_input_old").exists());
        assertTrue(toolkit.file("logs/dgraphs/Dgraph1/Dgraph1.log").isFile());
    }

    /** A dgidx without a group runs in a group of its own beside a named group. */
    @Test
    public void aDgidxWithoutAGroupRunsBesideAGroupedOne() throws Exception {
        String config = read(new File("conf/AppConfig.xml"));
        // Cuts out the whole Dgidx element: 8 is the length of "</dgidx>", so the closing tag is
        // included.
        String dgidx = config.substring(config.indexOf("<dgidx id=\"Dgidx\""), config.indexOf("</dgidx>") + 8);
        // The copy gets its own id, loses the group property and gets its own output and working
        // folders, so its files cannot collide with those of Dgidx.
        String other = dgidx.replace("\"Dgidx\"", "\"Dgidx2\"").replace("<property name=\"dgidxGroup\" value=\"A\"/>", "")
                .replace("dgidx_output", "dgidx2_output").replace("dgidxs/Dgidx", "dgidxs/Dgidx2");
        // Inserts the copy after the original element and adds a reference to it next to the one
        // for Dgidx.
        toolkit.write("AppConfig.xml", config.replace(dgidx, dgidx + other).replace("<dgidx ref=\"Dgidx\"/>", "<dgidx ref=\"Dgidx\"/><dgidx ref=\"Dgidx2\"/>"));
        toolkit.write("data/dgidx_input/wines.txt", "id=1\n");
        ToolkitRun r = toolkit.run("IndexingCluster", "run");
        assertEquals(r.out, 0, r.code);
        // The named group A and the generated Group0 both run, and each dgidx writes to its own
        // output.
        assertTrue(r.out, r.out.contains("Running dgidxs in dgidx group 'A'") && r.out.contains("Running dgidxs in dgidx group 'Group0'"));
        assertArrayEquals(new String[] {"wines.txt"}, toolkit.list("data/dgidx_output"));
        assertArrayEquals(new String[] {"wines.txt"}, toolkit.list("data/dgidx2_output"));
    }

    @Test
    public void shellCopyBackupAndRollbackBeans() throws Exception {
        // a rollback with no archive fails
        ToolkitRun r = toolkit.run("RollbackIndex", "run");
        // Without an archive, rollback exits 1 and names the failing utility.
        assertEquals(r.out, 1, r.code);
        assertTrue(r.out, r.out.contains("Utility 'RollbackIndex' failed."));

        toolkit.write("data/dgidx_output/a.bin", "1\n");
        // The nested file shows that both the listing and the copy descend into subfolders.
        toolkit.write("data/dgidx_output/parts/b.bin", "2\n");
        r = toolkit.run("ListData", "run");
        assertEquals(r.out, 0, r.code);
        String listing = new String(Files.readAllBytes(toolkit.file("logs/data_listing.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(listing, listing.contains("a.bin") && listing.contains("b.bin"));

        // CopyIndex copies the tree from dgidx_output into local_dgraph_input, subfolder included.
        assertEquals(0, toolkit.run("CopyIndex", "run").code);
        assertArrayEquals(new String[] {"a.bin", "parts"}, toolkit.list("data/dgraphs/local_dgraph_input"));
        assertTrue(toolkit.file("data/dgraphs/local_dgraph_input/parts/b.bin").isFile());

        // num-backups="3": the fourth backup drops the oldest
        for (int i = 0; i < 4; i++) {
            // Run i writes "i" into a.bin, so the four archives hold 0, 1, 2 and 3. With three
            // kept, the one holding 0 is dropped and the oldest left holds 1.
            toolkit.write("data/dgidx_output/a.bin", i + "\n");
            assertEquals(0, toolkit.run("BackupIndex", "run").code);
        }
        List<File> archives = archives("data", "dgidx_output");
        assertEquals(3, archives.size());
        assertEquals("1\n", read(new File(archives.get(0), "a.bin")));

        toolkit.write("data/dgidx_output/a.bin", "broken\n");
        // Rollback moves the current folder to dgidx_output.unwanted and restores the newest
        // archive, the one holding 3. That archive is used up, so the count drops from 3 to 2.
        r = toolkit.run("RollbackIndex", "run");
        assertEquals(r.out, 0, r.code);
        assertEquals("3\n", read(toolkit.file("data/dgidx_output/a.bin")));
        assertEquals("broken\n", read(toolkit.file("data/dgidx_output.unwanted/a.bin")));
        assertEquals(2, archives("data", "dgidx_output").size());
    }

    @Test
    public void utilityPollsAtTheStandardIntervalOnceItsMinimumWaitIsOver() throws Exception {
        // slow polls at 0, 3 and 6 s (the minimum wait and one slow interval are over), then every 0.1 s
        toolkit.write("slow.properties", "ListData.command=sleep 8.5; echo > done.txt\nListData.minWaitSeconds=1\n"
                + "ListData.slowPollingIntervalMs=3000\nListData.pollingIntervalMs=100\n");
        // The override replaces the command with one that ends about 8.5 s in and sets the wait
        // and both polling intervals, as laid out above.
        ToolkitRun r = toolkit.run("--config-override", "slow.properties", "ListData", "run");
        assertEquals(r.out, 0, r.code);
        // The time between the command's last write of done.txt and the moment this JVM sees the
        // child run has finished.
        long late = System.currentTimeMillis() - toolkit.file("done.txt").lastModified();
        assertTrue("end seen " + late + " ms late", late < 1500);
    }

    /** The timestamped archives of a folder, oldest first. */
    private List<File> archives(String parent, String name) {
        // toolkit.list is sorted, and the timestamp fields are fixed-width, so the name order is
        // also the age order, as the doc comment promises.
        List<File> ret = new ArrayList<File>();
        for (String sibling : toolkit.list(parent)) {
            // Matches name, a dot, digit groups of 4, 2 and 2, a dot, three 2-digit groups and an
            // optional _counter; all groups are joined by underscores. Names such as
            // dgidx_output.unwanted do not match.
            if (sibling.matches(name + "\\.\\d{4}_\\d\\d_\\d\\d\\.\\d\\d_\\d\\d_\\d\\d(_\\d+)?")) {
                ret.add(toolkit.file(parent + "/" + sibling));
            }
        }
        return ret;
    }

    private static String read(File f) throws IOException {
        // Reads the whole file as UTF-8 text, the same encoding Toolkit.write uses.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
