package com.midadex.soleng.sitemap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one parsed DOM; each openXMLFile replaces it and every read method needs a prior
 * successful open.
 */
public class SitemapReader {
  private static final Logger log =
      Logger.getLogger(SitemapReader.class.getName());

	private Document dom;

	public SitemapReader() {
	}

	/**
	 * Opens a XML File with the path given by basePath and filePath.
	 * 
	 * @param basePath
	 *          The path of to the base of the configuration file physical
	 *          location.
	 * @param filePath
	 *          The relative path, to the file being opened, from the basePath
	 *          location.
	 * 
	 */
	public void openXMLFile(String basePath, String filePath) throws Exception {

		// With only basePath given, basePath itself is used as the file path.
		if (filePath == null && basePath == null) {
			throw new FatalModuleException(
			    "Attempted to open an XML file with no paths specified "
			        + "(filePath and abspath are NULL).");
		} else if (filePath == null) {
			filePath = basePath;
		}

		File file = new File(filePath);
		// Plain string join with no separator added: base "conf/" and "a.xml" give "conf/a.xml",
		// but base "conf" gives "confa.xml".
		if (!file.isAbsolute() && basePath != null) {
			filePath = basePath + filePath;
			file = new File(filePath);
		}
		if (file.exists() && file.isFile()) {
		  InputStream is = null;
			try {
			  is = new FileInputStream(file);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Turning off both external entity kinds stops the parser from fetching outside
				// files or URLs named in the config.
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();

				// parse using builder to get DOM representation of the XML file
				dom = db.parse(is);
			} catch (FileNotFoundException e) {
				throw new FatalModuleException("Attempted to open '" + filePath
				    + "' but file could not be found.  Please check the path in "
				    + "your conf.xml file.");
			} catch (SAXException e) {
				throw new FatalModuleException("Unable to parse '" + filePath + "'.");
			} catch (IOException e) {
				throw new FatalModuleException("Error reading file '" + filePath
				    + "'");
			} catch (FactoryConfigurationError fce) {
				throw new FatalModuleException("XML parser init error.");
			} catch (ParserConfigurationException pce) {
				throw new FatalModuleException("XML parser init error.");
      } finally {
        // Runs on every path, so the stream is closed even when parsing throws.
        IOUtils.closeQuietly(is);
			}

		} else {
		  // Also reached when the path names a directory.
		  throw new FatalModuleException("Attempted to open '" + filePath
          + "' but file could not be found.  Please "
          + "check the path in your conf.xml file.");
		}
	}

	/**
	 * Reads a tag from the XML file.
	 * 
	 * @param tag
	 *          The tag to read.
	 */
	public String readTag(String tag) {
		// Tags are matched anywhere in the document by name only, ignoring namespaces, and only
		// the first match counts.
		NodeList nl = dom.getElementsByTagName(tag);
		Element e = (Element) nl.item(0);
		if (e != null) {
			// Only the first child node's value is returned, so a tag starting with a comment or
			// element gives that node's value instead of its text.
			Node n = e.getFirstChild();
			if (n != null) {
				return n.getNodeValue();
			}

		}
		return null;
	}

	/**
	 * Reads the DOM representation for the sub-entry <br>
	 * listTag
	 * <br>
	 * which occurs within the XML configuration file.
	 * 
	 * @param listTag
	 *          The sub-entry in the XML to read parse.
	 * @param tag
	 *          The value of the sub-entry which is to be read.
	 * @return A list of list of the elements found within the subentry listTag.
	 */
	public List readLists(String listTag, String tag) {

		// Yields one list per listTag element; an element with no matching child still adds an
		// empty list.
		List<List<NameValuePair>> returnLists = new ArrayList<List<NameValuePair>>();
		NodeList dsnl = dom.getElementsByTagName(listTag);
		for (int i = 0; i < dsnl.getLength(); i++) {
			Element e1 = (Element) dsnl.item(i);
			if (e1 != null) {
				List<NameValuePair> returnList = new ArrayList<NameValuePair>();
				NodeList dnnl = e1.getElementsByTagName(tag);
				for (int j = 0; j < dnnl.getLength(); j++) {
					Element e2 = (Element) dnnl.item(j);
					if (e2 != null) {
						// getAttribute returns "" for an absent attribute, so a missing
						// FULL_HIERARCHY gives "" rather than "false".
						String traverseFull = "false";
						if (e2.getAttribute(SitemapConfig.FULL_HIERARCHY_ATTR) != null) {
							traverseFull = e2.getAttribute(
							    SitemapConfig.FULL_HIERARCHY_ATTR).toLowerCase();
						}
						Node n = e2.getFirstChild();
						if (n != null) {
							String nvalue = n.getNodeValue();
							// The element text is the name and the lower-cased flag is the value.
							returnList.add(new NameValuePair(nvalue, traverseFull));
						}
					}
				}
				returnLists.add(returnList);
			}
		}
		return returnLists;
	}

