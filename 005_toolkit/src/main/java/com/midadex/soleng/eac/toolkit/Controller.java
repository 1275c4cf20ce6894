/*
 * Runs a command-line tool that turns its arguments into fields, loads a Spring application
 * context from the named app config documents, and then either prints information or provisions
 * the application and invokes one method on one bean. parseArgs must run before execute, because
 * every later step reads the flags, bean name, method name and arguments it stores. execute loads
 * appContext first, since all bean lookups go through it. Bean and method are then resolved,
 * Script beans get a BeanShell interpreter, and Provisionable beans are checked against the EAC.
 * Last, the method is called by reflection. Most outcomes end the process through System.exit
 * rather than by returning.
 */
package com.midadex.soleng.eac.toolkit;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;

import com.midadex.eac.client.ApplicationType;
import com.midadex.soleng.eac.toolkit.application.Application;
import com.midadex.soleng.eac.toolkit.base.LockManager;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.component.Component;
import com.midadex.soleng.eac.toolkit.component.CustomComponent;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.host.Host;
import com.midadex.soleng.eac.toolkit.script.Script;
import com.midadex.soleng.eac.toolkit.utils.SSLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The Controller is the command line entry point to invoke methods on a component 
 * application. It is also used to manage provisionable components such as 
 * Components and Applications. The following summarizes the steps taken by the 
 * controller at runtime:
 * <ol>
 * <li> Parse command arguments extracting all pertinent information needed to 
 *      perform the necessary actions.
 * <li> Load the application context using the Spring framework. The controller 
 *      expects one or more application documents specified by the
 *      command line argument --app-config to fully define a component application.
 * <li> Detect all {@link Provisionable} objects within the application context and 
 *      compare the provisioning status and definition against the existing EAC deployment.
 *      If required, re-provision all changes.
 * <li> Locate the pre-specified bean and method name if available.
 * <li> Invoke the provided method.
 * </ol>
 */
public class Controller {
    /**
     * One logger for the whole class; it is also passed to AppContextLoader, so messages from
     * context loading go to the same logger.
     */
    private static Logger log = Logger.getLogger(Controller.class.getName());

    /**
     * Command line argument to specify the name of an app config document
     */
    public static final String APP_CONFIG_ARG           = "--app-config";
    /**
     * Option that takes the next argument as a properties file name. It may be repeated, and each
     * value is appended to configOverrideDocs in command-line order.
     */
    public static final String CONFIG_OVERRIDE_ARG      = "--config-override";

    /** Controller executable arguments */
    private static final String HELP_ARG             = "--help";
    /**
     * Flag options are matched by exact string in parseArgs, and each only sets a boolean. Their
     * position on the command line does not matter; execute decides the order in which they act.
     */
    private static final String REMOVE_APP_ARG       = "--remove-app";
    private static final String STATUS_ARG           = "--print-status";
    private static final String UPDATE_DEF_ARG       = "--update-definition";
    private static final String SKIP_DEFINITION_ARG  = "--skip-definition";
    private static final String VERSION_ARG          = "--version";
    /** Application properties for version information */
    private static final String APP_PROPERTIES       = "/application.properties";
    /**
     * version() prints name and version only when both keys are present; if either is missing it
     * prints a placeholder line instead.
     */
    private static final String NAME_KEY             = "application.name";
    private static final String VERSION_KEY          = "application.version";

    /** Print usage information */
    private boolean helpRequested;   
    /** Remove application from EAC*/
    private boolean removeAppRequested;   
    /** Print the status of application components */
    private boolean printStatusRequested;
    /** Update the application definitions (without invoking an action) */
    private boolean updateDefinitionRequested;
    /** Skip the provisioning check */
    private boolean skipDefinitionRequested;
    /** Print version information */
    private boolean versionRequested;
    /** Names of the application config documents */
    private List<String> appConfigDocs  = new ArrayList<String>();
    /** Names of the configuration overrides properties */
    private List<String> configOverrideDocs  = new ArrayList<String>();
    /** Name of bean with the method to be invoked */
    private String requestedBeanName;
    /** Bean with the method to be invoked, looked up in the app context */
    private Object requestedBean;
    /** Name of method to be invoked */
    private String requestedMethodName;
    /** Method to be invoked, set through reflection */
    private Method requestedMethod;
    /** Arguments to pass to method when invoked */
    private String[] requestedMethodArgs;    
    /** Application Context used for method invocation */
    private GenericApplicationContext appContext = new GenericApplicationContext();
    
    /**
     * Main class method
     * @param args  Command-line arguments to the controller
     */
    public static void main(String[] args) {
        // parseArgs has to come first because execute reads only the fields it fills. An empty
        // args array leaves every flag false and the method name set to "run".
        Controller controller = new Controller();
        controller.parseArgs(args);
        controller.execute();

        // Reached only when execute returns normally. execute itself exits earlier with code 0 or
        // 1 on its other paths.
        System.exit(0);
    }

