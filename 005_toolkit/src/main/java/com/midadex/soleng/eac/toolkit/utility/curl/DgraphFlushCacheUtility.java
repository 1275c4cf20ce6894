package com.midadex.soleng.eac.toolkit.utility.curl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

/**
 * This class flushes the cache for the mdex(s) running on the hosts specified.
 * 
 */
public class DgraphFlushCacheUtility extends CurlUtility {

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public DgraphFlushCacheUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }
    
    /**
     * Initializes the utility using the host name, MDEX host name, and MDEX
     * configured port, and sets the working directory specified.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     */
    @Override
    public void init(String host, String hostname, String port, String workingDir) {
        // Passes null certificate files, so the request goes over plain http.
        this.init(host, hostname, port, workingDir, null, null);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, MDEX
     * configured port, certificate file name and SSL certificate file name, and
     * sets the working directory.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     * @param certFile certificate file name
     * @param caFile SSL certificate
     */
    @Override
    public void init(String host, String hostname, String port, String workingDir, String certFile, String caFile) {
        this.init(host, hostname, port, workingDir, certFile, caFile, null);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, MDEX
     * configured port, certificate file name, SSL certificate file name, and
     * SSL certificate list of ciphers, and sets the working directory.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     * @param certFile certificate file name
     * @param caFile SSL certificate
     * @param cipher list of ciphers
     */
    public void init(String host, String hostname, String port, String workingDir, String certFile, String caFile,
            String cipher) {
        // Use HTTPS when both certificate files are given
        String protocol = "http";
        // Both files must be non-null for https, matching the test CurlUtility uses to add SSL
        // options.
        if(certFile != null && caFile != null) {
            protocol = "https";
        }
        String url = protocol + "://" + hostname + ":" + port + "/admin?op=flush";
        super.init(host, url, workingDir, certFile, caFile, cipher);
    }
}
