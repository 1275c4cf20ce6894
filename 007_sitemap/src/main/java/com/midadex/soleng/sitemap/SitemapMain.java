package com.midadex.soleng.sitemap;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.AssocDimLocations;
import com.midadex.navigation.DimLocation;
import com.midadex.navigation.DimLocationList;
import com.midadex.navigation.DimVal;
import com.midadex.navigation.DimValIdList;
import com.midadex.navigation.DimValList;
import com.midadex.navigation.Dimension;
import com.midadex.navigation.DimensionList;
import com.midadex.navigation.ENEQueryResults;
import com.midadex.navigation.ERec;
import com.midadex.navigation.FieldList;
import com.midadex.navigation.PropertyMap;
import com.midadex.soleng.urlformatter.UrlFormatter;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.seo.SeoUrlFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * SitemapMain queries an Midadex Platform-based site and generates sitemap files
 * based on user-defined rules.  
 * <p>
 * The configuration for the SitemapMain class is defined in two files:
 * <ol>
   <li>conf.xml - indicates Midadex connection settings, 
                  navigation filtering rules, and other parameters
   <li>the template file - defines substitution strings as well as 
                       other templates
   </ol>
 */
public class SitemapMain {
	/** The logger object. */
	private static final Logger log = Logger.getLogger(SitemapMain.class.getName());

	private SitemapWriter linkFile;
	private SitemapConfig config;
	private SitemapTemplate template;
	private SitemapQuery query;
	private String searchTermMdexHost = null;
	private String searchTermMdexPort = null;
	private String searchTermDefaultQuery = null;
	private String urlFormatterComponent = null;
	
	private List<SitemapQuery> queries;
	
	private String timeStampForSitemap;
	/**
	 * This is indexed by the link-type constants. Each entry is how many files of that type were
	 * written, and writeIndexFile emits one index link per file.
	 */
	private int fileCounter[];
	private String indexExt = ".html";
	private String indexPath = null;
	private String absPath = null;
	private int linksPerFile = 0;
	private String pageHeader = null;
	private String pageFooter = null;
	private String strIndexFile = null;
	private String urlEncoding = null;
	private boolean includeAggrRecParams = false;
	private UrlFormatter urlFormatter;
	
	/**
	 * These values double as indexes into fileCounter. NUM_FILE_TYPES must stay one past the
	 * highest.
	 */
	protected static final int DETAIL_LINKS = 0;
	protected static final int NAVIGATION_LINKS = 1;
	protected static final int SEARCH_TERMS = 2;
	protected static final int STATIC_PAGES = 3;
	protected static final int NUM_FILE_TYPES = 4;
	
	
	private Map<String, UrlState> navigationLinkMap = new HashMap<String, UrlState>();
	private Map<String, UrlState> queryToUrlStateMap = new HashMap<String, UrlState>();
    Map<String, String> staticReplaceMap = new HashMap<String, String>();
    Map<String, String> searchTermReplaceMap = new HashMap<String, String>();
    Map<String, String> navigationLinkReplaceMap = new HashMap<String, String>();
    Properties detailReplaceProperties;
	Properties defaultReplaceProperties = new Properties();

	
	/**
	 * The constructor for the class.
	 */
	public SitemapMain() {
		// Initialize the writer we'll use to write the link files
		linkFile = new SitemapWriter();
		
		//  Grab a timestamp so this sitemap is consistent as far as date tagging goes
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Taken once, so every link in a run carries the same date.
		timeStampForSitemap = sdf.format(new Date());
	}

	/**
	 * Main method.  Use the path to the configuration file
	 * (conf.xml) as the command-line argument.
	 * 
	 * @param args Array of command-line arguments.
	 */
	public static void main(String args[]) throws Exception {
		SitemapMain sitemap = new SitemapMain();
		
		// Make sure the path to config.xml is valid.
		if (null == args || args.length < 1) {
			log.severe("Config file not specified.");
			return;
		}

		sitemap.execute(args[0]);
	}

	/**
	 * This method coordinates the various operations of 
	 * SiteMapGenerator, including:
	 * <ol>
	 * <li>Reading config file and templates
	 * <li>Querying the Engine for navigation configurations
	 * <li>Applying rules and writing files
	 * <li>Writing the index files
	 * </ol>
	 * 
	 * @param confFile The path to the Configuration file.
	 * 
	 * @throws Exception the exception
	 */
	public void execute(String confFile) throws Exception {

		// Order matters: writeDetailLinks fills navigationLinkMap, so navigation links must come
		// after it. Search terms and static pages are still written when the queries fail. The
		// index goes last because it reads the final fileCounter values.
		if (LoadConfiguration(confFile)) {
			if (runQueries()) {
				log.info("Writing detail links...");
				writeDetailLinks();
				log.info("Writing navigation links...");
				writeLinks(SitemapMain.NAVIGATION_LINKS, fileCounter);
			}
			log.info("Writing search term links...");
			writeLinks(SitemapMain.SEARCH_TERMS, fileCounter);
			log.info("Writing static page links...");
			writeLinks(SitemapMain.STATIC_PAGES, fileCounter);
			log.info("Writing index file...");
			writeIndexFile();
		}

	}
	
