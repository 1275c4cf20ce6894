package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

public class PerlScriptUtility extends PerlUtility {

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public PerlScriptUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes utility. Sets working directory.
     * 
     * @param token token string containing the Perl script name
     * @param host the host on which utility is to be run
     * @param perlScriptPath Perl script path
     * @param workingDir working directory
     */
    @Override
    public void init(String token, String host, String perlScriptPath, String workingDir)
    {
        // The path is appended unquoted, so a path with spaces splits into several arguments.
        String shellCommand = this.getPerlBinary() + " " + perlScriptPath;
        super.init(token, host, shellCommand, workingDir);
    }

    /**
     * Initializes utility. Sets perl script arguments, and working directory.
     * 
     * @param token token string containing the Perl script name
     * @param host the host on which utility is to be run
     * @param perlScriptPath Perl script path
     * @param scriptArgs Perl script arguments
     * @param workingDir working directory
     */
    public void init(String token, String host, String perlScriptPath, String[] scriptArgs, String workingDir) {
        String shellCommand = this.getPerlBinary() + " " + perlScriptPath;
        if(scriptArgs != null) {
            // Arguments are joined with single spaces and not quoted or escaped. A null array adds
            // nothing.
            for(String arg : scriptArgs) {
                shellCommand += " " + arg;
            }
        }
        super.init(token, host, shellCommand, workingDir);
    }
}
