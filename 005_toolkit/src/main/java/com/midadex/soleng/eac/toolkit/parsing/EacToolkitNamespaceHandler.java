/*
 * Registers one EacElementDefinitionParser per XML element name with Spring's namespace support,
 * so elements in a toolkit configuration file are turned into bean definitions. init creates a
 * fresh parser for each element and gives it a bean class, where one is set. It also passes the
 * static name arrays declared above as that parser's custom attributes, child elements, list
 * elements and bean-reference attributes. For most elements it also passes EAC_BASE_ID as the
 * parent bean id, while the dgraph element chains through DGRAPH_BASE_ID instead. Spring calls
 * init after instantiating the handler, then looks up a parser by the local name of each element
 * it meets, so the arrays here are read only through those parsers.
 */
package com.midadex.soleng.eac.toolkit.parsing;

import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.soleng.eac.toolkit.base.LockManager;
import com.midadex.soleng.eac.toolkit.component.AppServerComponent;
import com.midadex.soleng.eac.toolkit.component.AppServerServiceDiscovery;
import com.midadex.soleng.eac.toolkit.component.AssemblerUpdateComponent;
import com.midadex.soleng.eac.toolkit.component.BasicCredentialsComponent;
import com.midadex.soleng.eac.toolkit.component.CustomComponent;
import com.midadex.soleng.eac.toolkit.component.DgidxComponent;
import com.midadex.soleng.eac.toolkit.component.DgraphComponent;
import com.midadex.soleng.eac.toolkit.component.ForgeComponent;
import com.midadex.soleng.eac.toolkit.component.LogServerComponent;
import com.midadex.soleng.eac.toolkit.component.ReportGeneratorComponent;
import com.midadex.soleng.eac.toolkit.component.WebAppComponent;
import com.midadex.soleng.eac.toolkit.component.cluster.AppServerCluster;
import com.midadex.soleng.eac.toolkit.component.cluster.DgraphCluster;
import com.midadex.soleng.eac.toolkit.component.cluster.ForgeCluster;
import com.midadex.soleng.eac.toolkit.component.cluster.IndexingCluster;
import com.midadex.soleng.eac.toolkit.host.Host;
import com.midadex.soleng.eac.toolkit.script.Script;
import com.midadex.soleng.eac.toolkit.utility.BackupUtility;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.RollbackUtility;
import com.midadex.soleng.eac.toolkit.utility.ShellUtility;
import com.midadex.usage.collection.UsageCollector;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Parses a xml configuration file into an EacApplication object model.
 * Basic rule to determine the parser configuration:
 *
 * <p/>All EacComponent object must have abstract "base" bean, that extends 
 * EacComponent.  All EAC components must extend the "base" bean except 
 * for the Utility component that don't have the following shared attributes:
 * <p/>
 * <table border=1>
 * <tr bgcolor="#CCCCFF" >
 * <th>Attribute</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>working-dir</td>
 * <td>Default working directory for any component to be used.</td>
 * </tr>
 * <tr>
 * <td>log-dir</td>
 * <td>Default directory for the log files.</td>
 * </tr>
 * </table>
 *
 * <p/>All utility components must have an abstract "base" bean.  Utility components must extend
 * the "base" bean.The following attributes are common to all utility components only.
 * <p/>
 * <table border=1>
 * <tr bgcolor="#CCCCFF" >
 * <th>Attribute</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>host-id</td>
 * <td>ID ("id" attribute) of a host bean to be used by this utility to connect to.</td>
 * </tr>
 * </table>
 */
public class EacToolkitNamespaceHandler extends NamespaceHandlerSupport {

	//ID of the default parent bean for all EacComponents.
	public static final String EAC_BASE_ID = "AppBase";
	//ID of the default parent bean for all DgraphComponent.
    public static final String DGRAPH_BASE_ID = "DgraphBase";
    //ID of the default parent bean for all AGraph.
	public static final String AGRAPH_BASE_ID = "AgraphBase";

