package com.midadex.soleng.eac.toolkit.utility.perl;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * Class that removes a given path representing a file. It can also work
 * correctly with a file glob pattern too. For example, specifying path like
 * "/usr/bin/*" will delete all the files matching this glob pattern under /usr/bin
 * path.
 */
public class RemoveFileUtility extends PerlInlineScriptUtility {

    public RemoveFileUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Initializes the utility with a script that removes the given
     * <code>path</code>. It also defaults the optional parameters to null.
     *
     * @param host
     *            Name or IP address of the host on which the operation needs to
     *            be executed.
     * @param path file path to be removed.
     * @see #init(String, String, String, String)
     */
    public void init(String host, String path) {
        init(host, path, null);
    }

    /**
     * Initializes the utility with a script that removes the given
     * <code>path</code>.
     *
     * @param host
     *            Name or IP address of the host on which the operation needs to
     *            be executed.
     * @param path file path to be removed.
     * @param workingDir
     *            Working directory. If this is present, then the file being
     *            removed is relative to this working directory.
     * @see #init(String, String, String, String)
     */
    public void init(String host, String path, String workingDir) {
        String truncatedPath = PathUtils.getFileNameFromPath(path);
        String token = "rm_" + truncatedPath.replaceAll("[^a-zA-Z0-9]+","-");
        init(token, host, path, workingDir);
    }
    
    /**
     * Here the path argument is a file path or glob, not a script. Any call through the
     * four-argument signature is wrapped into the removal script before reaching the parent.
     */
    @Override
    public void init(String token, String host, String path,  String workingDir) {
        super.init(token, host, getPerlRmFileScript(path), workingDir);
    }

    /**
     * Provides a Perl script that removes the given file path.
     *
     * @return the Perl script as a String.
     */
    private String getPerlRmFileScript(String path) {
        String ret = null;
        StringBuffer sb = new StringBuffer(256);
        sb.append("use strict; ");
        sb.append("use File::Spec; ");
        sb.append("use File::Copy; ");
        sb.append("use File::Glob qw/:glob/;");
        // The pattern is expanded on the target host, and each match is unlinked in turn.
        sb.append("my @files = bsd_glob('" + path + "'); ");
        sb.append("foreach my $file (@files) {");
        sb.append("my $res = unlink($file); ");
        // unlink returns the number of files removed, so 0 means this file failed. Failures other
        // than a missing file stop the loop with die.
        sb.append("if ($res eq 0 && $! ne \"No such file or directory\") ");
        sb.append("{die \"Failed to remove the file $file: $!\";}}");
        
        ret = sb.toString();

        // Quoting follows the OS of this JVM, as reported by os.name, not the OS of the target
        // host.
        if (System.getProperty("os.name").startsWith("Win")) {
            // Windows requires double quotes to be escaped with a backslash.
            ret = ret.replaceAll("\"","\\\\\"");
            // Windows also requires the entire script to be wrapped in double
            // quotes.
            ret = "\"" + ret + "\"";
        } else {
            // A single quote character needs to be replaced by a double in
            // Linux.
            ret = ret.replaceAll("'","\"");
            ret = "'" + ret + "'";
        }

        return ret;
    }
}
