package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.http.HttpStatus;

/**
 * Abstract base class for Index Configuration CLI tasks.  This class declares the common
 * fields shared between multiple tasks and also includes utility methods. Implementations are 
 * free to call any of the methods provided by this abstract base class or ignore them as required.
 */
@SuppressWarnings("PMD.TooManyFields")
public abstract class IndexConfigTask {
    private final Logger mLogger = Logger.getLogger(this.getClass().getName());

    
    /** All possible configurations nodes: attributes, precedence rules and Global Search SearchConfig */
    protected static final String[] ALL_CONFIG_NODE_NAMES = {
        "attributes",
        "precedenceRules",
        "searchIndexConfig"
    };
    
    /** Configuration nodes that can get exported/imported for non-system users */
    protected static final String[] NON_SYSTEM_CONFIG_NODE_NAMES = {
        "attributes",
        "precedenceRules"
    };
    
    /** Configurations that can only be exported/imported for system user */
    protected static final String[] SYSTEM_ONLY_CONFIG_NODE_NAMES = {
        "searchIndexConfig"
    };

    
    static final char OWNER_OPTION_SHORT = 'o';
    static final String OWNER_OPTION_LONG = "owner";
    static final String OWNER_OPTION_ARG_NAME = "owner";
    static final char HELP_OPTION_SHORT = 'h';

    static final String HELP_OPTION_LONG = "help";
    static final String HELP_OPTION_DESC = "Prints help.";
    
    static final char FILE_OPTION_SHORT = 'f';
    static final String FILE_OPTION_LONG = "file";
    static final String FILE_OPTION_ARG_NAME = "fileName";

    static final char TYPE_OPTION_SHORT = 't';
    static final String TYPE_OPTION_LONG = "type";
    static final String TYPE_OPTION_ARG_NAME =  "configType";
    
    static final String SYSTEM_OWNER = "system";
    static final String ALL_OWNER = "all";

    static final String REQUIRED_OPTION = "(Required) ";

    static final String ERROR_OWNER_DOES_NOT_EXIST = "The specified import owner does not exist: ";
    static final String ERROR_INVALID_CONFIG_TYPE = "Invalid configuration type: ";
    
    
    /** The IFCR Utility. This communicates with the config repository */
    protected final IFCRUtility mIfcr;
    
    /** The name of the site */
    protected final String mAppName;
    
    /** Handles JSON / Object conversion and stores the JSON nodes in a tree structure */
    protected final ObjectMapper mMapper;
    
    /** The input stream used to read in user input */
    protected final InputStream mInputStream;
    
    /** Stream to which this tool writes its help output */
    protected final PrintStream mOutputStream;

    /** The name of the owner of the imported config */
    protected String mOwner;
    
    /** For import and export, contains a reference to the import or export file */
    protected File mFile = null;
    
    /** Type of config node */
    protected String mType = null;
    
    /** The Apache Commons CLI Options that are available for this tool */
    private final Options mOptions = new Options();
    
    /** The command line arguments for this command */
    private final String[] mArgs;

    private final String mTaskName;
    private final String mRepoUrl;
    private final String mUsername;
    
    
    // Resource types
    protected static final String ATTRIBUTES_RESOURCE_TYPE = "midadex/attributes-owner-folder";
    protected static final String ATTRIBUTES_ROOT_RESOURCE_TYPE = "midadex/attributes-folder";
    protected static final String PREC_RULES_RESOURCE_TYPE = "midadex/precedence-rules-owner-folder";
    protected static final String PREC_RULES_ROOT_RESOURCE_TYPE = "midadex/precedence-rules-folder";
    protected static final String SEARCH_INDEX_CONFIG_RESOURCE_TYPE = "midadex/search-index-config";

    
    protected static final String ECR_TYPE = "ecr:type";
    protected static final String MIDADEX = "midadex";
    protected static final String SLING_RESOURCE_TYPE = "sling:resourceType";

