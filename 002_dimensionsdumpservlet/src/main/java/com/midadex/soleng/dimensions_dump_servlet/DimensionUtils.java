/*
 * Turns the dimension data of an MDEX engine into JDOM XML. getAllDimensions runs one dimension
 * search and keeps the first root of each result group as the value that stands for a dimension.
 * buildDimensionElement names that value and, when asked, runs a second search restricted to its
 * dimension, turning each returned location into a dimVal element with ancestors and properties
 * children. Instance methods reach the engine through connect, which reads the host and port
 * fields afresh on each call, so the setters take effect on the next query. The static helpers
 * that take their own host and port never read those fields.
 */
package com.midadex.soleng.dimensions_dump_servlet;

import com.midadex.navigation.DimGroup;
import com.midadex.navigation.DimGroupList;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValIdList;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionSearchResultGroup;
import com.midadex.navigation.DimensionSearchResultGroupList;
import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEQuery;
import com.midadex.navigation.ENEQueryException;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.PropertyMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Builds Midadex queries against one MDEX host and port and turns dimension data into JDOM
 * elements; defaults are localhost and 18030 until the two-argument constructor or the setters
 * change them.
 */
public class DimensionUtils
{

        public static final String VALUE_EL = "value";
        public static final String KEY_ATTR = "key";
        public static final String PROPERTY_EL = "property";
        public static final String PROPERTIES_EL = "properties";
        public static final String ID_ATTR = "id";
        public static final String DIMVAL_EL = "dimVal";
        public static final String DIMENSIONS_EL = "dimensions";

        public static final String DIMENSION_EL = "dimension";
        public static final String NAME_ATTR = "name";
        /**
         * Read by connect on every call; package-private, so code in the same package can also
         * change them directly.
         */
        String mdexhost = "localhost";
        int mdexport = 18030;

        public DimensionUtils()
        {
               
        }

        public DimensionUtils(String host, int port)
        {
                mdexhost = host;
                mdexport = port;
               
        }

        /**
         * Builds a new HTTP connection each call rather than caching one, so each query uses
         * whatever host and port the fields hold at that moment.
         */
        public ENEConnection connect()
        {
                return new HttpENEConnection(mdexhost, mdexport);
        }

        /**
         * Collects one DimVal per dimension search result group, taking the first root of each
         * group. Results that are not groups, and first roots that are not DimVal, are skipped, so
         * the list can be shorter than the number of results. main and the servlet pass each entry
         * to buildDimensionElement.
         */
        public List<DimVal> getAllDimensions() throws ENEQueryException
        {
                ArrayList<DimVal> list = new ArrayList<DimVal>();
                ENEQuery q = buildFindAllDimSearchQuery();
                // Unlike getDimLocationsForDimension, which passes -1, this search sets the value
                // count to 1; only the group roots are read below.
                q.setDimSearchNumDimValues(1);
                ENEQueryResults r = connect().query(q);
                DimensionSearchResultGroupList groups = r.getDimensionSearch().getResults();
                // The loop takes elements as Object, so each is checked with instanceof before the
                // cast.
                for(Object resultObject: groups)
                {
                        if(resultObject instanceof DimensionSearchResultGroup)
                        {
                                DimensionSearchResultGroup group = (DimensionSearchResultGroup) resultObject;
                                Object root = group.getRoots().get(0);
                                if(root instanceof DimVal)
                                {
                                        DimVal dimval = (DimVal) root;
                                        list.add(dimval);
                                }
                        }
                }
                return list;
        }

        /**
         * Flattens the locations of every DimLocationList inside every result group into one list,
         * in iteration order, skipping entries of other types. buildDimensionElement passes the id
         * from DimVal.getDimensionId, and each call issues one query.
         */
        public List<DimLocation> getDimLocationsForDimension(long dimensionId) throws ENEQueryException
        {
                List<DimLocation> list = new ArrayList<DimLocation>();
                ENEQuery q = buildFindAllDimSearchQuery();
                // Reuses the base query from buildFindAllDimSearchQuery, but with a value count of
                // -1 instead of 1, and restricts the search to the given dimension id.
                q.setDimSearchNumDimValues(-1);
                q.setDimSearchDimension(dimensionId);
                ENEQueryResults r = connect().query(q);
                DimensionSearchResultGroupList results = r.getDimensionSearch().getResults();
                for(Object resultObject: results)
                {
                        if(resultObject instanceof DimensionSearchResultGroup)
                        {
                                DimensionSearchResultGroup group = (DimensionSearchResultGroup) resultObject;
                                // A group is iterated for its members; only DimLocationList
                                // members contribute, and each DimLocation entry in them is
                                // appended.
                                for(Object groupMember : group)
                                {
                                        if(groupMember instanceof DimLocationList)
                                        {
                                                DimLocationList dimloclist = (DimLocationList) groupMember;
                                                for(Object locationObject :dimloclist)
                                                {
                                                        if(locationObject instanceof DimLocation)
                                                        {
                                                                DimLocation dimloc = (DimLocation) locationObject;
                                                                list.add(dimloc);
                                                        }
                                                }
                                        }
                                }
                        }
                }
                return list;
        }
       