	/**
	 * This method will setup and run all of the queries indicated in the 
	 * config file.
	 * 
	 * @return True if the queries execute successfully.
	 */
	private boolean runQueries() {
		boolean returnVal = true;
		String rollupKey = null;
		FieldList fieldList = null;
		
		try {
			log.info("Querying engine...");

			// read the engines to query from the config file
			List engines = config.getList("MDEX_ENGINES");
			if(engines.size() == 0) {
				log.info("No MDEX_ENGINES were indicated in the config file, this functionality will not be used.");
			}
			queries = new ArrayList<SitemapQuery>();
			for(int i=0; i<engines.size();i++){
				List eneProps = (List)engines.get(i);
				rollupKey = null;
				// A short entry fails the whole run of detail and navigation links, even if other
				// engines succeed. The loop still goes on to query the rest.
				if (eneProps.size() < 3) {
					log.severe("MDEX Engine parameters mis-configured: must include HOST, PORT ROOT_QUERY");
					returnVal = false;
				} else {
					String host = (String)eneProps.get(0);
					String port = (String)eneProps.get(1);
					String rootQuery = (String)eneProps.get(2);
					if (eneProps.size() > 3) {
						rollupKey = (String)eneProps.get(3);
					}
					// Each engine replaces the query field. writeDetailLinks later reuses the
					// field while iterating queries.
					query = new SitemapQuery(host, port, config.get("MAX_RECS"), rollupKey);
					fieldList = getQueryFieldList();
					
					// An engine whose query returns false is dropped without changing returnVal.
					if (query.submitQuery(rootQuery, fieldList)) {
						queries.add(query);
					}
				}
			}	
		} catch (FatalModuleException e) {
			log.severe("Fatal Error in Running Queries: " + e.getMessage() + ".\nPlease make sure the HOST, PORT, and ROOT_QUERY defined in the conf.xml file are valid.\n");
			returnVal = false;
		} catch (Exception e) {
			log.severe("Error in Running Queries: " + e.getMessage() + ".\nPlease make sure the HOST, PORT, and ROOT_QUERY defined in the conf.xml file are valid.\n");
			returnVal = false;
		}
		
		return returnVal;
	}

	
	/**
	 * This method coordinates the reading of the config and templates file
	 * 
	 * @param confFile The path to the Config file.
	 * 
	 * @return True if the configuration loads successfully.
	 */	
	protected boolean LoadConfiguration(String confFile) {
		boolean returnVal = true;
		
		try {
			// load config values
			log.info("Loading config file...");
			config = new SitemapConfig();
			config.loadConfig(confFile);

			// Get the absolute path of config file.
			absPath = SitemapUtil.getAbsolutePath(confFile);
			
			// Determine number of links per page.  Default is 10000.
			if(config.get("LINKS_PER_FILE") != null){
				// A non-numeric value throws here, and the whole configuration load fails.
				linksPerFile = Integer.parseInt(config.get("LINKS_PER_FILE"));
			} else {
				log.info("The LINKS_PER_FILE tag was not indicated in the config, using 10000 as default.");
				linksPerFile = 10000;
			}
			
			// Clear out anything that's been written to the index file location before
			log.info("Clearing old sitemap files...");
			strIndexFile = config.get("INDEX_FILE");
			if (strIndexFile == null) {
				strIndexFile = "../sitemap/index.xml";
				log.info("Index File Location not found, loading default location.");
			}
			
			// The old files are cleared before the template and formatter settings are checked, so
			// a later failure here leaves the output directory emptied.
			SitemapUtil.clearParentDir(absPath, strIndexFile);
			
			// Get extension and path of the index file.
			indexExt = SitemapUtil.getFileExt(strIndexFile);
			indexPath = SitemapUtil.getFilePath(strIndexFile);
			
			// load templates
			log.info("Loading templates...");
			template = new SitemapTemplate();
			
			if (config.get("TEMPLATE_FILE") == null) {
				throw new FatalModuleException("The template file (required for formatting links) was not specified in the SiteMap configuration.");
			}
			
			template.loadTemplates(absPath, config.get("TEMPLATE_FILE"));
			
			// retrieve the URL encoding from the config.xml file, if not specified then it stays null
			if (config.get("URL_ENCODING") != null && !"".equals(config.get("URL_ENCODING"))) {
				urlEncoding = config.get("URL_ENCODING");
			}
			
			// retrieve whether to add the aggregate record URL params (Au, An, Nu) from the config.xml file, if not specified then will default to false
			if (config.get("URL_INCLUDE_AGGR_REC_PARAMS") != null && !"".equals(config.get("URL_INCLUDE_AGGR_REC_PARAMS"))) {
				includeAggrRecParams = Boolean.parseBoolean(config.get("URL_INCLUDE_AGGR_REC_PARAMS"));
			}
			
			// load the name of the UrlFormatter component
			if (config.get("URLFORMATTER_COMPONENT") != null && !"".equals(config.get("URLFORMATTER_COMPONENT"))) {
				urlFormatterComponent = config.get("URLFORMATTER_COMPONENT");
			} else {
				throw new FatalModuleException("The UrlFormatter component that the SiteMapGenerator uses could not be found.  Please check that the URLFORMATTER_COMPONENT tag in the conf.xml file is valid.");
			}
			
			// load the custom URL Formatting settings
			LoadUrlFormatSettings(absPath, config.get("URL_FORMAT_FILE"));
			
			pageHeader = template.get("PAGE_HEADER");
			pageFooter = template.get("PAGE_FOOTER");
			
			// populate the maps containing replacement tags & values.  We do this at this point, because this info is needed in 
			// both the writeDetailLinks method and the writeLinks method, and we don't want to load it twice.
			
			staticReplaceMap.put("TIMESTAMP", timeStampForSitemap);
			searchTermReplaceMap.put("TIMESTAMP", timeStampForSitemap);
			navigationLinkReplaceMap.put("TIMESTAMP", timeStampForSitemap);
			// populate detail link replacement values
			defaultReplaceProperties.setProperty("TIMESTAMP", timeStampForSitemap);
			
			// Allocated last, so the writers in execute run only after every earlier step has
			// succeeded.
			fileCounter = new int[NUM_FILE_TYPES];
		} catch (FatalModuleException e) {
			log.severe("Fatal Error in Load Configuration: " + e.getMessage());
			returnVal = false;
		} catch (Exception e) {
			log.severe("Error in Load Configuration: " + e.getMessage());
			returnVal = false;
		}
		
		return returnVal;
	}


	
	/**
	 * This functions loads the custom settings for URL formatting
	 * from the Spring bean file, or falls back to the default formatter.
	 * 
	 * @throws Exception
	 */
	private void LoadUrlFormatSettings(String absPath, String confLocation) throws Exception {
	    try {
	    	// Read in the custom URL Formatting settings
	    	BeanFactory factory = null;
	    	if (confLocation != null) {
	    		// The path is tried as given first, then relative to the config file's directory.
	    		// If neither exists, the default SeoUrlFormatter is used with only an info
	    		// message.
	    		File f = new File(confLocation);
	    		if ( !f.exists() ) {
	    			confLocation = absPath + confLocation;
	    			f = new File(confLocation);
	    		}
	    		if ( f.exists() ) {
	    			log.info("Load URL Formatting Settings...");
	    		    Resource resource = new FileSystemResource(confLocation);
	    		    try {
	    		    	factory = new XmlBeanFactory(resource);
	    		    } catch (Throwable t) {
	    		    	log.log(Level.SEVERE, "Exception creating URL Formatter Bean Factory.", t);
	    		    	// Errors from the Spring bean factory, including non-Exception Throwables,
	    		    	// are turned into an Exception. LoadConfiguration then reports it and
	    		    	// returns false.
	    		    	throw new Exception("Error Creating URL Formatter.");
	    		    }
	        	    urlFormatter = (UrlFormatter)factory.getBean(urlFormatterComponent);
	    		} else {
	    			log.info("Load default Formatter (no custom settings)...");
	    			urlFormatter = new SeoUrlFormatter();
	    		}
	    	} else {
	    		log.info("Load default Formatter (no custom settings)...");
	    		urlFormatter = new SeoUrlFormatter();
	    	}
	    } catch (Exception e) {
	    	log.log(Level.SEVERE, "Error in Format URL: " + e.getMessage() + ".  Please check the urlconfig.xml file, and the URLFORMATTER_COMPONENT in the conf.xml file.");
	    	throw e;
	    }
	}

	
	/**
	 * This method takes the sitemap files that were generated and creates
	 * the index file needed to register the sitemap files with the search
	 * engines. It contains links to all of the generated sitemap files.
	 */
	private void writeIndexFile() {
		Map<String, String> replaceMap;
		String fileName, link, outputPath;
		File f, file;
	
		try {
			SitemapWriter indexFile = new SitemapWriter();
			indexFile.openFile(absPath, strIndexFile);
			indexFile.write(template.get("INDEX_HEADER"));
			
			// These names must match the ones rollLinkFile gives each type.
			for(int i=0; i<fileCounter[SitemapMain.DETAIL_LINKS]; i++) {
				replaceMap = new HashMap<String, String>();
				
				fileName = "detail"+i+indexExt;
				replaceMap.put("FILE_NAME", fileName);
				link = template.get("INDEX_LINK");
				link = template.replace(link, replaceMap);
				indexFile.write(link);
			}
	
			for(int i=0; i<fileCounter[SitemapMain.NAVIGATION_LINKS]; i++) {
				replaceMap = new HashMap<String, String>();
				fileName = "navigation"+i+indexExt;
				replaceMap.put("FILE_NAME", fileName);
				link = template.get("INDEX_LINK");
				link = template.replace(link, replaceMap);
				indexFile.write(link);
			}

			for(int i=0; i<fileCounter[SitemapMain.SEARCH_TERMS]; i++) {
				replaceMap = new HashMap<String, String>();
				fileName = "searchterm"+i+indexExt;
				replaceMap.put("FILE_NAME", fileName);
				link = template.get("INDEX_LINK");
				link = template.replace(link, replaceMap);
				indexFile.write(link);
			}

			for(int i=0; i<fileCounter[SitemapMain.STATIC_PAGES]; i++) {
				replaceMap = new HashMap<String, String>();
				fileName = "staticpage"+i+indexExt;
				replaceMap.put("FILE_NAME", fileName);
				link = template.get("INDEX_LINK");
				link = template.replace(link, replaceMap);
				indexFile.write(link);
			}

			indexFile.write(template.get("INDEX_FOOTER"));
			indexFile.closeFile();
			f = new File(indexPath);
            // This is used only for the log message. A relative indexPath is resolved against the
            // config file's directory.
            if (f.isAbsolute()) {
                outputPath = indexPath;
            } else {
                outputPath = absPath + indexPath;
            }
            file = new File(outputPath);
			log.info("Sitemap files output here: "+ file.getCanonicalPath()+File.separator+"*"+indexExt);
			
		} catch (Exception e) {
			log.severe("Error in Writing Index File: " + e.getMessage());
		}
	}
	
