package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utility.ShellUtility;

/**
 * Contains common code for calling out to the emgr_update command.
 *
 */
public class WSUtility extends ShellUtility {

	/**
	 * Constructor.
	 */
    public WSUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) 
    		throws AppConfigurationException {
    	
    	super(appName, eacHost, eacPort, sslEnabled);
    }
    
    /**
     * Builds the emgr_update shell command and initializes the shell utility with it.
     * @param token The token passed on to the shell utility.
     * @param commandHost The host where the emgr_update command will be run from.
     * @param wsHost The web server running WebStudio.
     * @param wsPort The port number of the web server.
     * @param command The emgr_update arguments that will be run.
     * @param workingDir The working directory for the emgr_update command.
     */
    public void init(String token, String commandHost,String wsHost, String wsPort
    		, String command, String workingDir) {
    	
    	// The host and port are joined with a colon into a single argument, for example
    	// "ws01:8006".
    	String shellCommand = getEmgrUpdateExecutable() + " --host " + wsHost + ":" + wsPort 
    		+ " --app_name " + this.getAppName() + " " + command;
    	
    	// The command string keeps its environment variable reference unexpanded, so expansion
    	// relies on the shell on commandHost.
    	super.init(token, commandHost, shellCommand, workingDir);
    }

    /** 
     * Gets the file path for the emgr_update executable
     * @return the emgr_update path for the current operating system
     */
	protected String getEmgrUpdateExecutable(){		
		
		// The path is chosen from the os.name of this JVM, not of commandHost, so a mixed
		// Windows/Unix pair gets the local form.
		String ret = "$MIDADEX_ROOT/bin/emgr_update";
		
		// A Windows os.name value starts with "Win", and that selects the .bat file with %VAR%
		// syntax.
		if (System.getProperty("os.name").startsWith("Win")){
			
			ret = "%MIDADEX_ROOT%\\bin\\emgr_update.bat";
		}
		
		return ret;
	}
}
