/*
 * Implements the get-config task as a notice only. Running it or asking for its help prints
 * instructions for exporting configuration with the IFCR exportContent command or a gsadmin URL,
 * and nothing is read from the repository. Its option hooks register and parse nothing, so
 * trailing arguments have no effect here. The package-visible constructor takes an output stream
 * so the notice can be sent somewhere other than System.out.
 */
package com.midadex.soleng.eac.indexconfig;

import com.midadex.soleng.eac.toolkit.utility.IFCRUtility;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetConfigTask extends IndexConfigTask {

    public GetConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, String... args) {
      this(ifcrUtility, appName, username, repoUrl, System.out, args);
    }

  /**
   * The "get-config" name passed to the superclass matches
   * IndexConfigCommand.GET_CONFIG_TASK_NAME, which is the value the dispatcher uses to pick this
   * class.
   */
  GetConfigTask(IFCRUtility ifcrUtility, String appName, String username, String repoUrl, PrintStream outStream,
      String... args) {
      super(ifcrUtility, appName, username, repoUrl, System.in, outStream, "get-config", args);
    }

    @Override
    protected void addAdditionalOptions(Options options) {

    }

    @Override
    protected void parseAdditionalArguments(CommandLine commandLine) throws TaskArgumentException {

    }

    private void printMessage() {
        // Without auto-flush the text stays buffered until the flush at the end, so that flush
        // must come before the writer is closed.
        PrintWriter outputWriter = new PrintWriter(mOutputStream);
        outputWriter
                .println("\nThis Operation is no longer supported. Please use the below commands to export the configuration from the Repository");
        outputWriter.println("\nTo export the complete configuration for a type(attributes|precedence rules|searchIndexConfig), use the below command");
        outputWriter.println("runcommand.bat|sh IFCR exportContent <configType> <File System Directory>");
        outputWriter.println("Example command: runcommand.bat IFCR exportContent attributes <File System Directory>");
        outputWriter.println("\nTo export the configuration of attributes for a specific owner, use the below command or navigate to the below url");
        outputWriter.println("runcommand.bat|sh IFCR exportContent attributes/<owner> <File System Directory>");
        outputWriter.println("URL: http://localhost:8006/ifcr/gsadmin/v1/<APP_NAME>/attributes/system.json");
        outputWriter.println("\nTo export the configuration of precedence rules for a specific owner, use the below command");
        outputWriter.println("runcommand.bat|sh IFCR exportContent precedenceRules/<owner> <File System Directory>");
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