    /**
     * Controls the logical flow of operations that perform the requested action 
     * and configuration of the component application.
     */
    public void execute() {
        // Collects failures from the status and removal steps. It becomes the exit code only when
        // one of the informational flags ends the run at the combined check below.
        int errorCode = 0;
        
        // Load the application configuration document
        loadAppConfiguration();

        // Set up the SSL information if ssl is enabled
        BeanDefinition appBaseBeanDef = appContext.getBeanDefinition("AppBase");
        // Reads the raw "sslEnabled" value from the definition of the bean named "AppBase", so
        // every app config must define that bean. The value is cast to String, which assumes it is
        // written as a literal in the definition.
        PropertyValue sslEnabled = appBaseBeanDef.getPropertyValues().getPropertyValue("sslEnabled");
        // configureSSL is called whether or not SSL is enabled. Its result only chooses between
        // the info and warning messages below.
        boolean isSsl = SSLUtils.configureSSL();
        // With sslEnabled "true" (parseBoolean ignores case) and a complete SSL setup, the info
        // line is logged; with an incomplete setup, the warning is logged. If the property is
        // absent or not "true", nothing is logged.
        if ( ( sslEnabled != null ) && Boolean.parseBoolean(((String) sslEnabled.getValue())) ) {
            if (isSsl) {
                log.info("Script started in SSL mode");
            } else {
                log.warning("Missing complete SSL configuration. Please verify the SSL configuration.All the SSL communications will use the default truststore from java ca-cert");
            }
        }

        // Version, help, status and removal can be combined in one run, and they act in this
        // order. Each can run only after the context has loaded, so an app config document is
        // needed even for --version.
        if (isVersionRequested()) {
            version();
        }
        
        if (isHelpRequested()) {
            usage();
            // With no object name this lists every bean grouped by type; with an object name it
            // lists that bean's methods. Help without any config document never gets here, because
            // loadAppConfiguration prints usage and exits 0.
            printAvailableActions();
        }

        // Print application status from provisioned attributes
        if (isPrintStatusRequested()) {
            try {
                printAppStatus();
            } catch (Exception e) {
                log.log(Level.SEVERE, "Caught an exception while trying to display  application status.", e);
                errorCode = 1;
            } 
        }

        // Remove provisioned application definition 
        if (isRemoveAppRequested()) {
            try{
                removeApp();
            } catch (Exception e) {
                log.log(Level.SEVERE, "Caught an exception while trying to remove  application.", e);
                errorCode = 1;
            }
        }

        // Any informational flag stops the run here with the collected error code. Provisioning
        // and method invocation are skipped even if an object and method were given.
        if (isHelpRequested() || isPrintStatusRequested() || isRemoveAppRequested() || isVersionRequested()) {
            System.exit(errorCode);
        }

        // With --update-definition the bean and method lookup is skipped entirely, so any object,
        // method and arguments given are ignored.
        if (!isUpdateDefinitionRequested()) {
            // parseArgs always defaults the method name to "run", so only a missing object name
            // can stop the run at this point.
            if (getRequestedBeanName() == null) {
                log.severe("No object name specified.");
                System.exit(1);
            }

            // The bean must be found before findRequestedMethod runs, because that method searches
            // the bean's class.
            findRequestedBean();
        
            // findRequestedBean turns any lookup exception into null, so an unknown name ends up
            // here with exit code 1 rather than a stack trace.
            if (getRequestedBean() == null) {
                log.severe("No object found with name '" + requestedBeanName + "' in app config document(s): " + createAppConfigDocsString() );
                System.exit(1);
            }

            findRequestedMethod();

            // A method matches only by name and by an exact count of parameters that are all
            // String. For example, "LockManager releaseLock update_lock" needs a public
            // releaseLock(String) on that bean.
            if (getRequestedMethod() == null) {
                // The argument count is worked out only for the error message; for example, two
                // positional arguments after the method name give "with 2 String arguments".
                int numArgs = 0;
                if (getRequestedMethodArgs() != null) {
                    numArgs = getRequestedMethodArgs().length;
                }

                log.severe("No method with name '" + getRequestedMethodName() + 
                           "' was found on object '" + getRequestedBeanName() + 
                           "' with " + (numArgs) + " String arguments.");
                System.exit(1);
            }
        }
        
        // Set up BeanShell interpreters on Script objects
        setUpBeanShellInterpreters();

        // Verify provisioning unless user requested to skip the step
        if (!isSkipDefinitionRequested()) {
            // Provisioning runs after Script beans have their interpreter and before any
            // invocation. Any failure here exits 1, and nothing is invoked.
            try {
                provision();
            } catch (Exception e) {
                log.log(Level.SEVERE, "Caught an exception while checking provisioning.", e);
                System.exit(1);
            }
        }

        // --update-definition ends the run once provisioning succeeds; with --skip-definition as
        // well, it ends having done nothing.
        if (isUpdateDefinitionRequested()) {
            System.exit(0);
        }

        log.fine("Invoking method '" + getRequestedMethodName() + "' on object '" + getRequestedBeanName() + "'.");
        // Reflection wraps exceptions thrown by the target method in InvocationTargetException,
        // which is why the log message reads the cause's message rather than the wrapper's.
        try {
            invokeRequestedMethod();
        } catch(Exception e) {
            log.log(Level.SEVERE, "Caught an exception while invoking method '" + getRequestedMethodName() + 
                    "' on object '" + getRequestedBeanName() + "'. Releasing locks. Failed with error " + e.getCause().getMessage());
            // On failure, locks are released only by LockManager beans configured to do so, and
            // then the process exits 1. On success, no locks are released here.
            releaseManagedLocks();
            System.exit(1);
        }
        
        // After this, execute returns and main exits with code 0.
        log.fine("Method invocation complete.");
    }
    
    /**
     * Loads the application configuration document(s) into the application context.
     */
    private void loadAppConfiguration() {
        // Without any app config document, a help request prints usage and exits 0, while any
        // other request logs an error, prints usage and exits 1.
        if ((getAppConfigDocs() == null) || (getAppConfigDocs().size() == 0)) {
            if (isHelpRequested()) {
                usage();
                log.info("For information about available components and methods, " +
                        "specify an app configuration document using argument " +
                        APP_CONFIG_ARG);
                System.exit(0);
            } else {
                log.severe("No app configuration document was specified.");
                usage();
                System.exit(1);
            }
        }
        
        // The loader receives the config documents and override files in command-line order. Its
        // context replaces the empty one created by the field initializer, and every later lookup
        // uses it.
        AppContextLoader appContextLoader = new AppContextLoader(getAppConfigDocs(), getConfigOverrideDocs(), log);
        setAppContext(appContextLoader.loadAppContext());
    }
        