	/**
	 * Values are grouped tag by tag, not per child element, so positions depend on how many of
	 * each tag appear.
	 */
	public List readLists(String listTag, List tags) {

		List<List<String>> returnLists = new ArrayList<List<String>>();
		NodeList dsnl = dom.getElementsByTagName(listTag);
		for (int i = 0; i < dsnl.getLength(); i++) {
			Element e1 = (Element) dsnl.item(i);
			if (e1 != null) {
				List<String> returnList = new ArrayList<String>();
				for (int q = 0; q < tags.size(); q++) {
					String val = (String) tags.get(q);
					NodeList dnnl = e1.getElementsByTagName(val);
					for (int j = 0; j < dnnl.getLength(); j++) {
						Element e2 = (Element) dnnl.item(j);
						if (e2 != null) {
							Node n = e2.getFirstChild();
							if (n != null) {
								String nvalue = n.getNodeValue();
								returnList.add(nvalue);
							}
						}
					}
				}
				returnLists.add(returnList);
			}
		}
		return returnLists;
	}

	/**
	 * Reads the DOM representation for the sub-entry <br>
	 * listTag
	 * <br>
	 * which occurs within the XML configuration file.
	 * 
	 * @param listTag
	 *          The sub-entry in the XML to read parse.
	 * @param tag
	 *          The value of the sub-entry which is to be read.
	 * @return A list of list of the elements found within the subentry listTag.
	 */
	public List readSearchTerms(String listTag, String tag) {

		List<List<NameValuePair>> returnLists = new ArrayList<List<NameValuePair>>();
		NodeList dsnl = dom.getElementsByTagName(listTag);
		for (int i = 0; i < dsnl.getLength(); i++) {
			Element e1 = (Element) dsnl.item(i);
			if (e1 != null) {
				List<NameValuePair> returnList = new ArrayList<NameValuePair>();
				NodeList dnnl = e1.getElementsByTagName(tag);
				for (int j = 0; j < dnnl.getLength(); j++) {
					Element e2 = (Element) dnnl.item(j);
					if (e2 != null) {
						String name = "";
						// A missing NAME attribute gives an empty name.
						if (e2.getAttribute("NAME") != null) {
							name = e2.getAttribute("NAME");
						}
						Node n = e2.getFirstChild();
						if (n != null) {
							String nvalue = n.getNodeValue();
							returnList.add(new NameValuePair(name, nvalue));
						}
					}
				}
				returnLists.add(returnList);
			}
		}
		return returnLists;
	}

	/**
	 * Reads the DOM representation for the sub-entry <br>
	 * listTag
	 * <br>
	 * which occurs within the XML configuration file.
	 * 
	 * @param listTag
	 *          The sub-entry in the XML to read parse.
	 * @param tag
	 *          The value of the sub-entry which is to be read.
	 * @return A list of the values found within the first subentry listTag.
	 */
	public List readList(String listTag, String tag) {

		List<String> returnList = new ArrayList<String>();
		NodeList dsnl = dom.getElementsByTagName(listTag);
		Element e1 = (Element) dsnl.item(0); // only the first item is read
		if (e1 != null) {
			NodeList dnnl = e1.getElementsByTagName(tag);
			for (int j = 0; j < dnnl.getLength(); j++) {
				Element e2 = (Element) dnnl.item(j);
				if (e2 != null) {
					Node n = e2.getFirstChild();
					if (n != null) {
						String nvalue = n.getNodeValue();
						// This compares references, not contents, so an empty string is usually
						// not filtered; a null value is skipped.
						if (nvalue != "" && nvalue != null) {
							returnList.add(nvalue);
						}
					}
				}
			}
		}
		return returnList;
	}

  /**
   * Opens a text file and saves it as a List of Strings. Each line in the text
   * file becomes an element in the list.
   * @param basePath
   *          The path of to the base of the configuration file physical
   *          location.
   * @param filePath
   *          The relative path, to the file being opened, from the basePath
   *          location.
   */
  public static List<String> getTextFileContentAsList(
      String basePath, String filePath)
      throws Exception {
    if (basePath == null && filePath == null) {
      throw new FatalModuleException("Attempted to open null file path.  Please "
          + "check the paths in your conf.xml file.");
    }
    else if (filePath == null) {
      filePath = basePath;
    }
    File file = new File(filePath);
    // Same joining rule as openXMLFile: no path separator is inserted.
    if (!file.isAbsolute() && basePath != null) {
      filePath = basePath + filePath;
    }
    file = new File(filePath);

    if (!file.exists() || !file.isFile()) {
      throw new FatalModuleException("Attempted to open '" + filePath
          + "' but file could not be found.  Please "
          + "check the path in your conf.xml file.");
    }

    List<String> termsList = new ArrayList<String>();
    BufferedReader input = null;

    try {
      //use buffering, reading one line at a time
      //FileReader always assumes default encoding is OK!
      input = new BufferedReader( new FileReader(file) );
      String line = null; //not declared within while loop
      
      while ( (line = input.readLine()) != null ){
        // Each line is kept as read, including blank lines; line terminators are stripped.
        termsList.add( line );

      }
    } catch (java.io.FileNotFoundException ex) {
      //throw the exception so it is logged in the logger
      throw new FatalModuleException("Attempted to open '" + filePath
          + "' but file could not be found.  Please "
          + "check the path in your conf.xml file.");
    }
    catch ( IOException ex ){
      //throw the exception so it is logged in the logger
      throw new FatalModuleException("Encountered IO Exception when reading '" 
          + filePath + "'.");
    } finally{
      // A close failure here replaces any exception already thrown from the try block.
      try {
        if (input!= null) {
          //close both "input" and its underlying FileReader
          input.close();
        }
      }
      catch (IOException ex){
        //throw the exception so it is logged in the logger
        throw new FatalModuleException("IO Exception when reading '" 
            + filePath + "'.");
      }
    }
    return termsList;
  }
}
