package com.midadex.soleng.eac.toolkit.utility.webstudio;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Copies instance config files into the given application from the local
 * machine that the toolkit is running on. Shells out to the emgr_update
 * command on a given application server / web server.
 *
 */
public class SetInstanceConfigUtility extends WSUtility {

	/**
	 * Constructor.
	 */
    public SetInstanceConfigUtility(String appName, String eacHost, int eacPort
    		, boolean sslEnabled, String dataPrefix) 
    		throws AppConfigurationException {
    	
    	super(appName, eacHost, eacPort, sslEnabled);
    	
    	this.setDataPrefix(dataPrefix);
    }
    
    /**
     * Copies an instance config directory into a running application.
     * @param commandHost The domain name that the emgr_update command will be run from.
     * @param wsHost The domain name of the host for WebStudio.
     * @param wsPort The port number that WebStudio is running on.
     * @param srcDir The directory that the instance config files are contained in.
     * @param workingDir The working directory for emgr_update. 
     */
    public void init(String commandHost,String wsHost, String wsPort, String srcDir
    		, String workingDir) {    	 
    	 // Passing null for all three SSL values leaves out --ssl_enabled and every SSL argument.
    	 this.init(commandHost, wsHost, wsPort, srcDir, workingDir, null, null, null);
    }
    
    /**
     * Copies an instance config directory into a running application.
     * @param commandHost The domain name that the emgr_update command will be run from.
     * @param wsHost The domain name of the host for WebStudio.
     * @param wsPort The port number that WebStudio is running on.
     * @param srcDir The directory that the instance config files are contained in.
     * @param workingDir The working directory for emgr_update.
     * @param caFile The trust store passed to emgr_update, or null.
     * @param certFile The key store passed to emgr_update, or null.
     * @param cipher The cipher passed to emgr_update, or null.
     */
    public void init(String commandHost,String wsHost, String wsPort, String srcDir
    		, String workingDir, String caFile, String certFile, String cipher) {
    	 String token = "emgr_update_update_mgr_settings";
    	 String emgrUpdateCmd = "--action update_mgr_settings --dir " + srcDir 
    	 		+ " --prefix " + this.getDataPrefix() + " --ignore_warnings";
    	 
    	 // SSL arguments are added only if at least one of the three values is non-null. Each of
    	 // them can be given on its own.
    	 if (caFile != null || certFile != null || cipher != null){
	    	 // The trailing space combines with the leading space of the next argument to give a
	    	 // double space, which the shell splits away.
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
    	 
    	 // The SSL arguments come after --ignore_warnings, so they end up at the end of the full
    	 // command line.
    	 super.init(token, commandHost, wsHost, wsPort, emgrUpdateCmd, workingDir);
    }
}
