package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * This class is a wrapper around the Perl script utility_cmds.pl.
 *
 */
public class PerlUtilityCmdsUtility extends PerlUtility {
	
	/**
	 * Constructor.
	 * 
	 * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
	 * @throws AppConfigurationException
	 */
	public PerlUtilityCmdsUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
	    super(appName, eacHost, eacPort, sslEnabled);
	}

	@Override
	public void init(String token, String host, String command, String workingDir) {
		// command is appended raw after the script path and may hold several space-separated
		// arguments.
		String shellCommand = this.getPerlBinary() + " "+ this.getPerlUtilityCmdsScript() + " " + command;
		super.init(token, host, shellCommand, workingDir);
	}

    /**
     * @return Returns the utility_cmds.pl script path depending on the OS.
     */
    protected String getPerlUtilityCmdsScript() {
        // Resolved by the target host's shell through MIDADEX_ROOT.
        String ret = "$MIDADEX_ROOT/bin/utility_cmds.pl"; // Unix/Linux by default
        if (System.getProperty("os.name").startsWith("Win")) {
            ret = "%MIDADEX_ROOT%\\bin\\utility_cmds.pl";
        }
        return ret;
    }
   	
}
