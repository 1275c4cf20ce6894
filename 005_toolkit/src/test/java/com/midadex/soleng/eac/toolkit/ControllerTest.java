package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.soleng.eac.toolkit.component.DgraphComponent;
import com.midadex.soleng.eac.toolkit.component.cluster.ForgeCluster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The toolkit's local jobs with the shipped AppConfig.xml (its folder is on the test class path).
 * Controller and Dumper end with System.exit, so they run in a child JVM with the test class path.
 */
public class ControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Exit code and the merged stdout/stderr of a child run. */
    private static class Run {
        int exitCode;
        String output;
    }

    private Run run(String mainClass, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        assertTrue("child run timed out", p.waitFor(60, TimeUnit.SECONDS));
        Run r = new Run();
        r.exitCode = p.exitValue();
        r.output = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return r;
    }

    private Run controller(String... args) throws IOException, InterruptedException {
        return run(Controller.class.getName(), args);
    }

    @Test
    public void helpListsBeansAndTheMethodsOfOne() throws Exception {
        Run all = controller("--help", "--app-config", "AppConfig.xml");
        assertEquals(all.output, 0, all.exitCode);
        assertTrue(all.output, all.output.contains("[com.midadex.soleng.eac.toolkit.component.ForgeComponent]\n    Forge"));
        assertTrue(all.output, all.output.contains("[com.midadex.soleng.eac.toolkit.component.DgraphComponent]\n    Dgraph1\n    Dgraph2"));
        assertTrue(all.output, all.output.contains("[com.midadex.soleng.eac.toolkit.script.Script]\n    BaselineUpdate"));

        Run one = controller("--help", "--app-config", "AppConfig.xml", "LogServer");
        assertEquals(one.output, 0, one.exitCode);
        assertTrue(one.output, one.output.contains("The following methods are available for object 'LogServer'"));
        assertTrue(one.output, one.output.contains("callLogServerRollUrl()"));
        assertTrue(one.output, one.output.contains("cycle()"));
        assertFalse(one.output, one.output.contains("getPort()"));
    }

    @Test
    public void versionPrintsNameAndVersion() throws Exception {
        Run r = controller("--version", "--app-config", "AppConfig.xml");
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.matches("(?s).*EAC deployment toolkit: \\d[^\\s]*\\n.*"));
    }

    @Test
    public void configOverrideChangesBeanProperties() {
        GenericApplicationContext ctx = new AppContextLoader(Collections.singletonList("AppConfig.xml"),
                Collections.singletonList("override-test.properties"), Logger.getLogger("test")).loadAppContext();
        try {
            // AppBase.eacPort reaches every element that takes it from the application
            assertEquals(18999, ctx.getBean("Dgraph1", DgraphComponent.class).getEacPort());
            assertEquals(18999, ctx.getBean("ForgeCluster", ForgeCluster.class).getEacPort());
            assertEquals(18032, ctx.getBean("Dgraph2", DgraphComponent.class).getPort());
            assertEquals(18030, ctx.getBean("Dgraph1", DgraphComponent.class).getPort());
        } finally {
            ctx.close();
        }
    }

    @Test
    public void localScriptRunsWithoutEacWhenDefinitionIsSkipped() throws Exception {
        Run r = controller("--skip-definition", "--app-config", "AppConfig.xml", "DescribeApp");
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Application Demo, EAC at localhost:8888"));
        assertTrue(r.output, r.output.contains("Dgraph Dgraph2 on localhost:18031, restart group B"));
        assertTrue(r.output, r.output.contains("Forges: 1, dgidxs: 1"));
    }

    @Test
    public void dumperPrintsTheGettersOfAPlainBean() throws Exception {
        Run r = run(Dumper.class.getName(), "AppConfig.xml", "AppServer1");
        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Result of getHostName is localhost"));
        assertTrue(r.output, r.output.contains("Result of getPort is 8006"));
        assertTrue(r.output, r.output.contains("Result of getElementId is AppServer1"));
    }
}
