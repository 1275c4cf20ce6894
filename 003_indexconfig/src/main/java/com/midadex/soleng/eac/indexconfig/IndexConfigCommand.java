/*
 * Entry point for the index-config command line. It strips the Spring configuration options from
 * the arguments, loads the application context from them, gets the repository component bean,
 * optionally switches the client to SSL, and then hands the remaining arguments to a task class
 * chosen by the first argument. The context is loaded before the help check, so even a bare --help
 * needs --app-config. Each caught failure logs a message or prints help and ends the process with
 * exit status 1.
 */
package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.AppContextLoader;
import com.midadex.soleng.eac.toolkit.component.IFCRComponent;
import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;
import com.midadex.soleng.eac.toolkit.utils.SSLUtils;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.support.GenericApplicationContext;

public class IndexConfigCommand  {
    public static final String INDEX_CONFIG_CMD_NAME = "index-config-cmd";
    public static final String GET_CONFIG_TASK_NAME = "get-config";
    public static final String GET_MERGED_CONFIG_TASK_NAME = "get-merged-config";
    public static final String SET_CONFIG_TASK_NAME = "set-config";
    public static final String DELETE_OWNER_TASK_NAME = "delete-owner";

    public static final String HELP_OPTION_SHORT = "-h";
    public static final String HELP_OPTION_LONG = "--help";

    private static final Logger mLogger = Logger.getLogger(IndexConfigCommand.class.getName());

    public static void main(String[] args) {
        // A mutable copy is needed because loadAppConfig removes the options it consumes from this
        // list in place.
        List<String> unprocessedArgs = Lists.newArrayList(args);
        IndexConfigTask task = null;
        try {
                GenericApplicationContext appContext = loadAppConfig(unprocessedArgs);
                // The check runs on what is left after the config options are removed. So
                // "--app-config a.xml -h" counts as a help request, while "-h" together with a
                // task name goes to that task.
                if (isCommandHelpRequest(unprocessedArgs)) {
                    printHelp();
                    return;
                }

                IFCRComponent ifcrComponent = getIfcrComponent(appContext);
                // configure SSL on the client
                if (ifcrComponent.isSslEnabled()) {
                    // If the SSL setup is incomplete, the run still continues and only logs a
                    // warning.
                    if (SSLUtils.configureSSL()) {
                        mLogger.info("Script started in SSL mode");
                    } else {
                        mLogger.warning("Missing complete SSL configuration. Please verify the SSL configuration."
                                + "All the SSL communications will use the default truststore from java ca-cert");
                    }
                }
                IFCRUtility ifcrUtility = ifcrComponent.getIFCR();

                // The first remaining argument names the task, and the component's site name is
                // passed as the application name.
                task = createTask(
                      ifcrUtility,
                      ifcrComponent.getSiteName(),
                      ifcrUtility.getUsername(),
                      ifcrComponent.getRepoUrl(),
                      unprocessedArgs.toArray(new String[0]));
                task.execute();

            } catch (InvalidTaskNameException e) {
                mLogger.severe(e.getMessage());
                printHelp();
                System.exit(1);
            } catch (TaskArgumentException e) {
                // Argument errors show the task's own help with the error message, not the
                // command-wide usage.
                task.printHelp(e.getMessage());
                System.exit(1);
            } catch (Exception e) {
                mLogger.severe(e.getMessage());
                // The stack trace is logged only at FINE, so at default logging levels only the
                // message appears.
                mLogger.log(Level.FINE, e.getMessage(), e);
                System.exit(1);
            }

    }

    /**
     * Only a single argument equal to -h or --help counts; any extra argument means a task
     * invocation.
     */
    private static boolean isCommandHelpRequest(List<String> unprocessedArgs) {
        return unprocessedArgs.size() == 1 && ( unprocessedArgs.get(0).equals(HELP_OPTION_SHORT) || unprocessedArgs
                .get(0).equals(HELP_OPTION_LONG));
    }

