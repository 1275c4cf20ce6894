/*
 * Tests run the basic formatter and BasicQueryBuilder together: a request string is parsed into a
 * UrlState, written back with toString, and turned into an engine query by the builder. One
 * formatter instance is shared by every test. Each test makes its own builder because the tests
 * change its default and base queries. The last test edits navigation with selectRefinement,
 * selectAncestor and removeDescriptor, and checks which calls change the state itself and which
 * return a separate one.
 */
package com.midadex.soleng.urlformatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;
import com.midadex.soleng.urlformatter.basic.BasicUrlFormatter;

import java.util.Arrays;

import org.junit.Test;

public class UrlStateTest {

  /**
   * Shared by all tests here; it gives every UrlState its URL syntax and the UTF-8 default
   * encoding.
   */
  private final BasicUrlFormatter mFormatter = new BasicUrlFormatter();

  @Test
  public void parseFormatAndBuildQuery() throws Exception {
    // no encoding given: the formatter's default is used
    UrlState state = mFormatter.parseRequest("N=0+4&Ntt=foo&Nty", null);
    assertEquals("UTF-8", state.getEncoding());
    // The key-only Nty comes back as a bare key, and the order of the fields is kept.
    assertEquals("?N=0+4&Ntt=foo&Nty", state.toString());
    assertTrue(state.containsNavState());
    // The state holds an N parameter, yet getNavState is still null, so N is held here only as a
    // raw parameter.
    assertNull(state.getNavState());

    BasicQueryBuilder builder = new BasicQueryBuilder();
    UrlENEQuery query = (UrlENEQuery)builder.buildQuery(state);
    // The plus-separated value 0+4 becomes two descriptors, which print space-separated as "0 4".
    assertEquals("0 4", query.getNavDescriptors().toString());
    assertEquals("foo", query.getUrlParam("Ntt"));

    UrlState empty = new UrlState(mFormatter, "UTF-8");
    // A state with no parameters falls back to the builder's default query, whose N is 0.
    assertEquals("0", builder.buildQuery(empty).getNavDescriptors().toString());
    builder.setDefaultUrlENEQuery(null);
    // With the default cleared, an empty state has nothing to build from, so buildQuery must throw
    // QueryBuildException.
    try {
      builder.buildQuery(empty);
      fail("no default query");
    } catch (QueryBuildException expected) {
    }

    try {
      // A field with two '=' signs is rejected at parse time rather than split.
      mFormatter.parseRequest("a=b=c", "UTF-8");
      fail("two '=' in one field");
    } catch (UrlFormatException expected) {
    }
    try {
      // A '%' without two following characters cannot be decoded, so parsing fails.
      mFormatter.parseRequest("Ntt=50%", "UTF-8");
      fail("incomplete escape");
    } catch (UrlFormatException expected) {
    }
    try {
      // Parsing accepts "No=x". Only building fails, and the builder passes on the
      // UrlENEQueryParseException as the cause, which the catch checks.
      builder.buildQuery(mFormatter.parseRequest("N=4&No=x", "UTF-8"));
      fail("offset is not a number");
    } catch (QueryBuildException expected) {
      assertTrue(expected.getCause() instanceof UrlENEQueryParseException);
    }
  }

  @Test
  public void generalBaseQueryServesEveryKindOfState() throws Exception {
    BasicQueryBuilder builder = new BasicQueryBuilder();
    // The general base query's Ntk is merged into each built query, next to the request's own Ntt.
    builder.setBaseUrlENEQuery("Ntk=P_Name");
    UrlENEQuery query = (UrlENEQuery)builder.buildQuery(mFormatter.parseRequest("N=1110&Ntt=boot", "UTF-8"));
    assertEquals("P_Name", query.getUrlParam("Ntk"));
    assertEquals("boot", query.getUrlParam("Ntt"));
    // A record request with no N also receives the general base.
    assertEquals("P_Name", ((UrlENEQuery)builder.buildQuery(mFormatter.parseRequest("R=1", "UTF-8")))
        .getUrlParam("Ntk"));
    // a base query for navigation states takes its place there
    builder.setBaseNavigationUrlENEQuery("Ntk=P_Family");
    query = (UrlENEQuery)builder.buildQuery(mFormatter.parseRequest("N=1110", "UTF-8"));
    assertEquals("P_Family", query.getUrlParam("Ntk"));
  }

  @Test
  public void navigationEditsWorkOnCopies() {
    // Boots and Sandals sit under Footwear in dimension 1000. The two dimensions differ only in
    // the last constructor flag. Selecting Sandals later replaces Boots, while Red and Blue are
    // both kept.
    DimVal footwear = new DimVal(1100, "Footwear", 1000, "Category", null, true, false);
    DimVal boots = new DimVal(1110, "Boots", 1000, "Category", null, true, false);
    DimVal sandals = new DimVal(1120, "Sandals", 1000, "Category", null, true, false);
    DimVal red = new DimVal(2001, "Red", 2000, "Colour", null, true, true);
    DimVal blue = new DimVal(2002, "Blue", 2000, "Colour", null, true, true);

    UrlState state = new UrlState(mFormatter, "UTF-8");
    state.setParam("Ntt", "boot");
    state.setParam("N", "0");
    // the plain N is replaced in place by the typed one
    assertTrue(state == state.selectRefinement(location(boots, footwear), false));
    assertEquals("?Ntt=boot&N=1110", state.toString());

    // With true it returns a new state. Sandals replaces Boots from the same dimension, and the
    // original still has 1110.
    UrlState sandalsState = state.selectRefinement(location(sandals, footwear), true);
    assertEquals("?Ntt=boot&N=1120", sandalsState.toString());

    // Red is added on a copy, then Blue is added to that same copy in place, giving
    // N=1110+2001+2002.
    UrlState colours = state.selectRefinement(location(red), true)
        .selectRefinement(location(blue), false);
    assertEquals("?Ntt=boot&N=1110+2001+2002", colours.toString());

    // selectAncestor swaps Boots for its ancestor Footwear and keeps both colours.
    assertEquals("?Ntt=boot&N=1100+2001+2002",
        colours.selectAncestor(footwear, boots, true).toString());
    // removeDescriptor drops only Red and leaves Blue.
    assertEquals("?Ntt=boot&N=1110+2002", colours.removeDescriptor(red, true).toString());

    // None of the copies or their later edits reached the earlier states.
    assertEquals("?Ntt=boot&N=1110", state.toString());
    assertEquals("?Ntt=boot&N=1110+2001+2002", colours.toString());
  }

  /**
   * Builds a DimLocation for pValue with pAncestors in the order given. The colours are passed
   * with none.
   */
  private static DimLocation location(DimVal pValue, DimVal... pAncestors) {
    return new DimLocation(pValue, new DimValList(Arrays.asList(pAncestors)));
  }
}
