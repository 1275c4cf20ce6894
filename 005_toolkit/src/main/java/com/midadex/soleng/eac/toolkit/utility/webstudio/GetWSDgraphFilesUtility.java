package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Copies the MDEX settings files to a 
 * local directory. Shells out to the emgr_update command on a given
 * application server / web server.
 *
 */
public class GetWSDgraphFilesUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public GetWSDgraphFilesUtility(String appName, String eacHost, int eacPort, boolean sslEnabled, String dataPrefix)
    		throws AppConfigurationException {
    	
    	// The data prefix must be set after super() returns, because init reads it back for
    	// --prefix.
    	super(appName, eacHost, eacPort, sslEnabled);
    	
    	this.setDataPrefix(dataPrefix);
    }
    
    /**
     * Copies the MDEX settings files for the given application.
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
    	 String token = "emgr_update_get_mdex_settings";
    	 // Nothing is quoted, so a targetDir or prefix that contains a space becomes more than one
    	 // shell word.
    	 String emgrUpdateCmd = "--action get_mdex_settings --dir " + targetDir 
    	 		+ " --prefix " + this.getDataPrefix() + " --ignore_warnings";
    	 
    	 // When filterInactive is false, no filter argument is passed at all.
    	 if (filterInactive) emgrUpdateCmd = emgrUpdateCmd + " --filter"; 
    	 
    	 // The token differs from the other get utilities, so each action can be told apart by the
    	 // shell utility.
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
