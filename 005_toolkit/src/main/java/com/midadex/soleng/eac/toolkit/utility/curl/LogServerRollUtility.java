package com.midadex.soleng.eac.toolkit.utility.curl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * Rolls the logserver
 * 
 */
public class LogServerRollUtility extends CurlUtility {
    
    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public LogServerRollUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initialize without SSL.
     * @param host host to run command on
     * @param hostname logserver host name
     * @param port logserver port
     * @param workingDir directory in which to run the command
     */
    @Override
    public void init(String host, String hostname, String port, String workingDir) {
        // Null certificate files select plain http and the non-SSL curl arguments.
        init(host, hostname, port, workingDir, null, null, null);
    }

    /**
     * Initialize
     * @param host host to run command on
     * @param hostname logserver host name
     * @param port logserver port
     * @param workingDir directory in which to run the command
     * @param certFile logserver certificate
     * @param caFile certificate authority file
     * @param cipher ssl list of ciphers
     */
    public void init(String host, String hostname, String port, String workingDir, String certFile, String caFile, String cipher) {
        StringBuilder url = new StringBuilder();
        // Both files must be non-null for https, matching the test CurlUtility uses to add SSL
        // options.
        if(certFile != null && caFile != null) {
            url.append("https://");
        } else {
            url.append("http://");
        }
        url.append(hostname).append(":").append(port).append(
                "/roll");
        super.init(host, url.toString(), workingDir, certFile, caFile, cipher);
    }
}
