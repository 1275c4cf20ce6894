package com.midadex.soleng.eac.toolkit.utility.curl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

import java.util.logging.Logger;

/**
 * This utility triggers an update of the mdex specified.
 * 
 */
public class DgraphUpdateUtility extends CurlUtility {

    private static Logger log = Logger.getLogger(DgraphUpdateUtility.class.getName());

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public DgraphUpdateUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, and MDEX
     * configured port, and sets the working directory specified.
     * Defaults: offline update = true and number of post-update cache warmup
     * seconds = 0.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     */
    @Override
    public void init(String host, String hostname, String port, String workingDir) {
        // Default values match the ones that trigger no warnings, so this path logs nothing.
        this.init(host, hostname, port, workingDir, true, 0);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, and MDEX
     * configured port, and sets the working directory. The caller specifies if
     * this is an offline update and the number of post-update cache warmup
     * seconds. Neither value is passed to the mdex; a warning is logged
     * instead when they differ from the defaults.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     * @param offlineUpdate whether update is off-line (true or false)
     * @param numCacheWarmupSeconds number of post-update cache warmup secs
     */
    public void init(String host, String hostname, String port, String workingDir, boolean offlineUpdate,
            int numCacheWarmupSeconds) {
        
        // Null certificate files select plain http.
        this.init(host, hostname, port, workingDir, offlineUpdate, numCacheWarmupSeconds, null, null);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, MDEX
     * configured port, certificate file name and SSL certificate file name, and
     * sets the working directory specified. The caller specifies if this is an
     * offline update and the number of post-update cache warmup seconds.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     * @param offlineUpdate whether update is off-line (true or false)
     * @param numCacheWarmupSeconds number of post-update cache warmup secs
     * @param certFile certificate file name
     * @param caFile SSL certificate
     */
    public void init(String host, String hostname, String port, String workingDir, boolean offlineUpdate,
            int numCacheWarmupSeconds, String certFile, String caFile) {
        // A null cipher means no --ciphers option is added.
        init(host, hostname, port, workingDir, offlineUpdate, numCacheWarmupSeconds, certFile, caFile, null);
    }

    /**
     * Initializes the utility using the host name, MDEX host name, MDEX
     * configured port, certificate file name, SSL certificate file name, and
     * SSL certificate list of ciphers, and sets the working directory specified. 
     * The caller specifies if this is an offline update and the number of post-update 
     * cache warmup seconds.
     * 
     * @param host the host on which utility is to be run
     * @param hostname mdex host name
     * @param port mdex's configured port
     * @param workingDir working directory where the utility is to be run
     * @param offlineUpdate whether update is off-line (true or false)
     * @param numCacheWarmupSeconds number of post-update cache warmup secs
     * @param certFile certificate file name
     * @param caFile SSL certificate
     * @param cipher list of ciphers
     */
    public void init(String host, String hostname, String port, String workingDir, boolean offlineUpdate,
            int numCacheWarmupSeconds, String certFile, String caFile, String cipher) {
        // Use HTTPS when both certificate files are given

        String protocol = "http";
        // Both files must be non-null for https, matching the test CurlUtility uses to add SSL
        // options.
        if(certFile != null && caFile != null) {
            protocol = "https";
        }

        // The opening quote here and the closing quote below keep the URL a single shell argument.
        StringBuilder sb = new StringBuilder("\"" + protocol + "://");
        sb.append(hostname);
        sb.append(":");
        sb.append(port);
        sb.append("/admin?op=update");
        
        // offlineUpdate only controls this warning; the URL never carries an offline parameter.
        if(!offlineUpdate) {
            log.warning("Online updates are no longer supported by the MDEX. No 'offline' parameter " +
            		"will be specified to the dgraph.");
       }
        // Zero or negative values are silently accepted; only a positive value logs the warning,
        // and it is never added to the URL.
        if (numCacheWarmupSeconds > 0) {
            log.warning("The post-update cache warmup feature is no longer supported by the MDEX. No " +
            		"'warmupseconds' parameter will be specified to the dgraph.");
        }
        
        // Closing quote must come after every part of the URL.
        sb.append("\"");

        super.init(host, sb.toString(), workingDir, certFile, caFile, cipher);
    }
}