    // ECR types
    protected static final String ECR_TYPE_PROPERTY = "property";
    protected static final String ECR_TYPE_DIMENSION = "dimension";
    protected static final String ECR_TYPE_DERIVED_PROPERTY = "derivedProperty";
    protected static final String ECR_TYPE_PRECEDENCE_RULE = "precedenceRule";
   
    
    // JCR Primary Types
    protected static final String JCR_PROPERTY = "midadex:property";
    protected static final String JCR_DIMENSION = "midadex:dimension";
    protected static final String JCR_DERIVED_PROPERTY = "midadex:derivedProperty";
    
    // Resource Types

    protected static final String RESOURCE_TYPE_PROPERTY = "midadex/property";
    protected static final String RESOURCE_TYPE_DIMENSION = "midadex/dimension";
    protected static final String RESOURCE_TYPE_DERIVED_PROPERTY = "midadex/derived-property";
    protected static final String RESOURCE_TYPE_PRECEDENCE_RULE = "midadex/precedence-rule";

    protected static final String NODE_TYPE_MIDADEX_UNSTRUCTURED = "midadex:unstructured";
    protected static final String NODE_TYPE_NT_UNSTRUCTURED = "nt:unstructured";

    // Node Names of intermediary prec rule nodes
    protected static final String NODE_PRULE_TRIGGER_DIMENSION = "triggerDimension";
    

    
    /**
     * Constructor.
     * 
     * @param ifcrUtility The IFCR utility used for communication with the config repository
     * @param appName The app/site name
     * @param username The username used for configuration repo communication
     * @param repoUrl The URL to the config repo/IFCR servlet
     * @param inputStream The stdin <code>InputStream</code>
     * @param outStream The stdout <code>PrintStream</code>
     * @param taskName The name of the task being executed
     * @param args The command line arguments passed to this tool
     */
    protected IndexConfigTask(final IFCRUtility ifcrUtility, final String appName, final String username,
            final String repoUrl, final InputStream inputStream, final PrintStream outStream,
            final String taskName, final String... args) {
        mIfcr = ifcrUtility;
        mAppName = appName;
        mMapper = new ObjectMapper();
        mMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        // Comments are allowed so hand edited import files containing JSON comments still parse.
        mMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

        mArgs = args;
        mInputStream = inputStream;
        mOutputStream = outStream;
        mTaskName = taskName;
        mRepoUrl = repoUrl;
        mUsername = username;
        
        // Add help option. Subclasses add their own options in addAdditionalOptions.
        final Option helpOption = new Option(Character.toString(HELP_OPTION_SHORT), HELP_OPTION_LONG, false,
                HELP_OPTION_DESC);

        helpOption.setRequired(false);
        mOptions.addOption(helpOption);
        
        // Called from the constructor, so subclass overrides run before the subclass's own fields
        // are initialised; they must only touch the given Options and static state.
        addAdditionalOptions(mOptions);
    }
    
    /**
     * Adds the task specific options to the Options instance associated with this task.  Subclasses
     * implement this method to add their {@link Option} instances to the current set of options.
     * Help is added within the class's constructor.
     * @see Options
     * @see Option
     * @param options the <code>Options</code> area to which the extension can add additional options.
     */
    protected abstract void addAdditionalOptions(final Options options);

    /**
     * Adds the owner option; not all tasks have owner option.  This method is to be called only by
     * subclasses that use an owner option.
     * @param ownerOptionDescription a textual description of the <code>owner</code> 
     *        {@link org.apache.commons.cli.Option}.
     * @param isRequired if this option is required for this task.  If the option is not given, the
     *        owner defaults to the system owner.
     */
    protected void addOwnerOption(final String ownerOptionDescription, final boolean isRequired) {
        final Option ownerOption = new Option(Character.toString(OWNER_OPTION_SHORT), OWNER_OPTION_LONG, true,
                ownerOptionDescription);
        ownerOption.setRequired(isRequired);
        ownerOption.setArgName(OWNER_OPTION_ARG_NAME);
        mOptions.addOption(ownerOption);
        
    }
    
    /**
     * Adds the file option; not all tasks have file option.  This method is to
     * be called only by subclasses that use a file option.
     */
    protected void addFileOption(final String fileOptionDescription, final boolean isRequired) {
        final Option fileOption = new Option(Character.toString(FILE_OPTION_SHORT), FILE_OPTION_LONG, true,
                fileOptionDescription);
        fileOption.setRequired(isRequired);
        fileOption.setArgName(FILE_OPTION_ARG_NAME);
        mOptions.addOption(fileOption);
    }
    