	/**
	 * Writes a detail link for every record returned by the queries, rolling
	 * to a new file every linksPerFile links, and collects the navigation
	 * states of each record for the navigation link files.
	 */
	private void writeDetailLinks()
	{
		try {
			fileCounter[SitemapMain.DETAIL_LINKS] = 0;
			int linkCounter = 0;
			int totalCount = 0;
						
			// These variables are needed for rolled up queries, description dims are supplied with the link abstracts in UrlState
			DimensionList descriptorDimensionList = null;			
			
			// The first file is opened before any records are read, so detail0 always exists, with
			// only the header and footer when there are no records.
			rollLinkFile("detail", fileCounter[SitemapMain.DETAIL_LINKS]);
			fileCounter[SitemapMain.DETAIL_LINKS]++;
			
			List navigationPageSpecList = config.getList("NAVIGATION_PAGE_SPEC_LIST");
			String rollupKey = "";
			
			for (int q=0; q<queries.size(); q++) {
				query = queries.get(q);
				
				ENEQueryResults qr = query.getResults();
				Iterator iter;
				if (!query.isAggregateQuery()) {
					iter = qr.getNavigation().getBulkERecIter();
				} else {
					iter = qr.getNavigation().getBulkAggrERecIter();
					// rollupKey and the ROLLUP_KEY tag keep their last value for any later
					// non-aggregate query.
					rollupKey = query.rollupKey;
					// populate rollup key value
					defaultReplaceProperties.setProperty("ROLLUP_KEY", rollupKey);
					navigationLinkReplaceMap.put("ROLLUP_KEY", rollupKey);					
					// obtain descriptor dimension IDs (a descriptor dimension is one that is not used to rollup/aggregate records)
					descriptorDimensionList = qr.getNavigation().getDescriptorDimensions();					
				}
				// the engine may time out while returning records and throw an exception.
				// catch this exception because if it happens we still want to generate a sitemap.
				while (iter.hasNext()) {
					Object rec = null;
					// A timeout while the engine streams records surfaces here. The records
					// already written are kept, and the loop moves on to the next query.
					try {
						rec = iter.next();
					} catch (Exception e) {
						log.warning("Unexpected end of results after "+totalCount+" records.  Check engine logs for write timeout...");
						break;
					}
					totalCount++;
					
					// A fresh Properties per record keeps one record's property values out of the
					// next record's link. TIMESTAMP and ROLLUP_KEY still come through as defaults.
					detailReplaceProperties = new Properties(defaultReplaceProperties);			
					// Get the format line for the detail link.
					String detailLinkFormat = template.get("DETAIL_LINK");
					
					// Build the detail link from the template and write it out to disk
					String link;
					if (!query.isAggregateQuery()) {
						link = buildDetailLink((ERec)rec, detailLinkFormat, true);
					} else {
						link = buildAggregateDetailLink((AggrERec)rec, detailLinkFormat, rollupKey, descriptorDimensionList);
					}
					
					if(link != null) {
						linkFile.write(link);
						linkCounter++;
						
						// Check if we've written out the max number of
						// lines to a file yet, if so, then roll
						// the file (create a new one) and continue adding links.
						if (linkCounter == linksPerFile) {
							rollLinkFile("detail", fileCounter[SitemapMain.DETAIL_LINKS]);
							fileCounter[SitemapMain.DETAIL_LINKS]++;
							linkCounter = 0;
						}
					}
					// Navigation states are collected for every record, even when its detail link
					// is null. For an aggregate, every member record is traversed.
					for (int i=0; i<navigationPageSpecList.size(); i++) {
						List navigationPageSpec = (List) navigationPageSpecList.get(i);
						if (!query.isAggregateQuery()) {
							traverseDims((ERec)rec, navigationPageSpec, new UrlState(urlFormatter,urlEncoding), 0, null);
						} else {
							List repRecs = ((AggrERec)rec).getERecs();
							Iterator recIterator = repRecs.iterator();
							while (recIterator.hasNext()) {
								Object repRec = recIterator.next();
								traverseDims((ERec)repRec, navigationPageSpec, new UrlState(urlFormatter,urlEncoding), 0, rollupKey);
							}
						}
					}
				}
			}
			closeLinkFile();
		} catch (FatalModuleException e) {
			log.severe("Fatal Error in Writing Detail Links: " + e.getMessage());
		} catch (Exception e) {
			log.severe("Error in Writing Detail Links: " + e.getMessage());
		}
	}
	