    /**
     * Iterates over command line arguments to extract the --app-config and --config-override values.
     * These are passed to AppContextLoader to construct the Spring ApplicationContext.
     * @param unprocessedArgs
     * @throws Exception
     */
    private static GenericApplicationContext loadAppConfig(List<String> unprocessedArgs) throws Exception {
        List<String> appConfigs = Lists.newArrayList();
        List<String> configOverrides = Lists.newArrayList();

        // loop thru the arguments and pick up config-related options
        Iterator<String> argIter = unprocessedArgs.iterator();
        // Each option and its value are removed through the iterator, so the list can be changed
        // while walking it. For example, [--app-config, a.xml, get-config] leaves [get-config] and
        // collects a.xml. Repeated options accumulate in order.
        while (argIter.hasNext()) {
          String arg = argIter.next();
          if (arg.equals("--app-config")) {
            argIter.remove(); // remove it from unprocessed args
            if (argIter.hasNext()) {
              appConfigs.add(argIter.next());
              argIter.remove(); // remove the param value from unprocessed args
            } else {
              throw new Exception("Failed to parse app config file name. No argument found after --app-config");
            }
          } else if (arg.equals("--config-override")) {
            argIter.remove(); // remove it from unprocessed args
            if (argIter.hasNext()) {
              configOverrides.add(argIter.next());
              argIter.remove(); // remove the param value from unprocessed args
            } else {
              throw new Exception("Failed to parse config override properties file name. No argument found after --config-override");
            }
          }
        }

        // Overrides are optional, but at least one application config file is required.
        if (appConfigs.isEmpty()) {
          throw new Exception("Must specify at least one file for --app-config");
        }

        AppContextLoader appContextLoader = new AppContextLoader(appConfigs, configOverrides, mLogger);
        return appContextLoader.loadAppContext();
    }

    /**
     * Retrieves the IFCR utility component configured in AppConfig.xml
     * @param appContext
     * @return the IFCR utility component configured in AppConfig.xml
     * @throws Exception if IFCR utility component was not configured in AppConfig.xml
     */
    private static IFCRComponent getIfcrComponent(GenericApplicationContext appContext) throws Exception {
        try {
            // Any lookup failure, including a bean named IFCR of another type, is rewrapped with a
            // configuration hint and the original exception as its cause.
            return (IFCRComponent) appContext.getBean("IFCR");
        } catch (Exception e) {
            throw new Exception("IFCRComponent was not configured in AppConfig.xml", e);
        }
    }

    private static IndexConfigTask createTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl,
            String[] args) throws InvalidTaskNameException {
        // This runs after the config options are stripped, so an empty array means only config
        // options were given.
        if (args.length < 1) {
            throw new InvalidTaskNameException("Missing task name.");
        }
        String taskName = args[0];
        String[] restOfArgs;
        // Example: [set-config, --file, x.json] yields the task name set-config and restOfArgs
        // [--file, x.json].
        if (args.length > 1) {
            restOfArgs = Arrays.copyOfRange(args, 1, args.length);
        } else {
            restOfArgs = new String[0];
        }

        // Name matching is exact and case-sensitive. Any other name raises
        // InvalidTaskNameException, which main answers with the general usage text.
        if (taskName.equals(GET_CONFIG_TASK_NAME)) {
            return new GetConfigTask(ifcrUtility, appName, username, repoUrl, restOfArgs);
        } else if (taskName.equals(SET_CONFIG_TASK_NAME)) {
            return new SetConfigTask(ifcrUtility, appName, username, repoUrl, restOfArgs);
        } else if (taskName.equals(GET_MERGED_CONFIG_TASK_NAME)) {
            return new GetMergedConfigTask(ifcrUtility, appName, username, repoUrl, restOfArgs);
        } else if (taskName.equals(DELETE_OWNER_TASK_NAME)) {
            return new DeleteOwnerTask(ifcrUtility, appName, username, repoUrl, restOfArgs);
        } else {
            throw new InvalidTaskNameException("Invalid task name: " + taskName);
        }
    }

    private static void printHelp() {
        //Not using mOutputStream since this is a static method
        System.out.println("usage: " + INDEX_CONFIG_CMD_NAME + " <task-name> [options]");
        System.out.println("where <task-name> is one of the following:");
        System.out.println("   " + GET_CONFIG_TASK_NAME);
        System.out.println("   " + SET_CONFIG_TASK_NAME);
        System.out.println("   " + DELETE_OWNER_TASK_NAME);
        System.out.println("   " + GET_MERGED_CONFIG_TASK_NAME);
        System.out.println("For detailed usage information for individual task options, use <task-name> "
                + HELP_OPTION_LONG);
    }

    /**
     * A separate checked exception lets main tell an unknown or missing task name apart from
     * argument errors inside a task.
     */
    private static class InvalidTaskNameException extends Exception {
        private static final long serialVersionUID = -6692317257140910728L;

        public InvalidTaskNameException(String message) {
            super(message);
        }
    }
}