    /**
     * Creates a comma-separated list of app config documents specified on the 
     * command line.
     * 
     * @return  String of app config documents specified on command line
     */
    private String createAppConfigDocsString() {
        // Joins the document names with ", ". For example, ["A.xml", "B.xml"] gives "A.xml,
        // B.xml", and an empty list gives "".
        StringBuilder sb = new StringBuilder(256);
        if (getAppConfigDocs() != null) {
            boolean first = true;
            for (String doc : getAppConfigDocs()) {
                if (!first) {
                    sb.append(", ");
                } else {
                    first = false;
                }
                sb.append(doc);
            }            
        }
        
        return sb.toString();
    }

    /**
     * Displays all available beans and methods read from the application configuration. 
     * When listing beans, each bean is grouped under its type.
     */
    private void printAvailableActions() {
        // An empty or absent object name lists all beans; any other name lists the public methods
        // of that one bean.
        final String beanName = getRequestedBeanName();
        if (beanName == null || beanName.equals("")) {
            // Print all beans
            System.out.println("The following objects are defined in document(s) " + createAppConfigDocsString() + ":");
            System.out.println("[To see methods available for an object, use the " + HELP_ARG + 
                    " command line argument and specify the name of the object.]");
            // Passing null as the type asks the context for beans of every type.
            Map beanMap = appContext.getBeansOfType(null);
            if (beanMap != null) {
                final StringBuilder sb = new StringBuilder(1024);
                // A TreeMap keys the groups by fully qualified class name, so types print in
                // alphabetical order. Bean names inside each group keep the map's iteration order.
                final SortedMap<String, List<String>> objectMap = new TreeMap<String, List<String>>();
                List<String> beansOfType = null;
                final Iterator beanNameIter = beanMap.keySet().iterator();
                while (beanNameIter.hasNext()) {
                    String definedBeanName = (String) beanNameIter.next();
                    // getType gives the bean's class, and its name becomes the grouping key.
                    // Several beans of the same class therefore share one "[type]" heading.
                    final String beanType = appContext.getType(definedBeanName).getName();
                    beansOfType = objectMap.get(beanType);
                    if (beansOfType == null)
                        beansOfType = new ArrayList<String>();
                    beansOfType.add(definedBeanName);
                    objectMap.put(beanType, beansOfType);
                }
                
                // print each type and respective beans associated with it
                for (final String type : objectMap.keySet()) {
                    sb.append("\n  [" + type + "]");
                    for (final String name : objectMap.get(type)) {
                        sb.append("\n    " + name);
                    }
                }
                
                sb.append("\n");
                
                System.out.println(sb.toString());
            }
        } else {
            // Print all available methods from named bean
            Object bean = appContext.getBean(beanName);
            if (bean != null) {
                System.out.println("The following methods are available for object '" + beanName + "':");
                System.out.println("[Excluded: private, static and abstract methods; methods inherited from Object;\n" + 
                                   "methods with names that start with 'get', 'set' or 'is'. For details, refer to\n" +
                                   "Javadoc for class "+ appContext.getType(beanName).getName() + ".]");

                // getMethods returns only public methods, including inherited ones. That is why
                // the filter below removes methods declared on Object as well as accessors.
                Method[] methods = appContext.getType(beanName).getMethods();                    
                StringBuilder sb = new StringBuilder(2048);
                int lineLength = 0;
                boolean isFirst = true;
                for (Method method : methods) {
                    boolean skip = false;                    
                    int mod = method.getModifiers();
                    String name = method.getName();
                    
                    // A method is skipped if it is abstract, private or static, declared by
                    // Object, named like an accessor (get/set/is prefix), or named buildEacStub or
                    // init.
                    if (Modifier.isAbstract(mod) || Modifier.isPrivate(mod) || Modifier.isStatic(mod)) {
                        skip = true;
                    }
                    else {
                        if (method.getDeclaringClass().equals(Object.class)) {
                            skip = true;
                        }
                        else if (name.startsWith("get") || name.startsWith("set") || name.startsWith("is")) {
                            skip = true;
                        }
                        else if (name.equals("buildEacStub") || name.equals("init")) {
                            skip = true;
                        }
                    }
                        
                    if (!skip) {
                        // The first listed method starts a new indented line; each later one is
                        // preceded by ", ".
                        if (isFirst) {
                            sb.append("\n  ");
                            isFirst = false;
                        } else {
                            sb.append(", ");
                        }                        
                        
                        // lineLength counts only signature characters since the last wrap. For
                        // example, signatures of 20, 25 and 10 characters add up to 55, which is
                        // over 50, so the fourth signature starts a new line. The comma before it
                        // stays at the end of the previous line.
                        if (lineLength > 50) {
                            sb.append("\n  ");
                            lineLength = 0;
                        }                            
                        
                        int strSizeBeforeMethod = sb.length();
                        
                        // Signatures use simple type names joined by commas without spaces, for
                        // example "releaseLock(String)" or "foo(String,int)".
                        sb.append(method.getName() + "(");

                        boolean isFirstParam = true;
                        for (Class<?> paramType : method.getParameterTypes()) {
                            if (!isFirstParam) {
                                sb.append(",");
                            } else {
                                isFirstParam = false;
                            }
                            sb.append(paramType.getSimpleName());
                        }                        
                        sb.append(")");
                        
                        lineLength += sb.length() - strSizeBeforeMethod;
                    }
                }

                sb.append("\n");
                System.out.println(sb.toString());
            }
        }
    }