	/**
	 * Recursively selects the record's dimension locations for each dimension of the
	 * navigation page spec (and optionally their ancestors) and stores every resulting
	 * navigation state in navigationLinkMap, keyed by its dimension value IDs.
	 */
	private void traverseDims(ERec rec, List navigationPageSpec, UrlState prevUrlState, int depth, String rollupKey) {
		// depth indexes the spec. Each entry names a dimension, and its value "true" also emits
		// ancestor states. A spec with no entries fails at depth 0.
		NameValuePair dimension = (NameValuePair) navigationPageSpec.get(depth);
		String dimName = dimension.getName();
		String traverseAncestors = dimension.getValue();
		
		AssocDimLocations adl = rec.getDimValues().getAssocDimLocations(dimName);
		// If the record has no location in this dimension, this branch records nothing, not even
		// the shallower combinations.
		if (adl != null) {
			for (int i=0; i<adl.size();i++) {
				// Each location starts from a clone so sibling selections don't pile up in one
				// state.
				UrlState urlState = (UrlState) prevUrlState.clone();
				urlState.selectRefinement((DimLocation) adl.get(i), false);
				if (traverseAncestors.equals("true")) {
					DimValList ancestors = ((DimLocation)adl.get(i)).getAncestors();
					if (ancestors != null) {
						UrlState ancUrlState;
						DimLocationList dimLocationList = urlState.getNavState();
						DimVal dv = null;
						if (dimLocationList != null) {
							for (int x=0; x<dimLocationList.size(); x++) {
								DimLocation dimLocation = (DimLocation) dimLocationList.get(x);
								dv = dimLocation.getDimValue();
								for (int q=0; q<ancestors.size(); q++) {
									if (((DimVal)ancestors.get(q)).getDimensionId() == dv.getDimensionId()) {
										ancUrlState = urlState.selectAncestor((DimVal)ancestors.get(q), dv, true);
										// Ancestor states go through the remaining dimensions the
										// same way as the leaf state below.
										if(depth < navigationPageSpec.size()-1) {
											traverseDims(rec, navigationPageSpec, ancUrlState, depth+1, rollupKey);
										} else {
											DimLocationList locationList = ancUrlState.getNavState();
											String ids = "";
											for (int j=0; j<locationList.size(); j++ ) {
												DimVal dimVal = ((DimLocation)locationList.get(j)).getDimValue();
												if (!ids.equals("")) ids = ids + "+";
												ids = ids + dimVal.getId();		
											}	
											// Nu is set only for states from aggregate queries,
											// and only when URL_INCLUDE_AGGR_REC_PARAMS is true.
											if (rollupKey != null && includeAggrRecParams) {
												ancUrlState.setParam("Nu", rollupKey);
											}
											// The key is the dimension value IDs in nav-state
											// order, e.g. "101+205". A state reached again from
											// another record overwrites the entry, so each
											// navigation link is written once.
											navigationLinkMap.put(ids, ancUrlState);
										}
									}
								}
							}
						}
					}
				}
				// The recursion forms every combination of the record's locations across the
				// spec's dimensions. Only a state that covers the last dimension is stored.
				if(depth < navigationPageSpec.size()-1) {
					traverseDims(rec, navigationPageSpec, urlState, depth+1, rollupKey);
				} else {
					DimLocationList locationList = urlState.getNavState();
					String ids = "";
					for (int j=0; j<locationList.size(); j++ ) {
						DimVal dv = ((DimLocation)locationList.get(j)).getDimValue();
						if (!ids.equals("")) ids = ids + "+";
						ids = ids + dv.getId();		
					}	
					if (rollupKey != null && includeAggrRecParams) {
						urlState.setParam("Nu", rollupKey);
					}
					navigationLinkMap.put(ids, urlState);
				}
			}
		}
	}
	
