package com.midadex.soleng.eac.toolkit.utility.curl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utility.ShellUtility;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * This class is a base class for all Curl utilities. It provides an init
 * (initialization) method that sets up the command line for this utility.
 * 
 */
public class CurlUtility extends ShellUtility {

    private static Logger log = Logger.getLogger(CurlUtility.class.getName());

    private static final String CURL_PROPERTIES = "curl.properties";

    private static final String PROP_CURL_ARGS = "curl_args";

    private static final String PROP_CURL_SSL_ARGS = "curl_ssl_args";

    /**
     * Set once in the static block from the os.name system property, and read by getCurlBinary and
     * getBinaryDir.
     */
    private static boolean isWindowsOs = false;

    /**
     * Default used when curl.properties is absent or has no curl_args entry.
     */
    private static String curlArgs = "-s";

    /**
     * Default used when curl.properties is absent or has no curl_ssl_args entry.
     */
    private static String curlSslArgs = "-s";

    static {
        Properties props = new Properties();
        InputStream resourceAsStream = null;
        try {
            // If the resource is missing this returns null, props.load then throws, and the catch
            // below keeps the "-s" defaults.
            resourceAsStream =
                    CurlUtility.class.getClassLoader().getResourceAsStream(
                            CURL_PROPERTIES);
            // On a failed load props may be partly filled or empty; either way a missing key
            // leaves the default untouched.
            props.load(resourceAsStream);

        } catch(Exception e) {
            // Ignore errors. Not all runtime environments have the properties
            // file.
            log.log(Level.FINEST, "Exception querying for curl properties.", e);

        } finally {
            IOUtils.closeQuietly(resourceAsStream);
        }

        // props is never null here, so this check always passes.
        if(null != props) {
            // The local variable shadows the static field, so the static is assigned through the
            // class name.
            String curlArgs = props.getProperty(PROP_CURL_ARGS);
            if(curlArgs != null) {
                CurlUtility.curlArgs = curlArgs;
            }
            String curlSslArgs = props.getProperty(PROP_CURL_SSL_ARGS);
            if(curlSslArgs != null) {
                CurlUtility.curlSslArgs = curlSslArgs;
            }
        }

        // Any os.name starting with "Win" selects the Windows binary name and %MIDADEX_ROOT% style
        // paths.
        if(System.getProperty("os.name").startsWith("Win")) {
            isWindowsOs = true;
        }
    }

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public CurlUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes the utility, using host name and the URL string specified.
     * 
     * @param host the host on which utility is to be run
     * @param url the URL string
     */
    public void init(String host, String url) {
        this.init(host, url, null);
    }

    /**
     * Initializes the utility using the host name and the URL string, and sets
     * the working directory specified.
     * 
     * @param host the host on which utility is to be run
     * @param url the URL string
     * @param workingDir working directory where the utility is to be run
     */
    public void init(String host, String url, String workingDir) {
        this.init(host, url, workingDir, null, null);
    }

    /**
     * Initializes the utility using the host name, URL string, certificate file
     * name, and SSL certificate file name specified, and sets the working
     * directory.
     * 
     * @param host the host on which utility is to be run
     * @param url the URL string
     * @param workingDir working directory where the utility is to be run
     * @param certFile certificate file name
     * @param caFile SSL certificate
     */
     public void init(String host, String url, String workingDir, String
     certFile, String caFile) {
         this.init(host, url, workingDir, certFile, caFile, null);
     }

    /**
     * Initializes the utility using the host name, URL string, certificate
     * file name, SSL certificate file name, and SSL certificate list of 
     * ciphers specified, and sets the working directory.
     * 
     * @param host the host on which utility is to be run
     * @param url the URL string
     * @param workingDir working directory where the utility is to be run
     * @param certFile certificate file name
     * @param caFile SSL certificate
     * @param cipher supported ciphers
     */
     public void init(String host, String url, String workingDir, String
             certFile, String caFile, String cipher) {
     // The token is derived from the URL by prefixing "curl_" to its
     // alphanumeric parts
     String token = "curl_" + url.replaceAll("[^a-zA-Z0-9]+", "-");
    
     // Build the shell command. When both certificate files are given, the
     // SSL arguments, certificate files and optional cipher list are used.
     String executable = this.getBinaryDir() + this.getCurlBinary();
            StringBuilder commandOptions = new StringBuilder();
            commandOptions.append(" ");
            // SSL options are used only when both files are given; one file alone falls back to
            // the plain curl_args, and the cipher is then ignored.
            if(certFile != null && caFile != null) {
                commandOptions.append(CurlUtility.curlSslArgs).append(" ");
                commandOptions.append(" --cert ").append(certFile).append(
                        " --cacert ").append(caFile);
                // The cipher list is applied only in the SSL branch.
                if(cipher != null) {
                    commandOptions.append(" --ciphers ").append(cipher);
                }
                commandOptions.append(" ");
            } else {
                commandOptions.append(CurlUtility.curlArgs).append(" ");
            }
     // The URL is appended unquoted; callers whose URL contains shell-special characters such as
     // '&' pass it already wrapped in double quotes.
     StringBuilder shellCommand = new StringBuilder();
     shellCommand.append(executable).append(commandOptions.toString()).append(
     url);
            
     // The full command line is logged at FINE, including certificate file paths.
     log.fine("Initialized utility with command line: '" +
     shellCommand + "'.");
    
     // Initialize the utility
     super.init(token, host, shellCommand.toString(), workingDir);
     }

    /**
     * @return Returns the curl binary file name depending on the OS: either
     * curl or curl.exe.
     */
    protected String getCurlBinary() {
        // The binary is resolved under getBinaryDir, and the result is a shell string expanded on
        // the target host, not a checked path.
        String ret = "curl"; // unix/linux by default
        if (CurlUtility.isWindowsOs) {
            ret = "curl.exe";
        }
        return ret;
    }

    /**
     * @return Returns the curl binary directory, depending on the OS:
     * $MIDADEX_ROOT/bin/ on Unix/Linux, %MIDADEX_ROOT%\bin\ on Windows.
     */
    protected String getBinaryDir() {
        // MIDADEX_ROOT is left as an environment reference so the shell on the target host expands
        // it. The trailing separator is required because getCurlBinary is concatenated directly.
        String ret = "$MIDADEX_ROOT/bin/"; // unix/linux by default
        if (CurlUtility.isWindowsOs) {
            ret = "%ENDECA_ROOT%\\bin\\";
        }
        return ret;
    }
}
