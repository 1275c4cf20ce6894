// Stands in for the MDEX engine's query evaluation: answers navigation, record and dimension search queries.
package standin.mdex;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.AssocDimLocations;
import com.midadex.navigation.AssocDimLocationsList;
import com.midadex.navigation.DimGroup;
import com.midadex.navigation.DimGroupList;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValIdList;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.DimensionSearchResult;
import com.midadex.navigation.DimensionSearchResultGroup;
import com.midadex.navigation.DimensionSearchResultGroupList;
import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.ERec;
import com.midadex.navigation.ERecList;
import com.midadex.navigation.FieldList;
import com.midadex.navigation.Navigation;
import com.midadex.navigation.PropertyMap;
import com.midadex.navigation.UrlENEQuery;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.mdex.MdexData.Dim;
import standin.mdex.MdexData.Rec;
import standin.mdex.MdexData.Val;

/**
 * Answers queries from {@link MdexData}:
 * <ul>
 * <li>navigation (N): the records that carry every selected value or a value below it (in a
 * multi-select dimension: any of its selected values), narrowed by a record search (Ntk/Ntt,
 * case-insensitive substring of the property); bulk records and, with a rollup key, bulk aggregate
 * records (one per value of the rollup property, first record as representative; records without
 * the property are left out); the descriptor dimensions; every dimension with its refinements
 * (children of the selected value, or of the root, that some matching record carries; in a
 * multi-select dimension the unselected top-level values);</li>
 * <li>record (R) and aggregate record (A with Au or Nu, and An);</li>
 * <li>dimension search (D): per dimension, the values whose names contain every term ("*" matches
 * all), as locations with their ancestors, within the navigation state given (Dn).</li>
 * </ul>
 * A bad query raises IllegalArgumentException with a one-line message.
 */
public class QueryProcessor {

  private final MdexData mData;

  /**
   * @param data the data to answer from
   */
  public QueryProcessor(MdexData data) {
    mData = data;
  }

  /**
   * @param q the query
   * @return the results of every part the query holds
   */
  public ENEQueryResults answer(ENEQuery q) {
    ENEQueryResults results = new ENEQueryResults();
    if (q.getNavDescriptors() != null) {
      results.setNavigation(navigate(q));
    }
    if (q.getERecSpec() != null) {
      results.setERec(record(q.getERecSpec(), q.getSelection()));
    }
    if (q.getAggrERecSpec() != null) {
      results.setAggrERec(aggregate(q));
    }
    if (q.getDimSearchTerms() != null) {
      results.setDimensionSearch(dimensionSearch(q));
    }
    return results;
  }

  /**
   * @param results query results
   * @return a one-line summary for the request log
   */
  public static String summary(ENEQueryResults results) {
    StringBuilder sb = new StringBuilder();
    if (results.getNavigation() != null) {
      Navigation nav = results.getNavigation();
      sb.append(" descriptors=").append(nav.getDescriptorDimensions().size());
      if (nav.getBulkERecIter() != null) {
        sb.append(" records=").append(count(nav.getBulkERecIter()));
      }
      if (nav.getBulkAggrERecIter() != null) {
        sb.append(" aggregates=").append(count(nav.getBulkAggrERecIter()));
      }
    }
    if (results.getERec() != null) {
      sb.append(" record=").append(results.getERec().getSpec());
    }
    if (results.getAggrERec() != null) {
      sb.append(" aggregate=").append(results.getAggrERec().getSpec());
    }
    if (results.getDimensionSearch() != null) {
      sb.append(" dimsearch groups=").append(results.getDimensionSearch().getResults().size());
    }
    return sb.toString().trim();
  }

  private static int count(java.util.Iterator it) {
    int n = 0;
    for (; it.hasNext(); it.next()) {
      n++;
    }
    return n;
  }

  // ---- navigation ----

  private Navigation navigate(ENEQuery q) {
    List<Val> selected = selection(q.getNavDescriptors());
    List<Rec> matched = filter(selected, textSearches(q));

    List<ERec> bulk = null;
    if (q.getNavNumBulkERecs() != 0) {
      bulk = new ArrayList<ERec>();
      for (Rec r : page(matched, q.getNavERecsOffset(), q.getNavNumBulkERecs())) {
        bulk.add(erec(r, q.getSelection()));
      }
    }
    List<AggrERec> bulkAggr = null;
    if (q.getNavNumBulkAggrERecs() != 0 && q.getNavRollupKey() != null) {
      bulkAggr = new ArrayList<AggrERec>();
      Map<String, List<Rec>> groups = rollup(matched, q.getNavRollupKey());
      List<String> keys = page(new ArrayList<String>(groups.keySet()), q.getNavAggrERecsOffset(),
          q.getNavNumBulkAggrERecs());
      for (String key : keys) {
        bulkAggr.add(aggrERec(key, groups.get(key), q.getNavERecsPerAggrERec(), q.getSelection()));
      }
    }

    DimensionList descriptors = new DimensionList();
    for (Val v : selected) {
      descriptors.add(dimension(v.dim, v, selected, matched, q));
    }
    Map<String, DimGroup> groups = new LinkedHashMap<String, DimGroup>();
    for (Dim d : mData.dims()) {
      Val descriptor = null;
      for (Val v : selected) {
        if (v.dim == d) {
          descriptor = v;
          break;
        }
      }
      DimGroup group = groups.get(d.group);
      if (group == null) {
        group = new DimGroup();
        groups.put(d.group, group);
      }
      group.add(dimension(d, descriptor, selected, matched, q));
    }
    return new Navigation(bulk, bulkAggr, descriptors, new DimGroupList(groups.values()));
  }

