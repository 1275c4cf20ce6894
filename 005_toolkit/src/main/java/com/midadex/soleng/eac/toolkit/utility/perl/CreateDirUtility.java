package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.FileUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * This class creates the directory specified. Example: C:\EndecaSearch\data
 * 
 */
public class CreateDirUtility extends PerlInlineScriptUtility {

    // The dir path which will be created
    private String dir;

    // The host that drives this filesystem entity
    private String host;

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public CreateDirUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes utility.
     * 
     * @param host the host on which utility is to be run
     * @param dir the directory path to be created
     */
    public void init(String host, String dir) {
        // A null working directory resolves the directory path only through
        // PathUtils.getAbsolutePath in run().
        this.init(host, dir, null);
    }

    /**
     * Initializes utility.
     * 
     * @param host the host on which utility is to be run
     * @param dir the directory path to be created
     * @param workingDir the working directory
     */
    public void init(String host, String dir, String workingDir) {
        // Remove trailing slash. This is to ensure stripping file name
        // from the path works as expected.
        String truncatedDir = dir;
        // Only one trailing separator is removed. Example: "C:\\data\\" becomes "C:\\data", giving
        // the last element "data" and the token "mkpath_data".
        if(truncatedDir.endsWith("/") || truncatedDir.endsWith("\\")) {
            truncatedDir = truncatedDir.substring(0, truncatedDir.length() - 1);
        }
        // Truncate the path because it may contain characters which make our
        // regex go crazy
        truncatedDir = PathUtils.getFileNameFromPath(truncatedDir);

        // The token is derived from the last path element, prefixed with
        // "mkpath_"
        String token = "mkpath_" + truncatedDir.replaceAll("[^a-zA-Z0-9]+", "-");

        // The untrimmed dir is passed to the script; splitdir handles the trailing separator.
        super.init(token, host, this.getPerlMkPathScript(dir), workingDir);
        this.setDir(dir);
        this.setHost(host);
    }

    // This overrides the parent implementation. We do not create the folder
    // if it already EXISTS and matches the path.
    @Override
    public void run() throws EacCommunicationException, EacComponentControlException {
        try {
            FileUtility fileUtil = new FileUtility(this.getAppName(), this.getEacHost(), this.getEacPort(), this.isSslEnabled());
            // Existence is checked against the path resolved against the working directory, which
            // is where the relative path is created.
            String absDir = PathUtils.getAbsolutePath(this.getWorkingDir(), this.getDir());
            // An existing directory skips the script entirely; no contents are touched.
            if(!fileUtil.dirExists(absDir, this.getHost())) {
                super.run();
            }

        } catch(AppConfigurationException ace) {
            // If for some reason we fail to execute this utility - just execute
            // perl command. Creating an existing folder is not a big problem, it
            // would only produce some unnecessary communications overhead.
            super.run();
        }
    }

    /**
     * @param path path of the directory to create
     * @return platform-specific oneliner script to create a directory path
     */
    private String getPerlMkPathScript(String path) {

        String ret = null;

        StringBuffer sb = new StringBuffer(256);
        sb.append("use strict; use File::Spec; use File::Copy;");
        // Splits the path into elements and then rebuilds it one level at a time, like mkdir -p.
        sb.append("my @dirs = File::Spec->splitdir('" + path + "');");
        sb.append("my $path = undef; foreach my $cur (@dirs) { if (defined $path) {");
        sb.append("$path = File::Spec->catdir($path, $cur); } else { $path = $cur; }");
        // An empty element, such as the leading element of an absolute Unix path, is skipped by
        // the if ($path) test. An existing level is tolerated; any other failure dies.
        sb.append("if ($path) { my $res = mkdir($path); if (! $res && $! ne \"File exists\")");
        sb.append("{ die \"Failed to create the directory $path: $!\"; }}}");

        ret = sb.toString();

        // Quoting follows the OS where this JVM runs, as in CleanDirUtility.
        if(System.getProperty("os.name").startsWith("Win")) {
            // Escape double quotes and wrap the script in double quotes
            ret = ret.replaceAll("\"", "\\\\\"");
            ret = "\"" + ret + "\"";

        } else {
            // Turn single quotes into double quotes and wrap the script in
            // single quotes
            ret = ret.replaceAll("'", "\"");
            ret = "'" + ret + "'";
        }

        return ret;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