        /**
         * Returns a fresh query on each call, so getAllDimensions and getDimLocationsForDimension
         * can set their own value count and dimension without touching each other's query. The
         * search terms are "*", compound search is off, and the navigation descriptors hold the
         * single id 0.
         */
        public static ENEQuery buildFindAllDimSearchQuery()
        {
                ENEQuery q = new ENEQuery();
                q.setDimSearchCompound(false);
                q.setDimSearchTerms("*");
                DimValIdList dimvalidlist = new DimValIdList();
                dimvalidlist.addDimValueId(0);
                q.setDimSearchNavDescriptors(dimvalidlist);
                return q;
        }

        /**
         * Dumps every dimension with its values to standard output, using the default host and
         * port. Because populate is true, it runs one query for the dimension list plus one per
         * dimension, unlike the servlet's listing, which passes false.
         */
        public static void main(String[] args) throws Throwable
        {
                DimensionUtils dimensionUtils = new DimensionUtils();
                Element root = new Element(DIMENSIONS_EL);
                for (DimVal dimensionDimVal : dimensionUtils.getAllDimensions())
                {
                        Element dimensionElement = dimensionUtils.buildDimensionElement(dimensionDimVal, true);
                        root.addContent(dimensionElement);
                }
                new XMLOutputter(Format.getPrettyFormat()).output(new Document().addContent(root), System.out);
        }

        /**
         * Builds a dimension element whose name and id attributes come from the given value. With
         * populate false it issues no query and the element has no children; with populate true,
         * each location from getDimLocationsForDimension becomes a dimVal child.
         */
        public Element buildDimensionElement(DimVal dimensionDimVal, boolean populate) throws ENEQueryException
        {
                // getId() + "" turns the numeric id into the attribute string, so id 42 becomes
                // "42"; every id attribute in this class uses the same idiom.
                Element dimensionEl = new Element(DIMENSION_EL).setAttribute(NAME_ATTR, dimensionDimVal.getDimensionName())
                    .setAttribute(ID_ATTR, dimensionDimVal.getId() + "");
                if(populate)
                {
                        for (DimLocation dimLoc : getDimLocationsForDimension(dimensionDimVal.getDimensionId()))
                        {
                                Element dimValEl = new Element(DIMVAL_EL).setAttribute(NAME_ATTR,
                                        dimLoc.getDimValue().getName()).setAttribute(ID_ATTR, dimLoc.getDimValue().getId() + "");
                                dimensionEl.addContent(dimValEl);
                                // Ancestors are added before properties, so a dimVal's ancestors
                                // element, when present, comes first: dimension > dimVal >
                                // ancestors > ancestor, then properties > property(key) > value.
                                addAncestors(dimValEl, dimLoc);
                                addProperties(dimValEl, dimLoc);
                        }
                }
                return dimensionEl;
        }

        /**
         * Adds a properties child only when the value has at least one property. Each key becomes
         * one property element with a key attribute, and each of that key's values becomes its own
         * value child, so a key with values "a" and "b" yields two value elements under one
         * property.
         */
        public static void addProperties(Element dimValEl, DimLocation dimLoc)
        {
                PropertyMap properties = dimLoc.getDimValue().getProperties();
                if (!properties.isEmpty())
                {
                        Element propertiesEl = new Element(PROPERTIES_EL);
                        // Attached before it is filled; JDOM elements are live objects, so the
                        // property elements added below still appear under dimValEl.
                        dimValEl.addContent(propertiesEl);
                        Set keySet = properties.keySet();
                        for (Object keyObject : keySet)
                        {
                                String key = keyObject.toString();
                                Element property = new Element(PROPERTY_EL).setAttribute(KEY_ATTR, key);
                                propertiesEl.addContent(property);
                                Collection values = properties.getValues(key);
                                for (Object valueObject : values)
                                {
                                        property.addContent(new Element(VALUE_EL).setText(valueObject.toString()));
                                }
                        }
                }
        }

        /**
         * Writes one ancestor element, with only an id attribute, per DimVal in the location's
         * ancestor list, in list order. An empty list adds nothing, while a non-empty list always
         * adds the ancestors element, even if none of its entries is a DimVal.
         */
        public static void addAncestors(Element element, DimLocation dimLoc)
        {
                DimValList ancestors = dimLoc.getAncestors();
                if (!ancestors.isEmpty())
                {
                        Element ancestorsEl = new Element("ancestors");
                        for (Object ancestorObject : ancestors)
                        {
                                if (ancestorObject instanceof DimVal)
                                {
                                        DimVal ancestorDimVal = (DimVal) ancestorObject;
                                        ancestorsEl.addContent(new Element("ancestor").setAttribute(ID_ATTR,
                                                ancestorDimVal.getId() + ""));
                                }
                        }
                        element.addContent(ancestorsEl);
                }
        }

