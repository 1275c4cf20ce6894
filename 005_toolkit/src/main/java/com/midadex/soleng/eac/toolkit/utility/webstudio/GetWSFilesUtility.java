package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Copies WebStudio settings files 
 * to the local machine that this utility is being run from.
 * Shells out to the emgr_update command on a given 
 * application server / web server.
 *
 */
public class GetWSFilesUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public GetWSFilesUtility(String appName, String eacHost, int eacPort, boolean sslEnabled, String dataPrefix)
    		throws AppConfigurationException {
    	
    	// The data prefix must be set after super() returns, because init reads it back for
    	// --prefix.
    	super(appName, eacHost, eacPort, sslEnabled);
    	
    	this.setDataPrefix(dataPrefix);
    }
    
    /**
     * Copies the WebStudio settings files 
     * for the given application.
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
    	 String token = "emgr_update_get_ws_settings";
    	 // The command is the same as in the other get utilities except for the action name and
    	 // token.
    	 String emgrUpdateCmd = "--action get_ws_settings --dir " + targetDir 
    	 		+ " --prefix " + this.getDataPrefix() + " --ignore_warnings";
    	 
    	 // When filterInactive is false, no filter argument is passed at all.
    	 if (filterInactive) emgrUpdateCmd = emgrUpdateCmd + " --filter"; 
    	 
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
