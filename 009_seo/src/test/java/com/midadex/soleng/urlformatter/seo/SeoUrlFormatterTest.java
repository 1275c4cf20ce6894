/*
 * Tests run the SEO formatter, loaded from a Spring XML bean definition, against an engine started
 * once for the class from a sample data file. Engine results supply records and dimension
 * locations. The tests feed these into UrlState objects and check the SEO URLs that toString
 * writes and parseRequest reads back. start must run before any test, because every test uses the
 * shared static engine, connection and formatter; stop shuts the engine down afterwards.
 */
package com.midadex.soleng.urlformatter.seo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.midadex.navigation.AssocDimLocationsList;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.UrlENEQuery;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

import standin.MdexEngine;

/** The SEO formatter as configured by seo-url-formatter.xml, against the sample engine data. */
public class SeoUrlFormatterTest {

  private static MdexEngine sEngine;
  private static HttpENEConnection sConnection;
  private static SeoUrlFormatter sSeo;

  @BeforeClass
  public static void start() throws Exception {
    sEngine = MdexEngine.start(new File("../stubs/mdex-sample-data.txt"), 0);
    // The connection uses whatever port the started engine reports.
    sConnection = new HttpENEConnection("localhost", sEngine.getPort());
    sSeo = (SeoUrlFormatter)new XmlBeanFactory(new ClassPathResource("seo-url-formatter.xml"))
        .getBean("seoUrlFormatter");
  }

  @AfterClass
  public static void stop() {
    sEngine.stop();
  }

  /**
   * Sends a raw query string, decoded as UTF-8, to the shared engine.
   */
  private static ENEQueryResults query(String pQuery) throws Exception {
    return sConnection.query(new UrlENEQuery(pQuery, "UTF-8"));
  }

  @Test
  public void navStateUrlIsCanonicalAndParsesBack() throws Exception {
    // Record 1's dimension values give one location each for Category, Colour and Brand.
    AssocDimLocationsList locations = query("R=1").getERec().getDimValues();
    DimLocation boots = locations.getAssocDimLocations("Category").get(0);
    DimLocation red = locations.getAssocDimLocations("Colour").get(0);
    DimLocation northwind = locations.getAssocDimLocations("Brand").get(0);

    // The two states pick the same refinements in opposite orders, and one has a null encoding.
    // Both must print the same URL, so the path order does not follow the selection order.
    UrlState one = new UrlState(sSeo, null);
    one.selectRefinement(northwind, false).selectRefinement(red, false)
        .selectRefinement(boots, false).setParam("Ntt", "boot");
    UrlState other = new UrlState(sSeo, "UTF-8");
    other.selectRefinement(boots, false).selectRefinement(red, false)
        .selectRefinement(northwind, false).setParam("Ntt", "boot");
    String url = one.toString();
    assertEquals("/footwear-boots/red/northwind/_/N-uuZ1jlZ2bd?Ntt=boot", url);
    assertEquals(url, other.toString());

    // The URL is split at '?' into its path and query string, which parseRequest takes as separate
    // arguments.
    int query = url.indexOf('?');
    UrlState parsed = sSeo.parseRequest(url.substring(query + 1), url.substring(0, query), "UTF-8");
    assertEquals("1110 2001 3001", parsed.getUrlParam("N").getValue());
    // Freshly parsed, the state has only the N value, so toString writes no descriptive path words
    // before engine results arrive.
    assertEquals("/_/N-uuZ1jlZ2bd?Ntt=boot", parsed.toString());
    // After inform receives the results of the query built from this state, the full path is back
    // and matches the first URL.
    parsed.inform(sConnection.query(new BasicQueryBuilder().buildQuery(parsed)));
    assertEquals(url, parsed.toString());

    // a key-only parameter is written as the bare key
    assertEquals("?Nty", sSeo.parseRequest("Nty", null, "UTF-8").toString());
  }

  @Test
  public void malformedEscapeIsAFormatError() throws Exception {
    // Each pair is a query string and a path, so the bad escape is tried in both positions.
    for (String[] url : new String[][] {{"Ntt=50%", null}, {null, "/x/_/Ntt-50%"}}) {
      try {
        sSeo.parseRequest(url[0], url[1], "UTF-8");
        fail(url[0] + " " + url[1]);
      } catch (UrlFormatException expected) {
      }
    }
  }

  @Test
  public void recordAndAggregateUrlsFromEngineResults() throws Exception {
    UrlState record = new UrlState(sSeo, "UTF-8");
    // The path words come from the engine's record, since nothing was set on the state.
    record.inform(query("R=1"));
    assertEquals("/red-hiking-boot/_/R-1", record.toString());

    UrlState aggregate = new UrlState(sSeo, "UTF-8");
    aggregate.inform(query("A=storm-jacket&Au=P_Family&An=0"));
    // An and Au are set by hand after inform and appear as query parameters after the A- path.
    aggregate.setParam("An", "0");
    aggregate.setParam("Au", "P_Family");
    assertEquals("/red-storm-jacket/_/A-storm-jacket?An=0&Au=P_Family", aggregate.toString());
  }
}
