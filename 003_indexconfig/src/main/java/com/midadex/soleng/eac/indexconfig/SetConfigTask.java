package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Task to write index configuration given a JSON file 
 *
 */
public class SetConfigTask extends IndexConfigTask {

  /**
   * Merge action error on Import config
   */
  static final String MERGE_ACTION_ON_IMPORT_CONFIG_ERROR =
      "Merge actions can only be specified for system owned config.";
  
  /**
   * Merge action error on search index config
   */
  static final String MERGE_ACTION_ON_SEARCH_INDEX_CONFIG_ERROR =
      "Merge actions cannot be specified for search index config.";
  
  private static final String ERROR_INDEX_CONFIG_NOT_OBJECT =
      "indexConfig node must be an object node.";
  
  static final String ERROR_CONFIG_TYPE_NOT_OBJECT_NODE =
      "Config type node should be an object node: ";
  
  static final String ERROR_TOO_MANY_CONFIG_TYPES = "The index configuration JSON file should "
      + "only contain one configuration type or wrap all configuration in an indexConfig node.";
  
  static final String ERROR_INVALID_CONFIG_TYPE_NODE =
      "The index configuration JSON file contains invalid configuration type: ";

  static final String ERROR_NO_CONFIG_TYPE_NODE_SPECIFIED =
      "The index configuration JSON file does not contain a configuration type.";
  
  static final String ERROR_INVALID_ALL_OWNER = "Invalid owner name: all";

  static final String ERROR_ALL_OWNER_SET_FOR_ONE_CONFIG_TYPE =
      "JSON for owners should be wrapped in an index config node.";

  static final String FILE_OPTION_DESC = "(Required) The index configuration JSON file.";

  static final String IMPORT_SCHEMA_WARNING =
      "You are attempting to write schema configuration that will be overwritten "
          + "in the event of a fresh import.";
  
  static final String OWNER_DOES_NOT_EXIST_WARNING =
      "' does not already exist.";
    
  static final String CONTINUE_MESSAGE = "Are you sure you want to continue? (y/n)";
  
  static final String OWNER_OPTION_DESC = "Configuration owner name. Use 'all' for all owners and 'system' for the non-import owner.";

  static final String ERROR_CONFIG_NOT_INSIDE_OWNER = "The index configuration JSON should be wrapped in an owner node. ";

  protected static final String ECR_TYPE = "ecr:type";
  protected static final String ECR_LAST_MODIFIED_BY = "ecr:lastModifiedBy";
  protected static final String ECR_LAST_MODIFIED = "ecr:lastModified";
  protected static final String ECR_CREATE_DATE = "ecr:createDate";

  /**
   * Constants for commonly used config schema properties and their valid values
   */
  protected static final String MERGE_ACTION = "mergeAction";
  protected static final String MERGE_ACTION_ADD = "ADD";
  protected static final String MERGE_ACTION_UPDATE = "UPDATE";
  protected static final List<String> VALID_MERGE_ACTIONS =
      Collections.unmodifiableList(Arrays.asList(MERGE_ACTION_ADD, MERGE_ACTION_UPDATE));

  protected static final List<String> VALID_JCR_PRIMARY_TYPES = 
      Collections.unmodifiableList(Arrays.asList("midadex:property", "midadex:dimension", "midadex:derivedProperty"));

  protected static final String IS_ENABLED = "isEnabled";
  protected static final String IS_RECSEARCH_ENABLED = "isRecordSearchEnabled";
  protected static final String IS_WILDCARD_RECSEARCH_ENABLED = "isWildcardEnabledInRecordSearch";  
  
  /**
   * Constants for midadex:property specific properties along with valid values
   */
  protected static final String SOURCE_PROPERTY_NAMES = "sourcePropertyNames";
  protected static final String IS_RECORD_FILTERABLE = "isRecordFilterable";
  protected static final String IS_ROLLUP_KEY = "isRollupKey";
  protected static final String PROPERTY_DATA_TYPE = "propertyDataType";
  protected static final String DATA_TYPE_ALPHA = "ALPHA";
  protected static final String DATA_TYPE_INTEGER = "INTEGER";
  protected static final String DATA_TYPE_DOUBLE = "DOUBLE";
  protected static final String DATA_TYPE_GEOCODE = "GEOCODE";
  protected static final String DATA_TYPE_VECTOR = "VECTOR";
  protected static final String DATA_TYPE_DATETIME = "DATETIME";
  protected static final String DATA_TYPE_DURATION = "DURATION";
  protected static final String DATA_TYPE_TIME = "TIME";
  protected static final List<String> VALID_PROP_DATA_TYPES =
      Collections.unmodifiableList(Arrays.asList(DATA_TYPE_ALPHA, DATA_TYPE_INTEGER,
          DATA_TYPE_DOUBLE, DATA_TYPE_GEOCODE, DATA_TYPE_VECTOR, DATA_TYPE_DATETIME,
          DATA_TYPE_DURATION, DATA_TYPE_TIME));
  protected static final List<String> VALID_MIDADEX_PROPERTY_SCHEMA_PROPERTIES =
      Collections.unmodifiableList(Arrays.asList(IS_ENABLED, IS_RECORD_FILTERABLE,
          IS_RECSEARCH_ENABLED, IS_ROLLUP_KEY, IS_WILDCARD_RECSEARCH_ENABLED, MERGE_ACTION, PROPERTY_DATA_TYPE,
          SOURCE_PROPERTY_NAMES, "jcr:primaryType", ECR_TYPE, ECR_LAST_MODIFIED, ECR_LAST_MODIFIED_BY, ECR_CREATE_DATE));
  
  /**
   * Constants for midadex:derivedProperty specific properties along with valid values
   */
  protected static final String DERIVED_PROPERTY_FUNCTION = "derivedPropertyFunction";
  protected static final String DERIVED_PROPERTY_SOURCE = "derivedPropertySource";
  protected static final String DERIVED_PROP_FUNC_MIN = "MIN";
  protected static final String DERIVED_PROP_FUNC_MAX = "MAX";
  protected static final String DERIVED_PROP_FUNC_SUM = "SUM";
  protected static final String DERIVED_PROP_FUNC_AVG = "AVG";
  protected static final List<String> VALID_DERIVED_PROP_FUNCS =
      Collections.unmodifiableList(Arrays.asList(DERIVED_PROP_FUNC_MIN, DERIVED_PROP_FUNC_MAX,
          DERIVED_PROP_FUNC_SUM, DERIVED_PROP_FUNC_AVG));
  protected static final List<String> VALID_MIDADEX_DERIVED_PROPERTY_SCHEMA_PROPERTIES = 
      Collections.unmodifiableList(Arrays.asList(DERIVED_PROPERTY_FUNCTION, DERIVED_PROPERTY_SOURCE, IS_ENABLED, MERGE_ACTION, "jcr:primaryType", 
          ECR_TYPE, ECR_LAST_MODIFIED, ECR_LAST_MODIFIED_BY, ECR_CREATE_DATE));