    /**
     * Queries the EAC for the status of all defined components and prints it 
     * to standard out.
     * 
     * @throws AppConfigurationException    App configuration is missing or invalid
     * @throws EacCommunicationException    Failed to communicate with the EAC
     * @throws EacProvisioningException     Exception occurred while provisioning
     * @throws EacComponentControlException Exception occurred controlling a component
     */
    @SuppressWarnings("unchecked")
    private void printAppStatus()  
            throws AppConfigurationException,
                   EacCommunicationException, 
                   EacProvisioningException, 
                   EacComponentControlException {
        // Output is one line per Component bean, in the form "  <elementId>: <status>" or "
        // <elementId>: not defined".
        System.out.println("Status of components defined in " + createAppConfigDocsString() + ".");
        boolean isAppDefined = false;

        // Only Component beans are reported; other beans in the context are ignored here.
        Map beanMap = appContext.getBeansOfType(Component.class);
        if (beanMap != null) {
            for (Object bean : beanMap.values()) {
                Component comp = (Component) bean;
                
                // An Application is built from this component's app name, EAC host, port, data
                // prefix and SSL flag. If the EAC does not define that application, one message is
                // printed and no component lines follow.
                if (!isAppDefined) {
                    Application app = new Application();
                    app.setAppName(comp.getAppName());
                    app.setEacHost(comp.getEacHost());
                    app.setEacPort(comp.getEacPort());
                    app.setDataPrefix(comp.getDataPrefix());
                    app.setSslEnabled(comp.isSslEnabled());

                    if (!app.isDefined()) {
                        System.out.println("Application '" + app.getAppName() + "' is not defined.");
                        return;
                    }
                } 

                StringBuilder sb = new StringBuilder(256);
                sb.append("  ");
                sb.append(comp.getElementId());
                sb.append(": ");
                // The status is queried only for components the EAC already defines, so undefined
                // ones never reach getStatus.
                if (comp.isDefined()) {
                    sb.append(comp.getStatus().toString());
                } else {
                    sb.append("not defined");
                }

                System.out.println(sb.toString());
            }
        }
    }

    /**
     * Removes the current application's definition from the EAC. Any active 
     * components will be forced to stop.
     * 
     * @throws AppConfigurationException    App configuration is missing or invalid
     * @throws EacCommunicationException    Failed to communicate with the EAC
     * @throws EacProvisioningException     Exception occurred while provisioning
     */
    @SuppressWarnings("unchecked")
    private void removeApp()  
            throws AppConfigurationException,
                   EacCommunicationException, 
                   EacProvisioningException  {
        // Removal order is: check that the application exists, remove each custom component's
        // definition, then remove the application definition.
        log.info("Removing application. Any active components will be forced to stop.");
        
        Map beanMap = appContext.getBeansOfType(Component.class);
        Application app = new Application();
        // Only the first Component found supplies the application attributes; all components are
        // taken to belong to the same application.
        if (beanMap != null && beanMap.size() > 0) {
            Iterator iterator = beanMap.values().iterator();
            if (iterator.hasNext()) {
                final Component comp = (Component) iterator.next();
                app.setAppName(comp.getAppName());
                app.setEacHost(comp.getEacHost());
                app.setEacPort(comp.getEacPort());
                app.setDataPrefix(comp.getDataPrefix());
                app.setSslEnabled(comp.isSslEnabled());

                if (!app.isDefined()) {
                    log.info("Application '" + app.getAppName() + "' is not defined.");
                    return;
                }
            }
        }

        // Custom components are removed one at a time before the application. A failure for one is
        // logged at FINE and ignored, so the remaining components and the application are still
        // removed.
        beanMap = appContext.getBeansOfType(CustomComponent.class);
        if (beanMap != null && beanMap.size() > 0) {
            for (Object bean : beanMap.values()) {
                CustomComponent customComp = (CustomComponent) bean;
                try {
                    customComp.removeDefinition();
                } catch (Exception e) {
                    log.log(Level.FINE, "Caught an exception while trying to remove definition for custom component " + 
                            customComp.getElementId(), e);
                }
            }
        }

        // The application definition is removed last, after all custom component definitions have
        // been attempted.
        app.removeDefinition();
        
        log.info("Application '" + app.getAppName() + "' removed.");
    }
    
