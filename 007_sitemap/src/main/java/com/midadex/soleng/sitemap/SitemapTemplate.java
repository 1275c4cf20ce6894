package com.midadex.soleng.sitemap;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The Template class is used to read in the templates for the
 * link types and the file output.
 */
public class SitemapTemplate {

    protected static final Logger log = 
        Logger.getLogger(SitemapTemplate.class.getName());

    /*
     * These tags are the sections that will be looked for in the
     * template configuration file.  For syntax information on how to make
     * a certain tag's output be a value from the replacement map, see the
     * method, replace(), found later in this file.
     */
    public static final String INDEX_HEADER = "INDEX_HEADER";
    public static final String INDEX_LINK = "INDEX_LINK";
    public static final String INDEX_FOOTER = "INDEX_FOOTER";
    public static final String PAGE_HEADER = "PAGE_HEADER";
    public static final String DETAIL_LINK = "DETAIL_LINK";
    public static final String NAVIGATION_LINK = "NAVIGATION_LINK";
     
    public static final String DEPRECATED_NAVIGATION_LINK = "LANDING_LINK";
    
    public static final String SEARCH_TERM_LINK = "SEARCH_TERM_LINK";
    public static final String STATIC_PAGE_LINK = "STATIC_PAGE_LINK";
    public static final String PAGE_FOOTER = "PAGE_FOOTER";
    public static final String FILE_NAME = "FILE_NAME"; 

    
    public static final String DIMVAL_NAMES = "DIMVAL_NAMES"; 
    
    /* Tokens that can be used inside a template (see the replace method).
     * A token is looked up in the replacement map; if no value is
     * available, the token itself is output.  A token can also ask for
     * its value to be encoded.
     */
    public static final String FORMATTED_URL = "FORMATTED_URL";
    public static final String DIMVAL_IDS = "DIMVAL_IDS";
    public static final String SEARCH_TERM = "SEARCH_TERM";
    public static final String STATIC_PAGE = "STATIC_PAGE";
    

    // Reads the template configuration file.
    private SitemapReader reader = new SitemapReader();
    
    // This stores all of the templates found under the above tags.
    private Map<String, String> templateMap = new HashMap<String, String>();
    
    private static final String templateDelimiter = "**";
    private static final String escapedTemplateDelimiter = "\\*\\*";
    
    
    
    /** 
     * Parses the <code>templateFile</code> to extract the templates.  
     * 
     * @param absPath the base path used to resolve a relative templateFile
     * @param templateFile the relative or absolute path and filename of the 
     *                     config file holding the templates used.
     * @throws FatalModuleException 
     */
    public void loadTemplates(String absPath, String templateFile) 
      throws Exception {
        // Reading a new file overwrites every entry, so a second call replaces all templates
        // rather than merging.
        reader.openXMLFile(absPath, templateFile);

        templateMap.put(INDEX_HEADER, reader.readTag(INDEX_HEADER));
        templateMap.put(INDEX_LINK, reader.readTag(INDEX_LINK));
        templateMap.put(INDEX_FOOTER, reader.readTag(INDEX_FOOTER));
        
        templateMap.put(PAGE_HEADER, reader.readTag(PAGE_HEADER));
        
        templateMap.put(DETAIL_LINK, reader.readTag(DETAIL_LINK));
        
        // NAVIGATION_LINK wins when present; the LANDING_LINK tag is read only as a fallback, and
        // the entry stays null if neither tag exists.
        if (reader.readTag(NAVIGATION_LINK) != null) {
            templateMap.put(NAVIGATION_LINK, reader.readTag(NAVIGATION_LINK));
        } else {
            templateMap.put(NAVIGATION_LINK, reader.readTag(DEPRECATED_NAVIGATION_LINK));
        }
        
        templateMap.put(SEARCH_TERM_LINK, reader.readTag(SEARCH_TERM_LINK));
        templateMap.put(PAGE_FOOTER, reader.readTag(PAGE_FOOTER));
        templateMap.put(STATIC_PAGE_LINK, reader.readTag(STATIC_PAGE_LINK));
        templateMap.put(FILE_NAME, reader.readTag(FILE_NAME));
        // Only link templates are checked for paired delimiters; headers, footers and file names
        // pass through unchecked.
        if (!isValidLink(templateMap.get(INDEX_LINK))) {
            throw new FatalModuleException("The index link in the Template "
                + "Configuration File is incorrectly formatted.  Please make "
                + "sure the characters signifying replacement are being used "
                + "correctly.");
        }
        if (!isValidLink(templateMap.get(DETAIL_LINK))) {
            throw new FatalModuleException("The detail link in the Template "
                + "Configuration File is incorrectly formatted.  Please make "
                + "sure the characters signifying replacement are being used "
                + "correctly.");
        }
        if (!isValidLink(templateMap.get(NAVIGATION_LINK))) {
            throw new FatalModuleException("The navigation link in the "
                + "Template Configuration File is incorrectly formatted.  "
                + "Please make sure the characters signifying replacement "
                + "are being used correctly.");
        }
        if (!isValidLink(templateMap.get(SEARCH_TERM_LINK))) {
            throw new FatalModuleException("The search term link in the "
                + "Template Configuration File is incorrectly formatted.  "
                + "Please make sure the characters signifying replacement "
                + "are being used correctly.");
        }
        if (!isValidLink(templateMap.get(STATIC_PAGE_LINK))) {
            throw new FatalModuleException("The static page link in the "
                + "Template Configuration File is incorrectly formatted.  "
                + "Please make sure the characters signifying replacement "
                + "are being used correctly.");
        }
    }
    