	// Attributes belonging to a EacComponent.
    public static final String[] EAC_BASE_ATTRIBUTES = {
    		"appName", "eacHost", "eacPort", "sslEnabled",
    		"dataPrefix"
            };
         
    public static final String[] EAC_BASE_REF_ATTRIBUTES = {"lockManager"};
    
    ///Elements belonging to a EacComponent.
    public static final String[] EAC_BASE_ELEMENTS = 
        { "working-dir", "log-dir" };
    
	//Attributes belonging to a Host Element.
	public static final String[] HOST_ATTRIBUTES = {"hostName", "port", "useSsl"};
	//Elements belonging to a Host Element.
	public static final String[] HOST_ELEMENTS = null;
	
	
	// Attributes belonging to a log server.
    public static final String[] LOGSERVER_ATTRIBUTES = 
        { "host-id", "port" };
         
    //Elements belonging to a log server.
    public static final String[] LOGSERVER_ELEMENTS = 
        { "output-dir", "gzip", "startup-timeout" };
    

        
	//Attributes belonging to a Dgidx process.
	public static final String[] DGIDX_ATTRIBUTES = { "host-id" };
	//Elements belonging to a Dgidx process.
	public static final String[] DGIDX_ELEMENTS = { "input-dir", 
                                                  "output-dir",
                                                  "app-config-dir",
		                                          "temp-dir", 
                                                  "run-aspell",
                                                  "data-prefix" };
	
	public static final String[] AGIDX_ATTRIBUTES = { "host-id" };
	public static final String[] AGIDX_ELEMENTS = { "output-dir",
                                                    "data-prefix",
                                                    "previous-output-dir"};
	
	/**
	 * Read only by the indexing-cluster parser in init. Like the other cluster attributes it is
	 * camel case rather than hyphenated, and the string is handed to the parser exactly as
	 * written, so renaming it changes which attribute is read.
	 */
	public static final String[] INDEXINGCLUSTER_ATTRIBUTES = { "getDataInParallel" };
    /**
     * init passes this null to setCustomElements for indexing-cluster; the forge-cluster and
     * dgraph-cluster element arrays are null in the same way.
     */
    public static final String[] INDEXINGCLUSTER_ELEMENTS = null;
    
    /**
     * The forge parser's only custom attribute, the same single host-id used by dgidx,
     * custom-component, report-generator and the shell, backup and rollback utilities.
     */
    public static final String[] FORGE_ATTRIBUTES = { "host-id" };
    /**
     * cert-file, ca-file and cipher are repeated in DGRAPH_ELEMENTS and AGRAPH_ELEMENTS rather
     * than shared, so editing this array changes only what the forge parser is given.
     */
    public static final String[] FORGE_ELEMENTS = { "input-dir",
                                                    "output-dir",
                                                    "state-dir",
                                                    "temp-dir",
                                                    "num-partitions",
                                                    "pipeline-file",
                                                    "data-prefix",
                                                    "web-service-port",
                                                    "cert-file",
                                                    "ca-file",
                                                    "cipher",
                                                    "credentials-map",
                                                    "jps-config-path",
                                                    "opss-jars-dir" };
    
    /**
     * Given to the forge-cluster parser; it holds the same single getDataInParallel name as
     * INDEXINGCLUSTER_ATTRIBUTES.
     */
    public static final String[] FORGECLUSTER_ATTRIBUTES = { "getDataInParallel" };
    /**
     * Passed as null to the forge-cluster parser's setCustomElements.
     */
    public static final String[] FORGECLUSTER_ELEMENTS = null;
    
	
	// Attributes belonging to a dgraph process.
    public static final String[] DGRAPH_ATTRIBUTES = 
        { "host-id", "port" };
         
    //Elements belonging to a dgraph.
    public static final String[] DGRAPH_ELEMENTS = 
        { "input-dir",
          "data-prefix", 
          "update-dir", 
          "app-config-dir", 
          "spell-dir",
          "temp-dir",
          "startup-timeout",
          "cert-file",
          "ca-file",
          "cipher"
        };
    
