package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Sets the post forge dimensions config of an application from a given machine that has the ToolKit installed on it.
 * 
 */
public class SetPostForgeDimsUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public SetPostForgeDimsUtility(String appName, String eacHost, int eacPort, boolean sslEnabled)
    		throws AppConfigurationException {
    	
    	// No data prefix is set, because this command takes a single file and passes no --prefix.
    	super(appName, eacHost, eacPort, sslEnabled);
    }
    
    /**
     * Sets the post forge dimensions config for a given application.
     * @param commandHost The domain name of the host that emgr_update will be run from.
     * @param wsHost The domain name of the host that WebStudio is running on.
     * @param wsPort The port number that WebStudio is listening on.
     * @param dimFile The local file path to the post forge dimensions file.
     * @param workingDir The working directory for emgr_update.
     */
    public void init(String commandHost,String wsHost, String wsPort, String dimFile
    		, String workingDir) {    	
    	 // Passing null for all three SSL values leaves out --ssl_enabled and every SSL argument.
    	 this.init(commandHost, wsHost, wsPort, dimFile, workingDir, null, null, null);
    }
    
    /**
     * Sets the post forge dimensions config for a given application.
     * @param commandHost The domain name of the host that emgr_update will be run from.
     * @param wsHost The domain name of the host that WebStudio is running on.
     * @param wsPort The port number that WebStudio is listening on.
     * @param dimFile The local file path to the post forge dimensions file.
     * @param workingDir The working directory for emgr_update.
     * @param caFile The trust store passed to emgr_update, or null.
     * @param certFile The key store passed to emgr_update, or null.
     * @param cipher The cipher passed to emgr_update, or null.
     */
    public void init(String commandHost,String wsHost, String wsPort, String dimFile
    		, String workingDir, String caFile, String certFile, String cipher) {
    	 String token = "emgr_update_set_post_forge_dims";
    	 // dimFile is used as given, with no quoting, so a path with a space would split into
    	 // separate arguments.
    	 String emgrUpdateCmd = "--action set_post_forge_dims --post_forge_file " + dimFile 
    	 		+ " --ignore_warnings";
    	 
    	 // SSL arguments are added only if at least one of the three values is non-null, and each
    	 // one is added on its own null check.
    	 if (caFile != null || certFile != null || cipher != null){
	    	 emgrUpdateCmd = emgrUpdateCmd + " --ssl_enabled ";
	    	 
	    	 if (caFile != null){
	    		//this argument is actually a trust store, not a CA
	    		emgrUpdateCmd = emgrUpdateCmd + " --truststore " + caFile;
	    	 }
	    	
	    	if (certFile != null){
	    		emgrUpdateCmd = emgrUpdateCmd + " --keystore " + certFile;
	    	}
	    	
	    	if (cipher != null){
	    		emgrUpdateCmd = emgrUpdateCmd + " --cipher " + cipher;
	    	}
    	 }
    	 
    	 // The full command becomes: executable, --host, --app_name, then these arguments in the
    	 // order built above.
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