    // A link is valid when its replacement delimiters come in pairs.
    private boolean isValidLink(String link) {
        // A null template counts as valid, so a missing tag never fails loading.
        boolean isValidLink = true;
        int position = 0;
        int starCount = 0;
        
        if (link != null) {
            // Counts non-overlapping "**" runs. "a**URL**b" gives 2 and is valid. "***" counts as
            // one, because the search resumes after the matched pair.
            position = link.indexOf(templateDelimiter);
            while (position >= 0) {
                starCount++;
                position = link.indexOf(templateDelimiter, 
                                        position + templateDelimiter.length());
            }
            if (starCount % 2 != 0) {
                isValidLink = false;
            }
        }
        
        return isValidLink;
    }

    
    /**
     * Returns the template that matches the passed <CODE>tag</CODE>
     * value.
     *
     * @param tag The token to search for in the templates
     */
    public String get(String tag) {
        return templateMap.get(tag);
    }
    
   
    /**
     * This method will take a String with values that need to be replaced
     * wrapped in known delimiters ("**") and replace them with values from
     * the map.  If the tag is not found, the tag name is output
     * (without the delimiters).
     *
     * @param source The String to execute the replacement on.
     * 
     * @param replaceWith Either a java-like Map or Properties object 
     * containing
     * the properties to replace the tags with.
     *
     * @return The String with all matching values replaced.
     *
     * @throws Exception If an error occurs.
     */
    public String replace(String source, Map replaceWith) 
      throws Exception {
        if (source == null)
            throw new FatalModuleException(
              "The source string passed into the SiteMapTemplate.replace "
              + "function is NULL.");

        if (replaceWith == null)
            throw new FatalModuleException("The replacement map passed into "
              + "the SiteMapTemplate.replace function is NULL.");
        
        // The source length is only a starting capacity; replaced values may make the result
        // longer.
        StringBuffer buff = new StringBuffer(source.length());
        IPropertyGetter getter = createPropertyGetter(replaceWith);
        
        // The pattern is the regex form of "**". Pieces at odd indexes were between delimiters and
        // are tokens. "a**X**b" gives ["a","X","b"]. "**X**" gives ["","X"], since split keeps
        // leading empties and drops trailing ones. With an unpaired delimiter, the text after it
        // is treated as a token.
        String[] result = source.split(escapedTemplateDelimiter);
        
        for (int x = 0; x < result.length; x++) {
            if ((x % 2) == 0) {
                buff.append(result[x]);
            } else {
                buff.append(hashReplace(result[x], getter));
            }
        }
        
        return buff.toString();
    } 


    /** Returns the value that corresponds to the tag; or else just
        the tag itself.

        A tag may be followed by "|" and an encoding (URLENCODE,
        HTMLESCAPE or XMLESCAPE), which is applied to the value found.
    **/
    private String hashReplace(String source, IPropertyGetter replaceWith) 
      throws Exception {
        String returnString = "";
        String encoding = "";
        
        // pipeLocation > 0 means a token that starts with "|" is looked up whole, with no encoding
        // applied.
        int pipeLocation = source.indexOf("|");
        
        if (pipeLocation > 0) {
            // Encoding names are matched case-insensitively. For "formatted_url|urlencode", the
            // key becomes "FORMATTED_URL" and the encoding becomes "URLENCODE".
            encoding = source.substring(pipeLocation + 1).toUpperCase();
            source = source.substring(0, pipeLocation);
        }
 
        // Lookup keys are upper-cased, so the replacement map must use upper-case keys. Values
        // must be Strings, or this cast throws.
        returnString = (String) replaceWith.getProperty(source.toUpperCase());
        
        if (returnString == null) {
            // The token is echoed in its original case without its encoding suffix, and no
            // encoding is applied to it.
            returnString = source;
            log.severe("Unable to find matching replacement for " + source
              + ".\nPlease check the tags used in your Template Configuration "
              + "File are valid, and that all Properties output are set to "
              + "be displayed in Developer Studio.\n");
        } else {
            if (!("".equals(encoding))) {
                if (encoding.equals("URLENCODE")) {
                    returnString = URLEncoder.encode(returnString, 
                                                     "UTF-8");
                } else if (encoding.equals("HTMLESCAPE")) {
                    returnString = StringEscapeUtils.escapeHtml(returnString);
                } else if (encoding.equals("XMLESCAPE")) {
                    returnString = StringEscapeUtils.escapeXml(returnString);
                } else {
                    // An unknown encoding is logged, and the value is returned unencoded.
                    log.severe("Invalid encoding \"" + encoding + "\" "
                      + "specified in the Template Configuration File.");
                }
            }
        }
        
        return returnString;
    }

    
    private interface IPropertyGetter {
        Object getProperty(String propertyName);
    }
    
    private static class PropertiesPropertyGetter implements IPropertyGetter {
        private Properties properties;
        
        public PropertiesPropertyGetter(Properties properties) {
            this.properties = properties;
        }
            
        @Override
        public Object getProperty(String propertyName) {    
            // Properties.getProperty also searches the defaults and returns null for non-String
            // values, which Map.get would not do.
            return properties.getProperty(propertyName);
        }
    }
    
    private static class MapPropertyGetter implements IPropertyGetter {
        private Map map;
        
        public MapPropertyGetter(Map map) {
            this.map = map;
        }
        
        @Override
        public Object getProperty(String propertyName) {
            return map.get(propertyName);
        }
        
    }

    private static IPropertyGetter createPropertyGetter(Map map) { 
        // Properties is checked first because it is itself a Map; otherwise its defaults would be
        // ignored.
        if (map instanceof Properties) {
            return new PropertiesPropertyGetter((Properties) map);
        } else {
            return new MapPropertyGetter(map);
        }        
    }
  
}
