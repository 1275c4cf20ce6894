/*
 * Starts an MdexEngine on a small data file and a Jetty server that maps DimensionsServlet to
 * /dimensions. The servlet's mdex init parameter names the engine's port, while
 * WEB-INF/environment.properties names port 1. All of this is class-level state started once
 * before the tests and stopped after them. The tests fetch XML over HTTP and check that the init
 * parameter wins, that every dimension is listed, and that one dimension is dumped with its
 * values' ancestors and properties. DimensionUtils.main is run separately against an engine on
 * port 18030.
 */
package com.midadex.soleng.dimensions_dump_servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.MdexEngine;

/**
 * The servlet in Jetty and DimensionUtils.main, against the engine stand-in.
 */
public class DimensionsServletTest
{
        @ClassRule
        public static TemporaryFolder tmp = new TemporaryFolder();

        /**
         * Footwear (11) hangs under dimension 10 and carries the indented P_Description property.
         * Boots (12) names 11 as its parent, which the dump reports as its ancestor.
         */
        private static final String DATA = "dimension 10 Category\n"
            + "value 11 10 Footwear\n  P_Description = Shoes and boots\n"
            + "value 12 11 Boots\n"
            + "dimension 20 Colour\nvalue 21 20 Red\nvalue 22 20 Blue\n"
            + "record 1\n  dimvals 12 21\n";

        private static File data;
        private static MdexEngine engine;
        private static Server jetty;
        private static ServletHolder holder;

        @BeforeClass
        public static void start() throws Exception
        {
                data = tmp.newFile("data.txt");
                Files.write(data.toPath(), DATA.getBytes(StandardCharsets.UTF_8));
                // The port the engine ends up on is read back through getPort for the init
                // parameter and for the checks.
                engine = MdexEngine.start(data, 0);
                // The environment file names a port nothing listens on; the init parameter must win.
                File webapp = tmp.newFolder("webapp");
                new File(webapp, "WEB-INF").mkdir();
                // The file is written as ISO-8859-1, the encoding Properties.load uses for a byte
                // stream.
                Files.write(new File(webapp, "WEB-INF/environment.properties").toPath(),
                    "mdex=localhost:1\n".getBytes(StandardCharsets.ISO_8859_1));
                // Port 0 lets Jetty bind any free port; get reads the real one from
                // jetty.getURI().
                jetty = new Server(0);
                ServletContextHandler context = new ServletContextHandler();
                // The context's resources, WEB-INF/environment.properties among them, come from
                // the temporary webapp folder.
                context.setResourceBase(webapp.getPath());
                holder = context.addServlet(DimensionsServlet.class, "/dimensions");
                holder.setInitParameter("mdex", "localhost:" + engine.getPort());
                // Init order 0 makes Jetty load and initialise the servlet during jetty.start(),
                // before any request comes in.
                holder.setInitOrder(0);
                jetty.setHandler(context);
                jetty.start();
        }

        @AfterClass
        public static void stop() throws Exception
        {
                jetty.stop();
                engine.stop();
        }

        private static String get(String query) throws IOException
        {
                URL url = new URL("http://localhost:" + jetty.getURI().getPort() + "/dimensions" + query);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                // Status and content type are checked before the body is read, so an error page
                // fails here rather than in the XML checks.
                assertEquals(200, c.getResponseCode());
                assertTrue(c.getContentType().startsWith("text/xml"));
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies the body until read reports end of stream. The bytes are decoded as UTF-8
                // only once all of them are in.
                for (int n; (n = in.read(buf)) > 0;)
                {
                        out.write(buf, 0, n);
                }
                in.close();
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        @Test
        public void initParametersOverrideTheEnvironmentFile() throws Exception
        {
                // The servlet is cast to MdexServlet to read its host and port fields, which this
                // test can reach from the same package.
                MdexServlet servlet = (MdexServlet) holder.getServlet();
                assertEquals("localhost", servlet.host);
                // The port must be the engine's, not 1 from the environment file.
                assertEquals(engine.getPort(), servlet.port);
        }

        @Test
        public void listsEveryDimension() throws Exception
        {
                String xml = get("");
                assertTrue(xml, xml.contains("<dimensions>"));
                assertTrue(xml, xml.contains("<dimension name=\"Category\" id=\"10\" />"));
                assertTrue(xml, xml.contains("<dimension name=\"Colour\" id=\"20\" />"));
                // The listing without dimensionId names each dimension but holds no dimVal
                // elements.
                assertTrue(xml, !xml.contains("dimVal"));
        }

        @Test
        public void dumpsOneDimensionWithAncestorsAndProperties() throws Exception
        {
                // Whitespace between tags is removed so the check below does not depend on
                // indentation.
                String xml = get("?dimensionId=10").replaceAll(">\\s+<", "><");
                // Footwear has no ancestors element because its parent is the dimension itself.
                // Boots lists 11 as an ancestor.
                assertTrue(xml, xml.contains("<dimension name=\"Category\" id=\"10\">"
                    + "<dimVal name=\"Footwear\" id=\"11\"><properties><property key=\"P_Description\">"
                    + "<value>Shoes and boots</value></property></properties></dimVal>"
                    + "<dimVal name=\"Boots\" id=\"12\"><ancestors><ancestor id=\"11\" /></ancestors></dimVal>"
                    + "</dimension>"));
                // Only the requested dimension is returned, with no dimensions wrapper.
                assertTrue(xml, !xml.contains("Colour") && !xml.contains("<dimensions>"));
        }

        /** main always asks localhost:18030, so this needs that port free. */
        @Test
        public void mainPrintsEveryDimensionFilledIn() throws Throwable
        {
                MdexEngine fixed;
                try
                {
                        fixed = MdexEngine.start(data, 18030);
                }
                catch (IOException e)
                {
                        // assumeNoException throws, so the test is skipped, not failed, when the
                        // port is taken.
                        Assume.assumeNoException("port 18030 is in use", e);
                        // Never reached at run time, but it lets the compiler see that fixed is
                        // assigned after the try.
                        return;
                }
                PrintStream stdout = System.out;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try
                {
                        // Autoflush and UTF-8 make sure everything main prints reaches the buffer
                        // in the encoding it is decoded with below.
                        System.setOut(new PrintStream(out, true, "UTF-8"));
                        DimensionUtils.main(new String[0]);
                }
                finally
                {
                        // Restored in finally so a failing main cannot leave System.out pointing
                        // at the buffer, or leave the engine holding port 18030.
                        System.setOut(stdout);
                        fixed.stop();
                }
                String xml = out.toString("UTF-8").replaceAll(">\\s+<", "><");
                // Unlike the servlet's listing, main prints each dimension with its values filled
                // in.
                assertTrue(xml, xml.contains("<dimensions><dimension name=\"Category\" id=\"10\"><dimVal name=\"Footwear\""));
                assertTrue(xml, xml.contains("<dimension name=\"Colour\" id=\"20\"><dimVal name=\"Red\" id=\"21\" />"
                    + "<dimVal name=\"Blue\" id=\"22\" /></dimension></dimensions>"));
        }
}