	/**
	 * This method writes the navigation, search term or static page links,
	 * depending on linkType, rolling to a new file every linksPerFile links.
	 */
	private void writeLinks(int linkType, int fileCounter[])
	{
		List terms = null;
		String name = "";
		String termLink = null;
		String prefix = "";

		try {
			switch (linkType) {
				case SitemapMain.NAVIGATION_LINKS:
					name = "navigation link";
					termLink = template.get("NAVIGATION_LINK");
					prefix = "navigation";
					terms = new ArrayList<String>(navigationLinkMap.keySet());
					if(terms.size() == 0)
						log.info("No navigation links (defined in the NAVIGATION_PAGE_SPEC_LIST parameter in the conf.xml file) were created.   Please make sure in in Developer Studio that each of the dimensions specified in this parameter have been set to be displayed within the record list.");
					// Sorting the keys gives the same file order on every run.
					Collections.sort(terms);
					break;
	
				case SitemapMain.SEARCH_TERMS:
					name = "search term";
					termLink = template.get("SEARCH_TERM_LINK");
					prefix = "searchterm";
					String termsFile = config.get("SEARCH_TERMS_FILE");
					if (termsFile == null) {
						log.info("No search terms file indicated in the config file, this functionality will not be used.");
						// Returning here leaves fileCounter[linkType] at 0, so the index lists no
						// files of this type.
						return;
					}
					terms = ReadSearchTermContentAsLists (absPath, config.get("SEARCH_TERMS_FILE"));
					break;
					
				case SitemapMain.STATIC_PAGES:
					name = "static page";
					termLink = template.get("STATIC_PAGE_LINK");
					prefix = "staticpage";
					String staticPagesFile = config.get("STATIC_PAGES_FILE");
					if (staticPagesFile == null) {
						log.info("No static pages file indicated in the config file, this functionality will not be used.");
						return;
					}
					terms = SitemapReader.getTextFileContentAsList(absPath, config.get("STATIC_PAGES_FILE"));
					break;
	
				default:
					return;
			}
			
			// An empty list writes no file and leaves the count at 0.
			if(terms == null || terms.size() == 0)
				return;
			if(termLink == null) {
				log.severe("A "+name+" file was indicated in the config file, but the formatting of "+name+"s is missing from the template file.");
				return;
			}
	
			// This reset happens only after a non-empty list and a template are confirmed. The
			// early returns above leave the count as allocated.
			fileCounter[linkType] = 0;
			int linkCounter = 0;
			
			rollLinkFile(prefix, fileCounter[linkType]);
			fileCounter[linkType]++;
			
			// Iterate through the list of terms and call buildLink to write each link
			for (int i=0; i<terms.size(); i++) {  
				linkFile.write(buildLink(linkType, terms, i, termLink));
				linkCounter++;
				
				// Check if we've written out the max number of
				// lines to a file yet, if so, then roll
				// the file (create a new one) and continue adding links.
				if (linkCounter == linksPerFile) {
					rollLinkFile(prefix, fileCounter[linkType]);
					fileCounter[linkType]++;
					linkCounter = 0;
				}
			} 
		
			// Close the linkFile
			closeLinkFile();
		} catch (FatalModuleException e) {
			log.severe("Fatal Error in Writing "+name+" Links: " + e.getMessage());
		} catch (Exception e) {
			log.severe("Error in Writing "+name+" Links: " + e.getMessage());
		}
	}	
	