  /** Selected values, roots and 0 left out; an unknown id is an error. */
  private List<Val> selection(DimValIdList ids) {
    List<Val> selected = new ArrayList<Val>();
    if (ids == null) {
      return selected;
    }
    for (Long id : ids) {
      if (id.longValue() == 0) {
        continue;
      }
      Val v = mData.val(id.longValue());
      if (v == null) {
        throw new IllegalArgumentException("Invalid dimension value id " + id);
      }
      if (v.parent != null && !selected.contains(v)) {
        selected.add(v);
      }
    }
    return selected;
  }

  private List<Rec> filter(List<Val> selected, List<String[]> searches) {
    List<Rec> matched = new ArrayList<Rec>();
    for (Rec r : mData.recs()) {
      if (matches(r, selected) && matchesText(r, searches)) {
        matched.add(r);
      }
    }
    return matched;
  }

  private static boolean matches(Rec r, List<Val> selected) {
    for (Val v : selected) {
      if (r.carries(v)) {
        continue;
      }
      boolean any = false;
      if (v.dim.multiSelect) {
        for (Val other : selected) {
          any |= other.dim == v.dim && r.carries(other);
        }
      }
      if (!any) {
        return false;
      }
    }
    return true;
  }

  /** Pairs of (property or null for any, term) from Ntk/Ntt, '|' separating several searches. */
  private static List<String[]> textSearches(ENEQuery q) {
    List<String[]> searches = new ArrayList<String[]>();
    if (!(q instanceof UrlENEQuery)) {
      return searches;
    }
    String terms = ((UrlENEQuery) q).getUrlParam("Ntt");
    if (terms == null || terms.trim().length() == 0) {
      return searches;
    }
    String keys = ((UrlENEQuery) q).getUrlParam("Ntk");
    String[] t = terms.split("\\|");
    String[] k = keys == null ? new String[0] : keys.split("\\|");
    for (int i = 0; i < t.length; i++) {
      String key = i < k.length && !k[i].equalsIgnoreCase("All") ? k[i] : null;
      searches.add(new String[] {key, t[i].trim().toLowerCase(Locale.ROOT)});
    }
    return searches;
  }

  private static boolean matchesText(Rec r, List<String[]> searches) {
    for (String[] s : searches) {
      for (String term : s[1].split("\\s+")) {
        boolean found = false;
        for (String[] p : r.props) {
          found |= (s[0] == null || s[0].equals(p[0]))
              && p[1].toLowerCase(Locale.ROOT).contains(term);
        }
        if (!found) {
          return false;
        }
      }
    }
    return true;
  }

  private static <T> List<T> page(List<T> all, long offset, int count) {
    int from = (int) Math.min(Math.max(offset, 0), all.size());
    int to = count < 0 ? all.size() : (int) Math.min((long) from + count, all.size());
    return new ArrayList<T>(all.subList(from, to));
  }

  private static Map<String, List<Rec>> rollup(List<Rec> recs, String key) {
    Map<String, List<Rec>> groups = new LinkedHashMap<String, List<Rec>>();
    for (Rec r : recs) {
      String value = r.prop(key);
      if (value != null) {
        List<Rec> members = groups.get(value);
        if (members == null) {
          members = new ArrayList<Rec>();
          groups.put(value, members);
        }
        members.add(r);
      }
    }
    return groups;
  }

  /**
   * A dimension seen from the navigation state. In a multi-select dimension the refinements are
   * the other top-level values that the records matching the rest of the state carry.
   */
  private Dimension dimension(Dim d, Val descriptor, List<Val> selected, List<Rec> matched,
      ENEQuery q) {
    Val base = descriptor == null || d.multiSelect ? d.root : descriptor;
    List<Rec> candidates = matched;
    if (d.multiSelect && descriptor != null) {
      List<Val> others = new ArrayList<Val>();
      for (Val v : selected) {
        if (v.dim != d) {
          others.add(v);
        }
      }
      candidates = filter(others, textSearches(q));
    }
    DimValList refinements = new DimValList();
    for (Val child : base.children) {
      if (selected.contains(child)) {
        continue;
      }
      for (Rec r : candidates) {
        if (r.carries(child)) {
          refinements.add(dimVal(child));
          break;
        }
      }
    }
    return new Dimension(d.root.id, d.root.name, d.group,
        descriptor == null ? null : dimVal(descriptor),
        descriptor == null ? null : ancestors(descriptor), refinements);
  }

  // ---- records ----

