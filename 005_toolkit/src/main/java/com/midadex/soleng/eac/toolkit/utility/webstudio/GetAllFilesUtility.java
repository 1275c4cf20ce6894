package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Copies all the repository files (both App Config and Instance Config) from the
 * given Midadex Application and Instance to the local machine that the ToolKit is
 * running on. Shells out to the emgr_update command on a selected application server/web
 * server.
 *
 */
public class GetAllFilesUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public GetAllFilesUtility(String appName, String eacHost, int eacPort, boolean sslEnabled, String dataPrefix)
    		throws AppConfigurationException {
    	
    	// The data prefix must be set after super() returns, because init reads it back when it
    	// builds the --prefix argument.
    	super(appName, eacHost, eacPort, sslEnabled);
    	
    	this.setDataPrefix(dataPrefix);
    }
    
    /**
     * Copies all settings files for the given application.
     * @param commandHost The domain name for the host that the emgr_update command will be 
     * 						run from.
     * @param wsHost The domain name for the host that WebStudio is running on.
     * @param wsPort The port number for WebStudio.
     * @param targetDir The local directory that the settings will be written to.
     * @param filterInactive If true, the --filter option is passed to emgr_update.
     * @param workingDir The working directory for emgr_update.
     */
	public void init(String commandHost,String wsHost, String wsPort, String targetDir
    		, boolean filterInactive, String workingDir) {
    	 String token = "emgr_update_get_all_settings";
    	 // Arguments are joined with single spaces and nothing is quoted, so a targetDir or prefix
    	 // that contains a space splits into separate shell words.
    	 String emgrUpdateCmd = "--action get_all_settings --dir " + targetDir 
    	 		+ " --prefix " + this.getDataPrefix() + " --ignore_warnings";
    	 
    	 // The flag is appended last, after --ignore_warnings, so the order of the earlier
    	 // arguments stays the same either way.
    	 if (filterInactive) emgrUpdateCmd = emgrUpdateCmd + " --filter"; 
    	 
    	 // The token names this action, and the parent places the host and app arguments ahead of
    	 // these action arguments.
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