	public List ReadSearchTermContentAsLists(String absPath, String filePath) throws Exception
	{
		List mySearchTerms = null;
		
		SitemapReader reader = null;
		try{
			reader = new SitemapReader();
			reader.openXMLFile(absPath, filePath);
			searchTermMdexHost = reader.readTag("MDEXHOST");
			searchTermMdexPort = reader.readTag("MDEXPORT"); 
			searchTermDefaultQuery = reader.readTag("DEFAULTQUERY");
			// This also sets the MDEX host, port and default query that getUrlStateFromQuery uses.
			// It must run before any search term link is built. Each element is an ArrayList of
			// NameValuePair.
			mySearchTerms = reader.readSearchTerms("URL", "PARAM");
			
		}catch(Exception e){
			// Any read failure, including a missing tag, becomes fatal, and writeLinks then writes
			// no search term files.
			throw new FatalModuleException("Fatal Error in Reading Search Term Defaults: " + e.getMessage());
		}
		return mySearchTerms;
	} 
	
	private UrlState getSearchTermUrlState(ArrayList searchTerms) {
		Iterator myIter = searchTerms.iterator();
		while (myIter.hasNext()) {
			NameValuePair searchTerm = (NameValuePair) myIter.next();
			if ("QUERY".equals(searchTerm.Name)) {
				return getUrlStateFromQuery(searchTerm.Value);
			}
		}
		// Without a QUERY pair, the DEFAULTQUERY from the search terms file is used.
		return getUrlStateFromQuery(searchTermDefaultQuery);
	}
	
