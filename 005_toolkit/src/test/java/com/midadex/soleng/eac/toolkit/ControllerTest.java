/*
 * Tests the toolkit's command-line entry points and its Spring configuration loading against the
 * shipped AppConfig.xml. The Controller and Dumper tests each start a child run through
 * ToolkitRun, with the per-test temporary folder as its directory, and check the exit code and the
 * printed text. The two configuration tests build a GenericApplicationContext in this JVM instead,
 * because nothing there calls System.exit. No EAC is started here, so every Controller job used
 * either needs no EAC or skips the definition step.
 */
package com.midadex.soleng.eac.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midadex.soleng.eac.toolkit.component.DgraphComponent;
import com.midadex.soleng.eac.toolkit.component.ForgeComponent;
import com.midadex.soleng.eac.toolkit.component.cluster.ForgeCluster;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The toolkit's local jobs with the shipped AppConfig.xml (its folder is on the test class path).
 * Controller and Dumper end with System.exit, so they run in a child JVM with the test class path.
 */
public class ControllerTest {

    /**
     * A fresh empty folder for each test, used as the root directory of every child run, so runs
     * from different tests never share files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder, the null and the false go to ToolkitRun unchanged. The returned run exposes the
     * printed text as out and the exit status as code, and every assertion passes out as its
     * message.
     */
    private ToolkitRun run(String mainClass, String... args) throws Exception {
        return ToolkitRun.run(tmp.getRoot(), null, false, mainClass, args);
    }

    private ToolkitRun controller(String... args) throws Exception {
        return run(Controller.class.getName(), args);
    }

    @Test
    public void helpListsBeansAndTheMethodsOfOne() throws Exception {
        // With no bean id, help prints each class in brackets followed by its bean ids indented
        // four spaces, one per line. Dgraph1 and Dgraph2 must therefore sit on consecutive lines
        // under the DgraphComponent header.
        ToolkitRun all = controller("--help", "--app-config", "AppConfig.xml");
        assertEquals(all.out, 0, all.code);
        assertTrue(all.out, all.out.contains("[com.midadex.soleng.eac.toolkit.component.ForgeComponent]\n    Forge"));
        assertTrue(all.out, all.out.contains("[com.midadex.soleng.eac.toolkit.component.DgraphComponent]\n    Dgraph1\n    Dgraph2"));
        assertTrue(all.out, all.out.contains("[com.midadex.soleng.eac.toolkit.script.Script]\n    BaselineUpdate"));

        // Naming one bean narrows help to that bean's methods. Action methods such as cycle() are
        // listed, while a getter such as getPort() is not.
        ToolkitRun one = controller("--help", "--app-config", "AppConfig.xml", "LogServer");
        assertEquals(one.out, 0, one.code);
        assertTrue(one.out, one.out.contains("The following methods are available for object 'LogServer'"));
        assertTrue(one.out, one.out.contains("callLogServerRollUrl()"));
        assertTrue(one.out, one.out.contains("cycle()"));
        assertFalse(one.out, one.out.contains("getPort()"));
    }

    @Test
    public void versionPrintsNameAndVersion() throws Exception {
        ToolkitRun r = controller("--version", "--app-config", "AppConfig.xml");
        assertEquals(r.out, 0, r.code);
        // (?s) lets . match line breaks, so the version line can appear anywhere in the output.
        // The version must start with a digit and run, with no whitespace, to the end of its line.
        assertTrue(r.out, r.out.matches("(?s).*EAC deployment toolkit: \\d[^\\s]*\\n.*"));
    }

    @Test
    public void configOverrideChangesBeanProperties() {
        // Loads the override file on top of AppConfig.xml in this JVM, and then reads the
        // resulting bean properties directly.
        GenericApplicationContext ctx = new AppContextLoader(Collections.singletonList("AppConfig.xml"),
                Collections.singletonList("override-test.properties"), Logger.getLogger("test")).loadAppContext();
        try {
            // AppBase.eacPort reaches every element that takes it from the application
            assertEquals(18999, ctx.getBean("Dgraph1", DgraphComponent.class).getEacPort());
            assertEquals(18999, ctx.getBean("ForgeCluster", ForgeCluster.class).getEacPort());
            // Dgraph2 is on 18031 in the shipped config, as the DescribeApp output below shows.
            // 18032 here therefore proves the per-bean override was applied, while Dgraph1 keeps
            // its own port.
            assertEquals(18032, ctx.getBean("Dgraph2", DgraphComponent.class).getPort());
            assertEquals(18030, ctx.getBean("Dgraph1", DgraphComponent.class).getPort());
        } finally {
            // Closing in finally shuts the context even when an assertion above fails.
            ctx.close();
        }
    }

    @Test
    public void anElementWhoseClassAttributeNamesAComponentGetsItsHost() {
        // A minimal config in the toolkit's namespace: an app, one host and a custom-bean whose
        // class attribute names ForgeComponent and whose host-id points at that host.
        String xml = "<spr:beans xmlns:spr='http://www.springframework.org/schema/beans'"
                + " xmlns='http://www.midadex.com/schema/eacToolkit' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:schemaLocation='http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd"
                + " http://www.midadex.com/schema/eacToolkit http://www.midadex.com/schema/eacToolkit/eacToolkit.xsd'>"
                + "<app appName='Demo' eacHost='localhost' eacPort='8888'/><host id='ITLHost' hostName='localhost' port='8888'/>"
                + "<custom-bean id='Extra' class='" + ForgeComponent.class.getName() + "' host-id='ITLHost'/>"
                + "</spr:beans>";
        GenericApplicationContext ctx = new GenericApplicationContext();
        new XmlBeanDefinitionReader(ctx).loadBeanDefinitions(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
        // Beans are only created by refresh; getBean on a GenericApplicationContext that was never
        // refreshed throws.
        ctx.refresh();
        try {
            // The host-id reference must have been resolved into the host bean itself, identified
            // by its element id.
            assertEquals("ITLHost", ctx.getBean("Extra", ForgeComponent.class).getHost().getElementId());
        } finally {
            ctx.close();
        }
    }

    @Test
    public void localScriptRunsWithoutEacWhenDefinitionIsSkipped() throws Exception {
        // No EAC is running in this class, so the script only succeeds if --skip-definition really
        // keeps the Controller from contacting one.
        ToolkitRun r = controller("--skip-definition", "--app-config", "AppConfig.xml", "DescribeApp");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Application Demo, EAC at localhost:8888"));
        assertTrue(r.out, r.out.contains("Dgraph Dgraph2 on localhost:18031, restart group B"));
        assertTrue(r.out, r.out.contains("Forges: 1, dgidxs: 1"));
    }

    @Test
    public void dumperPrintsTheGettersOfAPlainBean() throws Exception {
        // Dumper takes the config file and a bean id as plain positional arguments and prints one
        // "Result of getX is value" line per getter.
        ToolkitRun r = run(Dumper.class.getName(), "AppConfig.xml", "AppServer1");
        assertEquals(r.out, 0, r.code);
        assertTrue(r.out, r.out.contains("Result of getHostName is localhost"));
        assertTrue(r.out, r.out.contains("Result of getPort is 8006"));
        assertTrue(r.out, r.out.contains("Result of getElementId is AppServer1"));
    }
}