    /**
     * Adds the type option; not all tasks have type option.  This method is to
     * be called only by subclasses that use a type option.
     */
    protected void addTypeOption(final String typeOptionDescription) {
        // Note: The config node type option is never required
        final Option typeOption = new Option(Character.toString(TYPE_OPTION_SHORT), TYPE_OPTION_LONG, true,
                typeOptionDescription);
        typeOption.setRequired(false);
        typeOption.setArgName(TYPE_OPTION_ARG_NAME);
        mOptions.addOption(typeOption);
    }
    
    
    /**
     * Scans the raw arguments instead of parsing them, so help is honoured even when required
     * options are missing or other arguments would fail to parse.
     */
    private boolean isHelpRequest() {
        // Do not even attempt to parse the arguments held in the args field.  The arguments used for this task were provided 
        // at the time of task instantiation.
        
        for (final String arg : mArgs) {
            // Only the exact forms "-h" and "--help" count; a bundled flag such as "-fh" is not
            // treated as a help request here.
            if (arg.equals("-h") || arg.equals("--help")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Parses the task arguments and checks that they are non-contradictory.  If an error occurs,
     * a {@link TaskArgumentException} with an error message is thrown.
     */
    private void parseArguments() throws TaskArgumentException {
        final CommandLineParser parser = new PosixParser();
        CommandLine commandLine;
        try {
            commandLine = parser.parse(mOptions, mArgs);
        } catch (final ParseException e) {
            throw new TaskArgumentException(e.getMessage(), e);
        }

        // There should only be options, no command line parameters (apache sorts options properly even when mixed)
        if (!commandLine.getArgList().isEmpty()) {
            throw new TaskArgumentException("Unrecognized options: " + commandLine.getArgList());
        }

        // mOwner is assigned only for tasks that registered the owner option; other tasks leave it
        // null, which later checks treat the same as the system owner.
        if(mOptions.hasOption(Character.toString(OWNER_OPTION_SHORT))) {
            if (commandLine.hasOption(OWNER_OPTION_SHORT)) {
                mOwner = commandLine.getOptionValue(OWNER_OPTION_SHORT);
            } else {
                // Null owner implicitly equals to system owner
                mOwner = SYSTEM_OWNER;
            }
        }

        // mFile stays null when the option is absent, which makes writeOutput print to stdout.
        if (mOptions.hasOption(Character.toString(FILE_OPTION_SHORT)) && commandLine.hasOption(FILE_OPTION_SHORT)) {
            final String filePath = commandLine.getOptionValue(FILE_OPTION_SHORT);
            mFile = new File(filePath);
        }

        // Type validation depends on mOwner, so the owner must be resolved above before this
        // block. For example, with owner "site1", "searchIndexConfig" is rejected because only
        // system owners may use system only types.
        if (mOptions.hasOption(Character.toString(TYPE_OPTION_SHORT)) && commandLine.hasOption(TYPE_OPTION_SHORT)) {
            mType = commandLine.getOptionValue(TYPE_OPTION_SHORT);

            // A null owner occurs when the task has no owner option and counts as system.
            boolean isSystemOwner = mOwner == null || mOwner.equals(SYSTEM_OWNER);
            if (!isValidConfigNodeType(mType, isSystemOwner)) {
                final List<String> validTypes = Lists.newArrayList(getConfigTypes(isSystemOwner));
                
                throw new TaskArgumentException(ERROR_INVALID_CONFIG_TYPE + mType
                        + ". Valid types are " + validTypes.toString());
            }
        }

        parseAdditionalArguments(commandLine);
    }

    /**
     * Additional argument parsing, implemented by subclasses depending on the command.
     */
    protected abstract void parseAdditionalArguments(final CommandLine commandLine)
            throws TaskArgumentException;
    
    /**
     * Prints the help output for this command to the output stream.
     * @param message the <code>String</code> message to display before the help text.
     */
    public void printHelp(final String message) {
        // Use mOutputStream to print to as opposed to System.out for testability of the output during unit testing

        if (message != null) {
            mOutputStream.println(message);
        }

        final HelpFormatter formatter = new HelpFormatter();
        // The writer is flushed but not closed so the shared output stream stays open for later
        // use.
        final PrintWriter writer = new PrintWriter(mOutputStream);

        // Help lines wrap at 74 columns, with a left pad of 1 and a description pad of 3.
        formatter.printHelp(writer, HelpFormatter.DEFAULT_WIDTH, "index-config-cmd " + mTaskName + " [options]", "", mOptions,
                HelpFormatter.DEFAULT_LEFT_PAD, HelpFormatter.DEFAULT_DESC_PAD, "");
        writer.flush();
    }
    
    /**
     * Recursively iterates through all properties and sub-nodes of the provided JsonNode and removes the ones that are JCR or application
     * specific metadata, except jcr:primaryType.
     */
    protected void removeJcrProperties(final JsonNode node) {
        if (node instanceof ObjectNode) {
            final ObjectNode objectNode = (ObjectNode) node;
            final Iterator<String> fieldNamesIterator = objectNode.fieldNames();
            // The field names are copied into an array before the loop because fields are removed
            // from the node while iterating; removing through the live fieldNames iterator would
            // fail or skip entries.
            final String[] fieldNames = Iterators.toArray(fieldNamesIterator, String.class);

            for (final String fieldName : fieldNames) {

                // Metadata fields are not descended into, so anything nested under a removed or
                // kept metadata field is left as is.
                if (isMetadata(fieldName)) {
                    // Keep the primary type, remove all other metadata
                    if (!fieldName.equals("jcr:primaryType")) {
                        objectNode.remove(fieldName);
                    }

                } else {
                    // The property is not considered to be "jcr-specific" therefore recursively navigate
                    // it's children if it has any.
                    final JsonNode subNode = objectNode.get(fieldName);
                    removeJcrProperties(subNode);
                }
            }
        }
    }

    /**
     * Recursively iterates through all properties and sub-nodes of the provided JsonNode and removes the
     * jcr:primaryType property from all nodes whose primary type is midadex:baseNode, midadex:searchIndexConfig
     * or midadex:precedenceRule.
     */
    protected void removePrimaryTypeIfNotRequired(final JsonNode node) {
        if (node instanceof ObjectNode) {
            final ObjectNode objectNode = (ObjectNode) node;
            final Iterator<String> fieldNamesIterator = objectNode.fieldNames();
            // Names are snapshotted for the same reason as in removeJcrProperties: jcr:primaryType
            // may be removed during the loop.
            final String[] fieldNames = Iterators.toArray(fieldNamesIterator, String.class);

            for (final String fieldName : fieldNames) {
                if (fieldName.equals("jcr:primaryType")) {
                    final String primaryType = objectNode.get("jcr:primaryType").asText();

                    // Other primary types, such as midadex:property or midadex:dimension, are kept
                    // because they distinguish node kinds that share a parent.
                    if (primaryType.equals("midadex:baseNode")
                            || primaryType.equals("midadex:searchIndexConfig")
                            || primaryType.equals("midadex:precedenceRule")) {
                        objectNode.remove("jcr:primaryType");
                    }

                } else {
                    // The property is not considered to be "jcr-specific" therefore recursively navigate
                    // it's children if it has any.
                    final JsonNode subNode = objectNode.get(fieldName);
                    removePrimaryTypeIfNotRequired(subNode);
                }
            }
        }
    }
    
    /**
     * Executes the command with the arguments that were provided when it was instantiated.
     * @throws TaskArgumentException task arguments issue
     * @throws Exception
     */
    public final void execute() throws TaskArgumentException, Exception {
        // Help short-circuits before parsing and before any repository call, so printing help
        // never needs a reachable repository.
        if (isHelpRequest()) {
            printHelp(null);
            return;
        }

        parseArguments();
        mLogger.info("Using site " + mAppName + " at URL " + mRepoUrl + " with username " + mUsername);
    
        // Fetching the site root without children acts as a connectivity and site existence check
        // before the task runs; any failure, including a 404 for the site, is rewrapped with the
        // site name.
        try {
            getJsonNode("", false);
        } catch (final Exception e) {
            throw new Exception("Unable to connect to site '" + mAppName + "': " + e.getMessage(), e);
        }
        
        // doTask runs only after arguments are parsed, so subclasses can rely on mOwner, mFile and
        // mType being set.
        doTask();
    
    }
    
    /**
     * Perform the task, i.e. import, export etc. Called at the end of the execute method.
     */
    protected abstract void doTask() throws Exception;

    /**
     * Creates an empty index configuration node (containing only the jcr:primaryType property) and returns its JSON representation.
     */
    protected ObjectNode createEmptyNode(final String configTypeFieldName) {
        final ObjectNode node = mMapper.createObjectNode();
        node.put("jcr:primaryType", getJcrNodeType(configTypeFieldName));

        return node;
    }
    
    /** Returns the JCR node type as a string, given a config type */
    protected String getJcrNodeType(final String configTypeFieldName) {
        // Every config type other than searchIndexConfig maps to midadex:baseNode.
        return configTypeFieldName.equals("searchIndexConfig") ? "midadex:searchIndexConfig" : "midadex:baseNode";
    }

    /**
     * Returns a list of owner names based on which ownerName folder nodes exist.
     */
    protected List<String> getOwnerNames() throws Exception {
        final List<String> ownerNames = Lists.newArrayList();

        // Owners are discovered from the child folders of the attributes node; an owner with only
        // precedence rules would not be listed. A missing attributes node gives an empty list.
        final JsonNode attributesNode = safeGetJsonNode("attributes", true);

        if (attributesNode != null && attributesNode.isObject()) {
            final Iterator<String> ownersIterator = attributesNode.fieldNames();
            while (ownersIterator.hasNext()) {
                final String ownerName = ownersIterator.next();
                // Metadata fields such as jcr:primaryType sit beside the owner folders in the JSON
                // and must be skipped.
                if (!isMetadata(ownerName)) {
                    ownerNames.add(ownerName);
                }
            }
        }
        
        return ownerNames;
    }

    /**
     * Retrieves the node like {@link #getJsonNode(String, boolean)}, returning <code>null</code> if the node
     * doesn't exist. It throws an exception for any error other than 404.
     */
    protected JsonNode safeGetJsonNode(final String pathWithinSite, final boolean retrieveChildren) throws Exception {
        try {
            return getJsonNode(pathWithinSite, retrieveChildren);
        } catch (final NodeNotFoundException e) {
            return null;
        }
    }

    /**
     * Performs a GET to the config repository on the specified node and returns the JSON representation
     * of the node, or <code>null</code> if no content was returned.
     * @param pathWithinSite the path of the node, relative to the site.
     * @param retrieveChildren indicates if all the children of the current node should be retrieved.
     * @return a JsonNode representation of the requested node 
     * @throws NodeNotFoundException if the node was not found in the repository
     * @throws Exception unknown exception
     */
    protected JsonNode getJsonNode(final String pathWithinSite, final boolean retrieveChildren) throws Exception {
        // The "infinity" selector asks for the whole subtree; an empty selector returns the node
        // alone.
        final String selector = retrieveChildren ? "infinity" : "";
        String json = getJsonString(pathWithinSite, selector);
        if (null != json) {
            return mMapper.readValue(json, JsonNode.class);
        }
        return null;
    }
    
    /** 
     * Gets the content of a single node as JSON from the index configuration area of the config repository. 
     */
    protected String getJsonString(final String pathWithinSite, final String selector) throws Exception {
        String json = null;
        String url = "sites/" + mAppName;
        // An empty path addresses the site root itself, e.g. "sites/app" rather than "sites/app/".
        if (!pathWithinSite.isEmpty()) {
            url += "/" + pathWithinSite;
        }

        try {
            json = mIfcr.exportJsonString(url, selector);
        } catch (final IFCRUtility.HttpStatusException e) {
            // A 404 is turned into NodeNotFoundException so callers such as safeGetJsonNode can
            // tell a missing node from other HTTP errors.
            if (e.getCode() == HttpStatus.SC_NOT_FOUND) {
                throw new NodeNotFoundException("Node " + pathWithinSite + " not found in site '" + mAppName + "'.");
            }
            throw new Exception("Error retrieving " + pathWithinSite + " from site '" + mAppName + "': " + e.getMessage()
                    + ". See config repository log for more details.", e);
        } catch (final IOException e) {
            throw new Exception("Error retrieving " + pathWithinSite + " from site '" + mAppName + "': " + e.getMessage()
                    + ". See config repository log for more details.", e);
        }
        return json;
    }
    
    /**
     * Given owner (including special case of "system" and "all") and type, returns a URL relative to the site.
     * If the owner is "all" then the owner is excluded.
     */
    protected String getUrlRelativeToSite(final String owner, final String type) {
        String relativeUrl = "";
        // Examples: ("all", "attributes") gives "attributes"; ("site1", "attributes") gives
        // "site1/attributes"; ("site1", null) gives "site1".
        if (!owner.equals(ALL_OWNER)) {
            relativeUrl += owner;
        }
        if (type != null) {
            if (!relativeUrl.isEmpty()) {
                relativeUrl += "/";
            }
            relativeUrl += type; // either attributes, precedenceRules or searchIndexConfig
        }
        
        return relativeUrl;
    }
    
    /**
     * Returns the site URL relative to the repository; owner and type are not used.
     */
    protected String getUrlRelativeToRepository(final String owner, final String type) {
        return "sites/" + mAppName;
    }
    
    protected boolean isValidConfigNodeType(final String type, final boolean isSystemOwner) {
        final List<String> allowedTypes = Lists.newArrayList(getConfigTypes(isSystemOwner));
        return allowedTypes.contains(type); 
    }

    protected boolean isSystemOnlyConfigNodeType(final String type) {
        final List<String> allowedTypes = Lists.newArrayList(SYSTEM_ONLY_CONFIG_NODE_NAMES);
        return allowedTypes.contains(type); 
    }
    
    protected String[] getConfigTypes(final boolean isSystemOwner) {
        return isSystemOwner ? ALL_CONFIG_NODE_NAMES : NON_SYSTEM_CONFIG_NODE_NAMES;  
    }
    
    /**
     * Check the owner node exist
     * @throws Exception if the owner node does not exist
     */
    protected void checkOwnerNodeExists() throws Exception {
        // System and all are not real owner folders, so they and a null owner skip the lookup.
        if ((mOwner != null) && (!mOwner.equals(SYSTEM_OWNER)) &&
        (!mOwner.equals(ALL_OWNER))) {
        	try {
        		// Does not actually need to retrieve the children for this operation
        		getJsonNode(getUrlRelativeToSite(mOwner, null), false);
        	} catch (final NodeNotFoundException e) {
        		throw new Exception(ERROR_OWNER_DOES_NOT_EXIST + mOwner);
        	}
        }
    }

    /**
     * Serializes the node to JSON and writes it either to a File or to stdout.  If mFile
     * contains a reference to a {@link File}, then the output is written to that file; its contents
     * are overwritten if the file exists or the file is created. If mFile does not contain a 
     * File reference, the output is written to stdout.
     *
     * @param node the <code>JsonNode</code> to output.
     * @throws Exception if the node cannot be serialized or the file cannot be written
     */
    protected void writeOutput(final JsonNode node) throws Exception {
        String json = mMapper.writeValueAsString(node);
        
        if (mFile != null) {
            Writer fw = null;
            FileOutputStream outputStream = null;
            try {
                // FileOutputStream truncates an existing file or creates a new one; the JSON is
                // written as UTF-8.
                outputStream = new FileOutputStream(mFile);
                fw = new OutputStreamWriter(outputStream, "UTF-8");
                fw.write(json);
            } finally {
                // The writer is closed first so its buffered characters are flushed into the
                // stream before the stream itself is closed.
                IOUtils.safeClose(fw);
                IOUtils.safeClose(outputStream);
            }

        } else {
            // Writes to System.out directly, not mOutputStream, so the export output goes to the
            // real stdout even when help output is redirected.
            System.out.println(json);
        }
    }
    
    protected boolean isMetadata(final String propertyName) {
        // Any "jcr:" prefixed name counts as metadata, as do the names listed in
        // IFCRConstants.METADATA_PROP_NAMES.
        return propertyName.startsWith("jcr:") || IFCRConstants.METADATA_PROP_NAMES.contains(propertyName);
    }
    
}
