package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Retired task that only prints the URLs for the "merged" attribute and precedence-rule JSON.
 */
public class GetMergedConfigTask extends IndexConfigTask {

    /**
     * Built from IFCRConstants, so renaming a config type there changes this description; no
     * option currently uses it.
     */
    static final String GET_MERGED_CONFIG_TYPE_OPTION_DESC = "Indicates configuration of a specified type should be "
            + "returned. Valid values are '" + IFCRConstants.SEARCH_INDEX_CONFIG + "', '" + IFCRConstants.ATTRIBUTES
            + "' and '" + IFCRConstants.PREC_RULES + "'.";
    static final String FILE_OPTION_DESC = "Output file for retrieved configuration";

    /**
     * Creates an instance of {@link GetMergedConfigTask}
     * 
     * @param ifcrUtility IFCR connection instance
     * @param appName application name
     * @param username user name
     * @param repoUrl repository service URL for the application
     * @param args command line arguments
     */

    public GetMergedConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, String... args) {
        this(ifcrUtility, appName, username, repoUrl, System.out, args);
    }

    /**
     * Creates an instance of {@link GetMergedConfigTask}
     * 
     * @param ifcrUtility IFCR connection instance
     * @param appName application name
     * @param username user name
     * @param repoUrl repository service URL for the application
     * @param outStream output stream for any informational messages
     * @param args command line arguments
     */
    GetMergedConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, PrintStream outStream,
            String... args) {
        // Registers under "get-merged-config", which must match
        // IndexConfigCommand.GET_MERGED_CONFIG_TASK_NAME for the name to be dispatched here.
        super(ifcrUtility, appName, username, repoUrl, System.in, outStream, "get-merged-config", args);
    }

    @Override
    protected void addAdditionalOptions(Options options) {

    }

    @Override
    protected void parseAdditionalArguments(CommandLine commandLine) throws TaskArgumentException {

    }

    private void printMessage() {
        // PrintWriter buffers output, so the flush below is needed before closing for the text to
        // appear.
        PrintWriter outputWriter = new PrintWriter(mOutputStream);
        outputWriter
                .println("\nThis Operation is no longer supported. Please use the below URL(s) to export the 'merged' configuration from the Repository");
        outputWriter.println("\nTo export the 'merged' configuration for attributes, navigate to the below url");
        // The ".merge.json" suffix selects the merged view rather than a single owner's
        // configuration.
        outputWriter.println("http://localhost:8006/ifcr/gsadmin/v1/<APP_NAME>/attributes.merge.json");
        outputWriter.println("\nTo export the 'merged' configuration for precedence rules, navigate to the below url");
        outputWriter.println("http://localhost:8006/ifcr/gsadmin/v1/<APP_NAME>/precedenceRules.merge.json");
        outputWriter.flush();
        IOUtils.safeClose(outputWriter);
    }

    @Override
    public void printHelp(String cmdLineErrorMsg) {
        printMessage();

    }

    
    @Override
    protected void doTask() throws Exception {
        printMessage();
    }
}