    /**
     * Determines and applies necessary provisioning changes to the EAC.
     * 
     * @throws AppConfigurationException    App configuration is missing or invalid
     * @throws EacCommunicationException    Failed to communicate with the EAC
     * @throws EacProvisioningException     Exception occurred while provisioning
     * @throws EacComponentControlException Exception occurred controlling a component
     */
    @SuppressWarnings("unchecked")
    private void provision()  
            throws AppConfigurationException,
                   EacCommunicationException, 
                   EacProvisioningException, 
                   EacComponentControlException {
        // Compares every Provisionable bean against the EAC and adds or updates only the
        // definitions that differ. madeChanges records whether anything was written.
        log.info("Checking definition from " + createAppConfigDocsString() + " against existing EAC provisioning.");
        boolean isAppDefined = false;
        boolean madeChanges = false;
        ApplicationType cachedAppDefinition = null;

        Map beanMap = appContext.getBeansOfType(null);
        if (beanMap != null) {
            // Create new list with Host definitions before others
            List<Provisionable> hosts = new ArrayList<Provisionable>();
            List<Provisionable> otherProvisionables = new ArrayList<Provisionable>();
            for (Object bean : beanMap.values()) {
                if ( Provisionable.class.isInstance(bean) ) {
                    Provisionable provObj = (Provisionable)bean;
                    if ( Host.class.isInstance(bean) ) {
                        hosts.add(provObj);
                    } else {
                        otherProvisionables.add(provObj);
                    }
                }
            }
            
            List<Provisionable> provisionables = new ArrayList<Provisionable>();
            provisionables.addAll(hosts);
            provisionables.addAll(otherProvisionables);
            
            // Each pass hands the current cached application definition to the object, then
            // defines it if absent or updates it if changed; unchanged objects are left alone.
            for (Provisionable provObj : provisionables) {
                // Only the first object in the list sets up the Application, using its app
                // attributes. It creates the application in the EAC if it is missing, and that
                // also counts as a change.
                if (!isAppDefined) {
                    // Assume remaining components have the same app attributes.
                    Application app = new Application();
                    app.setAppName(provObj.getAppName());
                    app.setEacHost(provObj.getEacHost());
                    app.setEacPort(provObj.getEacPort());
                    app.setDataPrefix(provObj.getDataPrefix());
                    app.setSslEnabled(provObj.isSslEnabled());

                    if (!app.isDefined()) {
                        app.setDefinition();
                        isAppDefined = true;
                        madeChanges = true;
                    } else {
                        isAppDefined = true;
                    }

                    // The application's cached definition is taken once, then handed to each
                    // following object until a change clears it.
                    cachedAppDefinition = app.getCachedAppDefinition();
                }
                
                // Caching app definition before checking provisioned elements
                provObj.setCachedAppDefinition(cachedAppDefinition);

                // There are three outcomes: not defined leads to setDefinition, defined but
                // different leads to updateDefinition, and defined and equal does nothing.
                if ( !provObj.isDefined() ) {
                    provObj.setDefinition();
                    madeChanges = true;
                    
                    // If definition has changed or been added, appDefinition needs to be reset and recaptured
                    log.fine("Cached app definition invalidated. Provisioning required adding definition for '" + provObj.getElementId() + "'.");
                    // After a write the shared cache is out of date, so it is cleared both here
                    // and on the object; the next object receives null.
                    cachedAppDefinition = null;
                    provObj.invalidateCachedAppDefinition();
                } else if ( provObj.isDefinitionChanged() ) {
                    provObj.updateDefinition();
                    madeChanges = true;
                    
                    // If definition has changed or been added, appDefinition needs to be reset and recaptured
                    log.fine("Cached app definition invalidated. Provisioning required updating definition of '" + provObj.getElementId() + "'.");
                    cachedAppDefinition = null;
                    provObj.invalidateCachedAppDefinition();
                }
                
                // Use cached app definition if it hasn't been set and if component has valid app definition cached.
                if ( (cachedAppDefinition == null) && (provObj.getCachedAppDefinition() != null) ) {
                    cachedAppDefinition = provObj.getCachedAppDefinition();
                }
            }
        }

        // The log states only whether anything was added or updated in this run, not which
        // elements changed.
        if ( madeChanges ) {
            log.info("Definition updated.");
        } else {
            log.info("Definition has not changed.");
        }
    }

    /**
     * Sets up in integrated BeanShell interpreter for all {@link Script} beans 
     * in the application context. Beans currently defined in the application 
     * context are added to the interpreter and are accessible from scripts. Imports
     * are loaded from the bean shell file beanshell.imports on the classpath.
     */
    @SuppressWarnings("unchecked")
    private void setUpBeanShellInterpreters()  {
        // One interpreter is shared by every Script bean, so variables set by one script are
        // visible to the others.
        Interpreter beanShellInterpreter = null;
        Map beanMap = appContext.getBeansOfType(null);
        if (beanMap != null) {
            for (Object bean : beanMap.values()) {
                if ( Script.class.isInstance(bean) ) {
                    final Script scriptObj = (Script)bean;

                    // only construct one beanshell interpreter 
                    if (beanShellInterpreter == null) {
                        try {
                            // The new interpreter has every bean in the context bound under its
                            // bean name, and a "log" logger is added right after.
                            beanShellInterpreter = constructBeanShellInterpreter();
                            // Add a logger to the interpreter.
                            beanShellInterpreter.set("log", Logger.getLogger(scriptObj.getClass().getName()));
                            
                            // Try to load beanshell.imports file from classpath with 
                            // java imports 
                            try {
                                // beanshell.imports is looked up on the classpath, and its absence
                                // is only reported at CONFIG level.
                                URL importsFileUrl = getClass().getClassLoader().getResource("beanshell.imports");
                                if (importsFileUrl != null) {
                                    // The path part of the resource URL is handed to source(),
                                    // which reads it as a file name.
                                    String importsFile = importsFileUrl.getFile();
                                    log.config("Loading beanshell.imports from " + importsFile);
                                    try {
                                        // Parse and evaluation errors in the imports file are
                                        // logged as warnings, and the interpreter is still given
                                        // to the scripts.
                                        beanShellInterpreter.source(importsFile);
                                    } catch (ParseException pe) {
                                        log.log(Level.WARNING, "Unable to parse beanshell.imports file.", pe);
                                    } catch (EvalError ee) {
                                        log.log(Level.WARNING, "Caught an error while evaluating beanshell.imports file.", ee);
                                    }
                                } else {
                                    log.config("No beanshell.imports file was found on the classpath.");
                                }
                            } catch (Exception e) {
                                log.log(Level.CONFIG, "Failed to load/interpret beanshell.imports file.", e);
                            }
                        } catch (EvalError ee) {
                            // If construction fails, the variable stays null, so this Script
                            // receives null. The next Script bean then tries to build an
                            // interpreter again.
                            log.log(Level.WARNING, "Failed to construct BeanShell interpreter for Script '" + 
                                    scriptObj.getElementId() + "'.", ee);
                        }
                    }
                    
                    // Set the beanshell interpreter for each Script object
                    scriptObj.setBeanShellInterpreter(beanShellInterpreter);
                }
            }
        }
    }
    