        /**
         * Runs a navigation query for the given navigation state against an explicit host and
         * port, independent of any instance fields. It returns the complete dimension groups of
         * the navigation result, the input that addDimensionGroups expects.
         */
        public static DimGroupList getCompleteDimensionsGroups(String mdexhost, int mdexport, DimValIdList navState)
                throws ENEQueryException
        {
                ENEQuery q = new ENEQuery();
                q.setNavDescriptors(navState);
                HttpENEConnection eneConnection = new HttpENEConnection(mdexhost, mdexport);
                return eneConnection.query(q).getNavigation().getCompleteDimGroups();
        }

        /**
         * Prints the results of a "*" dimension search to standard output: a group marker line,
         * then each root's dimension name and dimension id on separate lines, then one
         * dimensionName=name line per location in the group. It builds its own query rather than
         * calling buildFindAllDimSearchQuery, so no navigation descriptors are set.
         */
        public static void dimensionSearch(String mdexhost, int mdexport) throws ENEQueryException
        {
                ENEQuery q = new ENEQuery();
                q.setDimSearchTerms("*");
                q.setDimSearchNumDimValues(1);
                q.setDimSearchCompound(false);
                HttpENEConnection eneConnection = new HttpENEConnection(mdexhost, mdexport);
                ENEQueryResults results = eneConnection.query(q);
                DimensionSearchResultGroupList list = results.getDimensionSearch().getResults();
                for(Object resultObject: list)
                {
                        if(resultObject instanceof DimensionSearchResultGroup)
                        {
                                System.out.println("<<<GROUP>>>>");
                                DimensionSearchResultGroup group = (DimensionSearchResultGroup) resultObject;
                                DimValList roots = group.getRoots();
                                for(Object rootObject : roots)
                                {
                                        if(rootObject instanceof DimVal)
                                        {
                                                DimVal root = (DimVal) rootObject;
                                                System.out.println(root.getDimensionName());
                                                System.out.println(root.getDimensionId());
                                        }
                                }
                               
                                for(Object groupMember : group)
                                {
                                        if(groupMember instanceof DimLocationList)
                                        {
                                                DimLocationList dimloclist = (DimLocationList) groupMember;
                                                for(Object locationObject: dimloclist)
                                                {
                                                        if(locationObject instanceof DimLocation)
                                                        {
                                                                DimLocation dimloc = (DimLocation) locationObject;
                                                                DimVal dimValue = dimloc.getDimValue();
                                                                String name = dimValue.getName();
                                                                String dimensionName = dimValue.getDimensionName();
                                                                System.out.println(dimensionName + "=" + name);
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }

        /**
         * Appends to root one element from makeDimensionElement for each Dimension found inside
         * each DimGroup, in group order. Other entries are skipped, and the groups themselves get
         * no element.
         */
        public static void addDimensionGroups(Element root, DimGroupList groups)
        {
                for (Object groupObject : groups)
                {
                        if (groupObject instanceof DimGroup)
                        {
                                DimGroup group = (DimGroup) groupObject;
                                for (Object memberObject : group)
                                {
                                        if (memberObject instanceof Dimension)
                                        {
                                                Dimension dim = (Dimension) memberObject;
                                                Element dimEl = makeDimensionElement(dim);
                                                root.addContent(dimEl);
                                        }
                                }
                        }
                }
        }

        /**
         * Builds a dimension element with name and id, and adds the group attribute only when the
         * group name is not blank, so an empty or whitespace group name leaves it out.
         */
        public static Element makeDimensionElement(Dimension dim)
        {
                Element dimEl = new Element(DIMENSION_EL);
                dimEl.setAttribute(NAME_ATTR, dim.getName());
                dimEl.setAttribute(ID_ATTR, dim.getId() + "");
                if (StringUtils.isNotBlank(dim.getDimGroupName()))
                {
                        dimEl.setAttribute("group", dim.getDimGroupName());
                }
                // Always added, even with no descriptor, so consumers see an empty properties
                // element rather than none. Each descriptor property entry becomes a property
                // element whose attribute name is the entry key and whose attribute value is the
                // entry value.
                Element properties = new Element("properties");
                DimVal descriptor = dim.getDescriptor();
                if (null != descriptor)
                {
                        Set props = descriptor.getProperties().entrySet();
                        for (Object propertyObject : props)
                        {
                                if (propertyObject instanceof Map.Entry)
                                {
                                        Map.Entry entry = (java.util.Map.Entry) propertyObject;
                                        properties.addContent(new Element("property").setAttribute(entry.getKey().toString(),
                                                entry.getValue().toString()));
                                }
                        }
                }
                dimEl.addContent(properties);

                DimValList refinements = dim.getRefinements();
                for (Object refinementObject : refinements)
                {
                        System.out.println(refinementObject.getClass().getCanonicalName());
                        if (refinementObject instanceof DimVal)
                        {
                                DimVal dimval = (DimVal) refinementObject;

                        }
                }
                return dimEl;
        }

        public String getMdexhost()
        {
                return mdexhost;
        }

        /**
         * Changing the host or port affects only connections made by later connect calls.
         */
        public void setMdexhost(String mdexhost)
        {
                this.mdexhost = mdexhost;
        }

        public int getMdexport()
        {
                return mdexport;
        }

        public void setMdexport(int mdexport)
        {
                this.mdexport = mdexport;
        }

}