    //Attributes belonging to a Dgraph cluster process.
    public static final String[] DGRAPHCLUSTER_ATTRIBUTES = { 
                                "configSnapshotDir",
                                "getDataInParallel",
                                "enabled",
                                "directFromDgidxOutput", };
    /**
     * Dgraph clusters are configured only through the four attributes above; init hands this null
     * to setCustomElements.
     */
    public static final String[] DGRAPHCLUSTER_ELEMENTS = null;
	
	
	// Attributes belonging to an agraph process.
    public static final String[] AGRAPH_ATTRIBUTES = 
        { "host-id", "port" };
         
    //Elements belonging to an agraph.
    public static final String[] AGRAPH_ELEMENTS = 
        { "input-dir",
          "app-config-dir",
          "startup-timeout",
          "cert-file",
          "ca-file",
          "cipher"
            };
    
    //Attributes belonging to an agraph cluster process.
    public static final String[] AGRAPHCLUSTER_ATTRIBUTES = { 
                                "getDataInParallel" },
                                AGRAPHCLUSTER_ELEMENTS = null;
		
    /**
     * Both strings are also element names registered in init, for the app-server-cluster and
     * app-server-service-discovery parsers. They are passed through setCustomListElements, not as
     * plain child elements.
     */
    public static final String[] ASSEMBLER_UPDATE_LIST_ELEMENTS =
    	{"app-server-cluster", "app-server-service-discovery" };

	//Attributes belonging to a Script component.
    public static final String[] SCRIPT_ATTRIBUTES = null;
	/**
	 * With SCRIPT_ATTRIBUTES null, these two child elements are the only custom names the script
	 * parser receives.
	 */
	public static final String[] SCRIPT_ELEMENTS = { 
	                                                  "bean-shell-script",
	                                                  "provisioned-script-command"
	                                                };
	
	//Attributes belonging to a LockManager element.
	public static final String[] LOCK_MANAGER_ATTRIBUTES =
                                { "releaseLocksOnFailure" };
	/**
	 * The lock-manager parser gets only the releaseLocksOnFailure attribute above; this null goes
	 * to setCustomElements.
	 */
	public static final String[] LOCK_MANAGER_ELEMENTS = null;
	
	//Attributes belonging to a CustomComponent element.
	public static final String[] CUSTOM_COMPONENT_ATTRIBUTES = { "host-id" };
	/**
	 * A custom-component element gets only host-id as a custom name; this null is passed for its
	 * elements.
	 */
	public static final String[] CUSTOM_COMPONENT_ELEMENTS = null;
	
	//Attributes belonging to a ReportGenerator element.
	public static final String[] REPORT_GENERATOR_ATTRIBUTES = { "host-id" };
	/**
	 * Child element names for report-generator, each handed as written to its parser; the date and
	 * time entries are plain names here, and any parsing of their values is left to that parser or
	 * the bean.
	 */
	public static final String[] REPORT_GENERATOR_ELEMENTS = {
                                                "java-binary",
                                                "input-dir",
                                                "input-file-name",
                                                "output-file",
                                                "stylesheet-file",
                                                "settings-file",
                                                "start-date",
                                                "stop-date",
                                                "time-range",
                                                "time-series",
                                                "charts-enabled"
                                  };
	
	//Attributes belonging to a ShellUtility element.
	public static final String[] SHELL_ATTRIBUTES = { "host-id" };
	/**
	 * The shell utility's only custom child element.
	 */
	public static final String[] SHELL_ELEMENTS = { "command" };
	
	//Attributes belonging to a CopyUtility.
	public static final String[] COPY_ATTRIBUTES = {"src-host-id",
                                                    "dest-host-id", 
                                                    "recursive" };
	/**
	 * COPY_ATTRIBUTES is the only utility attribute array without host-id; src-host-id and
	 * dest-host-id appear there alongside these src and dest elements.
	 */
	public static final String[] COPY_ELEMENTS = { "src", 
                                                   "dest" };
	