    /**
     * Constructs a BeanShell interpreter for beans in the current application 
     * context.
     * 
     * @return  BeanShell interpreter
     * @throws EvalError    Caught exception while constructing interpreter 
     *                      (e.g., bad script)
     */
    private Interpreter constructBeanShellInterpreter() throws EvalError {
        // Builds a fresh interpreter with every bean of the current context bound as a variable
        // named after its bean.
        Interpreter ret = new bsh.Interpreter();
        
        @SuppressWarnings("unchecked")
        final Map beanMap = appContext.getBeansOfType(null);
        if (beanMap != null) {
            @SuppressWarnings("unchecked")
            final Iterator beanNameIter = beanMap.keySet().iterator();
            while (beanNameIter.hasNext()) {
                // Each bean is bound under its bean name, so scripts refer to beans by the same
                // names used on the command line.
                final String beanName = (String)beanNameIter.next();
                Object bean = beanMap.get(beanName);

                // Cast the bean to the type registered for it in the app context
                ret.set(beanName, appContext.getType(beanName).cast(bean));
            }
        }
        
        return ret;
    }
    
    /**
     * Attempts to find a requested bean in the app context.
     */
    @SuppressWarnings("unchecked")
    private void findRequestedBean()  {
        // getBean throws for unknown names; the catch turns any failure into a null bean, which
        // execute then reports.
        String requestedBeanName = getRequestedBeanName();
        Object requestedBean = null;
        
        try {
            requestedBean = appContext.getBean(requestedBeanName);
        } catch (Exception e) {
            // bean remains null. Do nothing.
        }
        
        setRequestedBean(requestedBean);
    }
    
