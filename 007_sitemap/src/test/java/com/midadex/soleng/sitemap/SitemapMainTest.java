package com.midadex.soleng.sitemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.MdexEngine;

/**
 * Runs SitemapMain with the shipped template and SEO formatter file against the engine stand-in.
 */
public class SitemapMainTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Category has Footwear with its child Boots, and Colour has Red and Blue. Records 1 and 2
	 * share P_Family boot and record 3 has no family, so a rollup on P_Family yields one aggregate
	 * record: 3 record links plus 1 aggregate link, 4 detail links in all.
	 */
	private static final String DATA = "dimension 10 Category\nvalue 11 10 Footwear\nvalue 12 11 Boots\n"
		+ "dimension 20 Colour\nvalue 21 20 Red\nvalue 22 20 Blue\n"
		+ "record 1\n  P_Name = Red Boot\n  P_Family = boot\n  dimvals 12 21\n"
		+ "record 2\n  P_Name = Blue Boot\n  P_Family = boot\n  dimvals 12 22\n"
		+ "record 3\n  P_Name = Plain Shoe\n  dimvals 11\n";

	private static MdexEngine engine;
	private static File out;

	@BeforeClass
	public static void generate() throws Exception {
		File data = write(tmp.newFile("data.txt"), DATA);
		// The port is read back from the engine and written into both the terms file and the
		// config, so nothing depends on a fixed port.
		engine = MdexEngine.start(data, 0);
		String port = "<PORT>" + engine.getPort() + "</PORT>";
		File dir = tmp.newFolder("site");
		write(new File(dir, "terms.xml"), "<SEARCH_TERMS><MDEXHOST>localhost</MDEXHOST><MDEXPORT>" + engine.getPort()
			+ "</MDEXPORT><DEFAULTQUERY>N=0</DEFAULTQUERY>"
			+ "<URL><PARAM NAME=\"QUERY\">N=12</PARAM><PARAM NAME=\"Ntk\">P_Name</PARAM><PARAM NAME=\"Ntt\">boot</PARAM></URL>"
			+ "<URL><PARAM NAME=\"QUERY\">N=12</PARAM><PARAM NAME=\"Ntt\">red</PARAM></URL></SEARCH_TERMS>");
		write(new File(dir, "static.txt"), "about.html\nhelp/faq.html\n");
		out = new File(dir, "out");
		out.mkdir();
		// detail7.xml has the form prefix + number + .xml, so it should be deleted before
		// generating; keep.txt does not match and must survive, as indexListsEveryFileWritten
		// checks.
		write(new File(out, "detail7.xml"), "stale");
		write(new File(out, "keep.txt"), "not generated");
		// The second engine repeats the first with ROLLUP_KEY, which adds the aggregate link.
		// LINKS_PER_FILE 3 splits the 4 detail links into detail0 and detail1, and the 4
		// navigation links into navigation0 and navigation1.
		File conf = write(new File(dir, "conf.xml"), "<SITEMAP_CONFIG><MDEX_ENGINES>"
			+ "<ENGINE><HOST>localhost</HOST>" + port + "<ROOT_QUERY>N=0</ROOT_QUERY></ENGINE>"
			+ "<ENGINE><HOST>localhost</HOST>" + port + "<ROOT_QUERY>N=0</ROOT_QUERY><ROLLUP_KEY>P_Family</ROLLUP_KEY></ENGINE>"
			+ "</MDEX_ENGINES><MAX_RECS>ALL_RECS</MAX_RECS><LINKS_PER_FILE>3</LINKS_PER_FILE>"
			+ "<INDEX_FILE>out/index.xml</INDEX_FILE>" + shipped("TEMPLATE_FILE", "conf/template.xml")
			+ "<SEARCH_TERMS_FILE>terms.xml</SEARCH_TERMS_FILE><STATIC_PAGES_FILE>static.txt</STATIC_PAGES_FILE>"
			+ shipped("URL_FORMAT_FILE", "../009_seo/src/main/resources/seo-url-formatter.xml")
			+ "<URLFORMATTER_COMPONENT>seoUrlFormatter</URLFORMATTER_COMPONENT><URL_ENCODING>UTF-8</URL_ENCODING>"
			+ "<NAVIGATION_PAGE_SPEC><DIMENSION_NAME FULL_HIERARCHY=\"true\">Category</DIMENSION_NAME>"
			+ "<DIMENSION_NAME>Colour</DIMENSION_NAME></NAVIGATION_PAGE_SPEC></SITEMAP_CONFIG>");
		SitemapMain.main(new String[] { conf.getPath() });
	}

	@AfterClass
	public static void stop() {
		engine.stop();
	}

	/**
	 * Resolves the path against the test JVM's working directory, so the shipped template and
	 * formatter file are found, while out/index.xml, terms.xml and static.txt are expected next to
	 * the config.
	 */
	private static String shipped(String tag, String path) {
		return "<" + tag + ">" + new File(path).getAbsolutePath() + "</" + tag + ">";
	}

	private static File write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The locations in the files of one kind, in file order. */
	private static List<String> locs(String prefix) throws IOException {
		List<String> locs = new ArrayList<String>();
		// Reads prefix0.xml, prefix1.xml and so on, stopping at the first missing number; each
		// file must be a whole urlset document, and the host is stripped from each loc.
		for (int i = 0; new File(out, prefix + i + ".xml").exists(); i++) {
			String xml = new String(Files.readAllBytes(new File(out, prefix + i + ".xml").toPath()), StandardCharsets.UTF_8);
			assertTrue(xml, xml.startsWith("<?xml") && xml.endsWith("</urlset>\n"));
			Matcher m = Pattern.compile("<loc>http://localhost:8080(.*?)</loc>").matcher(xml);
			while (m.find()) {
				locs.add(m.group(1));
			}
		}
		return locs;
	}

	@Test
	public void recordDetailLinks() throws Exception {
		// The first three detail links follow the record order of DATA; the aggregate link comes
		// after them.
		assertEquals(Arrays.asList("/product/red-boot/_/R-1", "/product/blue-boot/_/R-2", "/product/plain-shoe/_/R-3"),
			locs("detail").subList(0, 3));
	}

	@Test
	public void aggregateRecordLinks() throws Exception {
		List<String> detail = locs("detail");
		assertEquals(4, detail.size());
		assertEquals("/product/red-boot/_/A-boot", detail.get(3));
	}

	@Test
	public void navigationLinksCombineValuesAndAncestors() throws Exception {
		// Each Category value (Footwear, then Boots shown with its ancestor through
		// FULL_HIERARCHY) is combined with each Colour value: 2 × 2 = 4 links.
		assertEquals(Arrays.asList("/browse/footwear/red/_/N-bZl", "/browse/footwear/blue/_/N-bZm",
			"/browse/footwear-boots/red/_/N-cZl", "/browse/footwear-boots/blue/_/N-cZm"), locs("navigation"));
	}

	/** Both terms share a query; the first term's Ntk must not reach the second. */
	@Test
	public void searchTermLinks() throws Exception {
		// The & between parameters appears as &amp; because the loc text is XML-escaped.
		assertEquals(Arrays.asList("/search/footwear-boots/_/N-c?Ntk=P_Name&amp;Ntt=boot",
			"/search/footwear-boots/_/N-c?Ntt=red"), locs("searchterm"));
	}

	@Test
	public void staticPageLinks() throws Exception {
		assertEquals(Arrays.asList("/about.html", "/help/faq.html"), locs("staticpage"));
	}

	/** One query object, asked first with a rollup key in the query and then without one. */
	@Test
	public void rollupKeyOfOneQueryStaysWithIt() throws Exception {
		// Port is passed as a string; the null last argument matches how the test leaves it unset.
		SitemapQuery query = new SitemapQuery("localhost", "" + engine.getPort(), "ALL_RECS", null);
		query.submitQuery("N=0&Nu=P_Family", null);
		assertTrue(query.isAggregateQuery());
		query.submitQuery("N=0", null);
		assertFalse(query.isAggregateQuery());
		assertTrue(query.getResults().getNavigation().getBulkERecIter().hasNext());
	}

	@Test
	public void fileNameTemplateIsLoaded() throws Exception {
		SitemapTemplate template = new SitemapTemplate();
		template.loadTemplates(null, write(tmp.newFile("names.xml"),
			"<TEMPLATES><INDEX_LINK>**FILE_NAME**</INDEX_LINK><FILE_NAME>links</FILE_NAME></TEMPLATES>").getPath());
		assertEquals("links", template.get(SitemapTemplate.FILE_NAME));
	}

	@Test
	public void indexListsEveryFileWritten() throws Exception {
		String index = new String(Files.readAllBytes(new File(out, "index.xml").toPath()), StandardCharsets.UTF_8);
		List<String> listed = new ArrayList<String>();
		// The index lists files in the order detail, navigation, searchterm, staticpage, each kind
		// numbered from 0.
		Matcher m = Pattern.compile("/sitemap/(.*?)</loc>").matcher(index);
		while (m.find()) {
			listed.add(m.group(1));
		}
		assertEquals(Arrays.asList("detail0.xml", "detail1.xml", "navigation0.xml", "navigation1.xml",
			"searchterm0.xml", "staticpage0.xml"), listed);
		// Removing the listed names leaves only files the run did not list, which should be the
		// index itself and keep.txt.
		List<String> files = new ArrayList<String>(Arrays.asList(out.list()));
		files.removeAll(listed);
		Collections.sort(files);
		// the stale detail7.xml of an earlier run is gone; other files stay
		assertEquals(Arrays.asList("index.xml", "keep.txt"), files);
	}

	@Test
	public void configErrorsAreReported() throws Exception {
		// Collects level and message of every record logged by SitemapMain; the handler is removed
		// in the finally block so later tests are not affected.
		final List<String> severe = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				severe.add(r.getLevel() + " " + r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger log = Logger.getLogger(SitemapMain.class.getName());
		log.addHandler(h);
		try {
			File dir = tmp.newFolder("bad");
			// The ENGINE sits outside MDEX_ENGINES and has no ROOT_QUERY, so the engine check
			// fails: no link files are written, but the index file still is.
			SitemapMain.main(new String[] { write(new File(dir, "noengine.xml"), "<SITEMAP_CONFIG>"
				+ "<ENGINE><HOST>localhost</HOST><PORT>1</PORT></ENGINE><INDEX_FILE>out/index.xml</INDEX_FILE>"
				+ shipped("TEMPLATE_FILE", "conf/template.xml")
				+ "<URLFORMATTER_COMPONENT>x</URLFORMATTER_COMPONENT></SITEMAP_CONFIG>").getPath() });
			assertTrue(severe.toString(), severe.contains(
				"SEVERE MDEX Engine parameters mis-configured: must include HOST, PORT ROOT_QUERY"));
			assertFalse(new File(dir, "out/detail0.xml").exists());
			assertTrue(new File(dir, "out/index.xml").exists());

			// With no TEMPLATE_FILE the configuration load fails outright, before any index file
			// is written.
			SitemapMain.main(new String[] { write(new File(dir, "notemplate.xml"),
				"<SITEMAP_CONFIG><INDEX_FILE>out2/index.xml</INDEX_FILE></SITEMAP_CONFIG>").getPath() });
			assertTrue(severe.toString(), severe.contains("SEVERE Fatal Error in Load Configuration: "
				+ "The template file (required for formatting links) was not specified in the SiteMap configuration."));
			assertFalse(new File(dir, "out2/index.xml").exists());
		} finally {
			log.removeHandler(h);
		}
	}
}