	//Attributes belonging to a BackupUtility.
	public static final String[] BACKUP_ATTRIBUTES = { "host-id",
                                                       "move",
                                                       "num-backups" };
	/**
	 * Same content as ROLLBACK_ELEMENTS but a separate array, so changing one affects only the
	 * backup or the rollback parser.
	 */
	public static final String[] BACKUP_ELEMENTS = { "dir" };
	
	//Attributes belonging to a RollbackUtility.
	public static final String[] ROLLBACK_ATTRIBUTES = { "host-id" };
	/**
	 * Given to the rollback parser, which takes only host-id as a custom attribute.
	 */
	public static final String[] ROLLBACK_ELEMENTS = { "dir" };
	
	//List elements belonging to a AppServerCluster.
	public static final String[] APP_SERVER_CLUSTER_LIST_ELEMENTS = { "app-server" };
	
	//Attributes belonging to a AppServerComponent.
	public static final String[] APP_SERVER_ATTRIBUTES = { "hostName", "port" };
	/**
	 * web-app is also a registered element name. With APP_SERVER_CLUSTER_LIST_ELEMENTS naming
	 * app-server, the list-element names link app-server-cluster, app-server and web-app.
	 */
	public static final String[] APP_SERVER_LIST_ELEMENTS = { "web-app" };
	
	//Attributes belonging to a WebApp.
	public static final String[] WEB_APP_ATTRIBUTES = { "contextPath", "sslEnabled" };
	/**
	 * Passed through setCustomBeanReferenceAttrs, not setCustomAttrs, which keeps adminCredentials
	 * apart from contextPath and sslEnabled; the service-discovery parser uses the same attribute
	 * name the same way.
	 */
	public static final String[] WEB_APP_BEAN_REF_ATTRIBUTES = { "adminCredentials" };
	
    //Elements belonging to a UsageCollector.
    public static final String[] USAGE_COLLECTOR_ELEMENTS =
                                { "usage-log-dir" };
    
    /**
     * Both names match elements registered in init, dgraph-cluster and app-server-cluster, and
     * reach the usage-collector parser as list elements.
     */
    public static final String[] USAGE_COLLECTOR_LIST_ELEMENTS =
                                { "dgraph-cluster", "app-server-cluster" };
    
    //Attributes belonging to a BasicCredentialsComponent.
    public static final String[] BASIC_AUTH_SCHEME_BEAN_REF_ATTRIBUTES = { "credentialStore" };
    /**
     * credentialsKey is a plain attribute, while credentialStore above goes to
     * setCustomBeanReferenceAttrs, so the two are handed to the parser through different setters.
     */
    public static final String[] BASIC_AUTH_SCHEME_ATTRIBUTES = { "credentialsKey" };
    
    // Attributes for AppServerServiceDiscovery
	public static final String[] APP_SERVER_SERVICE_DISCOVERY_ATTRIBUTES = { 
														"hostName", 
														"port", 
														"sslEnabled" };

	/**
	 * Given to the service-discovery parser's setCustomBeanReferenceAttrs, mirroring
	 * WEB_APP_BEAN_REF_ATTRIBUTES.
	 */
	public static final String[] APP_SERVER_SERVICE_DISCOVERY_BEAN_REF_ATTRIBUTES = {
		"adminCredentials" };
	