  /**
   * Constants for midadex:dimension specific properties along with valid values
   */
  protected static final String DISPLAY_ORDER = "displayOrder";
  protected static final String IS_AUTOGEN = "isAutogen";
  protected static final String IS_HIERARCHIAL_DIM_SEARCH_ENABLED = 
      "isHierarchicalDimensionSearchEnabled";
  protected static final String IS_HIERARCHIAL_REC_SEARCH_ENABLED = 
      "isHierarchicalRecordSearchEnabled";
  protected static final String RANGE_COMPARISON_TYPE = "rangeComparisonType";
  protected static final String RANGE_COMPARISON_STRING = "STRING";
  protected static final String RANGE_COMPARISON_INTEGER = "INTEGER";
  protected static final String RANGE_COMPARISON_FLOAT = "FLOAT";
  protected static final List<String> VALID_RANGE_COMPARISON_TYPES =
      Collections.unmodifiableList(Arrays.asList(RANGE_COMPARISON_STRING,
          RANGE_COMPARISON_INTEGER, RANGE_COMPARISON_FLOAT));
  protected static final String MULTI_SELECT_TYPE = "multiSelectType";
  protected static final String MULTI_SELECT_NONE = "NONE";
  protected static final String MULTI_SELECT_OR = "OR";
  protected static final String MULTI_SELECT_AND = "AND";
  protected static final List<String> VALID_MULTI_SELECT_TYPES =
      Collections.unmodifiableList(Arrays.asList(MULTI_SELECT_NONE, MULTI_SELECT_OR,
          MULTI_SELECT_AND));
  protected static final List<String> VALID_MIDADEX_DIMENSION_SCHEMA_PROPERTIES =
      Collections.unmodifiableList(Arrays.asList(DISPLAY_ORDER, IS_AUTOGEN, IS_ENABLED,
          IS_HIERARCHIAL_DIM_SEARCH_ENABLED, IS_HIERARCHIAL_REC_SEARCH_ENABLED,
          IS_RECSEARCH_ENABLED, IS_WILDCARD_RECSEARCH_ENABLED, MERGE_ACTION, MULTI_SELECT_TYPE,
          RANGE_COMPARISON_TYPE, SOURCE_PROPERTY_NAMES, "jcr:primaryType", ECR_TYPE, ECR_LAST_MODIFIED, ECR_LAST_MODIFIED_BY, ECR_CREATE_DATE));
  
  /**
   * Constants for precedence rule specific properties along with valid values
   */
  protected static final String IS_LEAF_TRIGGER = "isLeafTrigger";
  protected static final String TRIGGER_DIMENSION = "triggerDimension";
  protected static final String TRIGGER_DIMENSION_VALUE_SPEC = "triggerDimensionValueSpec";
  protected static final String TARGET_DIMENSION = "targetDimension";
  protected static final List<String> VALID_PREC_RULES_SCHEMA_PROPERTIES =
      Collections.unmodifiableList(Arrays.asList(IS_ENABLED, IS_LEAF_TRIGGER, MERGE_ACTION,
          TRIGGER_DIMENSION, TRIGGER_DIMENSION_VALUE_SPEC, TARGET_DIMENSION, ECR_TYPE, ECR_LAST_MODIFIED,
          ECR_LAST_MODIFIED_BY, ECR_CREATE_DATE));
  
  /**
   * Constants for search index config specific properties along with valid values 
   */
  protected static final String MIN_NUM_WORD_OCCURANCES="spellingDictMinNumWordOccurrences";
  protected static final String WILD_CARD_ENABLED_IN_DIM_SEARCH="isWildcardEnabledInDimensionSearch";
  protected static final String MAX_WORD_LENGTH="spellingDictMaxWordLength";
  protected static final String MIN_WORD_LENGTH="spellingDictMinWordLength";
  protected static final List<String> VALID_SEARCHCONFIG_SCHEMA_PROPERTIES =
      Collections.unmodifiableList(Arrays.asList(MIN_NUM_WORD_OCCURANCES,
    	  WILD_CARD_ENABLED_IN_DIM_SEARCH, MAX_WORD_LENGTH,
	      MIN_WORD_LENGTH, ECR_TYPE, ECR_LAST_MODIFIED, ECR_LAST_MODIFIED_BY,
	      ECR_CREATE_DATE));
  
