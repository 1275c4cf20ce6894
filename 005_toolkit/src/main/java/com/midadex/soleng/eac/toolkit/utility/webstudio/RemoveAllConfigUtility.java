package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Shells out to the emgr_update command and removes all settings
 * for the given application.
 *
 */
public class RemoveAllConfigUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public RemoveAllConfigUtility(String appName, String eacHost, int eacPort, boolean sslEnabled, String dataPrefix)
    		throws AppConfigurationException {
    	
    	// A prefix is stored even though this utility's command never passes --prefix.
    	super(appName, eacHost, eacPort, sslEnabled);
    	
    	this.setDataPrefix(dataPrefix);
    }
    
    /**
     * Removes all settings from a given running application.
     * @param commandHost The domain name for the host that the emgr_update command will
     * 						be run from.
     * @param wsHost The domain name for the host that WebStudio is running on.
     * @param wsPort The port number that the web server is running on.
     * @param workingDir The working directory for emgr_update.
     */
	@Override
	public void init(String commandHost,String wsHost, String wsPort, String workingDir) {
    	 
    	 String token = "emgr_update_remove_all_settings";
    	 
    	 // There is no --dir or --prefix here, so the whole application's settings are targeted.
    	 String emgrUpdateCmd = "--action remove_all_settings --ignore_warnings";
    	     	 
    	 // This overrides the four-argument init of the parent hierarchy, so callers through that
    	 // signature get this command.
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