	private UrlState getUrlStateFromQuery(String queryValue) {
		UrlState searchTermUrlState = null;
		FieldList fieldList = null;
		try {
			// "N=0" needs no engine round trip, so it gets a fresh state.
			if ("N=0".equals(queryValue)) {
				searchTermUrlState = new UrlState(urlFormatter, urlEncoding);
			} else if (queryToUrlStateMap.get(queryValue) == null) { 
				searchTermUrlState = new UrlState(urlFormatter, urlEncoding);
				// Only the navigation state is needed, so one record is enough.
				SitemapQuery currentSearchTermQuery = new SitemapQuery(searchTermMdexHost,searchTermMdexPort,"1",null);
				// we pretend like this is not a rolled up query, since we are not looking for aggregate records.
				fieldList = getQueryFieldList();
				currentSearchTermQuery.submitQuery(queryValue, fieldList);
				ENEQueryResults searchTermResults = currentSearchTermQuery.getResults();
				searchTermUrlState.inform(searchTermResults);
				// Each distinct query string hits the engine once. The map keeps a clean copy and
				// every search term gets its own clone, since buildLink sets params on it.
				queryToUrlStateMap.put(queryValue, (UrlState)searchTermUrlState.clone());
			} else {
				searchTermUrlState = (UrlState)queryToUrlStateMap.get(queryValue).clone();
			}
		} catch (Exception e) {
			// Without the engine's answer the state is not the query's, so no link is built from it.
			searchTermUrlState = null;
			log.severe("Error running query ["+queryValue+"] in searchterms.xml file, connecting to "
				+ searchTermMdexHost + ":"
				+ searchTermMdexPort
				+ ".  \nPlease make sure that the host, port, and query settings in the searchterms.xml file are correct.\n");
		}
		return searchTermUrlState;
	}
	
	/**
	 * This method builds a single navigation, search term or static page link.
	 * @param linkType
	 *      Type of link to build
	 * @param vals
	 *      List of terms to build links for
	 * @param index
	 *      Index of the term to build the link for
	 * @param termLink
	 *      Template of the link
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected String buildLink(int linkType, List vals, int index, String termLink) throws Exception
	{
		switch(linkType) {
			case SitemapMain.NAVIGATION_LINKS:
				String names = "";
				String ids = "";
				UrlState urlState = navigationLinkMap.get(vals.get(index));
				String sUrl = urlState.toString();
				DimLocationList locationList = urlState.getNavState();
				if (locationList != null) {
					for (int i=0; i<locationList.size(); i++ ) {
						DimVal dv = ((DimLocation)locationList.get(i)).getDimValue();
						if(!names.equals("")) names = names + ", ";
						if(!ids.equals("")) ids = ids + "+";
						names += dv.getDimensionName()+" > "+dv.getName();
						ids = ids + dv.getId();		
					}
				}
				navigationLinkReplaceMap.put("DIMVAL_IDS", ids);
				navigationLinkReplaceMap.put("DIMVAL_NAMES", names);
				navigationLinkReplaceMap.put("FORMATTED_URL", sUrl);
				return template.replace(termLink, navigationLinkReplaceMap);

			case SitemapMain.SEARCH_TERMS:
				ArrayList searchTerms = (ArrayList)vals.get(index);
				UrlState currentUrlState = getSearchTermUrlState(searchTerms);
				Iterator myIter = searchTerms.iterator();
				if (currentUrlState != null) {
					while (myIter.hasNext()) {
						NameValuePair searchTerm = (NameValuePair) myIter.next();
						if (!isQueryTerm(searchTerm.Name)) {
							currentUrlState.setParam(searchTerm.Name, searchTerm.Value);
						}
					}
					sUrl = currentUrlState.toString();
					searchTermReplaceMap.put("FORMATTED_URL", sUrl);
					return template.replace(termLink, searchTermReplaceMap);
				}
	            return null;

			// Static pages fall out of the switch to the shared replacement after it.
			case SitemapMain.STATIC_PAGES:
	            break;
	            
			default: 
	        	return template.replace(termLink, navigationLinkReplaceMap);

		}
		staticReplaceMap.put("STATIC_PAGE", (String)vals.get(index));
		return template.replace(termLink, staticReplaceMap);
	}
	
	private boolean isQueryTerm(String term) {
		// These names are kept out of the URL params that buildLink copies.
		return ("N".equals(term) || "R".equals(term) || "A".equals(term) || "QUERY".equals(term));
	}
	
	/**
	 * This method builds the link for non-aggregated records
	 *
	 */
	private String buildDetailLink(ERec rec, String detailLink, boolean addRecIdToMap) throws Exception {
		// add each property to the map in case they are needed as replacement values, the keys will be uppercased.
		PropertyMap pm = rec.getProperties();
		for (Iterator keys = pm.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			// Keys are uppercased so template tags match. Two properties that differ only in case
			// leave the later value.
			detailReplaceProperties.setProperty(key.toUpperCase(), (String)pm.get(key));
		}
		if (addRecIdToMap) {
			detailReplaceProperties.setProperty("RECID",rec.getSpec());
			detailReplaceProperties.setProperty("ID",rec.getSpec());
			String sUrl = "";
			UrlState u = new UrlState(urlFormatter,urlEncoding);
			u.setERec(rec);
			sUrl = u.toString();
			detailReplaceProperties.setProperty("FORMATTED_URL", sUrl);			
		}
	
		// do the substitutions in the link template and return the result. 
		return template.replace(detailLink, detailReplaceProperties);		
		
	}