  /**
   * SetConfigTask used to create config of application
   * 
   * @param ifcrUtility utility class for IFCR 
   * @param appName name of application
   * @param username name of user making request
   * @param repoUrl URL of the config repository
   * @param args command line arguments
   */
  public SetConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, String... args) {
    // Uses the console for the confirmation prompt and its messages.
    this(ifcrUtility, appName, username,repoUrl, System.in, System.out, args);
  }

  /**
   * Takes explicit streams so the prompt can be driven by something other than the console.
   */
  SetConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, InputStream inputStream, PrintStream outStream, String... args) {
    super(ifcrUtility, appName, username, repoUrl, inputStream, outStream, "set-config", args);
  }
  
  /**
   * Adds optional arguments for owner and required file option arguments
   */
  @Override
  protected void addAdditionalOptions(Options options) {
    // The owner option is optional and the file option is required.
    addOwnerOption(OWNER_OPTION_DESC, false);
    addFileOption(FILE_OPTION_DESC, true);
  }

  /**
   * Parses arguments
   */
  @Override
  protected void parseAdditionalArguments(CommandLine commandline) {
    
  }

  /**
   * Reads the JSON file and verifies that the input JSON is valid
   * Asks for confirmation before writing to import owners
   * Updates the IFCR with the formatted config
   */
  @Override
  protected void doTask() throws Exception {
    // A directory at the path is rejected the same way as a missing file.
    if (!mFile.exists() || !mFile.isFile()) {
      throw new Exception("Specified input file (" + mFile.getAbsolutePath() + ") could not be found.");
    }
    
    JsonNode inputRootNode = mMapper.readValue(mFile, JsonNode.class);
    
    validateJson(inputRootNode); 
   
    boolean continueTask = true;
    List<String> existingOwners = getOwnerNames();
    // A single named import owner always gets the warning and the prompt. The list is empty when
    // the owner already exists, so only the new-owner line is left out. The owners "system" and
    // "all" are handled separately.
    if(!mOwner.equals("system") && !mOwner.equals("all")) {
      List<String> newOwners = Lists.newArrayList();
      if (!existingOwners.contains(mOwner)) newOwners.add(mOwner);
      continueTask = promptForWritingToImportOwner(newOwners);
    } else if(mOwner.equals("all")) {
      List<String> inputOwners = getInputOwnerNames(inputRootNode);
      // After this only input owners that do not yet exist remain. The system owner was already
      // left out by getInputOwnerNames.
      inputOwners.removeAll(existingOwners);
      continueTask = promptForWritingToImportOwner(inputOwners);
    }    
    
    // Nothing is posted when the user answers "n".
    if(continueTask) {
      // The target URL depends on the owner, which may also be "system" or "all".
      String url = getUrlRelativeToRepository(mOwner, null);
      post(url, formatJsonForIfcr(inputRootNode));          
    } 
  }
  
  /**
   * Perform a POST using the HTTPIFCR object
   * @param url
   * @param json
   * @throws Exception
   */
  protected void post(String url, String json) throws Exception {
    // Prepare HTTP Post
    List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair(":operation", "import"));
    params.add(new BasicNameValuePair(":contentType", "json"));
    // Asks the repository to replace existing nodes at the target with the posted content instead
    // of merging into them.
    params.add(new BasicNameValuePair(":replace", "true"));
    params.add(new BasicNameValuePair(":content", json));
    // Declares the charset of the form values, including the JSON content.
    params.add(new BasicNameValuePair("_charset_", "UTF-8"));

    // Execute the request.
    try {
      mIfcr.httpPost(url, params);
    } catch (IOException e) {
      // The IOException is wrapped with the app name and kept as the cause.
      throw new Exception("Error writing to app '" + mAppName + "' : " + e.getMessage() + ". See " +
          "config repository log for more details.", e);
    }
  }  
  
  /**
   * validate input Json
   * @throws Exception
   */
  private void validateJson(JsonNode inputRootNode) throws Exception {
    
    JsonNode indexConfigNode = inputRootNode.get("indexConfig");
    
    // Input must always be wrapped in an indexConfig node. The check happens here, before any
    // owner prompt or write.
    if (indexConfigNode == null) {
      throw new Exception(ERROR_ALL_OWNER_SET_FOR_ONE_CONFIG_TYPE);
    }

    if (!indexConfigNode.isObject()) {
      throw new Exception(ERROR_INDEX_CONFIG_NOT_OBJECT);
    }
    
    if (mOwner.equals("all")) {
      Iterator<String> fieldNamesIterator = indexConfigNode.fieldNames();
      while (fieldNamesIterator.hasNext()) {
        String fieldName = fieldNamesIterator.next();
        // With owner "all", the direct children of indexConfig must be owner names. A config type
        // name at this level means the owner wrapper is missing.
        if (Arrays.asList(ALL_CONFIG_NODE_NAMES).contains(fieldName)) {
          throw new Exception(ERROR_CONFIG_NOT_INSIDE_OWNER);
        }
        
        // Metadata fields are ignored. Every other field is taken as an owner, and the owner
        // "system" is validated with the system rules.
        if(!isMetadata(fieldName)) {           
          // "all" is only a command-line selector and cannot be used as an owner name.
          if (fieldName.equals("all")) throw new Exception(ERROR_INVALID_ALL_OWNER);
          
          JsonNode ownerNode = indexConfigNode.get(fieldName); 
          validateConfigTypeNodes(ownerNode, false, fieldName.equals("system"));
        }
      }
    } else {
      // Expects to get the child nodes directly: for a single owner, the children are the config
      // types themselves.
      validateConfigTypeNodes(indexConfigNode, false, mOwner.equals("system"));
    }
  }
  
  /**
   * Validates config type nodes for set config
   * @param parentNode the parent node
   * @param expectExactlyOneConfigNode true if a configNode attributes or precedenceRule should
   *        be expected, otherwise false
   * @throws Exception
   */
  private void validateConfigTypeNodes(JsonNode parentNode, boolean expectExactlyOneConfigNode, boolean isSystemOwner) throws Exception {
    Iterator<String> fieldNamesIterator;
    fieldNamesIterator = parentNode.fieldNames();
    boolean foundAConfigTypeNode = false;
    while (fieldNamesIterator.hasNext()) {
      String fieldName = fieldNamesIterator.next();

      if (!isMetadata(fieldName)) {
        // The allowed config type names depend on whether the owner is the system owner.
        if (!isValidConfigNodeType(fieldName, isSystemOwner)) {
          throw new Exception (ERROR_INVALID_CONFIG_TYPE_NODE + fieldName + ". Expected one of " + 
        		  Arrays.toString(getConfigTypes(isSystemOwner)) + ".");
        }
        if (foundAConfigTypeNode && expectExactlyOneConfigNode) {
          throw new Exception(ERROR_TOO_MANY_CONFIG_TYPES);
        }

        JsonNode configTypeNode = parentNode.get(fieldName);
        
        // Each config type must be an object holding named schema nodes.
        if (!configTypeNode.isObject()) {
          throw new Exception(ERROR_CONFIG_TYPE_NOT_OBJECT_NODE
              + fieldName);
        }
        
        // Import owners may not use mergeAction on any schema node.
        if (!isSystemOwner) {
          validateMergeActionNotPresentInChildNodes(configTypeNode);
        } else if (isSystemOnlyConfigNodeType(fieldName)) {
          if (configTypeNode.has(MERGE_ACTION)) throw new Exception(MERGE_ACTION_ON_SEARCH_INDEX_CONFIG_ERROR);
        }
        
        foundAConfigTypeNode = true;
      }
    }

    if (expectExactlyOneConfigNode && !foundAConfigTypeNode) {
      throw new Exception(ERROR_NO_CONFIG_TYPE_NODE_SPECIFIED + " Expected one of " + 
    		  Arrays.toString(getConfigTypes(isSystemOwner)) + ".");
    }
  }
  
  /**
   * Verify non-system specific configuration does not have merge actions defined
   * @param configTypeNode the node to verify on
   * @throws Exception
   */
  private void validateMergeActionNotPresentInChildNodes(JsonNode configTypeNode)
      throws Exception {
    Iterator<String> fieldNamesIterator = configTypeNode.fieldNames();
    while (fieldNamesIterator.hasNext()) {
      String fieldName = fieldNamesIterator.next();
      if (isMetadata(fieldName)) continue;
      
      JsonNode schemaConfigNode = configTypeNode.get(fieldName);
      // Only the direct children of the config type are checked. Metadata fields are skipped
      // above.
      if (schemaConfigNode.has(MERGE_ACTION)) throw new Exception(MERGE_ACTION_ON_IMPORT_CONFIG_ERROR); 
    }    
  }
  
  /**
   * Formats the Json input for IFCR.
   * If JSON is wrapped with indexConfig :
   * This puts the owner configuration explicitly under "attributes, precedenceRules : owner name"
   * If JSON contains just one configuration :
   * This adds "jcr:primaryType" if it is missing
   * @param inputRootNode Root Node
   * @return resulting Json
   * @throws Exception
   */
