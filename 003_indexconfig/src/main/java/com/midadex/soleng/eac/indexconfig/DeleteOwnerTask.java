/*
 * Implements the delete-owner task as a notice only. Running the task and asking for its help both
 * print the same text, which points users to the repository's deleteContent command, and no
 * repository call is made. The option hooks add and parse nothing, so any arguments after the task
 * name are accepted and have no effect in this class.
 */
package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class DeleteOwnerTask extends IndexConfigTask {
    static final String OWNER_OPTION_DESC = "(Required) Name of the import owner to delete.";
    static final String ERROR_INVALID_OWNER = "Cannot delete the 'system' or 'all' owners: only user-specified owners can be deleted.";

  public DeleteOwnerTask(IFCRUtility ifcrUtility, String appName,
        String username, String repoUrl, String... args) {
        this(ifcrUtility, appName, username, repoUrl, System.out, args);
    }

  /**
   * The package-visible constructor takes an output stream so callers can capture the notice
   * instead of sending it to System.out. The "delete-owner" name must match
   * IndexConfigCommand.DELETE_OWNER_TASK_NAME.
   */
  DeleteOwnerTask(IFCRUtility ifcrUtility, String appName, String username,
        String repoUrl, PrintStream outStream, String... args) {
        super(ifcrUtility, appName, username, repoUrl, System.in, outStream, "delete-owner", args);
    }

    @Override
    protected void addAdditionalOptions(Options options) {

    }

    @Override
    protected void parseAdditionalArguments(CommandLine commandLine) throws TaskArgumentException {
    }

    private void printMessage() {
        // The writer is created without auto-flush, so the explicit flush below is what pushes the
        // notice out before the writer is closed.
        PrintWriter outputWriter = new PrintWriter(mOutputStream);
        outputWriter
                .println("\nThis Operation is no longer supported. Please use the below command to delete the content from the Repository");
        outputWriter.println("runcommand.bat|sh IFCR deleteContent <Path relative to application>");
        outputWriter.println("Example: runcommand.bat IFCR deleteContent attributes");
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
