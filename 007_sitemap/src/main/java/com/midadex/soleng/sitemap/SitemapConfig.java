/*
 * Loads sitemap settings from one XML file into a map keyed by tag name and hands them out as
 * strings or lists. loadConfig must run first; until then get and getList return null. Single tags
 * keep the text of their first matching element, while repeated groups (navigation page specs,
 * engines, query fields) are stored as lists built by the reader.
 */
package com.midadex.soleng.sitemap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads XML file, saves and extracts the configuration information.
 * 
 * Note that this is not XML compliant because it ignores NAMESPACES.
 * 
 */
public class SitemapConfig {

	/**
	 * Holds the parsed DOM that every readTag and readLists call in loadConfig queries.
	 */
	private SitemapReader reader = new SitemapReader();
	// conf tags
  public final static String DETAIL_PAGE_PREFIX = "detail";
  public final static String NAVIGATION_PAGE_PREFIX = "navigation";
  public final static String SEARCH_TERM_PAGE_PREFIX = "searchterm";
  public final static String STATIC_PAGE_PREFIX = "staticpage";
  
	public final static String TEMPLATE_FILE = "TEMPLATE_FILE";
	public final static String INDEX_FILE = "INDEX_FILE";
	public final static String SEARCH_TERMS_FILE = "SEARCH_TERMS_FILE";
	public final static String STATIC_PAGES_FILE = "STATIC_PAGES_FILE";
	public final static String URL_FORMAT_FILE = "URL_FORMAT_FILE";
	public final static String URL_ENCODING = "URL_ENCODING";
	public final static String ENE_HOST = "ENE_HOST";
	public final static String ENE_PORT = "ENE_PORT";
	public final static String ROOT_QUERY = "ROOT_QUERY";
	public final static String ROLLUP_KEY = "ROLLUP_KEY";
	public final static String URL_INCLUDE_AGGR_REC_PARAMS = "URL_INCLUDE_AGGR_REC_PARAMS";
	public final static String LINKS_PER_FILE = "LINKS_PER_FILE";
	public final static String MAX_RECS = "MAX_RECS";
	public final static String ALL_RECS = "ALL_RECS";

  public final static String NAVIGATION_PAGE_SPEC_LIST = "NAVIGATION_PAGE_SPEC_LIST";
  public final static String NAVIGATION_PAGE_SPEC = "NAVIGATION_PAGE_SPEC";
  public final static String DEPRECATED_NAVIGATION_PAGE_SPEC = "LANDING_PAGE_SPEC";
	public final static String URLFORMATTER_COMPONENT = "URLFORMATTER_COMPONENT";
	public final static String DIMENSION_NAME = "DIMENSION_NAME";
	public final static String FULL_HIERARCHY_ATTR = "FULL_HIERARCHY";
	public final static String MDEX_ENGINES_LIST = "MDEX_ENGINES";
	public final static String ENGINE = "ENGINE";
	public final static String HOST = "HOST";
	public final static String PORT = "PORT";
	
	public final static String QUERY_FIELD_LIST = "QUERY_FIELD_LIST";
	public final static String QUERY_FIELD = "QUERY_FIELD";
	
	/**
	 * Values are a String, null when the tag is absent, or a List; get and getList cast without
	 * checks, so the wrong kind throws ClassCastException.
	 */
	private Map<String, Object> confMap = new HashMap<String, Object>();

	/**
	 * Loads a configuration file.
	 */
	public void loadConfig(String confFile)
	  throws Exception{
		
		// A null base path means confFile is used as given; a missing or unparseable file throws
		// FatalModuleException before any key is stored.
		reader.openXMLFile(null, confFile);
		confMap.put(ENE_HOST, reader.readTag(ENE_HOST));
		confMap.put(ENE_PORT, reader.readTag(ENE_PORT));
		confMap.put(ROOT_QUERY, reader.readTag(ROOT_QUERY));
		confMap.put(ROLLUP_KEY, reader.readTag(ROLLUP_KEY));
		confMap.put(TEMPLATE_FILE, reader.readTag(TEMPLATE_FILE));
		confMap.put(INDEX_FILE, reader.readTag(INDEX_FILE));
		confMap.put(SEARCH_TERMS_FILE, reader.readTag(SEARCH_TERMS_FILE));
		confMap.put(STATIC_PAGES_FILE, reader.readTag(STATIC_PAGES_FILE));
		confMap.put(URL_FORMAT_FILE, reader.readTag(URL_FORMAT_FILE));
		confMap.put(URL_ENCODING, reader.readTag(URL_ENCODING));
		confMap.put(URL_INCLUDE_AGGR_REC_PARAMS,
		    reader.readTag(URL_INCLUDE_AGGR_REC_PARAMS));
		confMap.put(LINKS_PER_FILE, reader.readTag(LINKS_PER_FILE));
		confMap.put(MAX_RECS, reader.readTag(MAX_RECS));
		confMap.put(URLFORMATTER_COMPONENT, reader.readTag(URLFORMATTER_COMPONENT));
    // Each NAVIGATION_PAGE_SPEC element becomes an inner list of NameValuePair: DIMENSION_NAME
    // text as name, its lowercased FULL_HIERARCHY attribute as value.
    confMap.put(NAVIGATION_PAGE_SPEC_LIST, reader.readLists(
        NAVIGATION_PAGE_SPEC, DIMENSION_NAME));

    // If the NAVIGATION_PAGE_SPEC_LIST is empty try and obtain the
    // deprecated dimension list
    if (confMap.get(NAVIGATION_PAGE_SPEC_LIST) == null
        || ((List) confMap.get(NAVIGATION_PAGE_SPEC_LIST)).size() == 0) {

      // Runs only when the file has no NAVIGATION_PAGE_SPEC element at all, since readLists
      // returns an empty list rather than null.
      confMap.put(NAVIGATION_PAGE_SPEC_LIST, reader.readLists(
          DEPRECATED_NAVIGATION_PAGE_SPEC, DIMENSION_NAME));
    }

		// Each engine's inner list is filled tag by tag in this order, so a missing child shifts
		// later values; an engine without PORT gives [host, rootQuery, rollupKey].
		List<String> tagList = new ArrayList<String>();
		tagList.add(HOST);
		tagList.add(PORT);
		tagList.add(ROOT_QUERY);
		tagList.add(ROLLUP_KEY);
		confMap.put(MDEX_ENGINES_LIST, reader.readLists(ENGINE, tagList));
		// Only the first QUERY_FIELD_LIST element is read, giving a flat list of non-empty
		// QUERY_FIELD texts.
		confMap.put(QUERY_FIELD_LIST, reader.readList(QUERY_FIELD_LIST, QUERY_FIELD));

	};
	
	/**
	 * Null for tags never stored or whose element is missing or empty.
	 */
	public String get(String tag){
		return (String) (confMap.get(tag));
	}
	
	public List getList(String tag){
		return (List) (confMap.get(tag));
	}

}