	private String buildAggregateDetailLink(AggrERec aggrRec, String detailLink, String rollupKey, DimensionList descriptorDimensionList) throws Exception {
		PropertyMap aggrMap = aggrRec.getProperties();
		
		for (Iterator keys = aggrMap.keySet().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			detailReplaceProperties.setProperty(key.toUpperCase(), (String)aggrMap.get(key));
		}
		ERec repRec = aggrRec.getRepresentative();

		detailReplaceProperties.setProperty("RECID",aggrRec.getSpec());
		detailReplaceProperties.setProperty("ID",aggrRec.getSpec());
		// build the Navigation State from the rollupKey descriptor Dimensions
		String sUrl = "";
		UrlState u = new UrlState(urlFormatter,urlEncoding);
		u.setAggrERec(aggrRec);
		if (includeAggrRecParams) {
			u.setParam("Au", rollupKey);
		}
		Iterator descIterator = descriptorDimensionList.iterator(); 
		DimValIdList valIdList = new DimValIdList();
		while(descIterator.hasNext()) {
			Dimension currentDimension = (Dimension)descIterator.next();
			DimVal descriptorVal = currentDimension.getDescriptor();
			valIdList.addDimValue(descriptorVal);
		}
		
		// With no descriptor dimensions, "0" stands for the root navigation state.
		if (valIdList.size() > 0 ) {
			if (includeAggrRecParams) {
				u.setParam("An", valIdList.toString());
			}
			detailReplaceProperties.setProperty("NAVIGATION_STATE", valIdList.toString());
		} else {
			if (includeAggrRecParams) {
				u.setParam("An", "0");
			}
			detailReplaceProperties.setProperty("NAVIGATION_STATE", "0");
		}
		sUrl = u.toString();
		detailReplaceProperties.setProperty("FORMATTED_URL", sUrl);
		
		// Passing false keeps the aggregate's RECID, ID and FORMATTED_URL. The representative's
		// properties are added afterwards, so any with the same uppercased name replace the
		// aggregate's values.
		return buildDetailLink(repRec, detailLink, false);		
	}
	
	/**
	 * Take the name of the current detail file being generated and roll
	 * it to the next one if the number of links per file is reached.
	 * 
	 * @param prefix
	 *      Name of the prefix (type of link file)
	 * @param fileCounter
	 *      Number of the current link file
	 */
	private void rollLinkFile(String prefix, int fileCounter) throws Exception {
		// The open file gets its footer before the next one is opened. The new file starts with
		// the page header.
		if (linkFile.isOpen()) {
			closeLinkFile();
		}
		String fileName = indexPath+prefix+fileCounter+indexExt;
		linkFile.openFile(absPath, fileName);
		linkFile.write(pageHeader);
	}
	
	/**
	 * Close the link file after we have finished writing links to it.
	 * 
	 */
	private void closeLinkFile() throws Exception {
		// The footer is written on every close, including the close of a file rolled open with no
		// links.
		linkFile.write(pageFooter);
		linkFile.closeFile();
	}

	
	/**
	 * Gets all query fields from the config string.
	 * 
	 * @return the fields list
	 */
	private FieldList getQueryFieldList() {
		FieldList fieldList = null;
		// Get all the Query properties indicated in the config.
		List list = null;
	  	
		list = config.getList("QUERY_FIELD_LIST");
		
	  	/* add the query fields from the config to the fields list*/
	  	if(list.size()>0) {
	  		fieldList = new FieldList();
		  	for(int i=0; i<list.size(); i++) {
		  		String field = (String)list.get(i);
		  		if(!"".equals(field)) fieldList.addField(field);
		  	}
	  	}
	  	return fieldList;
	}

}