private String formatJsonForIfcr(JsonNode inputRootNode) throws Exception {
    
    JsonNode indexConfigNode = inputRootNode.get("indexConfig");

    // if there is no indexConfig node the input holds a single config type;
    // this also adds the jcr:primaryType property to that node if missing
    if (indexConfigNode == null) {
      String type = getType(inputRootNode); 
      cleanUpChildConfigNodeForIfcr((ObjectNode)inputRootNode, type);
      return mMapper.writeValueAsString(inputRootNode);
    }

    // All three folders are always written, each with its folder type, even when the input has no
    // entries for them.
    ObjectNode rootNode = mMapper.createObjectNode(),
        attributesNode = mMapper.createObjectNode(),
        pRulesNode= mMapper.createObjectNode(),
        searchIndexConfigNode = mMapper.createObjectNode();
    attributesNode.put("jcr:primaryType", "midadex:unstructured");
    attributesNode.put("sling:resourceType", "midadex/attributes-folder");
    pRulesNode.put("jcr:primaryType", "midadex:unstructured");
    pRulesNode.put("sling:resourceType", "midadex/precedence-rules-folder");
    searchIndexConfigNode.put("jcr:primaryType", "midadex:unstructured");
    searchIndexConfigNode.put("sling:resourceType", "midadex/search-index-config");
    
    // if owner is not all then the input json holds the configuration of a single owner
    if(!mOwner.equals("all")) {
      // Remove meta data, it is added by the IFCR
      removeJcrProperties(indexConfigNode);
      // Only the known config type names are copied. Any other field under indexConfig is dropped.
      // searchIndexConfig is kept only when the owner is "system".
      for (String configNodeName : ALL_CONFIG_NODE_NAMES)
      {
        JsonNode cleanedUpConfigNode = indexConfigNode.get(configNodeName);
        if (null != cleanedUpConfigNode) {
          if("attributes".equals(configNodeName)) {
            addIndexAttributesConfiguration(cleanedUpConfigNode);
            attributesNode.put(mOwner, cleanedUpConfigNode);
          } else if("precedenceRules".equals(configNodeName)) {
            addPrecRulesConfiguration(cleanedUpConfigNode);
            pRulesNode.put(mOwner, cleanedUpConfigNode);
          } else if("searchIndexConfig".equals(configNodeName) && "system".equals(mOwner)) {
            // addSearchIndexConfiguration returns the same node it was given, with the validated
            // values added.
            searchIndexConfigNode = addSearchIndexConfiguration(searchIndexConfigNode, cleanedUpConfigNode);
          }
        }
      }
      rootNode.put("attributes", attributesNode);
      rootNode.put("precedenceRules", pRulesNode);
      rootNode.put("searchIndexConfig", searchIndexConfigNode);
      return mMapper.writeValueAsString(rootNode);
    }

    Iterator<String> ownerIterator = indexConfigNode.fieldNames();
    while (ownerIterator.hasNext()) {
      String owner = ownerIterator.next();
      JsonNode ownerNode = indexConfigNode.get(owner);

      // Remove meta data, it is added by the IFCR
      removeJcrProperties(ownerNode);
      boolean isSystemOwner = owner.equals("system");
      for (String configNodeName : ALL_CONFIG_NODE_NAMES)
      {
        JsonNode cleanedUpConfigNode = ownerNode.get(configNodeName);
        if (null != cleanedUpConfigNode) {
          if("attributes".equals(configNodeName)) {
            addIndexAttributesConfiguration(cleanedUpConfigNode);
            attributesNode.put(owner, cleanedUpConfigNode);
          } else if("precedenceRules".equals(configNodeName)) {
            addPrecRulesConfiguration(cleanedUpConfigNode);
            pRulesNode.put(owner, cleanedUpConfigNode);
          } else if("searchIndexConfig".equals(configNodeName) && isSystemOwner) {
            searchIndexConfigNode = addSearchIndexConfiguration(searchIndexConfigNode, cleanedUpConfigNode);
          }
        }
      }
    }
    rootNode.put("attributes", attributesNode);
    rootNode.put("precedenceRules", pRulesNode);
    rootNode.put("searchIndexConfig", searchIndexConfigNode);
    return mMapper.writeValueAsString(rootNode);
  }
  
  /**
   * Validates the property, derived property and dimension nodes of configurationNode
   * and sets their jcr:primaryType and sling:resourceType for the IFCR import.
   * @param configurationNode
   * @throws IndexConfigException 
   */
  private void addIndexAttributesConfiguration(JsonNode configurationNode) throws IndexConfigException {
        
    ((ObjectNode)configurationNode).put("jcr:primaryType", "midadex:unstructured");
    ((ObjectNode)configurationNode).put("sling:resourceType","midadex/attributes-owner-folder");
    
    Iterator<String> configAttributesIterator = configurationNode.fieldNames();      
    while (configAttributesIterator.hasNext()) {
      String attributeName = configAttributesIterator.next();
      JsonNode attribute = configurationNode.get(attributeName);

      // Validate presence of jcr:primaryType and its value which should be one of the supported property types
      if(attribute.has("jcr:primaryType")) {
        // toString() gives the JSON text of the node, quotes included, so the next line strips the
        // first and last character. For example, the text "midadex:dimension" with quotes is 19
        // characters and becomes the 17-character midadex:dimension.
        String jcrType = attribute.get("jcr:primaryType").toString();
        // strip the quotes of the JSON text
        jcrType = jcrType.substring(1, jcrType.length() - 1);
        
        if ("midadex:property".equals(jcrType)) {
          validatePropertyConfiguration(attribute, attributeName);
          ((ObjectNode)attribute).put("sling:resourceType", "midadex/property");
        } else if("midadex:dimension".equals(jcrType)) {
          validateDimensionConfiguration(attribute, attributeName);
          ((ObjectNode)attribute).put("sling:resourceType", "midadex/dimension");
        } else if("midadex:derivedProperty".equals(jcrType)) {
          validateDerivedPropertyConfiguration(attribute, attributeName);
          ((ObjectNode)attribute).put("sling:resourceType", "midadex/derived-property");
        } else {
          throw new IndexConfigException(attributeName + ": Invalid value '" + jcrType + "' configured for the property '" + "jcr:primaryType" + 
              "'.Valid values are " + VALID_JCR_PRIMARY_TYPES);
        }
        ((ObjectNode)attribute).put("jcr:primaryType", "midadex:unstructured");
      } else if (!"jcr:primaryType".equals(attributeName) && !"sling:resourceType".equals(attributeName)) {
        throw new IndexConfigException(attributeName + ": Mandatory property '" + "jcr:primaryType" + "' must be configured");
      }
    }
  }
  
  /**
   * Validates an midadex:property configuration
   * @param attributeNode the Json node containing the property configuration
   * @param attributeName the name of the node that will get written to the IFCR
   * @throws IndexConfigException 
   */
  protected void validatePropertyConfiguration(JsonNode attributeNode, String attributeName) throws IndexConfigException{

    Iterator<String> attributeProperties = attributeNode.fieldNames();
    
    // Verify if all the properties are valid
    while (attributeProperties.hasNext()) {
      String propertyName = attributeProperties.next();
      // Every field must be on the allow-list before any type checks run. The allow-list includes
      // the repository metadata fields, so exported config can be read back in.
      if (!VALID_MIDADEX_PROPERTY_SCHEMA_PROPERTIES.contains(propertyName)) {
        throw new IndexConfigException(attributeName + ": Invalid property '" + propertyName + 
            "' configured. A 'property' cannot have properties other than " + VALID_MIDADEX_PROPERTY_SCHEMA_PROPERTIES);
      }
    }
    
    // Validate the datatypes for boolean properties
    if(attributeNode.has(IS_ENABLED) && !attributeNode.get(IS_ENABLED).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_ENABLED +"' must be a boolean");
    if(attributeNode.has(IS_RECORD_FILTERABLE) && !attributeNode.get(IS_RECORD_FILTERABLE).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_RECORD_FILTERABLE +"' must be a boolean");
    if(attributeNode.has(IS_ROLLUP_KEY) && !attributeNode.get(IS_ROLLUP_KEY).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_ROLLUP_KEY +"' must be a boolean");
    
    // Verify isWildcardEnabledInRecordSearch is enabled only if isRecordSearchEnabled is true
    boolean isRecSearchEnabled = false;
    isRecSearchEnabled = isRecordSearchEnabled(attributeNode, attributeName);
    // isWildcardEnabledInRecordSearch is also type-checked inside validateDependentProperty.
    validateDependentProperty(attributeNode, attributeName, isRecSearchEnabled, IS_WILDCARD_RECSEARCH_ENABLED);
    
    if(attributeNode.has(MERGE_ACTION)) validateEnumValues(attributeNode, attributeName, MERGE_ACTION, VALID_MERGE_ACTIONS);
    
    if(attributeNode.has(PROPERTY_DATA_TYPE)) validateEnumValues(attributeNode, attributeName, PROPERTY_DATA_TYPE, VALID_PROP_DATA_TYPES);
    
    // The check only requires an array. The element types are not checked.
    if(attributeNode.has(SOURCE_PROPERTY_NAMES) && !attributeNode.get(SOURCE_PROPERTY_NAMES).isArray()) {
      throw new IndexConfigException(attributeName + ": Property '" + SOURCE_PROPERTY_NAMES + "' must be a String Array");   
    } 
  }
  
  /**
   * Validates an midadex:derivedProperty configuration
   * @param attributeNode the Json node containing the derived property configuration
   * @param attributeName the name of the node that will get written to the IFCR
   * @throws IndexConfigException 
   */
  protected void validateDerivedPropertyConfiguration(JsonNode attributeNode, String attributeName) throws IndexConfigException {
    Iterator<String> attributeProperties = attributeNode.fieldNames();
    
    // Verify if all the properties are valid
    while (attributeProperties.hasNext()) {
      String propertyName = attributeProperties.next();
      if (!VALID_MIDADEX_DERIVED_PROPERTY_SCHEMA_PROPERTIES.contains(propertyName)) {
        throw new IndexConfigException(attributeName + ": Invalid property '" + propertyName + 
            "' configured. A 'derived property' cannot have properties other than " + VALID_MIDADEX_DERIVED_PROPERTY_SCHEMA_PROPERTIES);
      }
    }
    
    // Validate mandatory derivedPropertyFunction and derivedPropertySource attribute
    if(attributeNode.has(DERIVED_PROPERTY_FUNCTION)) {
      validateEnumValues(attributeNode, attributeName, DERIVED_PROPERTY_FUNCTION, VALID_DERIVED_PROP_FUNCS);
    } else {
      throw new IndexConfigException(attributeName + ": Mandatory property '" + DERIVED_PROPERTY_FUNCTION +"' must be configured");
    }
      
    if(attributeNode.has(DERIVED_PROPERTY_SOURCE)) {
      if (!attributeNode.get(DERIVED_PROPERTY_SOURCE).isTextual()) {
        throw new IndexConfigException(attributeName + ": Property '" + DERIVED_PROPERTY_SOURCE +"' must be a String");
      }
    } else {
      throw new IndexConfigException(attributeName + ": Mandatory property '" + DERIVED_PROPERTY_SOURCE +"' must be configured");
    }
    
    // Validate the datatypes for boolean properties
    if(attributeNode.has(IS_ENABLED) && !attributeNode.get(IS_ENABLED).isBoolean()) {
      throw new IndexConfigException(attributeName + ": Property '" + IS_ENABLED +"' must be a boolean");
    }
    
    if(attributeNode.has(MERGE_ACTION)) {
      validateEnumValues(attributeNode, attributeName, MERGE_ACTION, VALID_MERGE_ACTIONS);
    }
  } 
  
  /**
   * Validates an midadex:dimension configuration
   * @param attributeNode the Json node containing the dimension configuration
   * @param attributeName the name of the node that will get written to the IFCR
   * @throws IndexConfigException 
   */
  protected void validateDimensionConfiguration(JsonNode attributeNode, String attributeName)
      throws IndexConfigException {

    Iterator<String> attributeProperties = attributeNode.fieldNames();
    
    // Verify if all the properties are valid
    while (attributeProperties.hasNext()) {
      String propertyName = attributeProperties.next();
      if (!VALID_MIDADEX_DIMENSION_SCHEMA_PROPERTIES.contains(propertyName)) {
        throw new IndexConfigException(attributeName + ": Invalid property '" + propertyName + 
            "' configured. A 'dimension' cannot have properties other than " + VALID_MIDADEX_DIMENSION_SCHEMA_PROPERTIES);
      }
    }
    
    // Validate the datatypes for integer and boolean properties
    if (attributeNode.has(DISPLAY_ORDER)
        && (!attributeNode.get(DISPLAY_ORDER).isIntegralNumber() || attributeNode.get(DISPLAY_ORDER).intValue() < 0))
      throw new IndexConfigException(attributeName + ": Property '" + DISPLAY_ORDER + "' must be a non-negative integer");
    
    if(attributeNode.has(IS_AUTOGEN) && !attributeNode.get(IS_AUTOGEN).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_AUTOGEN + "' must be a boolean");  
    if(attributeNode.has(IS_ENABLED) && !attributeNode.get(IS_ENABLED).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_ENABLED + "' must be a boolean");
    if(attributeNode.has(IS_HIERARCHIAL_DIM_SEARCH_ENABLED ) && !attributeNode.get(IS_HIERARCHIAL_DIM_SEARCH_ENABLED ).isBoolean()) throw new IndexConfigException(attributeName + ": Property '" + IS_HIERARCHIAL_DIM_SEARCH_ENABLED  + "' must be a boolean");
    
    // Verify if isWildcardEnabledInRecordSearch and isHierarchicalRecordSearchEnabled is enabled only if isRecordSearchEnabled is true
    boolean isRecSearchEnabled = false;
    isRecSearchEnabled = isRecordSearchEnabled(attributeNode, attributeName);
    validateDependentProperty(attributeNode, attributeName, isRecSearchEnabled, IS_WILDCARD_RECSEARCH_ENABLED);
    // Both hierarchical and wildcard record search depend on the same isRecordSearchEnabled value.
    validateDependentProperty(attributeNode, attributeName, isRecSearchEnabled, IS_HIERARCHIAL_REC_SEARCH_ENABLED);
      
    if(attributeNode.has(MERGE_ACTION)) validateEnumValues(attributeNode, attributeName, MERGE_ACTION, VALID_MERGE_ACTIONS);
    
    if(attributeNode.has(MULTI_SELECT_TYPE)) validateEnumValues(attributeNode, attributeName, MULTI_SELECT_TYPE, VALID_MULTI_SELECT_TYPES);
    
    if(attributeNode.has(RANGE_COMPARISON_TYPE)) validateEnumValues(attributeNode, attributeName, RANGE_COMPARISON_TYPE, VALID_RANGE_COMPARISON_TYPES);
    
    if(attributeNode.has(SOURCE_PROPERTY_NAMES) && !attributeNode.get(SOURCE_PROPERTY_NAMES).isArray()) {
      throw new IndexConfigException(attributeName + ": Property '" + SOURCE_PROPERTY_NAMES + "' must be a String Array");   
    }
  }

  /**
   * Validates and adds the precedence rule properties into the configuration node
   * specified by configurationNode
   * @param configurationNode the Json which the contains the rules for verification
   */
   private void addPrecRulesConfiguration(JsonNode configurationNode) throws IndexConfigException {
        
    ((ObjectNode)configurationNode).put("jcr:primaryType", "midadex:unstructured");
    ((ObjectNode)configurationNode).put("sling:resourceType", "midadex/precedence-rules-owner-folder");

    Iterator<String> pRulesIterator= configurationNode.fieldNames();   
    while (pRulesIterator.hasNext()) {
      String precRuleName = pRulesIterator.next();
      JsonNode pRules = configurationNode.get(precRuleName);

      // Skips the folder properties set just above. Every other field is treated as a precedence
      // rule and must be an object node.
      if(!"jcr:primaryType".equals(precRuleName) && !"sling:resourceType".equals(precRuleName)) { 
          validatePrecedenceRulesConfiguration(pRules, precRuleName);
          ((ObjectNode)pRules).put("jcr:primaryType", "midadex:unstructured");
          ((ObjectNode)pRules).put("sling:resourceType", "midadex/precedence-rule");
      }
    }
  }
  
  /**
   * Validates property configuration for precedence rule
   * @param precRulesNode a single precedence rule
   * @param ruleName the name of the precedence rule
   * @throws IndexConfigException 
   */
  protected void validatePrecedenceRulesConfiguration(JsonNode precRulesNode, String ruleName) throws IndexConfigException {
    Iterator<String> precRulesProperties = precRulesNode.fieldNames();
    
    // Verify if all the properties are valid
    while (precRulesProperties.hasNext()) {
      String propertyName = precRulesProperties.next();
      if (!VALID_PREC_RULES_SCHEMA_PROPERTIES.contains(propertyName)) {
        throw new IndexConfigException(ruleName + ": Invalid property '" + propertyName + 
            "' configured. A 'precedence rule' cannot have properties other than " + VALID_PREC_RULES_SCHEMA_PROPERTIES);
      }
    }

    if(precRulesNode.has(IS_ENABLED) && !precRulesNode.get(IS_ENABLED).isBoolean()) {
      throw new IndexConfigException(ruleName + ": Property '" + IS_ENABLED + "' must be a boolean");
    }
   
    if(precRulesNode.has(IS_LEAF_TRIGGER) && !precRulesNode.get(IS_LEAF_TRIGGER).isBoolean()) {
      throw new IndexConfigException(ruleName + ": Property '" + IS_LEAF_TRIGGER + "' must be a boolean");
    }
    
    if(precRulesNode.has(MERGE_ACTION)) {
      validateEnumValues(precRulesNode, ruleName, MERGE_ACTION, VALID_MERGE_ACTIONS);
    }
    
    // mandatory properties
    if(precRulesNode.has(TRIGGER_DIMENSION)) {
      if (!precRulesNode.get(TRIGGER_DIMENSION).isTextual()) {
        throw new IndexConfigException(ruleName + ": Property '" + TRIGGER_DIMENSION + "' must be a String");
      }
    } else {
      throw new IndexConfigException(ruleName + ": Mandatory property '" + TRIGGER_DIMENSION +"' must be configured");
    }

    if(precRulesNode.has(TARGET_DIMENSION)) {
      if (!precRulesNode.get(TARGET_DIMENSION).isTextual()) {
        throw new IndexConfigException(ruleName + ": Property '" + TARGET_DIMENSION + "' must be a String");
      }
    } else {
      throw new IndexConfigException(ruleName + ": Mandatory property '" + TARGET_DIMENSION +"' must be configured");
    }
    
    if(precRulesNode.has(TRIGGER_DIMENSION_VALUE_SPEC) && !precRulesNode.get(TRIGGER_DIMENSION_VALUE_SPEC).isTextual()) {
      throw new IndexConfigException(ruleName + ": Property '" + TRIGGER_DIMENSION_VALUE_SPEC + "' must be a String");
    }    
  }
  
  /**
   * Validates and adds the index search config properties into the configuration node
   * specified by configurationNode
   * @param configurationNode the Json which the contains the search index config rules for verification
   */
  private ObjectNode addSearchIndexConfiguration(ObjectNode searchIndexConfigNode, JsonNode configurationNode) throws IndexConfigException {

     Iterator<Map.Entry<String, JsonNode>> searchConfigItr = configurationNode.fields();
     Map.Entry<String, JsonNode> entry = null;
     String key;
     JsonNode valueNode;
     
     while(searchConfigItr.hasNext()) {
       entry = searchConfigItr.next();
       key = entry.getKey();
       valueNode = entry.getValue();
       
       if(!VALID_SEARCHCONFIG_SCHEMA_PROPERTIES.contains(key)) {
         throw new IndexConfigException("Invalid property '" + key + "' configured for searchIndexConfig. A 'searchIndexConfig' node cannot have properties other than " + VALID_SEARCHCONFIG_SCHEMA_PROPERTIES);    
       }
     
       // Zero and negative values are rejected, and so are non-integral numbers such as 2.5.
       if(MIN_NUM_WORD_OCCURANCES.equals(key) && (!valueNode.isIntegralNumber() || valueNode.intValue() <= 0)) {
         throw new IndexConfigException("Property '" + MIN_NUM_WORD_OCCURANCES + "' must be a positive integer");
       } else if(MAX_WORD_LENGTH.equals(key) && (!valueNode.isIntegralNumber() || valueNode.intValue() <= 0)) {
         throw new IndexConfigException("Property '" + MAX_WORD_LENGTH + "' must be a positive integer");
       } else if(MIN_WORD_LENGTH.equals(key) && (!valueNode.isIntegralNumber() || valueNode.intValue() <= 0)) {
         throw new IndexConfigException("Property '" + MIN_WORD_LENGTH + "' must be a positive integer");
       } else if(WILD_CARD_ENABLED_IN_DIM_SEARCH.equals(key) && !valueNode.isBoolean()) {
         throw new IndexConfigException("Property '" + WILD_CARD_ENABLED_IN_DIM_SEARCH + "' must be a boolean");
       }
       
       // Values are copied only after they pass the checks above. A later owner or key with the
       // same name overwrites an earlier one.
       searchIndexConfigNode.put(key, valueNode);
     }
     
     return searchIndexConfigNode;
  }
  
  /**
   * Verifies if the given enum values are one of the allowed values
   * @param configNode the Json file which will get written to IFCR
   * @param nodeName the name of the node containing the properties
   * @param propertyName the property name that needs to be validated
   * @param propertyValues the allowed values for the given property
   * @throws IndexConfigException 
   */
  private void validateEnumValues(JsonNode configNode, String nodeName, String propertyName, List<String> propertyValues) throws IndexConfigException {
    
    // Callers invoke this only after has(propertyName) is true, so get() returns a node. Numbers
    // and booleans are rejected even if their text matches an allowed value.
    if (!configNode.get(propertyName).isTextual()) {
      throw new IndexConfigException(nodeName + ": Property '" + propertyName + "' must be a String");
    }
    
    String propValue = configNode.get(propertyName).textValue();
    // The comparison is case-sensitive, so "add" does not match ADD.
    if(!propertyValues.contains(propValue)) {
      throw new IndexConfigException(nodeName + ": Invalid value '" + propValue + 
          "' configured for the property '" + propertyName + "'.Valid values are " + propertyValues);
    }
  }
    
  /**
   * Verifies whether 'isRecordSearchEnabled' is configured for the node and return its value
   * @param attributeNode the Json file which will get written to IFCR
   * @param attributeName the name of the node containing the properties
   * @return true if record search is enabled otherwise false
   * @throws IndexConfigException if property is not a boolean
   */
  private boolean isRecordSearchEnabled(JsonNode attributeNode, String attributeName) throws IndexConfigException {
    // A missing isRecordSearchEnabled counts as false. Any dependent flag set to true then fails
    // validation.
    boolean isRecSearchEnabled = false;
    if(attributeNode.has(IS_RECSEARCH_ENABLED)) {
      if (!attributeNode.get(IS_RECSEARCH_ENABLED).isBoolean()) {
        throw new IndexConfigException(attributeName + ": Property '" + IS_RECSEARCH_ENABLED + "' must be a boolean"); 
      }
      isRecSearchEnabled = attributeNode.get(IS_RECSEARCH_ENABLED).booleanValue();
    }
    return isRecSearchEnabled;
  }
  
  /**
   * Verify the dependentProperty evaluates to false when masterProperty evaluates to false.
   * Also verifies the dependentProperty is of type boolean.
   * @param attributeNode
   * @param attributeName
   * @param isMasterPropEnabled
   * @param dependentPropertyName
   * @throws IndexConfigException
   */
  private void validateDependentProperty(JsonNode attributeNode, String attributeName, boolean isMasterPropEnabled, String dependentPropertyName)
      throws IndexConfigException {
    if (attributeNode.has(dependentPropertyName)) {
      if (!attributeNode.get(dependentPropertyName).isBoolean()) {
        throw new IndexConfigException(attributeName + ": Property '" + dependentPropertyName + "' must be a boolean");
      }

      boolean isDependentPropEnabled = attributeNode.get(dependentPropertyName).booleanValue();
      // The dependent flag may be true only when the master flag is true. A false dependent flag
      // is always accepted. The message always names isRecordSearchEnabled, because every caller
      // passes that value as the master.
      if (isDependentPropEnabled && !isMasterPropEnabled) {
        throw new IndexConfigException(attributeName + ": Property '" + IS_RECSEARCH_ENABLED + "' should be \'true\' if '"+dependentPropertyName+"' is set to \'true\'");
      }
    }
  }
  
  /**
   * Gets type from input json 
   * @param inputRootNode Root Node
   * @returns type
   * @throws Exception
   */
  private String getType(JsonNode inputRootNode) throws Exception {
    JsonNode indexConfigNode = inputRootNode.get("indexConfig");
    if (indexConfigNode == null) {
      Iterator<String> iterator = inputRootNode.fieldNames();
      String[] fieldNames = Iterators.toArray(iterator, String.class);
      // Returns the first field name of the root, which is taken as the single config type. Any
      // later fields are ignored.
      return fieldNames[0];     
    }
    return null;
  }
  
  /**
   * Gets owner names from input json 
   * @param inputRootNode Root Node
   * @returns List containing owner names
   * @throws Exception
   */
  private List<String> getInputOwnerNames(JsonNode inputRootNode) throws Exception {
    JsonNode indexConfigNode = inputRootNode.get("indexConfig");
    
    List<String> inputOwners = Lists.newArrayList();
    Iterator<String> inputOwnersIterator = indexConfigNode.fieldNames();
    while(inputOwnersIterator.hasNext()) {
      String inputOwner = inputOwnersIterator.next();
      // Lists the owners named in the input, without "system" and metadata fields. Input order is
      // kept.
      if(!inputOwner.equals("system") && !isMetadata(inputOwner)) {
        inputOwners.add(inputOwner);
      }
    }
    return inputOwners;
  }
  
    /**
   * Cleans up child config nodes (attributes, precedence rules) to prepare
   * index config set for import.
   * @param parentNode node possible to contain nested config nodes
   * @param isSystemOwner whether the config types of the system owner are cleaned up
   */
  private void cleanUpChildConfigNodesForIfcr(ObjectNode parentNode, boolean isSystemOwner) {
    // Cleans up every config type for the owner kind, creating empty nodes for those that are
    // absent.
    for (String configNode:getConfigTypes(isSystemOwner)) {
      cleanUpChildConfigNodeForIfcr(parentNode, configNode);
    }
  }
  
  /**
   * Cleans up a child config node (attributes, precedence rules, etc) to prepare
   * index config set for import. Creates a new node if it is missing
   * @param parentNode node possible to contain nested config nodes
   * @param configTypeFieldName the name of the config node within the parent node
   */
  private void cleanUpChildConfigNodeForIfcr(ObjectNode parentNode, String configTypeFieldName) {    
    JsonNode configNode = parentNode.get(configTypeFieldName);
    if (configNode == null) {
      // An absent config type is written as an empty node, so the import still creates it.
      configNode = createEmptyNode(configTypeFieldName);
      parentNode.put(configTypeFieldName, configNode);
    } else {
      removeJcrProperties(configNode);
      // An existing jcr:primaryType provided in the input is kept. The default type is added only
      // when none is present.
      setPrimaryNodeTypeIfNotPresent((ObjectNode)configNode, getJcrNodeType(configTypeFieldName));
    }
    if(configTypeFieldName.equals("precedenceRules")) {
      Iterator<JsonNode> elementIter = configNode.elements();
      while(elementIter.hasNext()) {
        JsonNode ruleNode = elementIter.next();
        // Only object children are treated as rules. Scalar fields on the folder are skipped.
        if(ruleNode instanceof ObjectNode) {
          setPrimaryNodeTypeIfNotPresent((ObjectNode)ruleNode, "midadex:precedenceRule");
        }
      }
    }
  }

  
  /**
   * Adds primary node type to an object node if missing
   * @param node
   * @param nodeType 
   */
  private void setPrimaryNodeTypeIfNotPresent(ObjectNode node, String nodeType) {
    // Never overwrites a type that is already set.
    if (!node.has("jcr:primaryType")) {
      node.put("jcr:primaryType", nodeType);
    }
  }
 
  /**
   * Prompt the user for writing new owners to the system. It will print messages if there are new owners
   * @param newOwners owners that do not exist yet
   * @return true if the user confirmed, otherwise false
   * @throws IOException 
   */
  private boolean promptForWritingToImportOwner(List<String> newOwners) throws IOException {
    mOutputStream.println(IMPORT_SCHEMA_WARNING);
    // Lists each owner that will be created. Nothing is printed here for an empty list.
    for (String newOwner: newOwners) mOutputStream.println("Owner '"+newOwner+OWNER_DOES_NOT_EXIST_WARNING);

    boolean validResponse = false; 
    BufferedReader in = new BufferedReader(new InputStreamReader(mInputStream));
    // Keeps asking until the answer, trimmed and lower-cased, is exactly "y" or "n". Anything else
    // repeats the question.
    while(!validResponse) {
      mOutputStream.println(CONTINUE_MESSAGE);
      mOutputStream.flush();
      String response = in.readLine();
      // Input that ends before an answer writes nothing.
      if (response == null) throw new IOException("No y or n answer was given.");
      // "Y" and " y " are accepted as well.
      if (response.trim().toLowerCase().equals("y")) {
        validResponse = true;
      } else if (response.trim().toLowerCase().equals("n")) {
        return false;
      }    
    }   
    mOutputStream.flush();
    return true;
  }
}