    /**
     * {@inheritDoc}
     */
    @Override
	public void init() {
    	// The app parser is marked abstract and gets no bean class, parent id or custom names,
    	// unlike every other registration below.
    	EacElementDefinitionParser applicationParser = new EacElementDefinitionParser();
        applicationParser.setIsAbstract(true);
        // NamespaceHandlerSupport keeps parsers in a map keyed by element local name, so
        // registering the same name twice would replace the first parser; each name in init is
        // registered once.
        registerBeanDefinitionParser("app", applicationParser);
        
        // ssl-config and custom-bean are the two parsers with setElementIdApplicable(false);
        // neither sets a parent bean id.
        EacElementDefinitionParser sslConfigParser = new EacElementDefinitionParser();
        sslConfigParser.setBeanClass(SSLConfigurationType.class);
        sslConfigParser.setElementIdApplicable(false);
        registerBeanDefinitionParser("ssl-config", sslConfigParser);
        
        EacElementDefinitionParser assemblerUpdaterParser = new EacElementDefinitionParser();
        assemblerUpdaterParser.setBeanClass(AssemblerUpdateComponent.class);
        // Explicit nulls for attributes and elements, so the assembler-updater element is
        // configured only through its list elements.
        assemblerUpdaterParser.setCustomAttrs(null);
        assemblerUpdaterParser.setCustomElements(null);
        assemblerUpdaterParser.setCustomListElements(ASSEMBLER_UPDATE_LIST_ELEMENTS);
        assemblerUpdaterParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("assembler-updater", assemblerUpdaterParser);
        
        
        // host passes HOST_ELEMENTS, which is null, and links to EAC_BASE_ID like most components.
        EacElementDefinitionParser hostParser = new EacElementDefinitionParser();
		hostParser.setBeanClass(Host.class);
		hostParser.setCustomAttrs(HOST_ATTRIBUTES);
		hostParser.setCustomElements(HOST_ELEMENTS);
		hostParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("host", hostParser);
        
        
        // The logserver takes host-id and port as attributes, and its output, compression and
        // timeout settings as child elements.
        EacElementDefinitionParser logserverParser = new EacElementDefinitionParser();
        logserverParser.setBeanClass(LogServerComponent.class);
        logserverParser.setCustomAttrs(LOGSERVER_ATTRIBUTES);
        logserverParser.setCustomElements(LOGSERVER_ELEMENTS);
        logserverParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("logserver", logserverParser);
	    
	    
		// Dgidx
		EacElementDefinitionParser dgidxParser = new EacElementDefinitionParser();
		// Each component gets its own parser instance, because the setters change that parser's
		// configuration and a shared instance would carry one element's settings into another.
		dgidxParser.setBeanClass(DgidxComponent.class);
		dgidxParser.setCustomAttrs(DGIDX_ATTRIBUTES);
		dgidxParser.setCustomElements(DGIDX_ELEMENTS);
		dgidxParser.setParentBeanId(EAC_BASE_ID);
		registerBeanDefinitionParser("dgidx", dgidxParser);
		
		// Indexing cluster
		EacElementDefinitionParser indexingclusterParser = new EacElementDefinitionParser();
		// Cluster parsers differ only in bean class and attribute array; each gets a null element
		// array and EAC_BASE_ID as parent.
		indexingclusterParser.setBeanClass(IndexingCluster.class);
		indexingclusterParser.setCustomAttrs(INDEXINGCLUSTER_ATTRIBUTES);
		indexingclusterParser.setCustomElements(INDEXINGCLUSTER_ELEMENTS);
		indexingclusterParser.setParentBeanId(EAC_BASE_ID);
		registerBeanDefinitionParser("indexing-cluster", indexingclusterParser);
		
		// Forge
		EacElementDefinitionParser forgeParser = new EacElementDefinitionParser();
		// Forge uses the same pattern as dgidx: host-id attribute, a list of child elements and
		// EAC_BASE_ID as parent.
		forgeParser.setBeanClass(ForgeComponent.class);
        forgeParser.setCustomAttrs(FORGE_ATTRIBUTES);
        forgeParser.setCustomElements(FORGE_ELEMENTS);
        forgeParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("forge", forgeParser);
        
        // Forge cluster
        EacElementDefinitionParser forgeclusterParser = new EacElementDefinitionParser();
        // The forge-cluster registration uses the same setters as indexing-cluster, swapping only
        // the bean class and arrays.
        forgeclusterParser.setBeanClass(ForgeCluster.class);
        forgeclusterParser.setCustomAttrs(FORGECLUSTER_ATTRIBUTES);
        forgeclusterParser.setCustomElements(FORGECLUSTER_ELEMENTS);
        forgeclusterParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("forge-cluster", forgeclusterParser);
		
		// Dgraph generic
		EacElementDefinitionParser dgraphbaseParser = new EacElementDefinitionParser();
		// dgraph-defaults shares bean class and arrays with dgraph, but sets an explicit id and is
		// abstract, so it supplies shared settings rather than a concrete dgraph.
		dgraphbaseParser.setBeanClass(DgraphComponent.class);
	    dgraphbaseParser.setCustomAttrs(DGRAPH_ATTRIBUTES);
	    dgraphbaseParser.setCustomElements(DGRAPH_ELEMENTS);
	    dgraphbaseParser.setParentBeanId(EAC_BASE_ID);
	    // setId ties this definition to DGRAPH_BASE_ID, the same string the dgraph parser below
	    // names as its parent; the chain is dgraph to DgraphBase to AppBase.
	    dgraphbaseParser.setId(DGRAPH_BASE_ID);    
	    // Abstract, like the app parser, so the definition built from this element serves as a
	    // parent for others.
	    dgraphbaseParser.setIsAbstract(true);
	    registerBeanDefinitionParser("dgraph-defaults", dgraphbaseParser);
	    
	    // Dgraph
	    EacElementDefinitionParser dgraphParser = new EacElementDefinitionParser();
	    // Uses the same DGRAPH_ATTRIBUTES and DGRAPH_ELEMENTS arrays as dgraph-defaults, so a name
	    // added there is given to both parsers.
	    dgraphParser.setBeanClass(DgraphComponent.class);
	    dgraphParser.setCustomAttrs(DGRAPH_ATTRIBUTES);
	    dgraphParser.setCustomElements(DGRAPH_ELEMENTS);
	    // The only parser whose parent is DGRAPH_BASE_ID rather than EAC_BASE_ID.
	    dgraphParser.setParentBeanId(DGRAPH_BASE_ID);
	    registerBeanDefinitionParser("dgraph", dgraphParser);

	    // Dgraph cluster
	    EacElementDefinitionParser dgraphclusterParser = new EacElementDefinitionParser();
	    // The dgraph cluster's parent is EAC_BASE_ID, not DGRAPH_BASE_ID, so it does not inherit
	    // the dgraph defaults.
	    dgraphclusterParser.setBeanClass(DgraphCluster.class);
	    dgraphclusterParser.setCustomAttrs(DGRAPHCLUSTER_ATTRIBUTES);
	    dgraphclusterParser.setCustomElements(DGRAPHCLUSTER_ELEMENTS);
	    dgraphclusterParser.setParentBeanId(EAC_BASE_ID);
	    registerBeanDefinitionParser("dgraph-cluster", dgraphclusterParser);
	    
	    // Script
	    EacElementDefinitionParser scriptParser = new EacElementDefinitionParser();
        // SCRIPT_ATTRIBUTES is null, so only the two script child elements are passed as custom
        // names.
        scriptParser.setBeanClass(Script.class);
        scriptParser.setCustomAttrs(SCRIPT_ATTRIBUTES);
        scriptParser.setCustomElements(SCRIPT_ELEMENTS);
        scriptParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("script", scriptParser);
	    
        // CustomComponent
	    EacElementDefinitionParser customComponentParser = new EacElementDefinitionParser();
	    // CUSTOM_COMPONENT_ELEMENTS is null, leaving host-id as this element's only custom name.
	    customComponentParser.setBeanClass(CustomComponent.class);
	    customComponentParser.setCustomAttrs(CUSTOM_COMPONENT_ATTRIBUTES);
	    customComponentParser.setCustomElements(CUSTOM_COMPONENT_ELEMENTS);
	    customComponentParser.setParentBeanId(EAC_BASE_ID);
	    registerBeanDefinitionParser("custom-component", customComponentParser);
	    
        // Object bean definition.
        EacElementDefinitionParser customBeanParser = new EacElementDefinitionParser();
        // Object.class as bean class with every custom name array set to null and no parent.
        customBeanParser.setBeanClass(Object.class);
        customBeanParser.setCustomAttrs(null);
        customBeanParser.setCustomElements(null);
        customBeanParser.setCustomListElements(null);
        // Turned off here as for ssl-config; what the flag changes is decided inside
        // EacElementDefinitionParser.
        customBeanParser.setElementIdApplicable(false);
        registerBeanDefinitionParser("custom-bean", customBeanParser);
	    
        // ReportGenerator object parser definition.
        EacElementDefinitionParser reportGeneratorParser = new EacElementDefinitionParser();
        // Report generator follows the component pattern: host-id attribute, its child elements
        // and EAC_BASE_ID as parent.
        reportGeneratorParser.setBeanClass(ReportGeneratorComponent.class);
        reportGeneratorParser.setCustomAttrs(REPORT_GENERATOR_ATTRIBUTES);
        reportGeneratorParser.setCustomElements(REPORT_GENERATOR_ELEMENTS);
        reportGeneratorParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("report-generator", reportGeneratorParser);
        
        // LockManager object parser definition.
        EacElementDefinitionParser lockManagerParser = new EacElementDefinitionParser();
        // lock-manager also gets EAC_BASE_ID as parent, with one attribute and a null element
        // array.
        lockManagerParser.setBeanClass(LockManager.class);
        lockManagerParser.setCustomAttrs(LOCK_MANAGER_ATTRIBUTES);
        lockManagerParser.setCustomElements(LOCK_MANAGER_ELEMENTS);
        lockManagerParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("lock-manager", lockManagerParser);

	    // Shell util
	    EacElementDefinitionParser shellParser = new EacElementDefinitionParser();
	    // The utilities from here to rollback use the same setter sequence as the components,
	    // including EAC_BASE_ID as parent.
	    shellParser.setBeanClass(ShellUtility.class);
	    shellParser.setCustomAttrs(SHELL_ATTRIBUTES);
	    shellParser.setCustomElements(SHELL_ELEMENTS);
	    shellParser.setParentBeanId(EAC_BASE_ID);
	    registerBeanDefinitionParser("shell", shellParser);
	    
	    // Copy Util
        EacElementDefinitionParser copyParser = new EacElementDefinitionParser();
        // copy gets its own two host attributes and its src and dest elements.
        copyParser.setBeanClass(CopyUtility.class);
        copyParser.setCustomAttrs(COPY_ATTRIBUTES);
        copyParser.setCustomElements(COPY_ELEMENTS);
        copyParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("copy", copyParser);
        
        // Backup Util
        EacElementDefinitionParser backupParser = new EacElementDefinitionParser();
        // backup and rollback both take dir as their element, but each is given its own array.
        backupParser.setBeanClass(BackupUtility.class);
        backupParser.setCustomAttrs(BACKUP_ATTRIBUTES);
        backupParser.setCustomElements(BACKUP_ELEMENTS);
        backupParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("backup", backupParser);
        
        // Rollback Util
        EacElementDefinitionParser rollbackParser = new EacElementDefinitionParser();
        // rollback differs from backup only in bean class and in taking host-id as its one
        // attribute.
        rollbackParser.setBeanClass(RollbackUtility.class);
        rollbackParser.setCustomAttrs(ROLLBACK_ATTRIBUTES);
        rollbackParser.setCustomElements(ROLLBACK_ELEMENTS);
        rollbackParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("rollback", rollbackParser);
        	    
	    // AppServerCluster
	    EacElementDefinitionParser appClusterParser = new EacElementDefinitionParser();
	    // setParentBeanId is not called for app-server-cluster, app-server, web-app,
	    // basic-credentials or app-server-service-discovery, so these do not name EAC_BASE_ID as
	    // parent.
	    appClusterParser.setBeanClass(AppServerCluster.class);
	    appClusterParser.setCustomAttrs(null);
	    appClusterParser.setCustomElements(null);
	    appClusterParser.setCustomListElements(APP_SERVER_CLUSTER_LIST_ELEMENTS);
	    registerBeanDefinitionParser("app-server-cluster", appClusterParser);
	    
        // AppServerComponent
        EacElementDefinitionParser appServerParser = new EacElementDefinitionParser();
        // app-server takes hostName and port as attributes and web-app as its list element, with a
        // null element array.
        appServerParser.setBeanClass(AppServerComponent.class);
        appServerParser.setCustomAttrs(APP_SERVER_ATTRIBUTES);
        appServerParser.setCustomElements(null);
        appServerParser.setCustomListElements(APP_SERVER_LIST_ELEMENTS);
        registerBeanDefinitionParser("app-server", appServerParser);
        
        // WebAppComponent
        EacElementDefinitionParser webAppParser = new EacElementDefinitionParser();
        // Neither setCustomElements nor setCustomListElements is called here, so web-app keeps
        // whatever defaults the parser starts with for those.
        webAppParser.setBeanClass(WebAppComponent.class);
        webAppParser.setCustomAttrs(WEB_APP_ATTRIBUTES);
        webAppParser.setCustomBeanReferenceAttrs(WEB_APP_BEAN_REF_ATTRIBUTES);
        registerBeanDefinitionParser("web-app", webAppParser);
        
        //UsageCollector
        EacElementDefinitionParser usageCollectorParser = new EacElementDefinitionParser();
        // usage-collector never calls setCustomAttrs but does get EAC_BASE_ID as parent, and its
        // elements and list elements are set.
        usageCollectorParser.setBeanClass(UsageCollector.class);
        usageCollectorParser.setCustomElements(USAGE_COLLECTOR_ELEMENTS);
        usageCollectorParser.setCustomListElements(USAGE_COLLECTOR_LIST_ELEMENTS);
        usageCollectorParser.setParentBeanId(EAC_BASE_ID);
        registerBeanDefinitionParser("usage-collector", usageCollectorParser);
        
        //BasicCredentialsComponent
        EacElementDefinitionParser basicCredentialsParser = new EacElementDefinitionParser();
        // Bean-reference and plain attributes come from separate arrays, so each name is passed
        // through its own setter.
        basicCredentialsParser.setBeanClass(BasicCredentialsComponent.class);
        basicCredentialsParser.setCustomBeanReferenceAttrs(BASIC_AUTH_SCHEME_BEAN_REF_ATTRIBUTES);
        basicCredentialsParser.setCustomAttrs(BASIC_AUTH_SCHEME_ATTRIBUTES);
        registerBeanDefinitionParser("basic-credentials", basicCredentialsParser);
        
        // AppServerServiceDiscovery
	    EacElementDefinitionParser appServerServiceDiscoveryParser = new EacElementDefinitionParser();
	    // Service discovery takes hostName, port and sslEnabled as plain attributes and
	    // adminCredentials as a bean reference, with no parent id.
	    appServerServiceDiscoveryParser.setBeanClass(AppServerServiceDiscovery.class);
	    appServerServiceDiscoveryParser.setCustomAttrs(
	    		                                APP_SERVER_SERVICE_DISCOVERY_ATTRIBUTES);
	    appServerServiceDiscoveryParser.setCustomBeanReferenceAttrs(
	    		                                APP_SERVER_SERVICE_DISCOVERY_BEAN_REF_ATTRIBUTES);
	    registerBeanDefinitionParser("app-server-service-discovery", appServerServiceDiscoveryParser);        
    }
}