    /**
     * Finds the method to be invoked on the requested bean and stores that
     * method in a class variable.
     */
    @SuppressWarnings("unchecked")
    private void findRequestedMethod()  {
        Object requestedBean = getRequestedBean();
        if (requestedBean != null) {
            String requestedMethod = getRequestedMethodName();
            // With no command-line arguments the expected parameter count is zero, so only a
            // no-argument method with that name matches.
            Object[] methodArgs = new String[0];
            if (getRequestedMethodArgs() != null) {
                methodArgs = getRequestedMethodArgs();
            }
            // Among the bean's public methods, the first one with the right name, the same
            // parameter count and only String parameters is stored. If none matches,
            // requestedMethod stays null.
            Method[] methods = requestedBean.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals(requestedMethod)) {
                    // For args ["update_lock"], releaseLock(String) matches, but releaseLock(),
                    // releaseLock(String,String) and releaseLock(Object) do not.
                    if (method.getParameterTypes().length == methodArgs.length) {
                        boolean correctMethodTypes = true;
                        for (Class parameterType : method.getParameterTypes()) {
                            if (!parameterType.equals(String.class)) {
                                correctMethodTypes = false;
                                break;
                            }
                        }
                        
                        if (correctMethodTypes) {
                            setRequestedMethod(method);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Invokes the requested method.
     * 
     * @throws IllegalArgumentException     Wrong number of arguments for method
     * @throws IllegalAccessException       Method cannot be accessed through reflection
     * @throws InvocationTargetException    Caught an exception while invoking method
     */
    private void invokeRequestedMethod() 
            throws IllegalArgumentException, 
                   IllegalAccessException, 
                   InvocationTargetException {
        Object bean = getRequestedBean();
        Method method = getRequestedMethod();
        // An empty array lets a no-argument method be invoked when no arguments were given on the
        // command line.
        Object[] methodArgs = new Object[0];
        if (getRequestedMethodArgs() != null) {
            methodArgs = getRequestedMethodArgs();
        }
        
        // When bean or method is null, nothing is called and no error is raised; execute has
        // already exited in those cases.
        if (bean != null && method != null) {
            method.invoke(bean, methodArgs);    
        }
        
    }
    
    /**
     * Releases locks held by {@link LockManager} instances that are configured
     * to release locks on failure.
     */
    @SuppressWarnings("unchecked")
    private void releaseManagedLocks() {
        // Only LockManager beans are looked at; each decides through its own flag whether it
        // releases the locks it holds.
        Map beanMap = appContext.getBeansOfType(LockManager.class);
        if (beanMap != null) {
            for (Object bean : beanMap.values()) {
                if ( LockManager.class.isInstance(bean) ) {
                    LockManager lockMgr = (LockManager)bean;
                    if ( lockMgr.isReleaseLocksOnFailure() ) {
                        lockMgr.releaseHeldLocks();
                    }
                }
            }
        }
    }
    
    /**
     * Parses command-line arguments and sets class variables as appropriate.
     * 
     * @param args  Command-line arguments to the controller
     */
    private void parseArgs(final String[] args) {
        // Positional words after the method name are gathered here and stored as an array only if
        // there is at least one.
        List<String> methodArgs = new ArrayList<String>();
        
        // Words not starting with "--" take roles by order: first the bean, then the method, then
        // arguments. For example, "--app-config AppConfig.xml LockManager releaseLock update_lock"
        // gives doc AppConfig.xml, bean LockManager, method releaseLock and args [update_lock].
        for (int i = 0; i <  args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--")) {
                if (arg.equals(HELP_ARG)) {
                    setHelpRequested(true);
                } else if (arg.equals(REMOVE_APP_ARG)) {
                    setRemoveAppRequested(true);
                } else if (arg.equals(STATUS_ARG)) {
                    setPrintStatusRequested(true);
                } else if (arg.equals(UPDATE_DEF_ARG)) {
                    setUpdateDefinitionRequested(true);                    
                } else if (arg.equals(SKIP_DEFINITION_ARG)) {
                    setSkipDefinitionRequested(true);
                } else if (arg.equals(VERSION_ARG)) {
                    setVersionRequested(true);
                } else if (arg.equals(APP_CONFIG_ARG)) {
                    // The next argument is taken as the file name even if it begins with "--".
                    // When the option is last on the command line, a warning is logged and no
                    // document is added.
                    if (args.length>i+1) {
                        i++;
                        addAppConfigDoc(args[i]);
                    } else {
                        log.warning("Failed to parse app config file name. " +
                                "No argument found after " + APP_CONFIG_ARG);
                    }
                } else if (arg.equals(CONFIG_OVERRIDE_ARG)) {
                    if (args.length>i+1) {
                        i++;
                        addConfigOverrideDoc(args[i]);
                    } else {
                        log.warning("Failed to parse config override properties file name. " +
                                "No argument found after " + CONFIG_OVERRIDE_ARG);
                    }
                } else {
                    // Unknown options are logged and ignored; they do not stop the run.
                    log.warning("Encountered unknown argument: " + arg);
                }
            } else {
                if (getRequestedBeanName() == null) {
                    setRequestedBeanName(arg);
                    log.fine("Found object name specified on command line: " + arg);
                } else if (getRequestedMethodName() == null) {
                    setRequestedMethodName(arg);
                    log.fine("Found method name specified on command line: " + arg);
                } else {
                    methodArgs.add(arg);
                    log.fine("Found method argument " + methodArgs.size() + " specified on command line: " + arg);
                }
            }                
        }
        
        // With no method arguments, requestedMethodArgs stays null, and each reader treats null as
        // an empty argument list.
        if (methodArgs.size()>0) {
            setRequestedMethodArgs(methodArgs.toArray(new String[methodArgs.size()]));
        }
        
        // With no method word on the command line, the method defaults to "run", matching the
        // usage text.
        if (getRequestedMethodName() == null) {
            setRequestedMethodName("run");
        }
    }
    
    /**
     * Prints the application name and version read from the classpath.
     */
    private void version() {
        StringBuilder sb = new StringBuilder(256);
        
        Properties props = new Properties();
        InputStream resourceAsStream = null;
        try {
            // getResourceAsStream returns null, rather than throwing, when the resource is
            // missing; that case is logged at FINEST.
            resourceAsStream = getClass().getResourceAsStream(APP_PROPERTIES);
            if (resourceAsStream != null) {
                props.load(resourceAsStream);
            } else {
                log.finest("Unable to load the resource '" + APP_PROPERTIES + "'");
            }
        } catch (IOException e) {
            log.finest("Unable to load the resource '" + APP_PROPERTIES + "'");
        } catch (IllegalArgumentException e) {
            log.finest("Input file '" + APP_PROPERTIES + "' contains a malformed Unicode escape sequence");
        } finally {
            // closeQuietly accepts a null stream, so this also runs when the resource was not
            // found.
            IOUtils.closeQuietly(resourceAsStream);
        }
        
        // Both keys must be present; the output then reads "<name>: <version>".
        if (props.containsKey(NAME_KEY) && props.containsKey(VERSION_KEY)) {
            sb.append(props.getProperty(NAME_KEY)).append(": ").append(props.getProperty(VERSION_KEY)).append("\n");
        } else {
            sb.append("[version information could not be retrieved]\n");
        }
        
        System.out.println(sb.toString());
    }
    
    /**
     * Prints the controller usage information to standard out.
     */
    private void usage() {        
        // Builds the full usage text, including option descriptions and examples, and prints it in
        // one write to standard out.
        StringBuilder sb = new StringBuilder(4096);
        
        sb.append("USAGE:\n");
        sb.append("java Controller [options] " + APP_CONFIG_ARG + " <app config> <object> <method> [args]\n");
        sb.append("\n");
        sb.append("The controller will invoke a method on an object defined in the app\n");
        sb.append("configuration document(s). Method return values are not captured and\n");
        sb.append("only String arguments may be passed as method parameters. The controller\n");
        sb.append("will typically be used to run scripts, components or utilities. More\n");
        sb.append("complex invocations should usually be wrapped in a BeanShell script.\n");
        sb.append("\n");
        sb.append("By default, the controller will compare provisioning in the app config\n");
        sb.append("document(s) to the provisioning in the EAC. If any definition changes are\n");
        sb.append("found, elements are re-provisioned.\n");
        sb.append("\n");
        sb.append("  Available options:\n");
        sb.append("    " + HELP_ARG + "\n");
        sb.append("        Displays this usage information. If app config\n");
        sb.append("        document and object name specified, available \n");
        sb.append("        methods will be displayed.\n");
        sb.append("    " + VERSION_ARG + "\n");
        sb.append("        Displays version information.\n");
        sb.append("    " + UPDATE_DEF_ARG + "\n");
        sb.append("        Updates application provisioning without invoking\n");
        sb.append("        any action. Any specified object, method and args\n");
        sb.append("        will be ignored.\n");        
        sb.append("    " + SKIP_DEFINITION_ARG + "\n");
        sb.append("        Skips the default provisioning check, invoking the\n");
        sb.append("        requested action with the app definition currently\n");
        sb.append("        provisioned in the EAC.\n");
        sb.append("    " + REMOVE_APP_ARG + "\n");
        sb.append("        Removes the application from the EAC.\n");
        sb.append("        WARNING: Any active components will be stopped.\n");
        sb.append("    " + STATUS_ARG + "\n");
        sb.append("        Displays the status of application components.\n");
        sb.append("    " + CONFIG_OVERRIDE_ARG + " <override props file>\n");
        sb.append("        Name of an app configuration override properties\n");
        sb.append("        file to read from the classpath. Multiple override\n");
        sb.append("        files may be specified.\n");        
        sb.append("\n");
        sb.append("  <app config>\n");
        sb.append("      Name of an app configuration document to read\n");
        sb.append("      from the classpath. Multiple documents may be\n");
        sb.append("      specified.\n");
        sb.append("  <object>\n");
        sb.append("      ID of object defined in app config document.\n");
        sb.append("  <method>\n");
        sb.append("      Method to invoke on the specified object. Default: run.\n");
        sb.append("  [args]\n");
        sb.append("      Arguments to pass to the specified method. Only String\n");
        sb.append("      arguments are allowed. Methods requiring other\n");
        sb.append("      argument types may be wrapped in BeanShell script.\n");
        sb.append("\n");
        sb.append("Usage Examples:\n");
        sb.append("  java Controller " + APP_CONFIG_ARG + " AppConfig.xml BaselineUpdate run\n");
        sb.append("  java Controller " + APP_CONFIG_ARG + " AppConfig.xml LockManager releaseLock update_lock\n");
        sb.append("  java Controller " + HELP_ARG + " " + APP_CONFIG_ARG + " AppConfig.xml Forge\n");
        sb.append("  java Controller " + REMOVE_APP_ARG + " " + APP_CONFIG_ARG + " AppConfig.xml\n");
        sb.append("\n");

        System.out.println(sb.toString());
    }
    
    public String getRequestedBeanName() {
        return requestedBeanName;
    }
    
    public void setRequestedBeanName(String requestedBeanName) {
        this.requestedBeanName = requestedBeanName;
    }
    
    public String[] getRequestedMethodArgs() {
        return requestedMethodArgs;
    }
    
    public void setRequestedMethodArgs(String[] requestedMethodArgs) {
        this.requestedMethodArgs = requestedMethodArgs;
    }
    
    public String getRequestedMethodName() {
        return requestedMethodName;
    }
    
    public void setRequestedMethodName(String requestedMethodName) {
        this.requestedMethodName = requestedMethodName;
    }
    
    public GenericApplicationContext getAppContext() {
        return appContext;
    }
    
    /**
     * Replaces the context that all later lookups use; loadAppConfiguration calls it with the
     * loaded context.
     */
    public void setAppContext(GenericApplicationContext appContext) {
        this.appContext = appContext;
    }
    
    public Object getRequestedBean() {
        return requestedBean;
    }
    
    public void setRequestedBean(Object requestedBean) {
        this.requestedBean = requestedBean;
    }
    
    public Method getRequestedMethod() {
        return requestedMethod;
    }
    
    public void setRequestedMethod(Method requestedMethod) {
        this.requestedMethod = requestedMethod;
    }
    
    public boolean isHelpRequested() {
        return helpRequested;
    }
    
    public void setHelpRequested(boolean helpRequested) {
        this.helpRequested = helpRequested;
    }
    
    public boolean isPrintStatusRequested() {
        return printStatusRequested;
    }
    
    public void setPrintStatusRequested(boolean printStatusRequested) {
        this.printStatusRequested = printStatusRequested;
    }
    
    public boolean isRemoveAppRequested() {
        return removeAppRequested;
    }
    
    public void setRemoveAppRequested(boolean removeAppRequested) {
        this.removeAppRequested = removeAppRequested;
    }
    
    public boolean isUpdateDefinitionRequested() {
        return updateDefinitionRequested;
    }
    
    public void setUpdateDefinitionRequested(boolean updateDefinitionRequested) {
        this.updateDefinitionRequested = updateDefinitionRequested;
    }
    
    public boolean isSkipDefinitionRequested() {
        return skipDefinitionRequested;
    }
    
    public void setSkipDefinitionRequested(boolean noProvisionRequested) {
        this.skipDefinitionRequested = noProvisionRequested;
    }
    
    public boolean isVersionRequested() {
       return versionRequested;
    }
    
    public void setVersionRequested(boolean versionRequested) {
       this.versionRequested = versionRequested;
    }
    
    /**
     * Returns the live list itself; addAppConfigDoc appends to this same list.
     */
    public List<String> getAppConfigDocs() {
        return appConfigDocs;
    }
    
    public void setAppConfigDocs(List<String> appConfigDocs) {
        this.appConfigDocs = appConfigDocs;
    }
    
    /**
     * Appends in command-line order, and AppContextLoader later receives the documents in that
     * order.
     */
    public void addAppConfigDoc(String appConfigDoc) {
        this.appConfigDocs.add(appConfigDoc);
    }
    
    public List<String> getConfigOverrideDocs() {
       return configOverrideDocs;
    }
   
    public void setConfigOverrideDocs(List<String> configOverrideDocs) {
       this.configOverrideDocs = configOverrideDocs;
    }
   
    /**
     * Override files keep command-line order in the list handed to AppContextLoader.
     */
    public void addConfigOverrideDoc(String configOverrideDoc) {
       this.configOverrideDocs.add(configOverrideDoc);
    }
    
}
