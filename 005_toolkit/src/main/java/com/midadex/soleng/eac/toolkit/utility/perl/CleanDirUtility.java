package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.FileUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * This class contains the externalized perl script code which cleans a
 * directory (makes it empty).
 * 
 */
public class CleanDirUtility extends PerlInlineScriptUtility {

    // The dir path which will be cleaned
    private String dir;

    // The host that drives this filesystem entity
    private String host;
    
    // If true, the directory is cleaned without first checking it for files
    private boolean skipTestingForFiles;

    /**
     * Constructor.
     * 
     * @param appName Logical EAC application name
     * @param eacHost EAC server host
     * @param eacPort EAC server port
     * @param sslEnabled true - EAC server uses SSL connection, false otherwise.
     * @throws AppConfigurationException
     */
    public CleanDirUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes utility.
     * 
     * @param host the host on which utility is to be run
     * @param dir the directory path to be cleaned
     */
    public void init(String host, String dir) {
        // With a null working directory and the file check enabled, run() first checks whether the
        // directory contains files.
        this.init(host, dir, null, false);
    }

    /**
     * Initializes utility. Sets working directory.
     * 
     * @param host the host on which utility is to be run
     * @param dir the directory path to be cleaned
     * @param workingDir the working directory
     */
    public void init(String host, String dir, String workingDir) {
        this.init(host, dir, workingDir, false);
    }

    /**
     * Initializes utility. Sets working directory and flag to skip testing for
     * the directory.
     * 
     * @param host the host on which utility is to be run
     * @param dir the directory path to be cleaned
     * @param workingDir the working directory
     * @param skipTestingForFiles flag
     */
    public void init(String host, String dir, String workingDir, boolean skipTestingForFiles) {
        // Truncate the path because it may contain characters which make our
        // regex go crazy
        String truncatedDir = PathUtils.getFileNameFromPath(dir);
        // Example: dir "/data/dgidx output" gives the last element "dgidx output" and the token
        // "cleanDir_dgidx-output". Different paths with the same last element get the same token.
        String token = "cleanDir_" + truncatedDir.replaceAll("[^a-zA-Z0-9]+", "-");
        // The full dir, not the truncated name, goes into the script.
        super.init(token, host, this.getPerlRmDirScript(dir), workingDir);
        // dir and host are stored after super.init because run() uses them later for the file
        // check.
        this.setDir(dir);
        this.setHost(host);
        this.setSkipTestingForFiles(skipTestingForFiles);
    }

    // This overrides the parent implementation. We do not clean the folder
    // if it already IS clean.
    @Override
    public void run() throws EacCommunicationException, EacComponentControlException {
        // Skipping the check always runs the perl script, even on an empty directory.
        if(this.skipTestingForFiles) {
            super.run();
        } else {
            try {
                FileUtility fileUtil = new FileUtility(this.getAppName(), this.getEacHost(), this.getEacPort(), this.isSslEnabled());
                // An empty or missing directory is left alone: no script runs, so nothing is
                // removed or re-created. The directory is checked where the script cleans it,
                // resolved against the working directory.
                if(fileUtil.dirContainsFiles(PathUtils.getAbsolutePath(this.getWorkingDir(), this.getDir()), this.getHost())) {
                    super.run();
                }

            } catch(AppConfigurationException ace) {
                // If for some reason we fail to execute this utility - just
                // execute perl command. Cleaning an already clean folder is not
                // a big problem, it would only produce some unnecessary
                // communications overhead.
                super.run();
            }
        }
    }

    /**
     * @param path path of the directory to clean
     * @return platform-specific oneliner script to clean a directory
     */
    private String getPerlRmDirScript(String path) {

        String ret = null;

        StringBuffer sb = new StringBuffer(256);
        sb.append("use strict; use File::Spec; use File::Copy;");
        // Recursive removal: files and links are unlinked, subdirectories recurse, and anything
        // else dies. The directory itself is then removed.
        sb.append("sub conditionalRmDir { my $path = shift; my $res = opendir(DIR, $path); if ($res) {");
        sb.append("my @children = readdir(DIR); closedir(DIR); foreach my $child (@children) {");
        sb.append("if ($child ne \".\" && $child ne \"..\") { my $next = File::Spec->catdir($path, $child);");
        sb.append("if (-f $next || -l $next) { unlink($next); } elsif (-d $next) { conditionalRmDir($next); }");
        sb.append("else { die \"File $next is of unknown file type and cannot be removed!\";}}}");
        // A directory that does not exist is not an error; any other rmdir failure dies.
        sb.append("$res = rmdir($path);} if (! $res && $! ne \"No such file or directory\") {");
        // The path is spliced in single-quoted. A path containing a quote breaks the script, and
        // on Unix the quote is later turned into a double quote.
        sb.append("die \"Failed to remove directory $path: $!\";}} conditionalRmDir('" + path + "');");
        // Re-creating the top directory leaves it present but empty. If it cannot be created, the
        // script dies.
        sb.append("mkdir('" + path + "') or die \"Failed to re-create cleaned directory: $!.\";");

        ret = sb.toString();

        // Quoting follows the OS where this JVM runs, which is assumed to match the target host.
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

    public boolean isSkipTestingForFiles() {
        return skipTestingForFiles;
    }

    public void setSkipTestingForFiles(boolean skipTestingForFiles) {
        this.skipTestingForFiles = skipTestingForFiles;
    }
}