  private ERec record(String spec, FieldList selection) {
    for (Rec r : mData.recs()) {
      if (r.spec.equals(spec)) {
        return erec(r, selection);
      }
    }
    throw new IllegalArgumentException("No record with spec " + spec);
  }

  private AggrERec aggregate(ENEQuery q) {
    String key = q.getAggrERecRollupKey() != null ? q.getAggrERecRollupKey() : q.getNavRollupKey();
    if (key == null) {
      throw new IllegalArgumentException("Aggregate record " + q.getAggrERecSpec()
          + " asked for without a rollup key (Au)");
    }
    List<Rec> matched = filter(selection(q.getAggrERecNavDescriptors()),
        new ArrayList<String[]>());
    List<Rec> members = rollup(matched, key).get(q.getAggrERecSpec());
    if (members == null) {
      throw new IllegalArgumentException("No aggregate record " + q.getAggrERecSpec()
          + " for rollup key " + key);
    }
    return aggrERec(q.getAggrERecSpec(), members, q.getNavERecsPerAggrERec(), q.getSelection());
  }

  private AggrERec aggrERec(String spec, List<Rec> members, int perAggr, FieldList selection) {
    ERecList eRecs = new ERecList();
    for (Rec r : page(members, 0, perAggr)) {
      eRecs.add(erec(r, selection));
    }
    ERec representative = erec(members.get(0), selection);
    return new AggrERec(spec, representative.getProperties(), representative, eRecs);
  }

  private ERec erec(Rec r, FieldList selection) {
    PropertyMap props = new PropertyMap();
    List<String> fields = selection == null ? null : selection.getFields();
    for (String[] p : r.props) {
      if (fields == null || fields.isEmpty() || fields.contains(p[0])) {
        props.addValue(p[0], p[1]);
      }
    }
    Map<Dim, List<DimLocation>> byDim = new LinkedHashMap<Dim, List<DimLocation>>();
    for (Dim d : mData.dims()) {
      byDim.put(d, new ArrayList<DimLocation>());
    }
    for (Val v : r.vals) {
      byDim.get(v.dim).add(new DimLocation(dimVal(v), ancestors(v)));
    }
    AssocDimLocationsList dimValues = new AssocDimLocationsList();
    for (List<DimLocation> locations : byDim.values()) {
      if (!locations.isEmpty()) {
        dimValues.add(new AssocDimLocations(locations));
      }
    }
    return new ERec(r.spec, props, dimValues);
  }

  // ---- dimension search ----

  private DimensionSearchResult dimensionSearch(ENEQuery q) {
    List<Val> selected = selection(q.getDimSearchNavDescriptors());
    List<Rec> matched = selected.isEmpty() ? null : filter(selected, new ArrayList<String[]>());
    String terms = q.getDimSearchTerms().trim().toLowerCase(Locale.ROOT);
    boolean all = terms.equals("*");
    DimensionSearchResultGroupList groups = new DimensionSearchResultGroupList();
    for (Dim d : mData.dims()) {
      if (q.getDimSearchDimension() >= 0 && q.getDimSearchDimension() != d.root.id) {
        continue;
      }
      List<DimLocationList> found = new ArrayList<DimLocationList>();
      List<Val> values = new ArrayList<Val>();
      collect(d.root, values);
      for (Val v : values) {
        if (q.getDimSearchNumDimValues() >= 0 && found.size() >= q.getDimSearchNumDimValues()) {
          break;
        }
        if ((all || nameMatches(v.name, terms)) && carriedByAny(v, matched)) {
          DimLocationList match = new DimLocationList();
          match.add(new DimLocation(dimVal(v), ancestors(v)));
          found.add(match);
        }
      }
      if (all || !found.isEmpty()) {
        DimValList roots = new DimValList();
        roots.add(dimVal(d.root));
        groups.add(new DimensionSearchResultGroup(roots, found));
      }
    }
    return new DimensionSearchResult(groups);
  }

  private static void collect(Val v, List<Val> out) {
    for (Val child : v.children) {
      out.add(child);
      collect(child, out);
    }
  }

  private static boolean nameMatches(String name, String terms) {
    String lower = name.toLowerCase(Locale.ROOT);
    for (String term : terms.split("\\s+")) {
      if (term.length() > 0 && !lower.contains(term)) {
        return false;
      }
    }
    return terms.length() > 0;
  }

  private static boolean carriedByAny(Val v, List<Rec> recs) {
    if (recs == null) {
      return true;
    }
    for (Rec r : recs) {
      if (r.carries(v)) {
        return true;
      }
    }
    return false;
  }

  // ---- values ----

  private static DimVal dimVal(Val v) {
    PropertyMap props = new PropertyMap();
    for (String[] p : v.props) {
      props.addValue(p[0], p[1]);
    }
    return new DimVal(v.id, v.name, v.dim.root.id, v.dim.root.name, props, true,
        v.dim.multiSelect);
  }

  /** The ancestors of a value, top down, the root left out. */
  private static DimValList ancestors(Val v) {
    DimValList list = new DimValList();
    for (Val a = v.parent; a != null && a.parent != null; a = a.parent) {
      list.add(0, dimVal(a));
    }
    return list;
  }
}
